package annotations;

import lombok.AccessLevel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds enum-style settings for a type: an access level, asEnum and onlyExplicitlyIncluded flags,
 * and an inner type name that defaults to empty.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface EnumConfig {
    AccessLevel level() default AccessLevel.PUBLIC;
    boolean asEnum() default false;
    boolean onlyExplicitlyIncluded() default false;
    String innerTypeName() default "";


    /**
     * Nested source-only field marker with no elements; it sits beside FieldMarker, which has the
     * same target and retention.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.FIELD)
    public @interface FieldMarkerAlt {

    }
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.FIELD)
    public @interface FieldMarker {
    }
}
