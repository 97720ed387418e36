package observable;

import app.buffer.l0_2;

import kh.o_2;

/**
 * Holds one value and lets subclasses veto a write in beforeChange or react to it in afterChange.
 */
public abstract class ObservableProperty<V> implements ReadWriteProperty<Object, V> {
    public V value;
    
    public ObservableProperty(V initialValue) {
        this.value = initialValue;
    }
    
    @Override
    public V getValue(@hm.e_2 Object thisRef, @hm.d_2 o_2<?> property) {
        l0_2.p(property, "property");
        return value;
    }

    @Override
    public void setValue(@hm.e_2 Object thisRef, @hm.d_2 o_2<?> property, V newValue) {
        l0_2.p(property, "property");
        final V oldValue = this.value;
        // A false return keeps the old value and skips afterChange.
        if (!beforeChange(property, oldValue, newValue)) {
            return;
        }
        value = newValue;
        // Runs after the new value is stored, so value already equals newValue here.
        afterChange(property, oldValue, newValue);
    }
    
    public boolean beforeChange(@hm.d_2 o_2<?> property, V oldValue, V newValue) {
        l0_2.p(property, "property");
        return true;
    }
    
    public void afterChange(@hm.d_2 o_2<?> property, V oldValue, V newValue) {
        l0_2.p(property, "property");
    }
    
    @Override
    @hm.d_2
    public  String toString() {
        return "ObservableProperty(value=" + this.value + ")";
    }
}
