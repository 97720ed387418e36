package app.flow;

import kotlin.jvm.internal.TypeIntrinsics;

public final class DistinctFlowKt {

    @annotations.NotNull
    public static final functions.Function1<Object, Object> identitySelector = IdentityLambda.instance;
    @annotations.NotNull
    public static final functions.Function2<Object, Object, Boolean> equalityCheck = EqualityLambda.instance;

    public static void initDistinct() {
    }

    public static void releaseDistinct() {
    }

    @annotations.NotNull
    public static final <T> Flow<T> distinct(@annotations.NotNull Flow<? extends T> flow) {
        // A StateFlow already drops equal consecutive values, so it is returned as is.
        if (flow instanceof StateFlow) {
            return (Flow<T>) flow;
        }
        return createDistinct(flow, identitySelector, equalityCheck);
    }

    @annotations.NotNull
    public static final <T> Flow<T> distinctBy(@annotations.NotNull final Flow<? extends T> flow, @annotations.NotNull final functions.Function2<? super T, ? super T, Boolean> equality) {
        // The identity selector is kept, so whole values go straight to the given comparison.
        return createDistinct(flow, identitySelector, (functions.Function2<Object, Object, Boolean>) TypeIntrinsics.checkFunctionArity(equality, 2));
    }

    @annotations.NotNull
    public static final <T, K> Flow<T> distinctByKey(@annotations.NotNull Flow<? extends T> flow, @annotations.NotNull functions.Function1<? super T, ? extends K> keySelector) {
        return createDistinct((flow), keySelector, equalityCheck);
    }

    // reuses the flow when it already applies the same selector and comparison
    public static final <T> Flow<T> createDistinct(Flow<? extends T> flow, functions.Function1<? super T, ?> keySelector, functions.Function2<Object, Object, Boolean> equality) {
        // Both functions are matched by reference. An equal but separate lambda still gets a new
        // wrapper.
        if (flow instanceof DistinctFlow && (((DistinctFlow) flow).keySelector == keySelector) && (((DistinctFlow) flow).areEquivalent == (functions.Function2) (equality))) {
            return (Flow<T>) (flow);
        } else {
            return new DistinctFlow<T>(flow, keySelector, equality);
        }
    }
}
