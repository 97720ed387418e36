/*
 * Holds constructor settings for a type: an AccessLevel that defaults to NONE and a makeFinal
 * flag; the annotation is kept in source only.
 */
package annotations;

import lombok.AccessLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface ConstructorConfig {
    AccessLevel level() default AccessLevel.NONE;
    boolean makeFinal() default false;
}
