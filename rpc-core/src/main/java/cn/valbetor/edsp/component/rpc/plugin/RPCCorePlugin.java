/*
 * Plugin hook for the RPC core that always reports successful initialization and does nothing on
 * startup or shutdown.
 */
package cn.valbetor.edsp.component.rpc.plugin;

import cn.valbetor.edsp.microcore.plugin.IPlugin;

public class RPCCorePlugin extends IPlugin {

  /**
   * 初始化插件
   *
   * @return true 成功，false 失败
   */
  @Override
  public boolean initPlugin() {
    return true;
  }


  /**
   * 插件启动方法
   */
  @Override
  public void startupPlugin() {

  }

  /**
   * 插件关闭方法
   */
  @Override
  public void shutdownPlugin() {

  }


}
