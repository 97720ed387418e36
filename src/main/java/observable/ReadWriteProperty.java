/*
 * Extends ReadableProperty by restating getValue and adding setValue, so one object can both read
 * and write a property.
 */
package observable;

import kotlin.reflect.KProperty;

public interface ReadWriteProperty<T, V> extends ReadableProperty<T, V> {
    @Override
    V getValue(T thisRef, @org.jetbrains.annotations.NotNull KProperty<?> property);

    void setValue(T thisRef, @org.jetbrains.annotations.NotNull KProperty<?> property, V value);
}
