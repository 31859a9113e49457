/*
 * Defines the routing rule extension point: an implementation receives a router URL and a list of
 * referers and returns the referers it keeps.
 */
package cn.valbetor.edsp.component.rpc.cluster.router;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.microcore.plugin.IAdditionalExtension;
import cn.valbetor.edsp.microcore.util.LTTSSPI;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.List;

/**
 * 
 * 路由规则SPI接口
 *
 */
@LTTSSPI
public interface RouterRule extends IAdditionalExtension {
	String POINT = "rpc-core.routerRule";

	List<Referer> router(URL router, List<Referer> referers);

}
