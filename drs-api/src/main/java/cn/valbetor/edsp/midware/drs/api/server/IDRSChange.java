package cn.valbetor.edsp.midware.drs.api.server;

import cn.valbetor.edsp.midware.drs.common.DRSException;

import java.util.Map;

/**
 * 路由服务工程，变更DCN接口
 *
 */
public interface IDRSChange extends DRSAPI{

	/**
	 * 根据ECIF获取并更新DCN
	 * 
	 * @param ecif ECIF
	 * @param sysId 系统标识
	 * @return DCN
	 * @throws DRSException
	 */
	public String changeDCNByECIF(String ecif, String sysId)
			throws DRSException;

	/**
	 * 根据ID_CARD获取并更新DCN
	 * 
	 * @param id_card ID_CARD
	 * @param sysId 系统标识
	 * @return DCN
	 * @throws DRSException
	 */
	public String changeDCNByIDCard(String id_card, String sysId)
			throws DRSException;

	/**
	 * 根据Mobile获取并更新DCN
	 * 
	 * @param mobile Mobile
	 * @param sysId 系统标识
	 * @return DCN
	 * @throws DRSException
	 */
	public String changeDCNByMobile(String mobile, String sysId)
			throws DRSException;

	/**
	 * 根据银行账号获取并更新DCN
	 * 
	 * @param bankAcc 银行账号
	 * @param sysId 系统标识
	 * @return DCN
	 * @throws DRSException
	 */
	public String changeDCNByBankAccount(String bankAcc, String sysId)
			throws DRSException;
	
	/**
	 * 根据银行卡号获取并更新DCN
	 * 
	 * @param bankCard 银行卡号
	 * @param sysId 系统标识
	 * @return DCN
	 * @throws DRSException
	 */
	public String changeDCNByBankCard(String bankCard, String sysId)
			throws DRSException;
	
	/**
	 * 根据ECIF_LIST批量获取更新DCN
	 * 
	 * @param ecifList ECIF_LIST
	 * @param sysId 系统标识
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchChangeDCNByECIF(String[] ecifList, String sysId)
			throws DRSException;

	/**
	 * 根据ID_CARD_LIST批量获取并更新DCN
	 * 
	 * @param id_cardList ID_CARD_LIST
	 * @param sysId 系统标识
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchChangeDCNByIDCard(String[] id_cardList, String sysId)
			throws DRSException;

	/**
	 * 根据Mobile_LIST批量获取并更新DCN
	 * 
	 * @param mobileList Mobile_LIST
	 * @param sysId 系统标识
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchChangeDCNByMobile(String[] mobileList, String sysId)
			throws DRSException;

	/**
	 * 根据银行账号_LIST批量获取并更新DCN
	 * 
	 * @param bankAccList 银行账号_LIST
	 * @param sysId 系统标识
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchChangeDCNByBankAccount(String[] bankAccList, String sysId)
			throws DRSException;
	
	/**
	 * 根据银行卡号_LIST批量获取并更新DCN
	 * 
	 * @param bankCardList 银行卡号_LIST
	 * @param sysId 系统标识
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchChangeDCNByBankCard(String[] bankCardList, String sysId)
			throws DRSException;
	
	/**
	 * 根据标识类型、标识及系统标识修改DCN
     * 1. 标识类型包括：ECIF，ID_CARD，MOBILE，BANK_ACC，BANK_CARD等
	 * 
	 * @param id_type 标识类型
	 * @param id 标识
	 * @param sysId 系统标识
	 * @return DCN
	 * @throws DRSException
	 */
	public String changeDCN(String id_type, String id, String sysId)
			throws DRSException;
	
	/**
	 * 根据标识类型、标识列表_LIST与系统标识批量更新DCN
	 * 
	 * @param id_type 标识类型
	 * @param idList 标识_LIST
	 * @param sysId 系统标识
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchChangeDCN(String id_type , String[] idList , String sysId)
			throws DRSException;
}
