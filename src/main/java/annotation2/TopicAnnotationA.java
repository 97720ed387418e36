/*
 * Declares a class-level annotation with an optional topic string, kept in source only and absent
 * at runtime.
 */
package annotation2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface TopicAnnotationA {
    String topic() default "";
}
