package cn.valbetor.edsp.component.rpc.rpcx;

/**
 * 回调处理器的标记接口。
 */
public interface ICallback extends IProcess {

}
