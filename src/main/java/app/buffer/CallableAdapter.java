package app.buffer;

import kotlin.SinceKotlin;

public class CallableAdapter extends EntityProvider {

    public CallableAdapter(kh.h_2 owner, String name, String signature) {
        // Flags are 0 when the owner is a kh.d_2 and 1 for every other owner.
        super(((ClassContainer) owner).getJavaClass(), name, signature, !(owner instanceof kh.d_2) ? 1 : 0);
    }

    @Override
    public Object invoke(Object receiver, Object nameElement) {
        // Reads through the getter, with the receiver first and the name element second.
        return getGetter().call(receiver, nameElement);
    }

    @Override
    public void invoke(Object p1, Object v, Object element) {
        getSetter().call(p1, v, element);
    }

    @SinceKotlin(version = "1.4")
    public CallableAdapter(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
