package cn.valbetor.edsp.component.rpc.cluster;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.microcore.util.LTTSSPI;

import java.util.Collection;

/**<br/>
 *服务提供者的负载均衡适配<br/>
 *
 */
@LTTSSPI
public interface LoadBalance extends IReplaceExtension{

    /**
     * Extension point key for this interface. The implementations here throw RpcException instead
     * of returning null when no referer can be chosen.
     */
    String POINT="rpc-core.loadBalance";
    /**
     * select referer
     *
     * @param referers   referers
     * @param request    request
     * @return referer
     */
    Referer select(Collection<Referer> referers, RPCRequest request);
}
