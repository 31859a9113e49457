/*
 * Lazily builds one fixed-size ThreadPoolExecutor per factory object from the first URL it is
 * given, and returns that same executor on every later call. The thread name, pool size and queue
 * length come from URL parameters, with URLParamType defaults. Once the pool exists, later URLs
 * only log a warning on the boot logger.
 */
package cn.valbetor.edsp.component.rpc.common.thread;

import cn.valbetor.edsp.component.rpc.common.util.LogUtils;
import cn.valbetor.edsp.midware.base.model.URL;
import cn.valbetor.edsp.midware.base.model.URLParamType;
import cn.valbetor.edsp.midware.base.spi.IThreadPoolFactory;
import cn.valbetor.edsp.midware.base.spi.impl.support.AbortPolicyWithReport;
import cn.valbetor.edsp.midware.base.spi.impl.support.NamedThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class SharedThreadPoolFactory implements IThreadPoolFactory {


    private static final Logger boot = LogUtils.getBootLogger();

    /**
     * Volatile so that a thread skipping the lock still sees the fully built executor once another
     * thread has published it.
     */
    private volatile ThreadPoolExecutor instance;


    public ThreadPoolExecutor createExecutor(URL url){

        if(null == instance){
            synchronized(SharedThreadPoolFactory.class){
                if(null == instance) {
                    String name = url.getParameter(URLParamType.thread_name.getName(), URLParamType.thread_name.getValue());
                    int threads = url.getParameter(URLParamType.thread_max.getName(), URLParamType.thread_max.getIntValue());
                    int queues = url.getParameter(URLParamType.thread_queues.getName(), URLParamType.thread_queues.getIntValue());
                    // Core and max sizes are both threads, so the pool keeps a fixed size. A
                    // queues value of 0 gives a SynchronousQueue that hands each task straight to
                    // a thread, a negative value gives an unbounded queue, and a value such as 200
                    // gives a queue holding 200 tasks. Rejected tasks go to AbortPolicyWithReport.
                    instance = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS,
                            queues == 0 ? new SynchronousQueue<Runnable>() :
                                    (queues < 0 ? new LinkedBlockingQueue<Runnable>()
                                            : new LinkedBlockingQueue<Runnable>(queues)),
                            new NamedThreadFactory(name, true), new AbortPolicyWithReport(name, url));
                }else {
                    boot.warn("The threadPool had initializd! parameters do not wrok.url = " + url.toFullString());
                }

            }
        }else
        {
            boot.warn("The threadPool had initializd! Those parameters of the url do not wrok. url = " + url.toFullString());
        }
        return instance;

    }

}
