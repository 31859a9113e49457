/*
 * Filters referers by port: the router URL's router_port parameter is split on semicolons, and a
 * referer is kept only if its port, written as a decimal string, appears in that list.
 */
package cn.valbetor.edsp.component.rpc.cluster.router.impl;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * 基于端口号的路由规则
 *
 */
public class PortRouterRule extends AbstractRouterRule {

	@Override
	public List<Referer> router(URL router, List<Referer> referers) {
		List<String> ports = getPorts(router);
		List<Referer> list = new ArrayList<>();
		// With no configured ports the input list itself is returned unfiltered.
		if (ports == null || ports.size() == 0) {
			return referers;
		}
		for (Referer referer : referers) {
			// Matching is exact text comparison, so "8080;8081" keeps ports 8080 and 8081, but an
			// entry such as " 8080" with a space matches nothing.
			if (ports.contains("" + referer.getUrl().getPort())) {
				list.add(referer);
			}
		}
		return list;
	}

	private List<String> getPorts(URL router) {
		String ports = router.getParameter(RPCParamType.router_port.getName(), RPCParamType.router_port.getValue());
		if (StringUtils.isNotEmpty(ports)) {
			// 端口号分隔符为分号
			return Arrays.asList(ports.split(";"));
		}
		return null;
	}

}
