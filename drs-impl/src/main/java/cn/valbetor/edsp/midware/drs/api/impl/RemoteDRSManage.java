/*
 * Turns DCN management operations into remote calls. Each operation builds a DRSDataArea, puts the
 * "IDRSManage" group and a "prcscd" transaction code into its sys section, puts the arguments into
 * its input section, sends it with syncCall on the injected IRemoteServiceComponent and reads one
 * entry from the response output. The C, R and A convenience methods pass a combined "type-->code"
 * string to createDCN, getDCNByType or allocDCNByType, so one request builder serves several
 * server transaction codes. Empty arguments are rejected with DRSParameterException before
 * anything is sent, and any failure during the call or while reading the response is rethrown as
 * DRSException.
 */
package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.midware.base.utils.StringUtils;
import cn.valbetor.edsp.midware.drs.api.impl.api.IRemoteServiceComponent;
import cn.valbetor.edsp.midware.drs.api.server.IDRSManage;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.DRSParameterException;
import cn.valbetor.edsp.midware.drs.common.model.DCN;
import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;
import cn.valbetor.edsp.midware.drs.common.util.JSONUtil;

import java.util.List;

/**
 * 此类表示远程调用DRS的Manage API
 * 远程调用服务器端的相关API以实现DRS服务管理
 */
public class RemoteDRSManage implements IDRSManage {
	/**
	 * Transport shared by every operation in this class; replacing it through the setter changes
	 * where all later requests are sent.
	 */
	private IRemoteServiceComponent remoteRpc;
	
	public RemoteDRSManage(IRemoteServiceComponent remoteRpc){
		this.remoteRpc = remoteRpc;
	}

	public IRemoteServiceComponent getRemoteRpc() {
		return remoteRpc;
	}

	public void setRemoteRpc(IRemoteServiceComponent remoteRpc) {
		this.remoteRpc = remoteRpc;
	}

	@Override
	public String createDCNByCDCN(String dcn) throws DRSException {
		// createDCN splits this string so that "C-dcn" becomes the input type and
		// "IDRSManage.createDCNByCDCN" becomes the prcscd, so the server sees a dedicated
		// transaction code instead of the generic IDRSManage.createDCN.
		return createDCN("C-dcn-->IDRSManage.createDCNByCDCN",dcn);
	}

	@Override
	public String createDCNByRDCN(String dcn) throws DRSException {
		return createDCN("R-dcn-->IDRSManage.createDCNByRDCN",dcn);
	}

	@Override
	public String createDCNByADCN(String dcn) throws DRSException {
		return createDCN("A-dcn-->IDRSManage.createDCNByADCN",dcn);
	}

	@Override
	public List<DCN> getCDCN() throws DRSException {
		// Same "type-->code" scheme as the create methods: getDCNByType sends type "C-dcn" under
		// prcscd "IDRSManage.getCDCN".
		return getDCNByType("C-dcn-->IDRSManage.getCDCN");
	}

	@Override
	public List<DCN> getRDCN() throws DRSException {
		return getDCNByType( "R-dcn-->IDRSManage.getRDCN");
	}

	@Override
	public List<DCN> getADCN() throws DRSException {
		return getDCNByType( "A-dcn-->IDRSManage.getADCN");
	}

	@Override
	public DCN allocCDCN() throws DRSException {
		// allocDCNByType receives "C-dcn" as the type and "IDRSManage.allocCDCN" as the
		// transaction code, and parses the response's "dcn" entry into a single DCN.
		return allocDCNByType("C-dcn-->IDRSManage.allocCDCN");
	}

	@Override
	public DCN allocRDCN() throws DRSException {
		return allocDCNByType("R-dcn-->IDRSManage.allocRDCN");
	}

	@Override
	public DCN allocADCN() throws DRSException {
		return allocDCNByType("A-dcn-->IDRSManage.allocADCN");
	}

	@Override
	public String createDCN(String type, String dcn) throws DRSException {
		
		// Both arguments are checked before any request is built, so an empty type or DCN never
		// reaches the server.
		if(StringUtils.isEmpty(type) || StringUtils.isEmpty(dcn))
		{
			throw new DRSParameterException("createDCN方法参数不能为空！");
		}
		
		//向Rpc传递数据
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		
		request.getSys().put("opera", "IDRSManage");
		
		// "类型-->交易码" 形式的type同时指定交易码
		if(type.contains("-->")){
			String[] arr = type.split("-->");
			request.getSys().put("prcscd",arr[1]);
			request.getInput().put("type", arr[0]);
		}else{
			request.getSys().put("prcscd", "IDRSManage.createDCN");
			request.getInput().put("type", type);
		}
		request.getInput().put("dcn", dcn);
		
		try {
			// 输出区
			DRSDataArea response = remoteRpc.syncCall(request.getMap());
			// The server's answer is expected under output "result", and its string form is
			// returned unchanged; any exception raised while reading it, such as one from a
			// missing entry, is wrapped into DRSException by the catch below.
			return response.getOutput().get("result").toString();
		} catch (Throwable e) {
			throw new DRSException(e);
		}
	}

	@Override
	public String updateDCN(String oldDCN, String newDCN) throws DRSException {

		if(StringUtils.isEmpty(oldDCN) || StringUtils.isEmpty(newDCN))
		{
			throw new DRSParameterException("updateDCN方法参数不能为空！");
		}
		
		//向Rpc传递数据
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		
		request.getSys().put("opera", "IDRSManage");
		request.getSys().put("prcscd", "IDRSManage.updateDCN");
		//入参
		request.getInput().put("oldDCN", oldDCN);
		request.getInput().put("newDCN", newDCN);
		
		try {
			// 输出区
			DRSDataArea response = remoteRpc.syncCall(request.getMap());
			return response.getOutput().get("result").toString();
		} catch (Throwable e) {
			throw new DRSException(e);
		}

	}

	@Override
	public String deleteDCN(String dcn) throws DRSException {
		if(StringUtils.isEmpty(dcn))
		{
			throw new DRSParameterException("deleteDCN方法参数不能为空！");
		}
		//向Rpc传递数据
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		
		request.getSys().put("opera", "IDRSManage");
		request.getSys().put("prcscd", "IDRSManage.deleteDCN");
		//入参
		request.getInput().put("dcn", dcn);
		try {
			// 输出区
			DRSDataArea response = remoteRpc.syncCall(request.getMap());
			return response.getOutput().get("result").toString();
		} catch (Throwable e) {
			throw new DRSException(e);
		}
	}

	@Override
	public List<DCN> getDCN() throws DRSException {
		//向Rpc传递数据
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		
		request.getSys().put("opera", "IDRSManage");
		request.getSys().put("prcscd", "IDRSManage.getDCN");
		try {
			// 输出区
			DRSDataArea response = remoteRpc.syncCall(request.getMap());
			// The output "dcn" entry is parsed into a list of DCN with JSONUtil; unlike
			// getDCNByType, this request carries no type in its input.
			List<DCN> dcnList = JSONUtil.parseToList(response.getOutput().get("dcn"), DCN.class);
			return dcnList;
		} catch (Throwable e) {
			throw new DRSException(e);
		}
	}

	@Override
	public List<DCN> getDCNByType(String type) throws DRSException {
		if(StringUtils.isEmpty(type))
		{
			throw new DRSParameterException("getDCNByType方法参数不能为空！");
		}
		//向Rpc传递数据
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		
		request.getSys().put("opera", "IDRSManage");
		if(type.contains("-->")){
			String[] arr = type.split("-->");
			request.getSys().put("prcscd",arr[1]);
			request.getInput().put("type", arr[0]);
		}else{
			request.getSys().put("prcscd", "IDRSManage.getDCNByType");
			request.getInput().put("type", type);
		}
		
		try {
			// 输出区
			DRSDataArea response = remoteRpc.syncCall(request.getMap());
			List<DCN> dcnList = JSONUtil.parseToList(response.getOutput().get("dcn"), DCN.class);
			return dcnList;
		} catch (Throwable e) {
			throw new DRSException(e);
		}
	}

	@Override
	public DCN allocDCNByType(String type) throws DRSException {
		
		if(StringUtils.isEmpty(type))
		{
			throw new DRSParameterException("allocDCNByType方法参数不能为空！");
		}
		
		//向Rpc传递数据
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		
		request.getSys().put("opera", "IDRSManage");
		if(type.contains("-->")){
			String[] arr = type.split("-->");
			request.getSys().put("prcscd",arr[1]);
			request.getInput().put("type", arr[0]);
		}else{
			request.getSys().put("prcscd", "IDRSManage.allocDCNByType");
			request.getInput().put("type", type);
		}
		
		try {
			// 输出区
			DRSDataArea response = remoteRpc.syncCall(request.getMap());
			// Unlike getDCNByType, the same "dcn" entry is parsed as one DCN object, not as a
			// list.
			return JSONUtil.parseToObject(response.getOutput().get("dcn"), DCN.class);
		} catch (Throwable e) {
			throw new DRSException(e);
		}
		
	}

	@Override
	public String changeStatus(String dcnID, String status) throws DRSException {
		if(StringUtils.isEmpty(dcnID) || StringUtils.isEmpty(status))
		{
			throw new DRSParameterException("changeStatus方法参数不能为空！");
		}
		
		// The comparison is exact and case-sensitive, so "Available" is rejected; only "available"
		// and "unavailable" pass.
		if(!status.equals("available") && !status.equals("unavailable"))
		{
			throw new DRSParameterException("status参数值只能为：available或unavailable，不能是其它值");
		}
		
		//向Rpc传递数据
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		
		request.getSys().put("opera", "IDRSManage");
		request.getSys().put("prcscd", "IDRSManage.changeStatus");
		//入参
		request.getInput().put("dcn", dcnID);
		request.getInput().put("status", status);
		
		try {
			// The response is not inspected: if syncCall returns without throwing, the fixed
			// string "success" is reported.
			remoteRpc.syncCall(request.getMap());
			return "success";
		} catch (Throwable e) {
			throw new DRSException(e);
		}
	}

}
