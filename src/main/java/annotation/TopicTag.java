/*
 * Marks a type with a topic string that defaults to empty. With source retention, the annotation
 * is dropped at compile time.
 */
package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface TopicTag {
    public String topic() default "";
}
