/*
 * Orders objects by the sequence value of the Activation annotation on their runtime class, lower
 * first. A class without that annotation makes compare throw NullPointerException.
 */
package cn.valbetor.edsp.component.rpc.common.util;

import cn.valbetor.edsp.component.rpc.common.annotation.Activation;

import java.util.Comparator;

/**
 * 按实现类上 {@link Activation#sequence()} 从小到大排序，相同时保持原有顺序
 */
public class ActivationComparator<T> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        Activation a1 = o1.getClass().getAnnotation(Activation.class);
        Activation a2 = o2.getClass().getAnnotation(Activation.class);
        return Integer.compare(a1.sequence(), a2.sequence());
    }
}
