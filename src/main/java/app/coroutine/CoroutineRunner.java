/*
 * Runs a suspending block directly on the calling thread and routes its outcome to a continuation,
 * or, in the scoped methods, completes a ScopeCoroutine with that outcome. The first five methods
 * register the coroutine with the debug probes and invoke the block with that continuation. They
 * turn an exception into a failure result and resume only when the block finished without
 * suspending. The three scoped methods pass the outcome to makeCompletingOnce. They then return
 * the unboxed final state, throw its cause, or return COROUTINE_SUSPENDED while the scope waits.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.TimeoutCancellationException;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class CoroutineRunner {

    /**
     * Same as runSafely, but installs the completion context's thread elements for the duration of
     * the call and restores them afterwards, even when the block throws.
     */
    public static final <T> void runSafelyWithContext(@NotNull Function1<? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> completion) {
        Object result;
        Continuation continuation = DebugProbesKt.probeCoroutineCreated(completion);
        try {
            CoroutineContext context = completion.getContext();
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                // beforeCheckcastToFunctionOfArity checks that the block takes exactly one
                // argument before the raw cast.
                result = ((Function1) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 1)).invoke(continuation);
            } finally {
                // The thread context is restored before any resume, so the continuation is resumed
                // under the caller's previous thread context.
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            // Failures from the block, and from updating or restoring the context, reach the
            // completion as a failed result instead of propagating to the caller.
            continuation.resumeWith(ResultKt.createFailure(e));
            return;
        }
        // COROUTINE_SUSPENDED means the block resumes the continuation itself later, and resuming
        // it here as well would complete it twice.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            continuation.resumeWith(result);
        }
    }

    /**
     * Same as runSafelyWithContext, with receiver passed to the block before the continuation.
     */
    public static final <R, T> void runSafelyWithReceiverAndContext(@NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, @NotNull Continuation<? super T> completion) {
        Object result;
        Continuation continuation = DebugProbesKt.probeCoroutineCreated(completion);
        try {
            CoroutineContext context = completion.getContext();
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, continuation);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            continuation.resumeWith(ResultKt.createFailure(e));
            return;
        }
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            continuation.resumeWith(result);
        }
    }

    /**
     * Runs the block on the current thread with no thread-context handling; an exception becomes a
     * failure result for the continuation.
     */
    public static final <T> void runSafely(@NotNull Function1<? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> completion) {
        Object result;
        Continuation continuation = DebugProbesKt.probeCoroutineCreated(completion);
        try {
            result = ((Function1) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 1)).invoke(continuation);
        } catch (Throwable e) {
            continuation.resumeWith(ResultKt.createFailure(e));
            return;
        }
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            continuation.resumeWith(result);
        }
    }

    /**
     * Same as runSafely, with receiver passed to the block before the continuation.
     */
    public static final <R, T> void runSafelyWithReceiver(@NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, @NotNull Continuation<? super T> completion) {
        Object result;
        Continuation continuation = DebugProbesKt.probeCoroutineCreated(completion);
        try {
            result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, continuation);
        } catch (Throwable e) {
            continuation.resumeWith(ResultKt.createFailure(e));
            return;
        }
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            continuation.resumeWith(result);
        }
    }

    public static final <T> void startUndispatched(Continuation<? super T> completion, Function1<? super Continuation<? super T>, ? extends Object> block) {
        Object result;
        Continuation continuation = DebugProbesKt.probeCoroutineCreated(completion);
        try {
            // Unlike runSafely, the block is cast without the arity check.
            result = ((Function1) block).invoke(continuation);
        } catch (Throwable e) {
            continuation.resumeWith(ResultKt.createFailure(e));
            return;
        }
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            continuation.resumeWith(result);
        }
    }

    @Nullable
    public static final <T, R> Object runAndCompleteScoped(@NotNull ScopeCoroutine<? super T> scope, R receiver, @NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
        Object result;
        Object state;
        try {
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
            } catch (Throwable e) {
                // Wrapping the exception lets makeCompletingOnce treat it like any other outcome,
                // so the scope completes as failed.
                result = new CompletedExceptionally(e, false);
            }
            // COMPLETING_WAITING_CHILDREN means active children remain, so the caller suspends
            // until the scope finishes.
            if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED() && (state = scope.makeCompletingOnce$kotlinx_coroutines_core(result)) != JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                if (!(state instanceof CompletedExceptionally)) {
                    return JobSupportKt.unboxState(state);
                }
                throw ((CompletedExceptionally) state).cause;
            }
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original throwable unchanged, even a checked one, without a
            // throws clause.
            throw sneakyThrow(thrown);
        }
    }

    @Nullable
    public static final <T, R> Object runWithTimeoutCompletion(@NotNull ScopeCoroutine<? super T> scope, R receiver, @NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
        Object result;
        Object state;
        try {
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, scope);
            } catch (Throwable e) {
                result = new CompletedExceptionally(e, false);
            }
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED() || (state = scope.makeCompletingOnce$kotlinx_coroutines_core(result)) == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            if (state instanceof CompletedExceptionally) {
                Throwable cause = ((CompletedExceptionally) state).cause;
                // Example: the scope's own timeout cancelled it, but the block returned 5, so 5 is
                // returned. Had the block thrown X, X would be thrown rather than the timeout.
                if ((cause instanceof TimeoutCancellationException) && ((TimeoutCancellationException) cause).coroutine == scope) {
                    if (result instanceof CompletedExceptionally) {
                        throw ((CompletedExceptionally) result).cause;
                    }
                    return result;
                }
                // A timeout that belongs to another coroutine, or any other cause, propagates
                // unchanged.
                throw cause;
            }
            return JobSupportKt.unboxState(state);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Generalises the timeout rule: handler decides for each failure cause whether that cause is
     * thrown (true) or the block's own outcome is reported (false). Checked throwables leave
     * through the throws clause.
     */
    public static final <T> Object runOrHandle(ScopeCoroutine<? super T> scope, Function1<? super Throwable, Boolean> handler, Function0<? extends Object> block) throws Throwable {
        Object result;
        Object state;
        try {
            result = block.invoke();
        } catch (Throwable e) {
            result = new CompletedExceptionally(e, false);
        }
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED() || (state = scope.makeCompletingOnce$kotlinx_coroutines_core(result)) == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        if (state instanceof CompletedExceptionally) {
            CompletedExceptionally completedExceptionally = (CompletedExceptionally) state;
            if (handler.invoke(completedExceptionally.cause).booleanValue()) {
                throw completedExceptionally.cause;
            }
            // When the handler returns false, a block that threw still throws its own exception;
            // otherwise its raw result is returned without unboxing.
            if (result instanceof CompletedExceptionally) {
                throw ((CompletedExceptionally) result).cause;
            }
            return result;
        }
        return JobSupportKt.unboxState(state);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
