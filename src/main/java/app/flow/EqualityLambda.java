/*
 * A singleton two-argument function reporting whether two possibly null values are equal through
 * Intrinsics.areEqual; DistinctFlowKt uses it as its default comparison.
 */
package app.flow;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EqualityLambda extends Lambda<Boolean> implements kotlin.jvm.functions.Function2<Object, Object, Boolean> {

    public static final EqualityLambda instance = new EqualityLambda();

    public EqualityLambda() {
        // Arity 2 matches the two invoke parameters.
        super(2);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public final Boolean invoke(@org.jetbrains.annotations.Nullable Object a, @org.jetbrains.annotations.Nullable Object b) {
        return Intrinsics.areEqual(a, b);
    }
}
