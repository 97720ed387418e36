/*
 * Marks a type with a Lombok AccessLevel, defaulting to PUBLIC; with SOURCE retention, the
 * compiler discards it after compilation.
 */
package annotations;

import lombok.AccessLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface AccessConfig {
    AccessLevel access() default AccessLevel.PUBLIC;
}
