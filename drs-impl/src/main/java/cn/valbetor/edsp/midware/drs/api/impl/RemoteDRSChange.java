package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.midware.base.utils.StringUtils;
import cn.valbetor.edsp.midware.drs.api.impl.api.IRemoteServiceComponent;
import cn.valbetor.edsp.midware.drs.api.server.IDRSChange;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.DRSParameterException;
import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;

import java.util.Map;

/**
 * Each call builds a DRSDataArea with sys "opera" = "IDRSChange" and a "prcscd", sends it through
 * remoteRpc.syncCall, and reads the result from the response output.
 */
public class RemoteDRSChange implements IDRSChange {

	/**
	 * The setter can replace this at any time. Neither the constructor nor the setter checks for
	 * null.
	 */
	private IRemoteServiceComponent	remoteRpc;
	
	public RemoteDRSChange(IRemoteServiceComponent remoteRpc) {
		this.remoteRpc = remoteRpc;
	}
	
	public IRemoteServiceComponent getRemoteRpc() {
		return remoteRpc;
	}
	
	public void setRemoteRpc(IRemoteServiceComponent remoteRpc) {
		this.remoteRpc = remoteRpc;
	}
	
	/**
	 * ecif客户号换脱敏号
	 * 
	 * @param ecif
	 *            ecif客户号
	 * @param dcn
	 *            脱敏编号
	 * @return 新脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#changeDCNByECIF(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public String changeDCNByECIF(String ecif, String dcn) throws DRSException {
		// The type string packs two values as "<input type>--><prcscd>", which changeDCN splits
		// apart.
		return this.changeDCN("Ecif-->IDRSChange.changeDCNByECIF", ecif, dcn);

	}

	/**
	 * 证件号换脱敏号
	 * 
	 * @param idCard
	 *            证件号
	 * @param dcn
	 *            脱敏编号
	 * @return 新脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#changeDCNByIDCard(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public String changeDCNByIDCard(String idCard, String dcn) throws DRSException {
		return this.changeDCN("IDCard-->IDRSChange.changeDCNByIDCard", idCard, dcn);
	}

	/**
	 * 手机号换脱敏号
	 * 
	 * @param mobile
	 *            手机号
	 * @param dcn
	 *            脱敏编号
	 * @return 新脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#changeDCNByMobile(java.lang.String, java.lang.String)
	 */
	@Override
	public String changeDCNByMobile(String mobile, String dcn) throws DRSException {
		return this.changeDCN("Mobile-->IDRSChange.changeDCNByMobile", mobile, dcn);
	}

	/**
	 * 银行账号换脱敏号
	 * 
	 * @param bankAccount
	 *            银行账号
	 * @param dcn
	 *            脱敏编号
	 * @return 新脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#changeDCNByBankAccount(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public String changeDCNByBankAccount(String bankAccount, String dcn) throws DRSException {
		return this.changeDCN("BankAccount-->IDRSChange.changeDCNByBankAccount", bankAccount, dcn);
	}

	/**
	 * 银行卡号换脱敏号
	 * 
	 * @param bankCard
	 *            银行卡号
	 * @param dcn
	 *            脱敏编号
	 * @return 新脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#changeDCNByBankCard(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public String changeDCNByBankCard(String bankCard, String dcn) throws DRSException {
		return this.changeDCN("BankCard-->IDRSChange.changeDCNByBankCard", bankCard, dcn);
	}

	/**
	 * ecif批量客户号换脱敏号
	 * 一次传多个ecif，获取多个新的脱敏编号。
	 * 
	 * @param ecifs
	 *            ecif客户号数组， 例如： [ "12510215", "12510216", "12510217" ]
	 * @param dcn
	 *            脱敏编号
	 * @return 新脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#batchChangeDCNByECIF(java.lang.String[],
	 *      java.lang.String)
	 */
	@Override
	public Map<String, String> batchChangeDCNByECIF(String[] ecifs, String dcn) throws DRSException {
		// Same "<input type>--><prcscd>" packing as the single calls, split in batchChangeDCN.
		return this.batchChangeDCN("Ecif-->IDRSChange.batchChangeDCNByECIF", ecifs, dcn);
	}

	/**
	 * 证件号批量换脱敏号
	 * 一次传多个证件号，获取多个新的脱敏编号。
	 * 
	 * @param idCards
	 *            证件号数组， 例如： [ "12510215", "12510216", "12510217" ]
	 * @param dcn
	 *            脱敏编号
	 * @return 新脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#batchChangeDCNByIDCard(java.lang.String[],
	 *      java.lang.String)
	 */
	@Override
	public Map<String, String> batchChangeDCNByIDCard(String[] idCards, String dcn) throws DRSException {
		return this.batchChangeDCN("IDCard-->IDRSChange.batchChangeDCNByIDCard", idCards, dcn);
	}

	/**
	 * 手机号批量换脱敏号
	 * 一次传多个手机号，获取多个新的脱敏编号。
	 * 
	 * @param mobiles
	 *            手机号数组， 例如： [ "12510215", "12510216", "12510217" ]
	 * @param dcn
	 *            脱敏编号
	 * @return 新脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#batchChangeDCNByMobile(java.lang.String[],
	 *      java.lang.String)
	 */
	@Override
	public Map<String, String> batchChangeDCNByMobile(String[] mobiles, String dcn) throws DRSException {
		return this.batchChangeDCN("Mobile-->IDRSChange.batchChangeDCNByMobile", mobiles, dcn);
	}

	/**
	 * 银行账号批量换脱敏号
	 * 一次传多个银行账号，获取多个新的脱敏编号。
	 * 
	 * @param bankAccounts
	 *            银行账号数组， 例如： [ "12510215", "12510216", "12510217" ]
	 * @param dcn
	 *            脱敏编号
	 * @return 新脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#batchChangeDCNByBankAccount(java.lang.String[],
	 *      java.lang.String)
	 */
	@Override
	public Map<String, String> batchChangeDCNByBankAccount(String[] bankAccounts, String dcn) throws DRSException {
		return this.batchChangeDCN("BankAccount-->IDRSChange.batchChangeDCNByBankAccount", bankAccounts, dcn);
	}

	/**
	 * 银行卡号批量换脱敏号
	 * 一次传多个银行卡号，获取多个新的脱敏编号。
	 * 
	 * @param bankCards
	 *            银行卡号数组， 例如： [ "12510215", "12510216", "12510217" ]
	 * @param dcn
	 *            脱敏编号
	 * @return 新脱敏编号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#batchChangeDCNByBankCard(java.lang.String[],
	 *      java.lang.String)
	 */
	@Override
	public Map<String, String> batchChangeDCNByBankCard(String[] bankCards, String dcn) throws DRSException {
		return this.batchChangeDCN("BankCard-->IDRSChange.batchChangeDCNByBankCard", bankCards, dcn);
	}

	/**
	 * 换脱敏号
	 * 
	 * @param type
	 *            换脱敏号的类型[IDCard、BankAccount、BankCard、Ecif、Mobile]
	 * @param id
	 *            换脱敏号的id客户号
	 * @param dcn
	 *            old脱敏号
	 * @return new脱敏号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#changeDCN(java.lang.String, java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public String changeDCN(String type, String id, String dcn) throws DRSException {

		// If any argument fails StringUtils.isEmpty, the call stops with DRSParameterException
		// before any request is built.
		if (StringUtils.isEmpty(type) || StringUtils.isEmpty(id) || StringUtils.isEmpty(dcn)) {
			throw new DRSParameterException("changeDCN方法参数不能为空！");
		}
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		request.getSys().put("opera", "IDRSChange");

		// When "-->" is present, the left part becomes input "type" and the right part becomes sys
		// "prcscd". For example, "Mobile-->IDRSChange.changeDCNByMobile" gives type "Mobile" and
		// prcscd "IDRSChange.changeDCNByMobile". Only the first two pieces are used.
		if (type.contains("-->")) {
			String[] arr = type.split("-->");
			request.getSys().put("prcscd", arr[1]);
			request.getInput().put("type", arr[0]);
		} else {
			request.getSys().put("prcscd", "IDRSChange.changeDCN");
			request.getInput().put("type", type);
		}
		request.getInput().put("id", id);
		request.getInput().put("dcn", dcn);

		try {
			// Any Throwable is wrapped in DRSException, so callers see only that type. This
			// includes a response with no "dcn" in its output, which fails on toString.
			DRSDataArea response = this.remoteRpc.syncCall(request.getMap());
			return response.getOutput().get("dcn").toString();
		} catch (Throwable e) {
			throw new DRSException(e);
		}
	}

	/**
	 * 批量换脱敏号
	 * 
	 * @param type
	 *            换脱敏号的类型[IDCard、BankAccount、BankCard、Ecif、Mobile]
	 * @param ids
	 *            换脱敏号的id客户号
	 * @param dcn
	 *            old脱敏号
	 * @return new脱敏号map集合
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSChange#batchChangeDCN(java.lang.String, java.lang.String[],
	 *      java.lang.String)
	 */
	@Override
	public Map<String, String> batchChangeDCN(String type, String[] ids, String dcn) throws DRSException {

		// The batch is all-or-nothing. A single empty id rejects the whole array, and nothing is
		// sent.
		if (StringUtils.isEmpty(type) || StringUtils.isEmpty(dcn) || ids == null || ids.length == 0) {
			throw new DRSParameterException("batchChangeDCN方法参数不能为空！");
		}
		for (String id : ids) {
			if (StringUtils.isEmpty(id)) {
				throw new DRSParameterException("id不能为空！");
			}
		}
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		request.getSys().put("opera", "IDRSChange");
		if (type.contains("-->")) {
			String[] arr = type.split("-->");
			request.getSys().put("prcscd", arr[1]);
			request.getInput().put("type", arr[0]);
		} else {
			request.getSys().put("prcscd", "IDRSChange.batchChangeDCN");
			request.getInput().put("type", type);
		}
		// The whole array goes as one input value, so the result map is keyed by whatever the
		// server returns.
		request.getInput().put("ids", ids);
		request.getInput().put("dcn", dcn);

		try {
			DRSDataArea response = this.remoteRpc.syncCall(request.getMap());
			// The cast only checks that "dcns" is a Map; its key and value types are not checked
			// here. If "dcns" is missing, the call returns null instead of throwing.
			return (Map<String, String>) response.getOutput().get("dcns");
		} catch (Throwable e) {
			throw new DRSException(e);
		}
	}

}
