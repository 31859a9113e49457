/*
 * Derives subscription URLs by adding a category parameter to a given URL.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import cn.valbetor.edsp.component.rpc.common.constants.RPCParamType;
import cn.valbetor.edsp.midware.base.model.URL;

/**
 * 根据URL，构造订阅URL
 */

public class RegistryUtils {
    /**
     * 配置文件订阅
     */
    public static URL getConfiguratorSubUrl(URL url){
        // Returns the URL that addParameter gives back, carrying the configurator category pair.
        return url.addParameter(RPCParamType.configurator_category.getName(), RPCParamType.configurator_category.getValue());
    }

    /**
     * 路由文件订阅
     */
    public static URL getRouterSubUrl(URL url){
        // Same as above, but with the router category pair.
        return url.addParameter(RPCParamType.router_category.getName(), RPCParamType.router_category.getValue());
    }
}
