/*
 * Base exporter that holds the Invoker it publishes and an availability flag. The constructor
 * marks the exporter available, and subclasses are left to clear the flag.
 */
package cn.valbetor.edsp.component.rpc.rpcx.exporter;

import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;
import cn.valbetor.edsp.component.rpc.rpcx.exporter.api.Exporter;

/**
 * 抽象的暴露者
 */
public abstract class AbstractExporter implements Exporter {
    /**
     * 调用器
     */
    private Invoker invoker;
    
    /**
     * 是否可用
     */
    protected boolean available = false;
    /**
     * 构造函数
     *
     * @param invoker 调用对象
     */
    public AbstractExporter(Invoker invoker){
        this.invoker=invoker;
        // Set after the invoker is stored, so a newly built exporter reports available at once.
        this.available = true;
    }

    @Override
    public Invoker getInvoker() {
        return invoker;
    }

    /**
     * Replacing the invoker leaves the availability flag unchanged.
     */
    public void setInvoker(Invoker invoker) {
        this.invoker = invoker;
    }

    
    
    
}
