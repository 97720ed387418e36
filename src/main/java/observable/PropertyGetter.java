/*
 * Read-only accessor contract marked @SinceKotlin("1.4"), with a single getValue method that takes
 * the owner and a property.
 */
package observable;

import kotlin.SinceKotlin;

import kotlin.reflect.KProperty;

@SinceKotlin(version = "1.4")
public interface PropertyGetter<T, D> {
    D getValue(T thisRef, @org.jetbrains.annotations.NotNull KProperty<?> property);
}
