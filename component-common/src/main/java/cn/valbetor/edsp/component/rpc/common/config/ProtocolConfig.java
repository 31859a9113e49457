/*
 * Wraps a single URL that carries the protocol, host and port, plus named parameters for channel,
 * thread-pool and serializer settings. Each getter reads from that URL and passes the matching
 * RPCParamType or URLParamType default along. Each setter replaces the field with the URL returned
 * by the corresponding URL call, so getUrl reflects all settings made so far.
 */
package cn.valbetor.edsp.component.rpc.common.config;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.model.URLParamType;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;

import java.util.Map;

public class ProtocolConfig {

    private URL url;

    public ProtocolConfig() {
        this.url = new URL(RPCParamType.protocol_name.getValue(), RPCParamType.protocol_host.getValue(), RPCParamType.protocol_port.getIntValue());
    }

    public ProtocolConfig(URL url) {
        // The default URL is built first and is replaced only when a non-null URL is given, so
        // passing null yields the defaults.
        this();
        if (null != url) {
            this.url = url;
        }
    }

    public URL getUrl() {
        return url;
    }

    public String getProtocol() {
        return url.getProtocol();
    }

    public void setProtocol(String protocol) {
        url = url.setProtocol(protocol);
    }

    public String getHost() {
        return url.getHost();
    }

    public void setHost(String host) {
        url = url.setHost(host);
    }

    public int getPort() {
        return url.getPort();
    }

    public void setPort(int port) {
        url = url.setPort(port);
    }
    
    public int getMaxChannel(){
        // The default passed here is 20000, taken from RPCParamType.maxChannel.
        return url.getParameter(RPCParamType.maxChannel.getName(),RPCParamType.maxChannel.getIntValue());
    }
    
    public void setMaxChannel(int maxChannel){
        url = url.addParameter(RPCParamType.maxChannel.getName(), maxChannel);
    }

    public String getThreadPool() {
        // The thread-pool type defaults to fixed. The thread name, size, queue and alive settings
        // below use URLParamType keys rather than RPCParamType ones.
        return url.getParameter(RPCParamType.thread_pool.getName(), RPCParamType.thread_pool.getValue());
    }

    public void setThreadPool(String threadPool) {
        url = url.addParameter(RPCParamType.thread_pool.getName(), threadPool);
    }

    public String getThreadName() {
        return url.getParameter(URLParamType.thread_name.getName(), URLParamType.thread_name.getValue());
    }

    public void setThreadName(String threadName) {
        url = url.addParameter(URLParamType.thread_name.getName(), threadName);
    }

    public int getMinThread() {
        return url.getParameter(URLParamType.thread_min.getName(), URLParamType.thread_min.getIntValue());
    }

    public void setMinThread(int minThread) {
        url = url.addParameter(URLParamType.thread_min.getName(), minThread);
    }

    public int getMaxThread() {
        return url.getParameter(URLParamType.thread_max.getName(), URLParamType.thread_max.getIntValue());
    }

    public void setMaxThread(int maxThread) {
        url = url.addParameter(URLParamType.thread_max.getName(), maxThread);
    }

    public int getQueues() {
        return url.getParameter(URLParamType.thread_queues.getName(), URLParamType.thread_queues.getIntValue());
    }

    public void setQueues(int queues) {
        url = url.addParameter(URLParamType.thread_queues.getName(), queues);
    }

    public int getAlive() {
        return url.getParameter(URLParamType.thread_alive.getName(), URLParamType.thread_alive.getIntValue());
    }

    public void setAlive(int alive) {
        url = url.addParameter(URLParamType.thread_alive.getName(), alive);
    }

    public String getSerializer() {
        // The serializer name (default string) and the serializer class name (default
        // java.lang.String) are separate URL parameters, and each has its own overloaded setter.
        return url.getParameter(RPCParamType.serializer_name.getName(), RPCParamType.serializer_name.getValue());
    }
    
    public void setSerializer(String serializer){
        url = url.addParameter(RPCParamType.serializer_name.getName(), serializer);
    }

    public String getSerializerClass() {
        return url.getParameter(RPCParamType.serializer_class.getName(), RPCParamType.serializer_class.getValue());
    }

    public void setSerializer(Class<?> claz) {
        // A null class stores the default class name instead of leaving the parameter out.
        url = url.addParameter(RPCParamType.serializer_class.getName(),
                claz != null ? claz.getName() : RPCParamType.serializer_class.getValue());
    }

    /**
     * Takes a raw Map, so key and value types are not checked here; the merged URL replaces the
     * current one.
     */
    public void addParamers(Map params) {
        url = url.addParameters(params);
    }
    
    public void addParamer(String key,String value){
        url=url.addParameter(key, value);
    }
}
