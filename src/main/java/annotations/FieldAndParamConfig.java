/*
 * Holds a Lombok access level plus onMethod and onParam arrays for fields or types; it is kept in
 * source only.
 */
package annotations;

import lombok.AccessLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface FieldAndParamConfig {
    AccessLevel value() default AccessLevel.PUBLIC;
    DisabledParamMarker[] onMethod() default {};
    DisabledParamMarker[] onParam() default {};

    // An empty @Target means this type cannot annotate any declaration and can only appear as an
    // element value, such as inside onMethod or onParam.
    @Deprecated
    @Retention(RetentionPolicy.SOURCE)
    @Target({})
    public @interface DisabledParamMarker {
    }
}
