/*
 * Configures accessor naming for types or fields: the prefixes to strip, and fluent, chain and
 * makeFinal flags that all default to false; the annotation is kept in source only.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface AccessorConfig {
    String[] prefix() default {};
    boolean fluent() default false;
    boolean chain() default false;
    boolean makeFinal() default false;
}
