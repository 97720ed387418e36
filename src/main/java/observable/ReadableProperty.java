package observable;

import kh.o_2;

/**
 * Read side of a property delegate; ReadWriteProperty adds setValue on top.
 */
public interface ReadableProperty<T, V> {
    V getValue(T thisRef, @hm.d_2 o_2<?> property);
}
