package cn.valbetor.edsp.component.rpc.rpcx.exporter.api;

import cn.valbetor.edsp.component.rpc.Node;
import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;

/**
 * 导出者，持有对应的{@link Invoker}.
 * 主要负责节点暴露，释放访问
 */
public interface Exporter extends Node {

    /**
     * 获取执行对象
     *
     * @return 执行对象
     */
    Invoker getInvoker();

    /**
     * 取消导出
     */
    void unexport();
}
