/*
 * Holds one collector's slot in a StateFlowImpl, using _state to record free, idle (NONE), a
 * missed update (PENDING) or a parked continuation. tryAllocate claims a free slot.
 * allocateSuspend parks the collector unless an update is already pending. wakeNext either resumes
 * a parked continuation or marks the slot PENDING. releasePending resets the slot to NONE and
 * reports whether an update arrived meanwhile. All contended changes go through the stateUpdater
 * compare-and-set.
 */
package app.flow;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.Unit;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class StateSlot extends flowinternal.AbstractSlot<StateFlowImpl<?>> {

    // null (free), the NONE token, the PENDING token or a waiting continuation
    @org.jetbrains.annotations.NotNull
    volatile Object _state = null;

    @Override
    public boolean tryAllocate(@org.jetbrains.annotations.NotNull StateFlowImpl<?> flow) {
        // Any non-null state means another collector holds this slot.
        if (_state != null)
            return false;
        _state = StateFlowKt.getNoneToken();
        return true;
    }

    @org.jetbrains.annotations.Nullable
    public final Object allocateSuspend(@org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation) {
        // The continuation is wrapped so it can be cancelled and resumed from wakeNext.
        final continuations.CancellableContinuationImpl<Unit> cont = new continuations.CancellableContinuationImpl<Unit>(intrinsics.Interception.intercepted(continuation), 1);
        cont.initCancellability();
        // The compare-and-set fails when wakeNext has already set PENDING; resuming at once then
        // keeps the collector from missing that update.
        if (!stateUpdater.compareAndSet(this, StateFlowKt.getNoneToken(), cont)) // already pending
        {
            Result.Companion companion = Result.COMPANION;
            Unit unit = Unit.INSTANCE;
            cont.resumeWith(Result.of(unit));
        }

        // getResult yields the suspended marker when no resume has happened yet, and the caller
        // then suspends.
        Object result = cont.getResult();
        if (result == intrinsics.SuspendMarker.coroutineSuspended()) {
            probes.DebugProbes.probeSuspended(continuation);
        }

        return result == intrinsics.SuspendMarker.coroutineSuspended() ? result : Unit.INSTANCE;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public kotlin.coroutines.Continuation<Unit>[] takeWaiters(@org.jetbrains.annotations.NotNull StateFlowImpl<?> flow) {
        // Frees the slot and resumes no waiters.
        this._state = null;
        return flowinternal.Resumes.EMPTY;
    }

    public final void wakeNext() {
        for (; ; ) {
            Object state = _state;
            // A free slot has no collector to wake.
            if (state == null) {
                return;
            } else if (state == StateFlowKt.getPendingToken()) {
                return; // already pending
            } else if (state != StateFlowKt.getNoneToken()) {
                // Resets the slot to NONE before resuming the parked continuation; if another
                // thread changed the state first, the loop reads it again.
                if (stateUpdater.compareAndSet(this, state, StateFlowKt.getNoneToken())) {
                    kotlin.coroutines.Continuation cont = (continuations.CancellableContinuationImpl) state;
                    Result.Companion companion = Result.COMPANION;
                    Unit unit = Unit.INSTANCE;
                    cont.resumeWith(Result.of(unit));
                    return;
                }
            } else if (stateUpdater.compareAndSet(this, state, StateFlowKt.getPendingToken())) {
                return;  // successfully CAS to PENDING -> done, no need to wait
            }
        }
    }

    public final boolean releasePending() {
        // Swaps to NONE in one step; true means an update arrived while the collector was not
        // parked.
        Object oldState = stateUpdater.getAndSet(this, StateFlowKt.getNoneToken());
        Intrinsics.checkNotNull(oldState);
        return oldState == StateFlowKt.getPendingToken();
    }

    /**
     * Atomic access to the volatile _state field without a separate AtomicReference per slot.
     */
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(StateSlot.class, Object.class, "_state");

}
