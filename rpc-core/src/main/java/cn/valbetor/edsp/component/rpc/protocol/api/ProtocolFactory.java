/*
 * Extension point declared under rpc-core.protocolFactory whose implementations return the
 * Protocol to use for a given protocol URL.
 */
package cn.valbetor.edsp.component.rpc.protocol.api;

import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.midware.base.model.URL;

public interface ProtocolFactory extends IReplaceExtension {
  String POINT = "rpc-core.protocolFactory";

  public Protocol getProtocol(URL protocolUrl);
}
