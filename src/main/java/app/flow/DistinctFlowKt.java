/*
 * Builds de-duplicating wrappers around flows. distinct compares whole values by equality,
 * distinctBy uses a comparison the caller supplies, and distinctByKey compares a selected key by
 * equality. All three go through createDistinct, which returns the flow itself when it is already
 * a DistinctFlow holding the same selector and comparison instances. distinct also returns a
 * StateFlow without wrapping it.
 */
package app.flow;

import kotlin.jvm.internal.TypeIntrinsics;

public final class DistinctFlowKt {

    /**
     * Shared singletons, so createDistinct can recognise them by reference on an already wrapped
     * flow.
     */
    @org.jetbrains.annotations.NotNull
    public static final kotlin.jvm.functions.Function1<Object, Object> identitySelector = IdentityLambda.instance;
    @org.jetbrains.annotations.NotNull
    public static final kotlin.jvm.functions.Function2<Object, Object, Boolean> equalityCheck = EqualityLambda.instance;

    public static void initDistinct() {
    }

    public static void releaseDistinct() {
    }

    @org.jetbrains.annotations.NotNull
    public static final <T> Flow<T> distinct(@org.jetbrains.annotations.NotNull Flow<? extends T> flow) {
        // A StateFlow is returned as is, with no wrapper added.
        if (flow instanceof StateFlow) {
            return (Flow<T>) flow;
        }
        return createDistinct(flow, identitySelector, equalityCheck);
    }

    @org.jetbrains.annotations.NotNull
    public static final <T> Flow<T> distinctBy(@org.jetbrains.annotations.NotNull final Flow<? extends T> flow, @org.jetbrains.annotations.NotNull final kotlin.jvm.functions.Function2<? super T, ? super T, Boolean> equality) {
        // checkFunctionArity confirms the lambda takes two arguments before it is cast to the
        // untyped comparison.
        return createDistinct(flow, identitySelector, (kotlin.jvm.functions.Function2<Object, Object, Boolean>) TypeIntrinsics.checkFunctionArity(equality, 2));
    }

    @org.jetbrains.annotations.NotNull
    public static final <T, K> Flow<T> distinctByKey(@org.jetbrains.annotations.NotNull Flow<? extends T> flow, @org.jetbrains.annotations.NotNull kotlin.jvm.functions.Function1<? super T, ? extends K> keySelector) {
        return createDistinct((flow), keySelector, equalityCheck);
    }

    // reuses the flow when it already applies the same selector and comparison
    public static final <T> Flow<T> createDistinct(Flow<? extends T> flow, kotlin.jvm.functions.Function1<? super T, ?> keySelector, kotlin.jvm.functions.Function2<Object, Object, Boolean> equality) {
        // References are compared, not behaviour: distinct(distinct(f)) returns the inner wrapper,
        // while two distinctBy calls with separate lambda instances wrap twice.
        if (flow instanceof DistinctFlow && (((DistinctFlow) flow).keySelector == keySelector) && (((DistinctFlow) flow).areEquivalent == (kotlin.jvm.functions.Function2) (equality))) {
            return (Flow<T>) (flow);
        } else {
            return new DistinctFlow<T>(flow, keySelector, equality);
        }
    }
}
