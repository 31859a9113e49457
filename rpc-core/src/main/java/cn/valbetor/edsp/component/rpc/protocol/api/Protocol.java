package cn.valbetor.edsp.component.rpc.protocol.api;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;
import cn.valbetor.edsp.component.rpc.rpcx.exporter.api.Exporter;
import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.List;

/**
 * Protocol interface: 远程通信协议
 */
public interface Protocol extends IReplaceExtension {
  /**
   * Extension point name under which Protocol implementations are looked up.
   */
  static final String POINT = "rpc-core.protocol";

  /**
  *
  * 1.服务注册
  * 2.服务提供命令监听
  * 3.放入exporterMap
  * 4.初始化netty服务，监听
  *
  * @param protocolUrl 协议配置
  * @param invoker service的代理类，含上下文环境，服务具体信息
  * @return
  */
  public Exporter export(URL protocolUrl, final Invoker invoker, List<URL> registryUrls);



  /**
   *
   * 1.节点订阅
   * 2.创建referer
   *
   * @param protocolUrl 协议配置
   * @param referer 返回实现类
   * @return
   */
  public Referer refer(URL protocolUrl, Referer referer, List<URL> registryUrls);
  

  /**
   * 卸载所有资源
   */
  public void destroyAll();
}
