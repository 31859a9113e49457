/*
 * Filters referers by host address: the IP list is read from the router URL's router_ip parameter,
 * turned into a set by IpFilterUtil.init, and each referer's host is tested against that set with
 * IpFilterUtil.checkLoginIP.
 */
package cn.valbetor.edsp.component.rpc.cluster.router.impl;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.util.IpFilterUtil;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 
 * 基于ip的路由规则
 *
 */
public class IPRouterRule extends AbstractRouterRule {

	@Override
	public List<Referer> router(URL router, List<Referer> referers) {
		Set<String> ips = getIps(router);
		List<Referer> list = new ArrayList<>();
		// With no configured IPs the input list itself is returned, not a filtered copy.
		if (ips == null || ips.size() == 0) {
			return referers;
		}
		for (Referer referer : referers) {
			if (IpFilterUtil.checkLoginIP(referer.getUrl().getHost(), ips)) {
				list.add(referer);
			}
		}
		return list;
	}

	private Set<String> getIps(URL router) {
		String ips = router.getParameter(RPCParamType.router_ip.getName(), RPCParamType.router_ip.getValue());
		if (StringUtils.isNotEmpty(ips)) {
			return IpFilterUtil.init(ips);
		}
		// Null here means no IP filter, which router treats as pass-through.
		return null;
	}

}
