/*
 * Read-only accessor contract: getValue returns a value for the owner and the property that are
 * passed in.
 */
package observable;

import kotlin.reflect.KProperty;

public interface ReadableProperty<T, V> {
    V getValue(T thisRef, @org.jetbrains.annotations.NotNull KProperty<?> property);
}
