/*
 * Describes a provider service (id, group, version, params, request handler) and exports it over
 * each configured protocol. export() requires registries, loads their URLs, and for each protocol
 * builds an invoker URL from the service URL plus the protocol's port, name, serialization and
 * codec, wraps the handler in a DefaultInvoker and exports through the protocol chosen by the
 * inProtocol parameter, keeping each Exporter. unexport() later releases those exporters and
 * unregisters their URLs from the registries. The exported and unexported flags gate both calls,
 * so unexport does nothing until export has completed.
 */
package cn.valbetor.edsp.midware.rpc.api.config;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.util.InvokeUtils;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.config.api.AbstractProtocolConfig;
import cn.valbetor.edsp.component.rpc.config.api.AbstractServiceConfig;
import cn.valbetor.edsp.component.rpc.invoker.DefaultInvoker;
import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;
import cn.valbetor.edsp.component.rpc.protocol.api.Protocol;
import cn.valbetor.edsp.component.rpc.protocol.api.ProtocolFactory;
import cn.valbetor.edsp.component.rpc.rpcx.IProcess;
import cn.valbetor.edsp.component.rpc.rpcx.RPCHandler;
import cn.valbetor.edsp.component.rpc.rpcx.exporter.api.Exporter;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.spi.IRegistryFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * ClassName:ServiceConfig Funtion:服务提供方配置类
 */
public class ServiceConfig extends AbstractServiceConfig {

    private static final Logger    LOGGER     = LogUtils.getBootLogger();

    /**
     * One entry per non-injvm protocol exported; being copy-on-write, the loop in unexport
     * iterates a snapshot even if entries are added meanwhile.
     */
    private List<Exporter>         exporters  = new CopyOnWriteArrayList<>();
    /**
     * Set by afterExport and never cleared in this class, so after unexport a further export call
     * only logs a warning.
     */
    private AtomicBoolean          exported   = new AtomicBoolean(false);
    /**
     * Starts true so unexport returns at once before any export; afterExport sets it false.
     */
    private AtomicBoolean          unexported = new AtomicBoolean(true);

    /**
     * 服务的处理逻辑
     */
    private IProcess               handler;

    public ServiceConfig() {
    }

    public ServiceConfig(String serviceId, String group, String version) {
        setServiceId(serviceId);
        setGroup(group);
        setVersion(version);
    }

    public ServiceConfig(String serviceId, String group, String version, RPCHandler handler) {
        setServiceId(serviceId);
        setGroup(group);
        setVersion(version);
        setHandler(handler);
    }

    public ServiceConfig(String serviceId, String group, String version, Map<String, String> params) {
        setServiceId(serviceId);
        setGroup(group);
        setVersion(version);
        setParams(params);
    }

    public ServiceConfig(URL url) {
        super(url);
    }

    public ServiceConfig(URL url, RPCHandler handler) {
        super(url);
        // A null handler leaves the field unset, so getHandler falls back to defaultHandler.
        if (handler != null) {
            this.handler = handler;
        }
    }

    /**
     * 以服务标识、分组、版本、参数和handler创建配置
     */
    public ServiceConfig(String serviceId, String group, String version, Map<String, String> params,
                         RPCHandler handler) {
        setServiceId(serviceId);
        setGroup(group);
        setVersion(version);
        setParams(params);
        if (handler != null) {
            this.handler = handler;
        }
    }

    /**
     * 获取配置参数
     *
     * @param key
     *            参数名
     */
    public String getParam(String key) {
        // Reads the inherited params map; a key that is absent gives null.
        return getParams().get(key);
    }

    /**
     * 添加配置参数
     *
     * @param key
     *            参数名
     * @param value
     *            参数值
     */
    public void addParam(String key, String value) {
        getParams().put(key, value);
    }

    /**
     * 获取处理请求的handler
     */
    public IProcess getHandler() {
        // Resolved lazily: an explicit handler wins, otherwise defaultHandler is copied in and
        // kept, and with neither set the call throws RpcException naming the service key. doExport
        // calls this once per protocol.
        if (handler == null) {
            if (defaultHandler == null) {
                throw new RpcException("Initialization Exception,RPCHandler was not set！，service:"
                                       + InvokeUtils.getServiceKey(getServiceUrl()));
            } else {
                handler = defaultHandler;
            }
        }

        return handler;
    }

    /**
     * 设置处理请求的handler
     *
     * @param handler
     *            处理请求的handler
     */
    public void setHandler(RPCHandler handler) {
        // Null is ignored, keeping any handler already set.
        if (handler != null) {
            LOGGER.warn("Service {} uses user-defined handler", serviceId);
            this.handler = handler;
        }
    }

    /**
     * 设置服务协议
     *
     * @param protocolConfig
     *            服务协议配置
     */
    public void setProtocol(ProtocolConfig protocolConfig) {
        // Replaces the whole protocol list with this single config.
        super.setProtocols(Collections.singletonList(protocolConfig));
    }

    /**
     * 获取服务名称
     */
    public String getServiceName() {
        // 由serviceId加上group和version组成
        if (serviceId == null) {
            return null;
        }

        // E.g. serviceId svc, group g, version 1.0 gives svc_g_1.0; a null or empty group gives
        // svc_1.0, and a null serviceId gives null.
        StringBuilder buf = new StringBuilder();
        buf.append(serviceId);
        if (group != null && group.length() > 0) {
            buf.append("_").append(group);
        }
        if (version != null && version.length() > 0) {
            buf.append("_").append(version);
        }
        return buf.toString();
    }

    /**
     * 服务提供方暴露服务
     */
    public void export() {
        // A repeat call after success only logs. If a doExport throws, the flag stays false so
        // export can run again, while exporters from protocols that already succeeded remain in
        // the list.
        if (exported.get()) { // 判断服务是否已经暴露
            LOGGER.warn(String.format("%s has already been expoted, so ignore the export request!", serviceId + "_"
                                                                                                   + group + "_" + version));
            return;
        }

        // Even a direct connection needs a registry entry; the message asks for one with IP
        // 0.0.0.0.
        if (registries == null || registries.size() == 0) {
            throw new RpcException(
                "please initialize registy configration,if direct connection,please input IP: 0.0.0.0");
        }

        List<URL> registiesURLs = loadRegistryUrls();

        // Every protocol must be a ProtocolConfig or the cast throws ClassCastException; the
        // registry URLs loaded above are shared by all protocols.
        for (AbstractProtocolConfig protocolConfig : getProtocols()) {
            doExport((ProtocolConfig) protocolConfig, registiesURLs);
        }

        afterExport();
    }

    /**
     * Synchronized and guarded by both flags, so a repeat call, or one before export, returns
     * without touching the exporters.
     */
    public synchronized void unexport() {
        if (!exported.get()) {
            return;
        }
        if (unexported.get()) {
            return;
        }
        // A failing exporter is logged and skipped so the rest are still released. The list is
        // cleared either way. Each exporter's URL leaves the registries export put it in.
        if (exporters != null && exporters.size() > 0) {
            for (Exporter exporter : exporters) {
                try {
                    exporter.unexport();
                    // Registry URLs are loaded again for each exporter, and each registry is found
                    // by the extension key registry.registryFactory. plus that registry URL's
                    // protocol.
                    for (URL registryUrl : loadRegistryUrls()) {
                        ((IRegistryFactory) ExtensionUtil.getExtensionPointImpl("registry.registryFactory",
                            "registry.registryFactory." + registryUrl.getProtocol())).getRegistry(registryUrl)
                            .unregister(exporter.getUrl());
                    }
                } catch (Exception t) {
                    LOGGER.warn("unexpected err when unexport" + exporter, t);
                }
            }
            exporters.clear();
        }
        // Set even when some exporters failed, so those are not retried by a later call.
        unexported.set(true);
    }

    private void doExport(ProtocolConfig protocolConfig, List<URL> registryUrls) {

        // An injvm protocol adds no exporter, so unexport has nothing to release for it.
        if ("injvm".equals(protocolConfig.getName())) {
            return;
        }

        // Puts the full service URL string on the protocol config's URL, which is the URL passed
        // to protocol.export below.
        protocolConfig.addParameter(RPCParamType.service_ref.getName(), getServiceUrl().toFullString());

        URL url = getInvokerUrl(protocolConfig);
        // The invoker URL comes from getInvokerUrl; getHandler throws here when neither a handler
        // nor defaultHandler is set.
        Invoker invoker = new DefaultInvoker(url, getHandler());
        // 获取服务暴露协议类型
        ProtocolFactory protocolFactory = (ProtocolFactory) ExtensionUtil.getExtensionPointImpl("rpc-core.protocolFactory",
            "rpc-core.protocolFactory."
            + protocolConfig.getUrl().getParameter(RPCParamType.inProtocol.getName(), RPCParamType.inProtocol.getValue()));
        // The factory was picked by the inProtocol parameter of the protocol config's URL,
        // defaulting to RPCParamType.inProtocol's value; the Protocol is obtained for the invoker
        // URL, while export receives the protocol config's URL with the invoker and registry URLs.
        Protocol protocol = protocolFactory.getProtocol(url);
        Exporter exporter = protocol.export(protocolConfig.getUrl(), invoker, registryUrls);
        exporters.add(exporter);
    }

    private void afterExport() {

        exported.set(true);
        unexported.set(false);
    }

    private URL getInvokerUrl(ProtocolConfig protocolConfig) {
        URL url = getServiceUrl();
        // Port comes from the protocol config's URL, with protocol_port's int value passed to
        // getPort as the fallback.
        url = url.setPort(protocolConfig.getUrl().getPort(RPCParamType.protocol_port.getIntValue()));
        url = url.setProtocol(protocolConfig.getName());

        String serialization = protocolConfig.getSerialization();
        // Null e.g. when the protocol config was built empty and setSerialization was never
        // called; the default serializer then applies, and codec likewise falls back to the
        // protocol name.
        if (null == serialization) {
            serialization = RPCParamType.serializer_name.getValue();
        }
        String codec = protocolConfig.getCodec();
        if (null == codec) {
            codec = protocolConfig.getName();
        }

        url = url.addParameter(RPCParamType.serializer_name.getName(), serialization);
        url = url.addParameter(RPCParamType.codec.getName(), codec);

        return url;
    }

}
