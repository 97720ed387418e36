package app.flow;

import kotlin.Unit;

/**
 * Collector that fails on every emission with the stored error.
 */
public final class ThrowingCollector implements PlayerHelperImpl<Object> {

    @annotations.NotNull
    @jvm.JvmField
    public final Throwable error;

    public ThrowingCollector(@annotations.NotNull Throwable error) {
        this.error = error;
    }

    @Override
    @annotations.Nullable
    public Object emit(@annotations.Nullable final Object value, @annotations.NotNull coroutines.Continuation<? super Unit> continuation) {
        // sneakyThrow never returns. The outer throw only satisfies the compiler.
        throw ThrowingCollector.<RuntimeException>sneakyThrow(error);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
