package cn.valbetor.edsp.midware.drs.api.server;

/**
 * 路由服务工程，API定义接口
 *
 */
public interface DRSAPI {
	
}
