/*
 * Runtime type annotation carrying an activation sequence and keys, which filter chains read as
 * group names.
 */
package cn.valbetor.edsp.component.base.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明扩展点的激活规则
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Activation {
	int sequence() default 20;

	// The default single empty key maps to the chains' default group.
	String[] key() default { "" };
}
