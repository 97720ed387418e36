/*
 * Holds a Lombok access level and an onMethod array for fields or types; it is kept in source
 * only.
 */
package annotations;

import lombok.AccessLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface FieldAndTypeConfig {
    AccessLevel value() default AccessLevel.PUBLIC;
    DisabledMarker[] onMethod() default {};

    // Its empty @Target limits it to appearing as an element value of onMethod.
    @Deprecated
    @Target({})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DisabledMarker {
    }
}
