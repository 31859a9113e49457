/*
 * Extension point that builds a ThreadPoolExecutor from a URL's settings, declared as a
 * replaceable extension so implementations can be swapped.
 */
package cn.valbetor.edsp.midware.base.spi;

import cn.valbetor.edsp.microcore.plugin.IReplaceExtension;
import cn.valbetor.edsp.microcore.util.LTTSSPI;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.concurrent.ThreadPoolExecutor;

@LTTSSPI
public interface IThreadPoolFactory extends IReplaceExtension{
	public final static String POINT = "base.threadPoolFactory";
	public ThreadPoolExecutor createExecutor(URL url);
}
