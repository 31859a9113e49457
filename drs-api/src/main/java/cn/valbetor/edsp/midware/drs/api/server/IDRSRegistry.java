package cn.valbetor.edsp.midware.drs.api.server;

import cn.valbetor.edsp.midware.drs.common.DRSException;

import java.util.Map;

/**
 * 路由服务工程，注册DCN接口
 * 
 */
public interface IDRSRegistry extends DRSAPI {

	/**
	 * 根据ECIF查询DCN，如果未查询到则生成DCN
	 * 1. 根据ECIF查询DCN，如果未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param ecif ECIF
	 * @return DCN
	 * @throws DRSException
	 */
	public String registryDCNByECIF(String ecif)
			throws DRSException;

	/**
	 * 根据ID_CARD查询DCN，如果未查询到则生成DCN
	 * 1. 查询ID_CARD对应的DCN信息，如果未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param id_card ID_CARD
	 * @return DCN
	 * @throws DRSException
	 */
	public String registryDCNByIDCard(String id_card)
			throws DRSException;

	/**
	 * 根据Mobile查询DCN，如果未查询到则生成DCN
	 * 1. 查询Mobile对应的DCN信息，如果未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param mobile Mobile
	 * @return DCN
	 * @throws DRSException
	 */
	public String registryDCNByMobile(String mobile)
			throws DRSException;

	/**
	 * 根据银行账号查询DCN，如果未查询到则生成DCN
	 * 1. 查询银行账号对应的DCN信息，如果未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param accNo 银行账号
	 * @return DCN
	 * @throws DRSException
	 */
	public String registryDCNByBankAccount(String accNo)
			throws DRSException;
	
	/**
	 * 根据银行卡号查询DCN，如果未查询到则生成DCN
	 * 1. 查询银行卡号对应的DCN信息，如果未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param cardNo 银行卡号
	 * @return DCN
	 * @throws DRSException
	 */
	public String registryDCNByBankCard(String cardNo)
			throws DRSException;

	/**
	 * 根据ECIF查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 1. 根据ECIF查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param ecif ECIF
	 * @param sysDCN 系统DCN
	 * @return DCN
	 * @throws DRSException
	 */
	public String registryDCNByECIF(String ecif , String sysDCN)
			throws DRSException;

	/**
	 * 根据ID_CARD查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 1. 查询ID_CARD对应的DCN信息，如果未查询到则生成DCN;并且更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param id_card ID_CARD
	 * @param sysDCN 系统DCN
	 * @return DCN
	 * @throws DRSException
	 */
	public String registryDCNByIDCard(String id_card , String sysDCN)
			throws DRSException;

	/**
	 * 根据Mobile查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 1. 查询Mobile对应的DCN信息，如果未查询到则生成DCN;并且更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param mobile Mobile
	 * @param sysDCN 系统DCN
	 * @return DCN
	 * @throws DRSException
	 */
	public String registryDCNByMobile(String mobile , String sysDCN)
			throws DRSException;

	/**
	 * 根据银行账号查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 1. 查询银行账号对应的DCN信息，如果未查询到则生成DCN;并且更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param accNo 银行账号
	 * @param sysDCN 系统DCN
	 * @return DCN
	 * @throws DRSException
	 */
	public String registryDCNByBankAccount(String accNo , String sysDCN)
			throws DRSException;
	
	/**
	 * 根据银行卡号查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 1. 查询银行卡号对应的DCN信息，如果未查询到则生成DCN;并且更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param cardNo 银行卡号
	 * @param sysDCN 系统DCN
	 * @return DCN
	 * @throws DRSException
	 */
	public String registryDCNByBankCard(String cardNo , String sysDCN)
			throws DRSException;
	
	/**
	 * 根据ECIF_LIST批量查询DCN，如果未查询到则生成DCN
	 * 1. 根据ECIF_LIST批量查询DCN，如果未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param ecifList ECIF_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCNByECIF(String[] ecifList)
			throws DRSException;

	/**
	 * 根据ID_CARD_LIST批量查询DCN，如果未查询到则生成DCN
	 * 1. 查询ID_CARD对应的DCN信息，如果未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param id_cardList ID_CARD_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCNByIDCard(String[] id_cardList)
			throws DRSException;

	/**
	 * 根据Mobile_LIST批量查询DCN，如果未查询到则生成DCN
	 * 1. 查询Mobile对应的DCN信息，如果未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param mobileList Mobile_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCNByMobile(String[] mobileList)
			throws DRSException;

	/**
	 * 根据银行账号_LIST批量查询DCN，如果未查询到则生成DCN
	 * 1. 查询银行账号对应的DCN信息，如果未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param accNoList 银行账号_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCNByBankAccount(String[] accNoList)
			throws DRSException;
	
	/**
	 * 根据银行卡号_LIST批量查询DCN，如果未查询到则生成DCN
	 * 1. 查询银行卡号对应的DCN信息，如果未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param cardNoList 银行卡号_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCNByBankCard(String[] cardNoList)
			throws DRSException;

	/**
	 * 根据ECIF_LIST批量查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 1. 根据ECIF_LIST批量查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param ecifList ECIF_LIST
	 * @param sysDCN 系统DCN
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCNByECIF(String[] ecifList , String sysDCN)
			throws DRSException;

	/**
	 * 根据ID_CARD_LIST批量查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 1. 查询ID_CARD对应的DCN信息，如果未查询到则生成DCN;并且更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param id_cardList ID_CARD_LIST
	 * @param sysDCN 系统DCN
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCNByIDCard(String[] id_cardList , String sysDCN)
			throws DRSException;

	/**
	 * 根据Mobile_LIST批量查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 1. 查询Mobile对应的DCN信息，如果未查询到则生成DCN;并且更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param mobileList Mobile_LIST
	 * @param sysDCN 系统DCN
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCNByMobile(String[] mobileList , String sysDCN)
			throws DRSException;

	/**
	 * 根据银行账号_LIST批量查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 1. 查询银行账号对应的DCN信息，如果未查询到则生成DCN;并且更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param accNoList 银行账号_LIST
	 * @param sysDCN 系统DCN
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCNByBankAccount(String[] accNoList , String sysDCN)
			throws DRSException;
	
	/**
	 * 根据银行卡号_LIST批量查询DCN，如果未查询到则生成DCN;并且更新系统DCN
	 * 1. 查询银行卡号对应的DCN信息，如果未查询到则生成DCN;并且更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param cardNoList 银行卡号_LIST
	 * @param sysDCN 系统DCN
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCNByBankCard(String[] cardNoList , String sysDCN)
			throws DRSException;

	/**
	 * 根据标识类型、标识查询DCN，如果未查询到则生成DCN
	 * 1. 依标识类型查询其DCN，若未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param id_type 标识类型
	 * @param id 标识
	 * @return 错误描述
	 * @throws DRSException
	 */
	public String registryDCN(String id_type , String id)
			throws DRSException;
	
	/**
	 * 根据标识类型、标识查询DCN，如果未查询到则生成DCN;并更新系统DCN
	 * 1. 依标识类型查询其DCN，若未查询到则生成DCN;并更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param id_type 标识类型
	 * @param id 标识
	 * @param sysDCN 系统DCN
	 * @return 错误描述
	 * @throws DRSException
	 */
	public String registryDCN(String id_type , String id , String sysDCN)
			throws DRSException;

	/**
	 * 根据标识类型、标识列表_LIST批量查询DCN，如果未查询到则生成DCN
	 * 1. 依标识类型查询其DCN，若未查询到则生成DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param id_type 标识类型
	 * @param idList 标识列表_LIST
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCN(String id_type , String[] idList)
			throws DRSException;
	
	/**
	 * 根据标识类型、标识列表_LIST批量查询DCN，如果未查询到则生成DCN;并更新系统DCN
	 * 1. 依标识类型查询其DCN，若未查询到则生成DCN;并更新系统DCN
	 * 2. 支持并发/批量注册
	 * 3. 如果超过注册容量则拒绝注册报错
	 * 
	 * @param id_type 标识类型
	 * @param idList 标识列表_LIST
	 * @param sysDCN 系统DCN
	 * @return DCN_MAP
	 * @throws DRSException
	 */
	public Map<String,String> batchRegistryDCN(String id_type , String[] idList , String sysDCN)
			throws DRSException;
}
