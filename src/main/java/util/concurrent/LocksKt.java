/*
 * Static helpers run a function while holding a lock and return its result. The unlock sits in a
 * finally block, so the lock is released even when the action throws. A plain lock, a read lock,
 * or a write lock can be used; the write variant first gives up any read holds the calling thread
 * has and restores them afterwards.
 */
package util.concurrent;

import kotlin.jvm.internal.InlineMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.internal.InlineOnly;
import kotlin.jvm.functions.Function0;

@SourceDebugExtension("SMAP\nLocks.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Locks.kt\nkotlin/concurrent/LocksKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,74:1\n1#2:75\n*E\n")
public final class LocksKt {
    @InlineOnly
    public static final <T> T withLock(final Lock lock, final Function0<? extends T> action) {
        Intrinsics.checkNotNullParameter(lock, "<this>");
        Intrinsics.checkNotNullParameter(action, "action");
        // The lock is taken before the try, so if lock() itself throws, unlock is not called on a
        // lock that was never held.
        lock.lock();
        try {
            return action.invoke();
        } finally {
            InlineMarker.finallyStart(1);
            lock.unlock();
            InlineMarker.finallyEnd(1);
        }
    }

    @InlineOnly
    public static final <T> T readLocked(final ReentrantReadWriteLock reentrantReadWriteLock, final Function0<? extends T> action) {
        Intrinsics.checkNotNullParameter(reentrantReadWriteLock, "<this>");
        Intrinsics.checkNotNullParameter(action, "action");
        final ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        try {
            return action.invoke();
        } finally {
            InlineMarker.finallyStart(1);
            readLock.unlock();
            InlineMarker.finallyEnd(1);
        }
    }

    @InlineOnly
    public static final <T> T writeLocked(final ReentrantReadWriteLock reentrantReadWriteLock, final Function0<? extends T> action) {
        Intrinsics.checkNotNullParameter(reentrantReadWriteLock, "<this>");
        Intrinsics.checkNotNullParameter(action, "action");
        final ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        // A read hold cannot be upgraded to write, so a thread holding read locks would wait
        // forever for the write lock. Its read holds are counted and released first, unless it
        // already holds the write lock, which it can simply re-enter. For example, a thread
        // holding two read holds and no write releases both, takes the write lock, and later takes
        // both back.
        int readLocks = (reentrantReadWriteLock.getWriteHoldCount() == 0) ? reentrantReadWriteLock.getReadHoldCount() : 0;
        for (int i = 0; i < readLocks; ++i) {
            readLock.unlock();
        }
        final ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        try {
            return action.invoke();
        } finally {
            InlineMarker.finallyStart(1);
            // Read holds are retaken while the write lock is still held, which is a permitted
            // downgrade, so no other writer can run before the caller has its reads again.
            for (int j = 0; j < readLocks; ++j) {
                readLock.lock();
            }
            writeLock.unlock();
            InlineMarker.finallyEnd(1);
        }
    }
}
