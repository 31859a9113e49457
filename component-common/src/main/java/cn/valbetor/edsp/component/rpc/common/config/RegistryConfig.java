package cn.valbetor.edsp.component.rpc.common.config;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;

public class RegistryConfig {

    private URL url;

    public RegistryConfig() {
        this.url = new URL(RPCParamType.registry_type.getValue(), RPCParamType.registry_host.getValue(), RPCParamType.registry_port.getIntValue());
    }

    public RegistryConfig(URL url) {
        // Null keeps the default registry URL built by the no-argument constructor.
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

    public String getGroup() {
        // The group defaults to edsp, while RPCParamType.service_group uses the same key name with
        // default *.
        return url.getParameter(RPCParamType.group.getName(), RPCParamType.group.getValue());
    }

    public void setGroup(String group) {
        url = url.addParameter(RPCParamType.group.getName(), group);
    }

    public String getBackup() {
        // The backup defaults to null; the enum describes it as several addresses separated by
        // commas.
        return url.getParameter(RPCParamType.backup.getName(), RPCParamType.backup.getValue());
    }

    public void setBackup(String backup) {
        url = url.addParameter(RPCParamType.backup.getName(), backup);
    }

    public long getSession() {
        // Session (default 60000) and timeout (default 5000) are declared with long literals, so
        // their getLongValue is the non-zero default used here.
        return url.getParameter(RPCParamType.session.getName(), RPCParamType.session.getLongValue());
    }

    public void setSession(long session) {
        url = url.addParameter(RPCParamType.session.getName(), session);
    }

    public long getTimeout() {
        return url.getParameter(RPCParamType.registry_timeout.getName(), RPCParamType.registry_timeout.getLongValue());
    }

    public void setTimeout(long timeout) {
        url = url.addParameter(RPCParamType.registry_timeout.getName(), timeout);
    }
}
