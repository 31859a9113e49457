package cn.valbetor.edsp.midware.drs.api.server;

import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.microcore.util.LTTSAPI;

import java.util.Map;

/**
 * 路由服务工厂接口，通过扩展点方式指定实现类
 */
@LTTSAPI
public interface IDRSFactory extends IReplaceExtension {

	/**
	 * 获取DRS工程客户端
	 * @return DRS客户端操作实例
	 */
	IDRSClient getDRSClient();

	/**
	 * 获取DRS客户端查询功能实例
	 * @return DRS客户端查询功能实例
	 */
	IDRSQuery getQueryService();

	/**
	 * 获取DRS客户端注册功能实例
	 * @return DRS客户端注册功能实例
	 */
	IDRSRegistry getRegistryService();

	/**
	 * 获取DRS客户端注销功能实例
	 * @return DRS客户端注销功能实例
	 */
	IDRSDestroy getDestroyService();

	/**
	 * 获取DRS客户端变更功能实例
	 * @return DRS客户端变更功能实例
	 */
	IDRSChange getChangeService();

	/**
	 * 获取DRS客户端管理功能实例
	 * @return DRS客户端管理功能实例
	 */
	IDRSManage getManageService();

	/**
	 * 获取DRS客户端维护功能实例
	 * @return DRS客户端维护功能实例
	 */
	IDRSMaintain getMaintainService();

	/**
	 * 获取DRS客户端监听功能实例
	 * @return DRS客户端监听功能实例
	 */
	IDRSMonitor getMonitorService();

	/**
	 * 初始化DRS客户端
	 * @param zkHosts 路由集群节点地址
	 * @param blockUntilConnectedWait 连接等待配置
	 * @param sessionTimeoutMs 会话超时时间
	 * @param connectionTimeoutMs 连接超时时间
	 * @param config 其他配置
	 */
	void init(String zkHosts, String blockUntilConnectedWait, String sessionTimeoutMs,
			String connectionTimeoutMs, Map<String, String> config);
}
