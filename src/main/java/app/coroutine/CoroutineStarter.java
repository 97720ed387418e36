/*
 * Starts coroutines through their context's interceptor so that they run on its dispatcher. Each
 * start-up method catches a failure, fails the completion with it through resumeWithException, and
 * then rethrows it to the caller.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinx.coroutines.InternalCoroutinesApi;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineStarter {

    /**
     * Fails the completion with e and then rethrows e unchanged, so the method never returns
     * normally.
     */
    public static final void resumeWithException(Continuation<?> completion, Throwable e) {
        try {
            completion.resumeWith(ResultKt.createFailure(e));
            throw e;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A throwing block fails receiver and the exception is still rethrown.
     */
    public static final void startCoroutineSafely(Continuation<?> receiver, Function0<Unit> block) {
        try {
            block.invoke();
        } catch (Throwable e) {
            resumeWithException(receiver, e);
        }
    }

    /**
     * Resumes an already created continuation with Unit through its interceptor; completion
     * receives only failures raised while dispatching.
     */
    public static final void resumeCancellable(@NotNull Continuation<? super Unit> continuation, @NotNull Continuation<?> completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    @InternalCoroutinesApi
    public static final <T> void startCoroutineCancellable(@NotNull Function1<? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> completion) {
        try {
            // createCoroutineUnintercepted builds the coroutine without starting it, and
            // intercepted wraps it for the dispatcher. resumeCancellableWith then starts it,
            // observing cancellation.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final <R, T> void startCoroutineWithReceiver(@NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, @NotNull Continuation<? super T> completion, @Nullable Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            // A non-null onCancellation is handed to resumeCancellableWith for the cancelled case.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Uses a null onCancellation when bit 4 of the mask is set.
    public static void startCoroutineWithReceiverDefault(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // marker is ignored. Example: mask 4 drops onCancellation, while mask 0 keeps it.
        startCoroutineWithReceiver(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
