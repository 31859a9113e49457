package cn.valbetor.edsp.midware.drs.api.server;

import cn.valbetor.edsp.midware.drs.common.DRSException;

import java.util.Map;

/**
 * 路由服务工程，获取DCN接口
 *
 */
public interface IDRSQuery extends DRSAPI{
	
	/**
	 * 根据ECIF查询DCN
	 * 1. 根据ECIF查询DCN
	 * 2. 支持并发/批量查询
	 * 3. 如果查询不到，则不生成DCN
	 * 
	 * @param ecif ECIF
	 * @return DCN
	 * @throws DRSException
	 */
	public String queryDCNByECIF(String ecif)
			throws DRSException;

	/**
	 * 根据ID_CARD查询DCN
	 * 1. 查询ID_CARD对应的DCN信息，如果未查询到则不生成DCN
	 * 2. 支持并发/批量查询
	 * 
	 * @param id_card ID_CARD
	 * @return DCN
	 * @throws DRSException
	 */
	public String queryDCNByIDCard(String id_card)
			throws DRSException;

	/**
	 * 根据Mobile查询DCN
	 * 1. 查询Mobile对应的DCN信息，如果未查询到则不生成DCN
	 * 2. 支持并发/批量查询
	 * 
	 * @param mobile Mobile
	 * @return DCN
	 * @throws DRSException
	 */
	public String queryDCNByMobile(String mobile)
			throws DRSException;

	/**
	 * 根据银行账号查询DCN
	 * 1. 查询银行账号对应的DCN信息，如果未查询到则不生成DCN
	 * 2. 支持并发/批量查询
	 * 
	 * @param accNo 银行账号
	 * @return DCN
	 * @throws DRSException
	 */
	public String queryDCNByBankAccount(String accNo)
			throws DRSException;
	
	/**
	 * 根据银行卡号查询DCN
	 * 1. 查询银行卡号对应的DCN信息，如果未查询到则不生成DCN
	 * 2. 支持并发/批量查询
	 * 
	 * @param cardNo 银行卡号
	 * @return DCN
	 * @throws DRSException
	 */
	public String queryDCNByBankCard(String cardNo)
			throws DRSException;
	
	/**
	 * 根据ECIF_LIST批量查询DCN
	 * 1. 根据ECIF_LIST批量查询DCN
	 * 2. 支持并发/批量查询
	 * 3. 如果查询不到，则不生成DCN
	 * 
	 * @param ecifList ECIF_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchQueryDCNByECIF(String[] ecifList)
			throws DRSException;

	/**
	 * 根据ID_CARD_LIST批量查询DCN
	 * 1. 查询ID_CARD对应的DCN信息，如果未查询到则不生成DCN
	 * 2. 支持并发/批量查询
	 * 
	 * @param id_cardList ID_CARD_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchQueryDCNByIDCard(String[] id_cardList)
			throws DRSException;

	/**
	 * 根据Mobile_LIST批量查询DCN
	 * 1. 查询Mobile对应的DCN信息，如果未查询到则不生成DCN
	 * 2. 支持并发/批量查询
	 * 
	 * @param mobileList Mobile_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchQueryDCNByMobile(String[] mobileList)
			throws DRSException;

	/**
	 * 根据银行账号_LIST批量查询DCN
	 * 1. 查询银行账号对应的DCN信息，如果未查询到则不生成DCN
	 * 2. 支持并发/批量查询
	 * 
	 * @param accNoList 银行账号_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchQueryDCNByBankAccount(String[] accNoList)
			throws DRSException;
	
	/**
	 * 根据银行卡号_LIST批量查询DCN
	 * 1. 查询银行卡号对应的DCN信息，如果未查询到则不生成DCN
	 * 2. 支持并发/批量查询
	 * 
	 * @param cardNoList 银行卡号_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchQueryDCNByBankCard(String[] cardNoList)
			throws DRSException;
	
	/**
	 * 根据标识类型、标识查询DCN
	 * 1. 标识类型包括：ECIF，ID_CARD，MOBILE，BANK_ACC，BANK_CARD等
	 * 2. 依标识类型查询其DCN，若未查询到则不生成DCN
	 * 
	 * @param id_type 标识类型
	 * @param id 标识
	 * @return DCN
	 * @throws DRSException
	 */
	public String queryDCN(String id_type , String id) 
			throws DRSException;

	/**
	 * 根据标识类型、标识列表_LIST批量查询DCN
	 * 1. 标识类型包括：ECIF，ID_CARD，MOBILE，BANK_ACC，BANK_CARD等
	 * 2. 依标识类型查询其DCN，若未查询到则不生成DCN
	 * 
	 * @param id_type 标识类型
	 * @param idList 标识列表_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchQueryDCN(String id_type , String[] idList) 
			throws DRSException;
}
