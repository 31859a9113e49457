/*
 * Exporter whose entry sits in a caller-supplied map keyed by the exporter key of its invoker's
 * URL. unexport removes that entry and then clears the availability flag, while destroy alone only
 * clears the flag and leaves the map entry in place.
 */
package cn.valbetor.edsp.component.rpc.rpcx.exporter;

import cn.valbetor.edsp.component.rpc.common.util.ProtocolUtils;
import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;
import cn.valbetor.edsp.component.rpc.rpcx.exporter.api.Exporter;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.Map;

/**
 * 默认的{@link Exporter}实现.
 * 取消导出时从{@link Map}中移除自身.
 */
public class DefaultExporter extends AbstractExporter {

    private final Map<String,Exporter> exporterMap;
    
    public DefaultExporter(Invoker invoker,Map exporterMap) {
        super(invoker);
        this.exporterMap = exporterMap;
    }

    @Override
    public void destroy() {
        available = false;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public URL getUrl() {
        // Delegates to the invoker, so the URL follows any invoker replaced through setInvoker.
        return getInvoker().getUrl();
    }

    @Override
    public void unexport() {
        exporterMap.remove(ProtocolUtils.getExporterKey( getInvoker().getUrl()));
        destroy();
    }

}
