/*
 * A FlowCollector that throws its stored error on any emit, so a collection routed to it fails
 * with that error. sneakyThrow's generic cast lets checked throwables pass without a throws
 * clause.
 */
package app.flow;

import kotlin.Unit;

public final class ThrowingCollector implements kotlinx.coroutines.flow.FlowCollector<Object> {

    @org.jetbrains.annotations.NotNull
    @kotlin.jvm.JvmField
    public final Throwable error;

    public ThrowingCollector(@org.jetbrains.annotations.NotNull Throwable error) {
        this.error = error;
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public Object emit(@org.jetbrains.annotations.Nullable final Object value, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation) {
        throw ThrowingCollector.<RuntimeException>sneakyThrow(error);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, and T is inferred as RuntimeException at the call site,
        // so the compiler asks for no throws declaration.
        throw (T) thrown;
    }
}
