/*
 * Builds DRS service objects on top of one RPC component. init checks the registry address and the
 * serviceId, group and version triple, then creates and initialises that component. Each getter
 * lazily wraps the component in a Remote implementation, creating it once per factory behind a
 * double-checked lock on the class object, so concurrent first callers receive the same object.
 * init has to run first, because each wrapper captures the remoteRpc reference current when it is
 * built.
 */
package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.midware.base.utils.StringUtils;
import cn.valbetor.edsp.midware.drs.api.impl.common.RPCRemoteServiceComponentImpl;
import cn.valbetor.edsp.midware.drs.api.server.IDRSChange;
import cn.valbetor.edsp.midware.drs.api.server.IDRSClient;
import cn.valbetor.edsp.midware.drs.api.server.IDRSDestroy;
import cn.valbetor.edsp.midware.drs.api.server.IDRSFactory;
import cn.valbetor.edsp.midware.drs.api.server.IDRSMaintain;
import cn.valbetor.edsp.midware.drs.api.server.IDRSManage;
import cn.valbetor.edsp.midware.drs.api.server.IDRSMonitor;
import cn.valbetor.edsp.midware.drs.api.server.IDRSQuery;
import cn.valbetor.edsp.midware.drs.api.server.IDRSRegistry;
import cn.valbetor.edsp.midware.drs.common.DRSException;

import java.util.HashMap;
import java.util.Map;

public class DRSFactoryImpl implements IDRSFactory {
    // DRS客户端
    private volatile IDRSClient client = null;

    // 分布参考查询入口
    private IDRSQuery query = null;
    // 分布参考注册入口
    private IDRSRegistry registry = null;

    // 分布参考注销入口
    private IDRSDestroy destroy = null;

    // 分布参考变更入口
    private IDRSChange change = null;

    // 分布参考管理入口
    private IDRSManage manage = null;

    // 分布参考维护入口
    private IDRSMaintain maintain = null;

    // 分布参考监控入口
    private IDRSMonitor monitor = null;

    // RPC服务组件
    private RPCRemoteServiceComponentImpl remoteRpc;

    public void init(String registryAddr, String serviceId, String group, String version, Map<String, String> params) {
        // The four strings are tested with StringUtils.isEmpty, so an empty address or an empty
        // service field stops init before any RPC object exists. DRSException must be unchecked,
        // since init declares no throws clause.
        if (StringUtils.isEmpty(registryAddr))
            throw new DRSException("注册地址：[registryAddr]不能为空！");
        if (StringUtils.isEmpty(serviceId) || StringUtils.isEmpty(group) || StringUtils.isEmpty(version))
            throw new DRSException("服务三要素：[serviceId]或[group]或[version]不能为空！请检查配置信息是否完整");
        // A null params map is replaced with an empty HashMap, so the RPC component's init always
        // receives a map.
        if(null == params)
            params = new HashMap<String, String>();
        // Calling init again replaces remoteRpc, but services the getters have already cached keep
        // the component they were built with.
        remoteRpc = new RPCRemoteServiceComponentImpl(registryAddr);
        remoteRpc.init(serviceId,group,version,params);
    }

    /**
     * The outer null check skips locking once a client exists. The inner check stops a thread that
     * waited on the lock from building a second client after the first thread has finished.
     */
    public IDRSClient getDRSClient() {
        if (this.client == null) {
            synchronized (DRSFactoryImpl.class) {
                if (this.client == null) {
                    IDRSClient client = new DefaultDRSClient();
                    // The client gets its own Remote instances rather than the ones cached by the
                    // service getters below; both sets share remoteRpc. The arguments follow the
                    // client's init order, with monitor before change.
                    client.init(new RemoteDRSQuery(remoteRpc),
                            new RemoteDRSRegistry(remoteRpc),
                            new RemoteDRSDestroy(remoteRpc),
                            new RemoteDRSMonitor(remoteRpc),
                            new RemoteDRSChange(remoteRpc),
                            new RemoteDRSManage(remoteRpc),
                            new RemoteDRSMaintain(remoteRpc));
                    // Published only once init has run, so no thread gets a client without services.
                    this.client = client;
                }
            }
        }
        return this.client;
    }

    /**
     * Each service getter uses the same double-checked pattern, and all of them lock on
     * DRSFactoryImpl.class. Every factory instance in the JVM therefore waits on that one lock
     * while any first creation is in progress.
     */
    public IDRSQuery getQueryService() {
        if (this.query == null) {
            synchronized (DRSFactoryImpl.class) {
                if (this.query == null) {
                   this.query = new RemoteDRSQuery(remoteRpc);
                }
            }
        }
        return this.query;
    }

    public IDRSRegistry getRegistryService() {
        if (this.registry == null) {
            synchronized (DRSFactoryImpl.class) {
                if (this.registry == null) {
                    this.registry = new RemoteDRSRegistry(remoteRpc);
                }
            }
        }
        return this.registry;
    }

    public IDRSDestroy getDestroyService() {
        if (this.destroy == null) {
            synchronized (DRSFactoryImpl.class) {
                if (this.destroy == null) {
                    this.destroy = new RemoteDRSDestroy(remoteRpc);
                }
            }
        }
        return this.destroy;
    }

    public IDRSChange getChangeService() {
        if (this.change == null) {
            synchronized (DRSFactoryImpl.class) {
                if (this.change == null) {
                    this.change = new RemoteDRSChange(remoteRpc);
                }
            }
        }
        return this.change;
    }

    public IDRSManage getManageService() {
        if (this.manage == null) {
            synchronized (DRSFactoryImpl.class) {
                if (this.manage == null) {
                    this.manage = new RemoteDRSManage(remoteRpc);
                }
            }
        }
        return this.manage;
    }

    public IDRSMaintain getMaintainService() {
        if (this.maintain == null) {
            synchronized (DRSFactoryImpl.class) {
                if (this.maintain == null) {
                    this.maintain = new RemoteDRSMaintain(remoteRpc);
                }
            }
        }
        return this.maintain;
    }

    public IDRSMonitor getMonitorService() {
        if (this.monitor == null) {
            synchronized (DRSFactoryImpl.class) {
                if (this.monitor == null) {
                    this.monitor = new RemoteDRSMonitor(remoteRpc);
                }
            }
        }
        return this.monitor;
    }
}
