package cn.valbetor.edsp.midware.drs.api.impl;

import cn.valbetor.edsp.midware.drs.api.impl.api.IRemoteServiceComponent;
import cn.valbetor.edsp.midware.drs.api.server.IDRSMaintain;
import cn.valbetor.edsp.midware.drs.common.DRSException;
import cn.valbetor.edsp.midware.drs.common.model.DRSDataArea;

import java.util.Map;

/**
 * Only getServerConfig and updateServerConfig reach the server. The start, stop, restart and PID
 * calls always throw.
 */
public class RemoteDRSMaintain implements IDRSMaintain
{

	private IRemoteServiceComponent	remoteRpc;

	public RemoteDRSMaintain(IRemoteServiceComponent remoteRpc)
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
	 * 启动drs服务器
	 * 
	 * @param addr
	 *            服务器ip
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return 服务器的进程号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSMaintain#startServer(java.lang.String, java.lang.String,
	 *      java.lang.String)
	 */
	@Deprecated
	@Override
	public String startServer(String addr, String username, String password) throws DRSException
	{
		
		// Always throws and never uses remoteRpc. Callers must not expect a PID back.
		throw new DRSException("该接口已废除！");
	}

	/**
	 * 停止drs服务器
	 * 
	 * @param addr
	 *            服务器ip
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return 服务器的进程号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSMaintain#stopServer(java.lang.String, java.lang.String,
	 *      java.lang.String)
	 */
	@Deprecated
	@Override
	public String stopServer(String addr, String username, String password) throws DRSException
	{
		throw new DRSException("接口已废除！");
	}

	/**
	 * 重启drs服务器
	 * 
	 * @param addr
	 *            服务器ip
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return 服务器的进程号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSMaintain#restartServer(java.lang.String, java.lang.String,
	 *      java.lang.String)
	 */
	@Deprecated
	@Override
	public String restartServer(String addr, String username, String password) throws DRSException
	{
		throw new DRSException("接口已废除！");
	}

	/**
	 * 获取drs进程号
	 * 
	 * @param addr
	 *            drs服务器ip
	 * @param username
	 *            drs服务器用户名
	 * @param password
	 *            drs服务器密码
	 * @return drs服务器进程号
	 * @throws DRSException
	 * @ExectDef
	 * @see IDRSMaintain#getServerPID(java.lang.String, java.lang.String,
	 *      java.lang.String)
	 */
	@Deprecated
	@Override
	public String getServerPID(String addr, String username, String password) throws DRSException
	{
		throw new DRSException("该接口已废除！");
	}

	@Override
	public Map<String, String> getServerConfig() throws DRSException
	{
		// No input fields are sent; the request is only the sys routing fields.
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		request.getSys().put("opera", "IDRSMaintain");
		request.getSys().put("prcscd", "IDRSMaintain.getServerConfig");
		try
		{
			DRSDataArea response = this.remoteRpc.syncCall(request.getMap());
			// Returns null if the response has no "serverConfig". Entry types are not checked by
			// the cast.
			return (Map<String, String>) response.getOutput().get("serverConfig");
		}
		catch (Throwable e)
		{
			throw new DRSException(e);
		}
	}

	@Override
	public boolean updateServerConfig(String configItem, String configValue) throws DRSException
	{
		DRSDataArea request = DRSDataArea.buildWithEmpty();
		request.getSys().put("opera", "IDRSMaintain");
		request.getSys().put("prcscd", "IDRSMaintain.updateServerConfig");
		// The item and value are not validated and are passed on as given, null included.
		request.getInput().put("configItem", configItem);
		request.getInput().put("configValue", configValue);
		try
		{
			DRSDataArea response = this.remoteRpc.syncCall(request.getMap());
			// Boolean.parseBoolean gives true only for "true", ignoring case; anything else gives
			// false. A missing "result" fails on toString and is wrapped in DRSException.
			return Boolean.parseBoolean(response.getOutput().get("result").toString());
		}
		catch (Throwable e)
		{
			throw new DRSException(e);
		}
	}

}
