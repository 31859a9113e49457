package cn.valbetor.edsp.component.rpc.cluster;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.microcore.util.LTTSSPI;

import java.util.Collection;
import java.util.Map;

/**<br/>
 * 服务提供者的高可用适配<br/>
 */
@LTTSSPI
public interface HaStrategy extends IReplaceExtension {

    /**
     * Extension point key for this interface. The implementations here choose referers through the
     * given loadBalance, then return the chosen referer's response or throw.
     */
    String POINT="rpc-core.haStrategy";
    /**
     * select
     *
     * @param referers      referers
     * @param request       request
     * @param attachments   attachments
     * @param loadBalance   loadBalance
     * @return response
     */
    RPCResponse select(Collection<Referer> referers, RPCRequest request, Map<String, Object> attachments,
                       LoadBalance loadBalance) throws Exception;

}
