/*
 * Hands out one DefaultProtocol wrapped in ProtocolFilterDecorator per protocol name, created
 * lazily under a lock and cached in a static map.
 */
package cn.valbetor.edsp.component.rpc.protocol.support;

import cn.valbetor.edsp.component.rpc.filter.ProtocolFilterDecorator;
import cn.valbetor.edsp.component.rpc.protocol.api.Protocol;
import cn.valbetor.edsp.component.rpc.protocol.api.ProtocolFactory;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Default ProtocolFactory
 */
public class DefaultProtocolFactory implements ProtocolFactory {

  //key：Protocol，如HTTP：//，eDSP：//
  //静态：每次查找扩展点都得到新的工厂，同一协议的服务须共用一个Protocol（及其按地址共用的server）
  private static ConcurrentHashMap<String, Protocol> protocolMap = new ConcurrentHashMap<String, Protocol>();

  @Override
  public Protocol getProtocol(URL url) {
    // The key is the URL's protocol string exactly as given, so names that differ only in case get
    // separate Protocol instances.
    Protocol protocol = protocolMap.get(url.getProtocol());
    if (protocol == null) {
      synchronized (protocolMap) {
        if (protocolMap.get(url.getProtocol()) == null) {
          protocol = new ProtocolFilterDecorator(new DefaultProtocol());
          protocolMap.putIfAbsent(url.getProtocol(), protocol);
        }
      }
    }

    // Reads the map again instead of returning the local variable, so every caller gets the
    // instance that putIfAbsent actually kept.
    return protocolMap.get(url.getProtocol());
  }
}
