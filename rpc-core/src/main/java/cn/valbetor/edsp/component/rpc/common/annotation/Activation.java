/*
 * Runtime-visible annotation for types that carries an ordering number, 20 by default, and string
 * keys, which default to a single empty string.
 */
package cn.valbetor.edsp.component.rpc.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Activation {
    int sequence() default 20;

    String[] key() default {""};
}
