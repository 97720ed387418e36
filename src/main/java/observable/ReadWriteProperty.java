package observable;

import kh.o_2;

/**
 * Delegate that both reads and writes; ObservableProperty implements this contract.
 */
public interface ReadWriteProperty<T, V> extends ReadableProperty<T, V> {
    @Override
    V getValue(T thisRef, @hm.d_2 o_2<?> property);

    void setValue(T thisRef, @hm.d_2 o_2<?> property, V value);
}
