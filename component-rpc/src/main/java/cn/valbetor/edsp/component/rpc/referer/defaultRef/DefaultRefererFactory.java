/*
 * Factory registered under the SPI name "default". It returns a new DefaultRpcReferer for every
 * URL it is given, with no reuse of earlier referers.
 */
package cn.valbetor.edsp.component.rpc.referer.defaultRef;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.referer.RefererFactory;

@SpiMeta(name = "default")
public class DefaultRefererFactory implements RefererFactory {

    @Override
    public Referer createReferer(URL url) {
        return new DefaultRpcReferer(url);
    }

}
