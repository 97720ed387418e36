package observable;

import bg.c1_2;

import kh.o_2;

/**
 * Read-only delegate contract that returns the value for thisRef and property.
 */
@c1_2(version = "1.4")
public interface PropertyGetter<T, D> {
    D getValue(T thisRef, @hm.d_2 o_2<?> property);
}
