/*
 * Base client-side referer that wraps each call with per-address active-call counting and a
 * client_host header before delegating to the subclass's doCall. It keeps the constructed URL so
 * refresh can rebuild the working URL and ask the subclass to replace its client. It counts as
 * available from construction until destroy.
 */
package cn.valbetor.edsp.component.rpc.referer;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.common.JvmActiveCounts;
import cn.valbetor.edsp.component.rpc.common.module.RPCRequest;
import cn.valbetor.edsp.component.rpc.common.module.RPCResponse;
import cn.valbetor.edsp.component.rpc.common.util.NetUtils;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责:
 * 1.请求加入附加信息
 * 2.管理CLIENT连接
 */
public abstract class AbstractReferer implements Referer {

  private URL url;
  /**
   * Fixed at construction; refresh always builds the working URL from this value, never from the
   * previously refreshed url.
   */
  private URL originUrl;
  private Map<String, String> params;

  private AtomicBoolean available = new AtomicBoolean(false);

  public AbstractReferer(URL url) {
    this.url = url;
    this.originUrl = url;
    available.set(true);
  }

  @Override
  public RPCResponse call(RPCRequest request, Map<String, Object> attachments) throws Exception {
    RPCResponse response = null;
    try {
      // The count is opened before anything can throw and closed in finally, so the per-address
      // counter stays balanced even when doCall fails.
      JvmActiveCounts.beginActiveCounts(getUrl().getAddress());
      //添加请求头
      request.addHeader("client_host", NetUtils.getLocalHost());
      response = doCall(request, attachments);
    } catch (Exception e) {
      throw e;
    } finally {
      JvmActiveCounts.endActiveCounts(getUrl().getAddress());
    }
    return response;
  }

  /**
   * 实际执行请求
   *
   * @param request     参数
   * @param attachments 请求上下文
   * @return 结果
   * @throws Exception 检查异常
   */
  public abstract RPCResponse doCall(RPCRequest request, Map<String, Object> attachments) throws Exception;

  @Override
  public URL getOriginUrl() {
    return originUrl != null ? originUrl : url;
  }


  /**
   * 使用参数刷新当前URL，一般用于更改超时时间等情况
   *
   * @param params 参数
   */
  @Override
  public void refresh(Map<String, String> params) {
    this.params = params;
    this.url = originUrl.addParameters(params);
    // 基于新的URL创建新的client
    refreshClient(this.url);
  }

  /**
   * 刷新客户端配置并替换
   *
   * @param newUrl
   */
  public abstract void refreshClient(URL newUrl);

  protected String getUri() {
    return url.getProtocol() + "://" + url.getHost() + ":" + url.getPort() + "/" + url.getServiceKey();
  }

  @Override
  public void destroy() {
    // Only clears the availability flag; nothing else is released here.
    this.available.set(false);
  }

  @Override
  public boolean isAvailable() {
    return this.available.get();
  }

  @Override
  public URL getUrl() {
    return url;
  }
}
