package annotations;

import access.Visibility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface ConstructorConfig {
    // Defaults to NONE, unlike the visibility defaults of PUBLIC in the sibling configs.
    Visibility level() default Visibility.NONE;
    boolean makeFinal() default false;
}
