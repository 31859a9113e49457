package cn.valbetor.edsp.component.rpc.invoker.api;

import cn.valbetor.edsp.component.rpc.Caller;
import cn.valbetor.edsp.component.rpc.rpcx.IProcess;

/**
 * 远程调用接口的代理实现
 */
public interface Invoker extends Caller {
   /**
    * get事件处理器
    */
   IProcess getHandler();


}
