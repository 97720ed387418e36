/*
 * Deprecated marker with no elements, and no target or retention set.
 */
package annotations;

@Deprecated
public @interface DeprecatedMarker {
}
