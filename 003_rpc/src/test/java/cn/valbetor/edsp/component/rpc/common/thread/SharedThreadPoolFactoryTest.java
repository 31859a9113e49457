package cn.valbetor.edsp.component.rpc.common.thread;

import static org.junit.Assert.assertEquals;

import cn.valbetor.edsp.component.rpc.common.util.ThreadPoolUtils;
import cn.valbetor.edsp.midware.base.model.URL;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SharedThreadPoolFactoryTest {

    /**
     * fixed (the server's default) and shared are both declared for this factory.
     */
    @Test
    public void fixedAndSharedPoolsRunTasks() throws Exception {
        for (String type : new String[] {"fixed", "shared"}) {
            ThreadPoolExecutor executor = ThreadPoolUtils.getThreadPool(type).createExecutor(URL.valueOf("edsp://server:1?maxThread=2"));
            try {
                assertEquals(type, executor.submit(() -> type).get(5, TimeUnit.SECONDS));
                assertEquals(2, executor.getMaximumPoolSize());
            } finally {
                executor.shutdownNow();
            }
        }
    }
}
