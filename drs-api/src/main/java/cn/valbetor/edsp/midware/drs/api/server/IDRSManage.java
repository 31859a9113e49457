package cn.valbetor.edsp.midware.drs.api.server;

import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.model.DCN;

import java.util.List;

/**
 * 路由服务工程，DCN管理接口
 * 1. 需要考虑多系统业务标识间数据隔离
 *
 */
public interface IDRSManage extends DRSAPI{
	/**
	 * 按CDCN生成规则申请DCN列表并返回DCN
	 * 备注：申请前按申请DCN数量控制并发
	 * 
	 * @param cDCNs CDCN组成串
	 * @return 分配CDCN
	 * @throws DRSException
	 */
	public String createDCNByCDCN(String cDCNs)
			throws DRSException;

	/**
	 * 按RDCN生成规则申请DCN列表并返回DCN
	 * 备注：申请前按申请DCN数量控制并发
	 * 
	 * @param rDCNs RDCN组成串
	 * @return 分配RDCN
	 * @throws DRSException
	 */
	public String createDCNByRDCN(String rDCNs)
			throws DRSException;

	/**
	 * 按ADCN生成规则申请DCN列表并返回DCN
	 * 备注：申请前按申请DCN数量控制并发
	 * 
	 * @param aDCNs ADCN组成串
	 * @return 分配ADCN
	 * @throws DRSException
	 */
	public String createDCNByADCN(String aDCNs)
			throws DRSException;

	/**
	 * 获取CDCN列表
	 * 1. 包括所有配置CDCN
	 * 
	 * @return CDCN列表
	 * @throws DRSException
	 */
	public List<DCN> getCDCN()
			throws DRSException;

	/**
	 * 获取RDCN列表
	 * 1. 包括所有配置RDCN
	 * 
	 * @return RDCN列表
	 * @throws DRSException
	 */
	public List<DCN> getRDCN()
			throws DRSException;
	
	/**
	 * 获取ADCN列表
	 * 1. 包括所有配置ADCN
	 * 
	 * @return ADCN列表
	 * @throws DRSException
	 */
	public List<DCN> getADCN()
			throws DRSException;
	
	/**
	 * 申请CDCN
	 * 1. 将系统内尚未使用的CDCN分配给请求系统
	 * 
	 * @return 分配后的CDCN
	 * @throws DRSException
	 */
	public DCN allocCDCN()
			throws DRSException;
	
	/**
	 * 申请RDCN
	 * 1. 将系统内尚未使用的RDCN分配给请求系统
	 * 
	 * @return 分配后的RDCN
	 * @throws DRSException
	 */
	public DCN allocRDCN()
			throws DRSException;
	
	/**
	 * 申请ADCN
	 * 1. 将系统内尚未使用的ADCN分配给请求系统
	 * 
	 * @return 分配后的ADCN
	 * @throws DRSException
	 */
	public DCN allocADCN()
			throws DRSException;
	
	/**
	 * 按DCN类型创建DCN
	 * 1. dcn类型包括：CDCN，RDCN，ADCN
	 * 2. 需要考虑多系统业务标识间数据隔离
	 * 3. 如果超过配置的最大创建数量则会拒绝创建报错
	 * 4. 需要考虑并发创建
	 * 
	 * @param dcnType DCN类型
	 * @param dcnNum DCN数量
	 * @return 错误描述
	 * @throws DRSException
	 */
	public String createDCN(String dcnType, String dcnNum)
			throws DRSException;

	/**
	 * 按DCN类型批量更新DCN
	 * 1. dcn类型包括：CDCN，RDCN，ADCN
	 * 2. 需要考虑多系统业务标识间数据隔离
	 * 
	 * @param list DCN列表
	 * @return 错误描述
	 * @throws DRSException
	 */
	public String updateDCN(String list, String operator)
			throws DRSException;

	/**
	 * 按DCN列表批量删除DCN
	 * 1. dcn包括：CDCN，RDCN，ADCN
	 * 2. 需要考虑多系统业务标识间数据隔离
	 * 
	 * @param numSpace 结点编号
	 * @return 错误描述
	 * @throws DRSException
	 */
	public String deleteDCN(String numSpace)
			throws DRSException;

	/**
	 * 按DCN节点查询DCN列表
	 * 1. 包括CDCN，RDCN，ADCN
	 * 2. 需要考虑多系统业务标识间数据隔离
	 * 
	 * @return DCN列表
	 * @throws DRSException
	 */
	public List<DCN> getDCN()
			throws DRSException;

	/**
	 * 按DCN类型获取DCN列表
	 * 1. 包括CDCN，RDCN，ADCN
	 * 2. 需要考虑多系统业务标识间数据隔离
	 * 
	 * @param dcnType DCN类型
	 * @return DCN列表
	 * @throws DRSException
	 */
	public List<DCN> getDCNByType(String dcnType)
			throws DRSException;
	
	/**
	 * 按DCN类型申请DCN
	 * 1. dcn类型包括：CDCN，RDCN，ADCN
	 * 2. 需要考虑多系统业务标识间数据隔离
	 * 3. 需要考虑并发申请
	 * 
	 * @param dcnType DCN类型
	 * @return 申请的dcn
	 * @throws DRSException
	 */
	public DCN allocDCNByType(String dcnType)
			throws DRSException;

	/**
	 * 设置目录节点状态
	 * 1. 包括正常、维护、暂停、忙等状态
	 * 
	 * @param numSpace 节点编号
	 * @param status 节点状态
	 * @return 错误描述
	 * @throws DRSException
	 */
	public String changeStatus(String numSpace, String status) 
			throws DRSException;
}
