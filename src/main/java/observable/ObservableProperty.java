/*
 * Stores one value behind the ReadWriteProperty getValue and setValue pair and lets subclasses
 * watch or veto writes. setValue first asks beforeChange with the old and new values. If
 * beforeChange returns false, the value is not changed and afterChange is not called. Otherwise
 * the new value is assigned and then afterChange is called. Each method rejects a null property
 * through Intrinsics.checkNotNullParameter, which throws.
 */
package observable;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.KProperty;

public abstract class ObservableProperty<V> implements ReadWriteProperty<Object, V> {
    /**
     * Public, so code can assign it directly, and those writes skip both hooks.
     */
    public V value;
    
    public ObservableProperty(V initialValue) {
        this.value = initialValue;
    }
    
    @Override
    public V getValue(@org.jetbrains.annotations.Nullable Object thisRef, @org.jetbrains.annotations.NotNull KProperty<?> property) {
        Intrinsics.checkNotNullParameter(property, "property");
        return value;
    }

    /**
     * Example: the value is 1 and beforeChange returns false for setValue(2), so the value stays
     * 1; if it returns true, the value becomes 2 and afterChange receives the pair (1, 2).
     */
    @Override
    public void setValue(@org.jetbrains.annotations.Nullable Object thisRef, @org.jetbrains.annotations.NotNull KProperty<?> property, V newValue) {
        Intrinsics.checkNotNullParameter(property, "property");
        final V oldValue = this.value;
        if (!beforeChange(property, oldValue, newValue)) {
            return;
        }
        value = newValue;
        afterChange(property, oldValue, newValue);
    }
    
    /**
     * By default this accepts every change; a subclass overrides it to veto a write by returning
     * false.
     */
    public boolean beforeChange(@org.jetbrains.annotations.NotNull KProperty<?> property, V oldValue, V newValue) {
        Intrinsics.checkNotNullParameter(property, "property");
        return true;
    }
    
    /**
     * Runs only after the new value has been stored, so value already holds newValue here; by
     * default it does nothing.
     */
    public void afterChange(@org.jetbrains.annotations.NotNull KProperty<?> property, V oldValue, V newValue) {
        Intrinsics.checkNotNullParameter(property, "property");
    }
    
    @Override
    @org.jetbrains.annotations.NotNull
    public  String toString() {
        return "ObservableProperty(value=" + this.value + ")";
    }
}
