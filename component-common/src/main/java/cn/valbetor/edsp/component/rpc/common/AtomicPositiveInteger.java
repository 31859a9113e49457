/*
 * Thread-safe counter whose result wraps from Integer.MAX_VALUE to 0 instead of going negative.
 */
package cn.valbetor.edsp.component.rpc.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自增序列，溢出后从0重新开始，结果不为负数
 */
public class AtomicPositiveInteger {

    private final AtomicInteger value = new AtomicInteger(0);

    public int getAndIncrement() {
        // After overflow the raw value is Integer.MIN_VALUE, and MIN_VALUE & MAX_VALUE is 0.
        return value.getAndIncrement() & Integer.MAX_VALUE;
    }
}
