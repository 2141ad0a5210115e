/*
 * A field annotation, kept at runtime, that holds an optional name, empty by default.
 */
package cn.com.cyrevel.framework.dataset;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Comment {
    public String name() default "";
}
