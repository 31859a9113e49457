/*
 * Shared settings for publishing and subscribing a service: protocols, version, group, service id,
 * app id and registry configs, held as plain fields with getters and setters. Subclasses override
 * the version, group, service id and app id setters to mirror each value into their own URL, and
 * call these setters first. loadRegistryUrls turns the registry configs into URLs.
 */
package cn.valbetor.edsp.component.rpc.config.api;

import cn.valbetor.edsp.midware.base.model.URL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 发布和订阅公共配置
 */
public abstract class AbstractInterfaceConfig extends AbstractConfig{



    /**
     * 服务发布的协议
     */
    protected List<? extends AbstractProtocolConfig> protocols;

    /**
     * 服务版本信息
     */
    protected String version;

    /**
     * 服务分组
     */
    protected String group;


    /**
     * 服务号 参考RPCParamType 类
     */
    protected String serviceId;

    /**
     * 应用号
     */
    protected String appId;

    /**
     * 注册中心地址
     */
    protected List<? extends AbstractRegistryConfig> registries = new ArrayList<AbstractRegistryConfig>();


    public AbstractInterfaceConfig() {
        super();
    }

    public List<? extends AbstractProtocolConfig> getProtocols() {
        return protocols;
    }

    public String getVersion() {
        return version;
    }

    public String getGroup() {
        return group;
    }

    public void setProtocols(List<? extends AbstractProtocolConfig> protocols) {
        this.protocols = protocols;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Replaces the list with an immutable one-element list, dropping any registries set before.
     */
    public void setRegtistry(AbstractRegistryConfig regtistry) {
        this.registries  = Collections.singletonList(regtistry);
    }

    public List<? extends AbstractRegistryConfig> getRegistries() {
        return registries;
    }

    /**
     * Collects one URL per registry config, in list order. A null or empty list gives an empty
     * result, never null.
     */
    protected List<URL> loadRegistryUrls() {
        List<URL> registryList = new ArrayList<URL>();
        if (registries != null && !registries.isEmpty()) {
            for (AbstractRegistryConfig config : registries) {
                registryList.add(config.getUrl());
            }
        }
        return registryList;
    }

    /**
     * Stores the given list as is; null is allowed, since loadRegistryUrls treats it like an empty
     * list.
     */
    public void setRegistries(List<? extends AbstractRegistryConfig> registries) {
        this.registries = registries;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceId() {
        return this.serviceId;
    }


}
