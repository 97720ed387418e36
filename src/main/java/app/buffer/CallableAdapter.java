/*
 * Adapts a Kotlin two-argument mutable property reference, which takes a receiver and a second
 * element, so that reads and writes go through the reference's reflective getter and setter.
 */
package app.buffer;

import kotlin.SinceKotlin;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.MutablePropertyReference2;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;

public class CallableAdapter extends MutablePropertyReference2 {

    public CallableAdapter(KDeclarationContainer owner, String name, String signature) {
        // Flags are 0 when the owner is a KClass and 1 for every other owner.
        super(((ClassBasedDeclarationContainer) owner).getJClass(), name, signature, !(owner instanceof KClass) ? 1 : 0);
    }

    @Override
    public Object get(Object receiver, Object nameElement) {
        return getGetter().call(receiver, nameElement);
    }

    @Override
    public void set(Object receiver, Object nameElement, Object value) {
        getSetter().call(receiver, nameElement, value);
    }

    @SinceKotlin(version = "1.4")
    public CallableAdapter(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
