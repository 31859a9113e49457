package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.midware.base.utils.StringUtils;
import cn.valbetor.edsp.midware.drs.api.impl.api.IRemoteServiceComponent;
import cn.valbetor.edsp.midware.drs.api.server.IDRSDestroy;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.DRSParameterException;
import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;

import java.util.Map;

/**
 * Mirrors RemoteDRSChange but with opera "IDRSDestroy". Destroy calls take only the id, with no
 * current DCN.
 */
public class RemoteDRSDestroy implements IDRSDestroy
{

	private IRemoteServiceComponent	remoteRpc;

	public RemoteDRSDestroy(IRemoteServiceComponent remoteRpc)
	{
		this.remoteRpc = remoteRpc;
	}

	public IRemoteServiceComponent getRemoteRpc()
	{
		return remoteRpc;
	}

	public void setRemoteRpc(IRemoteServiceComponent remoteRpc)
	{
		this.remoteRpc = remoteRpc;
	}

	/**
	 * ecif客户号销毁脱敏号
	 * 
	 * @param ecif
	 *            ecif客户号
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#destroyDCNByECIF(java.lang.String)
	 */
	@Override
	public String destroyDCNByECIF(String ecif) throws DRSException
	{
		// The type string packs "<input type>--><prcscd>", which destroyDCN splits.
		return this.destroyDCN("Ecif-->IDRSDestroy.destroyDCNByECIF", ecif);
	}

	/**
	 * 证件号销毁脱敏号
	 * 
	 * @param idCard
	 *            证件号
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#destroyDCNByIDCard(java.lang.String)
	 */
	@Override
	public String destroyDCNByIDCard(String idCard) throws DRSException
	{
		return this.destroyDCN("IDCard-->IDRSDestroy.destroyDCNByIDCard", idCard);
	}

	/**
	 * 手机号销毁脱敏号
	 * 
	 * @param mobile
	 *            手机号
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#destroyDCNByMobile(java.lang.String)
	 */
	@Override
	public String destroyDCNByMobile(String mobile) throws DRSException
	{
		return this.destroyDCN("Mobile-->IDRSDestroy.destroyDCNByMobile", mobile);
	}

	/**
	 * 银行账号销毁脱敏号
	 * 
	 * @param bankAccount
	 *            银行账号
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#destroyDCNByBankAccount(java.lang.String)
	 */
	@Override
	public String destroyDCNByBankAccount(String bankAccount) throws DRSException
	{
		return this.destroyDCN("BankAccount-->IDRSDestroy.destroyDCNByBankAccount", bankAccount);
	}

	/**
	 * 银行卡号销毁脱敏号
	 * 
	 * @param bankCard
	 *            银行卡号
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#destroyDCNByBankCard(java.lang.String)
	 */
	@Override
	public String destroyDCNByBankCard(String bankCard) throws DRSException
	{
		return this.destroyDCN("BankCard-->IDRSDestroy.destroyDCNByBankCard", bankCard);
	}

	/**
	 * ecif批量客户号销毁脱敏号
	 * 一次传多个ecif，获取多个脱敏编号。
	 * 
	 * @param ecifs
	 *            客户号数组， 例如： [ "12510215", "12510216", "12510217" ]
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#batchDestroyDCNByECIF(java.lang.String[])
	 */
	@Override
	public Map<String, String> batchDestroyDCNByECIF(String[] ecifs) throws DRSException
	{
		// Uses the same packing as the single destroy calls, split in batchDestroyDCN.
		return this.batchDestroyDCN("Ecif-->IDRSDestroy.batchDestroyDCNByECIF", ecifs);
	}

	/**
	 * 证件号批量销毁脱敏号
	 * 一次传多个证件号，获取多个脱敏编号。
	 * 
	 * @param idCards
	 *            客户号数组， 例如： [ "12510215", "12510216", "12510217" ]
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#batchDestroyDCNByIDCard(java.lang.String[])
	 */
	@Override
	public Map<String, String> batchDestroyDCNByIDCard(String[] idCards) throws DRSException
	{
		return this.batchDestroyDCN("IDCard-->IDRSDestroy.batchDestroyDCNByIDCard", idCards);
	}

	/**
	 * 手机号批量销毁脱敏号
	 * 一次传多个手机号，获取多个脱敏编号。
	 * 
	 * @param mobiles
	 *            客户号数组， 例如： [ "12510215", "12510216", "12510217" ]
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#batchDestroyDCNByMobile(java.lang.String[])
	 */
	@Override
	public Map<String, String> batchDestroyDCNByMobile(String[] mobiles) throws DRSException
	{
		return this.batchDestroyDCN("Mobile-->IDRSDestroy.batchDestroyDCNByMobile", mobiles);
	}

	/**
	 * 银行账号批量销毁脱敏号
	 * 一次传多个银行账号，获取多个脱敏编号。
	 * 
	 * @param bankAccounts
	 *            客户号数组， 例如： [ "12510215", "12510216", "12510217" ]
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#batchDestroyDCNByBankAccount(java.lang.String[])
	 */
	@Override
	public Map<String, String> batchDestroyDCNByBankAccount(String[] bankAccounts) throws DRSException
	{
		return this.batchDestroyDCN("BankAccount-->IDRSDestroy.batchDestroyDCNByBankAccount", bankAccounts);
	}

	/**
	 * 银行卡号批量销毁脱敏号
	 * 一次传多个银行卡号，获取多个脱敏编号。
	 * 
	 * @param bankCards
	 *            客户号数组， 例如： [ "12510215", "12510216", "12510217" ]
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#batchDestroyDCNByBankCard(java.lang.String[])
	 */
	@Override
	public Map<String, String> batchDestroyDCNByBankCard(String[] bankCards) throws DRSException
	{
		return this.batchDestroyDCN("BankCard-->IDRSDestroy.batchDestroyDCNByBankCard", bankCards);
	}

	/**
	 * 销毁脱敏号
	 * 
	 * @param type
	 *            销毁脱敏号的类型
	 * @param id
	 *            销毁脱敏号的id
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#destroyDCN(java.lang.String, java.lang.String)
	 */
	@Override
	public String destroyDCN(String type, String id) throws DRSException
	{
		// If the type or id fails StringUtils.isEmpty, the call stops with DRSParameterException
		// before anything is sent.
		if (StringUtils.isEmpty(type) || StringUtils.isEmpty(id))
		{
			throw new DRSParameterException("destroyDCN方法参数不能为空！");
		}
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		request.getSys().put("opera", "IDRSDestroy");

		// With "-->", the left part becomes input "type" and the right part becomes "prcscd". For
		// example, "BankCard-->IDRSDestroy.destroyDCNByBankCard" gives type "BankCard". Without
		// the marker, the generic destroyDCN code is used.
		if (type.contains("-->"))
		{
			String[] arr = type.split("-->");
			request.getSys().put("prcscd", arr[1]);
			request.getInput().put("type", arr[0]);
		}
		else
		{
			request.getSys().put("prcscd", "IDRSDestroy.destroyDCN");
			request.getInput().put("type", type);
		}
		request.getInput().put("id", id);

		try
		{
			// Any Throwable, including a response with no "dcn" output, comes out as DRSException.
			DRSDataArea response = this.remoteRpc.syncCall(request.getMap());
			return response.getOutput().get("dcn").toString();
		}
		catch (Throwable e)
		{
			throw new DRSException(e);
		}
	}

	/**
	 * 批量销毁脱敏号
	 * 
	 * @param type
	 *            销毁脱敏号的类型
	 * @param ids
	 *            销毁脱敏号的id
	 * @return 新销毁的脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSDestroy#batchDestroyDCN(java.lang.String, java.lang.String[])
	 */
	@Override
	public Map<String, String> batchDestroyDCN(String type, String[] ids) throws DRSException
	{
		// An empty array, or any empty element in it, rejects the whole batch before a request is
		// built.
		if (StringUtils.isEmpty(type) || ids == null || ids.length == 0)
		{
			throw new DRSParameterException("batchDestroyDCN方法参数不能为空！");
		}
		for (String id : ids)
		{
			if (StringUtils.isEmpty(id))
			{
				throw new DRSParameterException("id不能为空！");
			}
		}
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		request.getSys().put("opera", "IDRSDestroy");
		if (type.contains("-->"))
		{
			String[] arr = type.split("-->");
			request.getSys().put("prcscd", arr[1]);
			request.getInput().put("type", arr[0]);
		}
		else
		{

			request.getSys().put("prcscd", "IDRSDestroy.batchDestroyDCN");
			request.getInput().put("type", type);
		}

		// All ids are sent in one request under the single "ids" input.
		request.getInput().put("ids", ids);

		try
		{
			DRSDataArea response = this.remoteRpc.syncCall(request.getMap());

			// Only the Map type is checked; entry types are not. A missing "dcns" returns null
			// rather than failing.
			return (Map<String, String>) response.getOutput().get("dcns");
		}
		catch (Throwable e)
		{
			throw new DRSException(e);
		}
	}

}
