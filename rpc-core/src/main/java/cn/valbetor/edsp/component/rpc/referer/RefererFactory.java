/*
 * Extension point declared under rpc-core.refererFactory and annotated LTTSSPI, whose
 * implementations build a Referer from a remote communication protocol URL.
 */
package cn.valbetor.edsp.component.rpc.referer;

import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.microcore.util.LTTSSPI;
import cn.valbetor.edsp.midware.base.model.URL;

@LTTSSPI
public interface RefererFactory extends IReplaceExtension {

    /**
     * 扩展点定义
     */
    final static String POINT = "rpc-core.refererFactory";

    /**
     * Creator
     *
     * @param url 远程通信协议配置
     * @return referer
     */
    Referer createReferer(URL url);

}
