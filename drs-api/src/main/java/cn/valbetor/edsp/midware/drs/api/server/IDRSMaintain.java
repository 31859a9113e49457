package cn.valbetor.edsp.midware.drs.api.server;

import cn.valbetor.edsp.midware.drs.common.DRSException;

import java.util.Map;

/**
 * 路由服务工程，路由服务维护接口
 *
 */
public interface IDRSMaintain extends DRSAPI{
	
	/**
	 * 开启DRS服务
	 * @return 错误描述
	 * @throws DRSException
	 */
	public String startServer(String serverName, String DRSAddress, String DRSUserID) 
			throws DRSException;

	/**
	 * 停止DRS服务
	 * @return 错误描述
	 * @throws DRSException
	 */
	public String stopServer(String serverName, String DRSAddress, String DRSUserID) 
			throws DRSException;

	/**
	 * 重启DRS服务
	 * @return 错误描述
	 * @throws DRSException
	 */
	public String restartServer(String serverName, String DRSAddress, String DRSUserID)
			throws DRSException;

	/**
	 * 获取DRS服务名及其PID
	 * @return 服务PID
	 * @throws DRSException
	 */
	public String getServerPID(String serverName, String DRSAddress, String DRSUserID)
			throws DRSException;

	/**
	 * 获取DRS服务器配置
	 * @return 服务器配置
	 * @throws DRSException
	 */
	public Map<String,String> getServerConfig()
			throws DRSException;

	/**
	 * 更新DRS服务器配置
	 * @return 服务器更新配置
	 * @throws DRSException
	 */
	public boolean updateServerConfig(String configClass, String configXml)
			throws DRSException;
}
