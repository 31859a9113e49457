/*
 * Holds a provider's protocol settings both as typed fields and inside one URL that ServiceConfig
 * reads when exporting. Built from a URL, the fields are filled from its protocol, host, port and
 * parameters, with defaults taken from RPCParamType and URLParamType. Built empty, it starts from
 * a placeholder URL and the fields stay unset until setters run. Each setter writes its own field
 * and the matching URL part, storing the returned URL back, so getUrl() reflects later setter
 * calls.
 */
package cn.valbetor.edsp.midware.rpc.api.config;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.component.rpc.config.api.AbstractProtocolConfig;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.model.URLParamType;

import java.util.Map;

/**
 * ClassName:ProtocolConfig Funtion:服务提供方配置
 */
public class ProtocolConfig extends AbstractProtocolConfig {

    /**
     * The URL returned by getUrl(); every setter writes its value here as well as into its own
     * field.
     */
    private URL    url;
    private String name;
    private String hostIp;
    private int    port;
    private String threadpool;
    private String maxThread;
    private String minThread;
    private String queue;
    private String maxChannel;
    private String serialization;
    private String codec;

    public ProtocolConfig() {
        super();
        // placeholder url until protocol, host and port are set
        url = new URL("empty", NetUtils.getLocalHost(), 0);
    }


    public ProtocolConfig(URL url) {
        this.url = url;
        name = url.getProtocol();
        hostIp = url.getIp().equals("0.0.0.0") || url.getIp().equals("127.0.0.1") ? NetUtils.getLocalHost() : url
            .getIp();
        // Overwrites the url stored just above with the one carrying the resolved host.
        this.url = url.setHost(hostIp);
        port = url.getPort();
        // A parameter missing from the URL takes the default value held by its RPCParamType or
        // URLParamType constant.
        threadpool = url.getParameter(RPCParamType.thread_pool.getName(), RPCParamType.thread_pool.getValue());
        maxThread = url.getParameter(URLParamType.thread_max.getName(), URLParamType.thread_max.getValue());
        minThread = url.getParameter(URLParamType.thread_min.getName(), URLParamType.thread_min.getValue());
        queue = url.getParameter(URLParamType.thread_queues.getName(), URLParamType.thread_queues.getValue());
        maxChannel = url.getParameter(RPCParamType.maxChannel.getName(), RPCParamType.maxChannel.getValue());
        serialization = url.getParameter(RPCParamType.serializer_name.getName(),
            RPCParamType.serializer_name.getValue());
        // Unlike the others, codec falls back to the protocol name, so a URL with protocol p and
        // no codec parameter gives codec p.
        codec = url.getParameter(RPCParamType.codec.getName(), url.getProtocol());

    }

    /**
     * Changes only the URL; the typed fields keep their values, so e.g. a thread pool key added
     * here is not returned by getThreadpool().
     */
    public void addParameter(String key, String value) {
        this.url = this.url.addParameter(key, value);
    }

    public void addParameters(Map<String, String> parameters) {
        this.url = this.url.addParameters(parameters);
    }

    public URL getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    // 服务提供方服务协议
    public void setName(String name) {
        this.name = name;
        // ServiceConfig reads getName() to skip injvm and to set the invoker URL's protocol, so
        // field and URL protocol must agree.
        this.url = this.url.setProtocol(name);
    }

    public String getHostIp() {
        return hostIp;
    }

    // 服务提供方IP地址
    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
        this.url = this.url.setHost(hostIp);
    }

    public int getPort() {
        return port;
    }

    // 服务提供方端口号
    public void setPort(int port) {
        this.port = port;
        // getInvokerUrl reads the port back from getUrl(), not from this field.
        this.url = this.url.setPort(port);
    }

    public String getThreadpool() {
        return threadpool;
    }

    // 服务提供方线程模式
    public void setThreadpool(String threadpool) {
        this.threadpool = threadpool;
        // Stored under the same key the URL constructor reads, so a config rebuilt from getUrl()
        // gets the value back.
        this.url = this.url.addParameter(RPCParamType.thread_pool.getName(), threadpool);
    }

    public String getMaxThread() {
        return maxThread;
    }

    // 服务提供方最大线程数
    public void setMaxThread(String maxThread) {
        this.maxThread = maxThread;
        this.url = this.url.addParameter(URLParamType.thread_max.getName(), maxThread);
    }

    public String getMinThread() {
        return minThread;
    }

    // 服务提供方最小线程数
    public void setMinThread(String minThread) {
        this.minThread = minThread;
        this.url = this.url.addParameter(URLParamType.thread_min.getName(), minThread);
    }

    public String getQueue() {
        return queue;
    }

    // 服务提供方线程队列长度
    public void setQueue(String queue) {
        this.queue = queue;
        this.url = this.url.addParameter(URLParamType.thread_queues.getName(), queue);
    }

    public String getMaxChannel() {
        return maxChannel;
    }

    // 服务提供方通道长度
    public void setMaxChannel(String maxChannel) {
        this.maxChannel = maxChannel;
        this.url = this.url.addParameter(RPCParamType.maxChannel.getName(), maxChannel);
    }

    public String getSerialization() {
        return serialization;
    }

    // 服务提供方序列化协议
    public void setSerialization(String serialization) {
        this.serialization = serialization;
        this.url = this.url.addParameter(RPCParamType.serializer_name.getName(), serialization);
    }

    public String getCodec() {
        return codec;
    }

    // 服务提供方编码协议
    public void setCodec(String codec) {
        this.codec = codec;
        this.url = this.url.addParameter(RPCParamType.codec.getName(), codec);
    }
}
