/*
 * Runtime type annotation giving an extension class a name, such as "oneway" or "cached", under
 * which it is looked up.
 */
package cn.valbetor.edsp.component.base.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注扩展点的名称，相当于给扩展点取了一个别名
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface SpiMeta {
	String name() default "";
}
