/*
 * Builds an exporter key as port, underscore, then service key, for example 9000_S1_g.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import cn.valbetor.edsp.midware.base.model.URL;

public class ProtocolUtils {

    public static String getExporterKey(URL url){
        return url.getPort() + "_" + InvokeUtils.getServiceKey(url);
    }

}
