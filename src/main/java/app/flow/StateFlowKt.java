/*
 * Helpers for state flows. createStateFlow builds a StateFlowImpl, storing null as a NULL marker.
 * Two symbol tokens mark the idle and pending slot states that StateSlot uses. buffer skips fusion
 * when the request is already conflated. update, getAndUpdate and updateAndGet apply a function
 * inside a compare-and-set retry loop.
 */
package app.flow;

public final class StateFlowKt {

    @org.jetbrains.annotations.NotNull
    public static final <T> MutableStateFlow<T> createStateFlow(T initialValue) {
        // Null initial values are stored as the NULL marker object instead.
        return new StateFlowImpl<T>(initialValue == null ? (T) flowinternal.Nulls.NULL : initialValue);
    }

    @org.jetbrains.annotations.NotNull
    public static final symbols.Symbol noneToken = new symbols.Symbol("NONE");

    @org.jetbrains.annotations.NotNull
    public static final symbols.Symbol pendingToken = new symbols.Symbol("PENDING");

    public static void initStateFlows() {
    }

    public static void releaseStateFlows() {
    }

    public static final symbols.Symbol getNoneToken() {
        return noneToken;
    }

    public static final symbols.Symbol getPendingToken() {
        return pendingToken;
    }

    @org.jetbrains.annotations.NotNull
    public static final <T> Flow<T> buffer(@org.jetbrains.annotations.NotNull StateFlow<? extends T> flow, @org.jetbrains.annotations.NotNull coroutines.CoroutineContext context, int capacity, @org.jetbrains.annotations.NotNull channels.BufferOverflow onBufferOverflow) {
        // Capacity 0, 1 or -2 with DROP_OLDEST returns the flow itself; for example buffer(flow,
        // ctx, 1, DROP_OLDEST) adds nothing, while capacity 64 goes through FlowFusion.
        if (((capacity >= 0 && capacity < 2) || capacity == -2) && onBufferOverflow == channels.BufferOverflow.DROP_OLDEST) {
            return (Flow<T>) flow;    // already conflated
        } else {
            return FlowFusion.fuse(flow, context, capacity, onBufferOverflow);
        }
    }

    public static final <T> void update(@org.jetbrains.annotations.NotNull final MutableStateFlow<T> stateFlow, @org.jetbrains.annotations.NotNull kotlin.jvm.functions.Function1<? super T, ? extends T> function) {
        T prevValue, nextValue;
        // The function can run several times when another writer changes the value between the
        // read and compareAndSet; only the last result is stored.
        do {
            prevValue = stateFlow.getValue();
            nextValue = function.invoke(prevValue);
        } while (!stateFlow.compareAndSet(prevValue, nextValue));

    }

    public static final <T> T getAndUpdate(@org.jetbrains.annotations.NotNull final MutableStateFlow<T> stateFlow, @org.jetbrains.annotations.NotNull kotlin.jvm.functions.Function1<? super T, ? extends T> function) {
        T prevValue, nextValue;
        do {
            prevValue = stateFlow.getValue();
            nextValue = function.invoke(prevValue);
        } while (!stateFlow.compareAndSet(prevValue, nextValue));
        // Returns the value that the successful compareAndSet replaced.
        return prevValue;
    }

    public static final <T> T updateAndGet(@org.jetbrains.annotations.NotNull final MutableStateFlow<T> stateFlow, @org.jetbrains.annotations.NotNull kotlin.jvm.functions.Function1<? super T, ? extends T> function) {
        T prevValue, nextValue;
        do {
            prevValue = stateFlow.getValue();
            nextValue = function.invoke(prevValue);
        } while (!stateFlow.compareAndSet(prevValue, nextValue));
        // Returns the value that the successful compareAndSet stored.
        return nextValue;
    }

}
