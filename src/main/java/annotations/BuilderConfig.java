/*
 * Configures builder generation on a type: a setter prefix that defaults to empty, the build and
 * builder method names, and a toBuilder flag; the annotation is kept in source only.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface BuilderConfig {
    String setterPrefix() default "";
    String buildMethodName() default  "build";
    String builderMethodName() default  "builder";
    boolean toBuilder() default false;

}
