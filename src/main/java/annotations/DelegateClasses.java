/*
 * Lists classes for a type, with a suppressBaseMethods flag that defaults to true; the annotation
 * is kept in source only.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface DelegateClasses {
    Class<?>[] value();
    boolean suppressBaseMethods() default true;
}
