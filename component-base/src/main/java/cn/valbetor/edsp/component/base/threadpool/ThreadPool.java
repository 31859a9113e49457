/*
 * Extension point that builds a ThreadPoolExecutor from the settings in a URL.
 */
package cn.valbetor.edsp.component.base.threadpool;

import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.component.base.core.Spi;

import java.util.concurrent.ThreadPoolExecutor;

@Spi
public interface ThreadPool {
	ThreadPoolExecutor getExecutor(URL url);
}
