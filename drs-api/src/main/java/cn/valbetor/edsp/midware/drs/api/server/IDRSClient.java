package cn.valbetor.edsp.midware.drs.api.server;

import cn.valbetor.edsp.midware.drs.common.DRSException;

import java.util.Map;

/**
 * 路由服务客户端接口定义（DRS客户端继承各服务接口）
 *
 */
public interface IDRSClient extends IDRSQuery,IDRSRegistry,IDRSDestroy,IDRSChange,IDRSManage,IDRSMaintain,IDRSMonitor{
	/**
	 * 获取DRS客户端配置
	 */
	public Map<String, String> getDRSClientConfig()
			throws DRSException;
	
	/**
	 * 初始化各子项服务
	 */
	void init(IDRSQuery drsQuery , IDRSRegistry drsRegistry , IDRSDestroy drsDestroy , IDRSMonitor drsMonitor ,
			IDRSChange drsChange , IDRSManage drsManage , IDRSMaintain drsMaintain);
}
