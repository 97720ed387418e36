/*
 * A singleton one-argument function that returns its argument unchanged; DistinctFlowKt uses it as
 * the key selector when whole values are compared.
 */
package app.flow;

import kotlin.jvm.internal.Lambda;

public final class IdentityLambda extends Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {

    public static final IdentityLambda instance = new IdentityLambda();

    public IdentityLambda() {
        super(1);
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public final Object invoke(@org.jetbrains.annotations.Nullable Object it) {
        return it;
    }
}
