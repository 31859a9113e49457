/*
 * Finds which DCN owns a customer identifier by calling the server's IDRSQuery transactions. Each
 * identifier kind (ECIF, ID card, mobile, bank account, bank card) has a single method and a batch
 * method. These pass a "Kind-->IDRSQuery.method" string to queryDCN or batchQueryDCN, which split
 * it into the input "type" and the sys "prcscd", attach the identifiers, call syncCall on the
 * shared transport and read the output "dcn" entry. Empty arguments raise DRSParameterException
 * before anything is sent; any failure of the call itself becomes a DRSException.
 */
package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.midware.base.utils.StringUtils;
import cn.valbetor.edsp.midware.drs.api.impl.api.IRemoteServiceComponent;
import cn.valbetor.edsp.midware.drs.api.server.IDRSQuery;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.DRSParameterException;
import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;

import java.util.Map;

/**
 * 此类表示远程调用DRS的Query API
 * 即远程调用服务器端的相关API实现DRS中的查询
 */
public class RemoteDRSQuery implements IDRSQuery {
	
	/**
	 * Transport used for every query; the setter can replace it after construction.
	 */
	private IRemoteServiceComponent remoteRpc;
	
	public RemoteDRSQuery(IRemoteServiceComponent remoteRpc){
		this.remoteRpc = remoteRpc;
	}

	public IRemoteServiceComponent getRemoteRpc() {
		return remoteRpc;
	}

	public void setRemoteRpc(IRemoteServiceComponent remoteRpc) {
		this.remoteRpc = remoteRpc;
	}

	@Override
	public String queryDCNByECIF(String ecif) throws DRSException {
		// queryDCN sends type "Ecif" with transaction code "IDRSQuery.queryDCNByECIF"; the other
		// single lookups differ only in these two parts.
		return queryDCN("Ecif-->IDRSQuery.queryDCNByECIF",ecif);
	}

	@Override
	public String queryDCNByIDCard(String idCard) throws DRSException {
		return queryDCN("IDCard-->IDRSQuery.queryDCNByIDCard", idCard);
	}

	@Override
	public String queryDCNByMobile(String mobile) throws DRSException {
		return queryDCN("Mobile-->IDRSQuery.queryDCNByMobile", mobile);
	}

	@Override
	public String queryDCNByBankAccount(String bankAccount)
			throws DRSException {
		return queryDCN("BankAccount-->IDRSQuery.queryDCNByBankAccount", bankAccount);
	}

	@Override
	public String queryDCNByBankCard(String bankCard) throws DRSException {
		return queryDCN("BankCard-->IDRSQuery.queryDCNByBankCard", bankCard);
	}

	@Override
	public Map<String, String> batchQueryDCNByECIF(String[] ecifs)
			throws DRSException {
		// Batch variants reuse the same type prefixes but pass batch transaction codes, for
		// example type "Ecif" with "IDRSQuery.batchQueryDCNByECIF".
		return batchQueryDCN("Ecif-->IDRSQuery.batchQueryDCNByECIF", ecifs);
	}

	@Override
	public Map<String, String> batchQueryDCNByIDCard(String[] idCards)
			throws DRSException {
		return batchQueryDCN("IDCard-->IDRSQuery.batchQueryDCNByIDCard", idCards);
	}

	@Override
	public Map<String, String> batchQueryDCNByMobile(String[] mobiles)
			throws DRSException {
		return batchQueryDCN("Mobile-->IDRSQuery.batchQueryDCNByMobile", mobiles);
	}

	@Override
	public Map<String, String> batchQueryDCNByBankAccount(
			String[] bankAccounts) throws DRSException {
		return batchQueryDCN("BankAccount-->IDRSQuery.batchQueryDCNByBankAccount", bankAccounts);
	}

	@Override
	public Map<String, String> batchQueryDCNByBankCard(String[] bankCards)
			throws DRSException {
		return batchQueryDCN("BankCard-->IDRSQuery.batchQueryDCNByBankCard", bankCards);
	}

	@Override
	public String queryDCN(String type, String id) throws DRSException {
		
		if(StringUtils.isEmpty(type) || StringUtils.isEmpty(id))
		{
			throw new DRSParameterException("queryDCN方法参数不能为空！");
		}
		
		//向Rpc传递数据
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		
		request.getSys().put("opera", "IDRSQuery");
		
		// "类型-->交易码" 形式的type同时指定交易码
		if(type.contains("-->")){
			String[] arr = type.split("-->");
			request.getSys().put("prcscd",arr[1]);
			request.getInput().put("type", arr[0]);
		}else{
			request.getSys().put("prcscd", "IDRSQuery.queryDCN");
			request.getInput().put("type", type);
		}
		//入参
		request.getInput().put("id", id);
		try {
			// 输出区
			DRSDataArea response = remoteRpc.syncCall(request.getMap());
			// The owning DCN is read from output "dcn" and returned in its string form.
			return response.getOutput().get("dcn").toString();
		} catch (Throwable e) {
			throw new DRSException(e);
		}
	}

	@Override
	public Map<String, String> batchQueryDCN(String type, String[] ids)
			throws DRSException {
		
		// An empty array is rejected just like null, so the server is never asked for a batch of
		// zero identifiers.
		if(StringUtils.isEmpty(type) || ids==null || ids.length == 0)
		{
			throw new DRSParameterException("batchQueryDCN方法参数不能为空！");
		}
		
		// Every element is checked before the request is built, so a single empty id rejects the
		// whole batch and nothing is sent.
		for(String id : ids){
			if(StringUtils.isEmpty(id)){
				throw new DRSParameterException("id不能为空！");
			}
		}
		
		//向Rpc传递数据
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		
		request.getSys().put("opera", "IDRSQuery");
		if(type.contains("-->")){
			String[] arr = type.split("-->");
			request.getSys().put("prcscd",arr[1]);
			request.getInput().put("type", arr[0]);
		}else{
			request.getSys().put("prcscd", "IDRSQuery.batchQueryDCN");
			request.getInput().put("type", type);
		}
		
		//入参
		request.getInput().put("ids", ids);
		try {
			// 输出区
			DRSDataArea response = remoteRpc.syncCall(request.getMap());
			// The cast is unchecked: output "dcn" is expected to be a map of strings. A value of
			// another shape fails here with a ClassCastException, which the catch wraps; wrong
			// element types fail only later, when entries are read.
			@SuppressWarnings("unchecked")
			
			Map<String, String> res = (Map<String, String>) response.getOutput().get("dcn");
			return res;
			
		} catch (Throwable e) {
			throw new DRSException(e);
		}
	}

}
