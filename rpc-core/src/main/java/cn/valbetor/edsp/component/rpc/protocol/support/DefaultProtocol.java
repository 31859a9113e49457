/*
 * Concrete protocol that keeps the export, registry and server handling of AbstractProtocol and
 * only supplies what it builds: a DefaultExporter per export and no referer.
 */
package cn.valbetor.edsp.component.rpc.protocol.support;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;
import cn.valbetor.edsp.component.rpc.protocol.api.AbstractProtocol;
import cn.valbetor.edsp.component.rpc.rpcx.exporter.DefaultExporter;
import cn.valbetor.edsp.component.rpc.rpcx.exporter.api.Exporter;

import java.util.Map;

/**
 * <pre>
 *  远程通信协议，用于创建exporter和refer
 * </pre>
 */
public class DefaultProtocol extends AbstractProtocol {


  @Override
  public Exporter createExporter(Invoker invoker, Map<String, Exporter> exporterMap) {
    // The exporter receives the same map that export then stores it in under the invoker's key.
    return new DefaultExporter(invoker, exporterMap);
  }

  @Override
  public Referer createRefer(Referer referer) {
    return null;
  }

}
