/*
 * Fetches the master/slave node layout from the server over the shared remote transport and turns
 * it into NodeRole objects. getNodeRole sends an "IDRSMonitor.getNodeRole" request and parses the
 * output "dcn" text into a map keyed by master. getNodeRoleObject calls getNodeRole and converts
 * each "Type:address:port" string in that map into a NodeRole.
 */
package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.midware.drs.api.impl.api.IRemoteServiceComponent;
import cn.valbetor.edsp.midware.drs.api.server.IDRSMonitor;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;
import cn.valbetor.edsp.midware.drs.common.model.NodeRole;
import cn.valbetor.edsp.midware.drs.common.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类表示远程调用DRS的Monitor API
 * 即远程调用服务器端的相关API来实现DRS服务的监控
 */
public class RemoteDRSMonitor implements IDRSMonitor {
	
	private IRemoteServiceComponent remoteRpc;

	public RemoteDRSMonitor(IRemoteServiceComponent remoteRpc){
		this.remoteRpc = remoteRpc;
	}

	public IRemoteServiceComponent getRemoteRpc() {
		return remoteRpc;
	}

	public void setRemoteRpc(IRemoteServiceComponent remoteRpc) {
		this.remoteRpc = remoteRpc;
	}

	/* (non-Javadoc)
	 * @see IDRSMonitor#getNodeRole()
	 */
	@Override
	public Map<String, Object> getNodeRole() throws DRSException {
		//向Rpc传递数据
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		
		request.getSys().put("opera", "IDRSMonitor");
		request.getSys().put("prcscd", "IDRSMonitor.getNodeRole");
		
		try {
			// 输出区
			DRSDataArea response = remoteRpc.syncCall(request.getMap());
			// The "dcn" output holds JSON text whose keys describe masters and whose values are
			// lists describing their slaves.
			Map<String,Object> master_slave= JSONUtil.parse(response.getOutput().get("dcn").toString());
			return master_slave;
		} catch (Throwable e) {
			throw new DRSException(e);
		}
	}

	@Override
	public Map<NodeRole, Object> getNodeRoleObject() throws DRSException {
		Map<NodeRole, Object> result=new HashMap<NodeRole, Object>();
		// Each call makes a fresh remote round trip through getNodeRole; nothing is cached.
		Map<String, Object> master_slave=getNodeRole();
		for(String key:master_slave.keySet()){
			List<NodeRole> slaveNodes=new ArrayList<NodeRole>();
			String[] master=key.split(":");//格式 Type:地址:端口
			// For a key "T:hostA:9000", the result has type "T", host "hostA" and port 9000; the
			// third segment must be numeric for parseInt to succeed.
			NodeRole masterNode=new NodeRole(master[0],master[1],Integer.parseInt(master[2]));
			@SuppressWarnings("unchecked")
			List<String> slaves=(List<String>) master_slave.get(key);//slaves 格式每条数据 Type:地址:端口
			for(String slave:slaves){
				String[] slaveInfo=slave.split(":");//格式 Type:地址:端口
				NodeRole slaveNode=new NodeRole(slaveInfo[0],slaveInfo[1],Integer.parseInt(slaveInfo[2]));
				slaveNodes.add(slaveNode);
			}
			// Each master maps to its own list, so a master with no slaves still appears, paired
			// with an empty list.
			result.put(masterNode, slaveNodes);
		}
		return result;
	}

}
