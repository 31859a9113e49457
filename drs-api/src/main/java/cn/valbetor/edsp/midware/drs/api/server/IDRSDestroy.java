package cn.valbetor.edsp.midware.drs.api.server;

import cn.valbetor.edsp.midware.drs.common.DRSException;

import java.util.Map;

/**
 * 路由服务工程，注销DCN接口
 *
 */
public interface IDRSDestroy extends DRSAPI{
	
	/**
	 * 根据ECIF注销DCN
	 * 
	 * @param ecif ECIF
	 * @return 注销状态
	 * @throws DRSException
	 */
	public String destroyDCNByECIF(String ecif)
			throws DRSException;

	/**
	 * 根据ID_CARD废弃DCN
	 * 
	 * @param id_card ID_CARD
	 * @return 注销状态
	 * @throws DRSException
	 */
	public String destroyDCNByIDCard(String id_card)
			throws DRSException;

	/**
	 * 根据Mobile废弃DCN
	 * 
	 * @param mobile Mobile
	 * @return 注销状态
	 * @throws DRSException
	 */
	public String destroyDCNByMobile(String mobile)
			throws DRSException;

	/**
	 * 根据银行账号废弃DCN
	 * 
	 * @param bankAcc 银行账号
	 * @return 注销状态
	 * @throws DRSException
	 */
	public String destroyDCNByBankAccount(String bankAcc)
			throws DRSException;
	
	/**
	 * 根据银行卡号废弃DCN
	 * 
	 * @param bankCard 银行卡号
	 * @return 注销状态
	 * @throws DRSException
	 */
	public String destroyDCNByBankCard(String bankCard)
			throws DRSException;
	
	/**
	 * 根据ECIF_LIST批量注销DCN
	 * 
	 * @param ecifList ECIF_LIST
	 * @return 注销状态_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchDestroyDCNByECIF(String[] ecifList)
			throws DRSException;

	/**
	 * 根据ID_CARD_LIST批量注销DCN
	 * 
	 * @param id_cardList ID_CARD_LIST
	 * @return 注销状态_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchDestroyDCNByIDCard(String[] id_cardList)
			throws DRSException;

	/**
	 * 根据Mobile_LIST批量注销DCN
	 * 
	 * @param mobileList Mobile_LIST
	 * @return 注销状态_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchDestroyDCNByMobile(String[] mobileList)
			throws DRSException;

	/**
	 * 根据银行账号_LIST批量注销DCN
	 * 
	 * @param bankAccList 银行账号_LIST
	 * @return 注销状态_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchDestroyDCNByBankAccount(String[] bankAccList)
			throws DRSException;
	
	/**
	 * 根据银行卡号_LIST批量注销DCN
	 * 
	 * @param bankCardList 银行卡号_LIST
	 * @return 注销状态_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchDestroyDCNByBankCard(String[] bankCardList)
			throws DRSException;
	
	/**
	 * 根据标识类型、标识注销DCN
	 * 
	 * @param id_type 标识类型
	 * @param id 标识
	 * @return 注销状态
	 * @throws DRSException
	 */
	public String destroyDCN(String id_type , String id) 
			throws DRSException;

	/**
	 * 根据标识类型、标识列表批量注销DCN
	 * 
	 * @param id_type 标识类型
	 * @param idList 标识列表
	 * @return 注销状态列表_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchDestroyDCN(String id_type , String[] idList) 
			throws DRSException;
}
