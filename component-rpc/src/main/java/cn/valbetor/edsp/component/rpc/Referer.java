package cn.valbetor.edsp.component.rpc;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.Scope;
import cn.valbetor.edsp.component.base.core.Spi;

/**
 * 服务引用
 *
 */
@Spi(scope = Scope.PROTOTYPE)
public interface Referer extends Caller {
    /**
     * 服务调用地址
     *
     * @return 服务调用地址
     */
    URL getServiceUrl();

    /**
     * 刷新服务引用地址列表
     *
     * @param refUrl 服务地址
     */
    void refresh(URL refUrl);
}
