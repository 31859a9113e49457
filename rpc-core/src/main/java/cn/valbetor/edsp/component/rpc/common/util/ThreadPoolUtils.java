/*
 * Looks up an IThreadPoolFactory extension at point base.threadPoolFactory. Its id is that point,
 * a dot, then type, so type t gives base.threadPoolFactory.t.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import cn.valbetor.edsp.microcore.util.ExtensionUtil;
import cn.valbetor.edsp.midware.base.spi.IThreadPoolFactory;

public class ThreadPoolUtils {


    public static IThreadPoolFactory getThreadPool(String type){
        return (IThreadPoolFactory) ExtensionUtil.getExtensionPointImpl("base.threadPoolFactory", "base.threadPoolFactory." + type);
    }

}
