/*
 * Drives the provider side of a protocol. export registers the service URL with each registry,
 * lazily builds one shared InvokerMessageHandler and adds the invoker to it, opens or reuses a
 * transport server, then stores an exporter built by the subclass under the service's key. refer
 * only registers and delegates to createRefer. All exports on this instance share the message
 * handler, the managed servers keyed by address and the unmanaged server list, and destroyAll
 * unexports and tears all of it down.
 */
package cn.valbetor.edsp.component.rpc.protocol.api;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.codec.serialize.Serializer;
import cn.valbetor.edsp.component.rpc.common.constants.PotocolType;
import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.component.rpc.common.exception.RpcException;
import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.component.rpc.common.util.ProtocolUtils;
import cn.valbetor.edsp.component.rpc.common.util.RegistryUtils;
import cn.valbetor.edsp.component.rpc.invoker.api.Invoker;
import cn.valbetor.edsp.component.rpc.rpcx.exporter.api.Exporter;
import cn.valbetor.edsp.component.rpc.rpcx.handler.InvokerMessageHandler;
import cn.valbetor.edsp.component.rpc.rpcx.handler.api.MessageHandler;
import cn.valbetor.edsp.component.rpc.transport.api.Server;
import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.registry.api.NotifyListener;
import cn.valbetor.edsp.midware.registry.api.RegistryService;
import cn.valbetor.edsp.midware.registry.spi.IRegistryFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public abstract class AbstractProtocol implements Protocol {

  private final Logger LOGGER = LogUtils.getSysLogger();
  /**
   * Keyed by ProtocolUtils.getExporterKey of the invoker URL; a second export with the same key
   * replaces the earlier entry.
   */
  private Map<String, Exporter> exporterMap = new ConcurrentHashMap<String, Exporter>();
  /**
   * Holds one server per listen address in managed mode, so services exported on the same address
   * share a single server and its message handler.
   */
  private Map<String, Server> managedServerMap = new ConcurrentHashMap<String, Server>();
  /**
   * Gets a new entry for each unmanaged export and is kept only so destroyAll can stop those
   * servers.
   */
  private List<Server> unmanagedServersList = new LinkedList<Server>();

  /**
   * volatile so the double-checked null test in initMessageHandler sees a fully built handler
   * created by another thread.
   */
  private volatile InvokerMessageHandler messageHandler;

  /**
   * The invoker is added to the handler before the server is opened, so a newly started server can
   * already dispatch to it; when the URL lacks isManagedServer, the RPCParamType default decides
   * the mode.
   */
  @Override
  public Exporter export(URL protocolUrl, final Invoker invoker, List<URL> registryUrls) {

    //1.注册服务
    registry(invoker.getUrl(), registryUrls);

    //2.初始化消息处理器
    initMessageHandler(protocolUrl);

    //3.向消息处理器添加对应的invoker
    messageHandler.addInvoker(invoker);

    //4.开启对应的服务(托管or非托管)
    if (protocolUrl.getParameter(RPCParamType.isManagedServer.getName(), RPCParamType.isManagedServer.getBooleanValue())) {
      //托管模式
      openManagedServer(protocolUrl, messageHandler);
    } else {
      //非托管模式
      openUnManagedServer(protocolUrl, messageHandler);
    }


    //5.创建对应的exporter
    Exporter exporter = createExporter(invoker, exporterMap);

    //6.保存对应的exporter的映射
    exporterMap.put(ProtocolUtils.getExporterKey(invoker.getUrl()), exporter);

    return exporter;
  }

  /**
   * Registers the referer's URL with every registry exactly as export does for a provider, then
   * returns whatever createRefer builds.
   */
  @Override
  public Referer refer(URL protocolUrl, Referer referer, List<URL> registryUrls) {

    //1.注册订阅
    registry(referer.getUrl(), registryUrls);

    //2.创建对应的referer
    return createRefer(referer);
  }

  /**
   * 供框架内部实现
   *
   * @param invoker
   * @param exporterMap
   * @return
   */
  abstract public Exporter createExporter(Invoker invoker, Map<String, Exporter> exporterMap);

  /**
   * 供框架内部实现
   *
   * @param referer
   * @return
   */
  public abstract Referer createRefer(Referer referer);


  /**
   * 卸载所有已导出的服务，并关闭所有已开启的server
   */
  @Override
  public void destroyAll() {
    // Unexports every stored exporter first, then destroys the managed and unmanaged servers and
    // empties both server collections.
    for (Map.Entry<String, Exporter> en : exporterMap.entrySet()) {
      en.getValue().unexport();
    }
    for (Server server : managedServerMap.values()) {
      server.destroy();
    }
    managedServerMap.clear();
    for (Server server : unmanagedServersList) {
      server.destroy();
    }
    unmanagedServersList.clear();
  }

  public Map<String, Exporter> getExporterMap() {
    return exporterMap;
  }

  /**
   * 服务注册
   *
   * @param serviceUrl   当前服务URL
   * @param registryUrls multi registry urls
   */
  private void registry(URL serviceUrl, List<URL> registryUrls) {
    // Runs once per registry URL, so an empty list registers nothing. The factory key is
    // registry.registryFactory plus the registry URL's protocol, and a missing factory throws
    // RpcException while registries earlier in the list stay registered.
    for (URL url : registryUrls) {
      //获取注册服务工厂实例(各注册中心对应的实现)
      IRegistryFactory registryFactory = (IRegistryFactory) ExtensionUtil.getExtensionPointImpl("registry.registryFactory", "registry.registryFactory." + url.getProtocol());
      if (registryFactory == null) {
        throw new RpcException("Service Excepiton: RegistryFactory is null!");
      }

      //获取注册服务实例(各注册中心对应的实现)
      RegistryService registry = registryFactory.getRegistry(url);

      //服务提供者注册
      registry.register(serviceUrl);

      //服务订阅 动态配置变更
      registry.subscribe(RegistryUtils.getConfiguratorSubUrl(serviceUrl), new NotifyListener() {
        // Configurator and router pushes are only logged; they never change the exported service.
        public void notify(List<URL> list) {
          //框架暂不支持服务端接受动态配置
          LOGGER.warn("暂时不支持服务端动态配置！");
        }
      });

      //服务订阅 动态路由变更
      registry.subscribe(RegistryUtils.getRouterSubUrl(serviceUrl), new NotifyListener() {
        public void notify(List<URL> list) {
          //框架暂不支持服务端接受动态路由
          LOGGER.warn("暂时不支持服务端路由配置！");
        }
      });

    }
  }

  /**
   * 根据配置初始化消息处理器
   *
   * @param url 协议配置
   */
  private void initMessageHandler(URL url) {
    // Double-checked locking builds the handler once per protocol instance, but the lock is the
    // class object and so is shared by all AbstractProtocol instances. The serializer comes from
    // the first export's serializer_name or the RPCParamType default, and later exports reuse it
    // whatever their URL says.
    if (messageHandler == null) {
      synchronized (AbstractProtocol.class) {
        if (messageHandler == null) {
          //获取序列化器实现
          Serializer serializer = (Serializer) ExtensionUtil.getExtensionPointImpl("rpc-core.serializer", "rpc-core.serializer." +
              url.getParameter(RPCParamType.serializer_name.getName(),
                  RPCParamType.serializer_name.getValue()));

          messageHandler = new InvokerMessageHandler(serializer);
        }
      }
    }
  }

  /**
   * open managed server
   *
   * @param url
   * @param messageHandler
   */
  private void openManagedServer(URL url, MessageHandler messageHandler) {
    // Managed servers are keyed by address alone, so a second export to the same address reuses
    // the running server without calling init with the new URL; the re-check under the map lock
    // keeps two threads from starting two servers for one address.
    String protocolKey = url.getAddress();
    Server server = managedServerMap.get(protocolKey);
    if (server == null) {
      synchronized (managedServerMap) {
        if ((server = managedServerMap.get(protocolKey)) == null) {
          String protocolType = url.getProtocol();
          // EDSP and HTTP, matched case-insensitively, both map to the netty server extension; any
          // other protocol name selects rpc-core.server plus that name.
          if (protocolType.equalsIgnoreCase(PotocolType.EDSP.getValue()) || protocolType.equalsIgnoreCase(PotocolType.HTTP.getValue())) {
            protocolType = "netty";
          }
          server = (Server) ExtensionUtil.getExtensionPointImpl("rpc-core.server", "rpc-core.server." + protocolType);
          server.init(url, messageHandler);
          server.startup();
          // The server is stored only after init and startup return, so a startup that throws
          // leaves no entry.
          managedServerMap.put(protocolKey, server);
        }
      }
    }
  }


  /**
   * open unmanaged server
   * <p>
   * 非托管，启动服务
   * </p>
   *
   * @param url
   * @param messageHandler
   */
  private void openUnManagedServer(URL url, MessageHandler messageHandler) {
    String protocolType = url.getProtocol();
    if (protocolType.equalsIgnoreCase(PotocolType.EDSP.getValue()) || protocolType.equalsIgnoreCase(PotocolType.HTTP.getValue())) {
      protocolType = "netty";
    }
    // Unlike managed mode, every call builds and starts a fresh server, even for an address
    // already in use.
    Server server = (Server) ExtensionUtil.getExtensionPointImpl("rpc-core.server", "rpc-core.server." + protocolType);
    server.init(url, messageHandler);
    server.startup();

    unmanagedServersList.add(server);
  }

}
