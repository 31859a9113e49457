/*
 * Marks an interface as an extension point; ExtensionLoader reads scope at runtime to choose
 * either one shared instance per name or a new one per lookup.
 */
package cn.valbetor.edsp.component.base.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注扩展点接口，声明扩展点的作用范围
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Spi {
	Scope scope() default Scope.SINGLETON;
}
