/*
 * Factory registered under the SPI name "mq". It builds a new MqRpcReferer for each URL passed to
 * createReferer.
 */
package cn.valbetor.edsp.component.rpc.referer.mqRef;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.SpiMeta;
import cn.valbetor.edsp.component.rpc.Referer;
import cn.valbetor.edsp.component.rpc.referer.RefererFactory;

@SpiMeta(name = "mq")
public class MqRefererFactory implements RefererFactory{

    @Override
    public Referer createReferer(URL url) {
        return new MqRpcReferer(url);
    }

}
