package cn.valbetor.edsp.midware.drs.api.server;

import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.model.NodeRole;

import java.util.Map;

/**
 * 路由服务工程，路由服务监听接口
 *
 */
public interface IDRSMonitor extends DRSAPI{
	
	/**
	 * 查询提供者节点角色---->返回以Map格式提供
	 * 1. 查询当前节点服务提供者
	 * 2. 查询当前数据库节点角色（Active，Standby等）
	 * 
	 * @return 节点角色
	 * @throws DRSException
	 */
	public Map<String, Object> getNodeRole()
			throws DRSException;

	/**
	 * 查询提供者节点角色---->返回以{@link NodeRole}提供
	 * 1. 查询当前节点服务提供者
	 * 2. 查询当前数据库节点角色（Active，Standby等）
	 * 
	 * @return 节点角色
	 * @throws DRSException
	 */
	public Map<NodeRole, Object> getNodeRoleObject()
			throws DRSException;
	
}
