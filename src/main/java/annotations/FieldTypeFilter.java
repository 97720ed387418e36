/*
 * Source-only annotation for methods or fields that lists types to include and types to exclude;
 * both lists default to empty.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface FieldTypeFilter {
    Class<?>[] types() default {};
    Class<?>[] excludes() default {};
}
