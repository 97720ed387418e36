package util.concurrent;

import app.buffer.i0_2;
import app.buffer.l0_2;
import app.buffer.r1_2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import qg.f_2;
import zg.a_2;

@r1_2("SMAP\nLocks.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Locks.kt\nkotlin/concurrent/LocksKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,74:1\n1#2:75\n*E\n")
public final class LocksKt {
    /**
     * The lock is released in finally, so it is freed even when the action throws.
     */
    @f_2
    public static final <T> T withLock(final Lock lock, final a_2<? extends T> action) {
        l0_2.p(lock, "<this>");
        l0_2.p(action, "action");
        lock.lock();
        try {
            return action.invoke();
        } finally {
            i0_2.d(1);
            lock.unlock();
            i0_2.c(1);
        }
    }

    @f_2
    public static final <T> T readLocked(final ReentrantReadWriteLock reentrantReadWriteLock, final a_2<? extends T> action) {
        l0_2.p(reentrantReadWriteLock, "<this>");
        l0_2.p(action, "action");
        final ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        // Only the read lock is held, so other readers may run the action at the same time.
        readLock.lock();
        try {
            return action.invoke();
        } finally {
            i0_2.d(1);
            readLock.unlock();
            i0_2.c(1);
        }
    }

    @f_2
    public static final <T> T writeLocked(final ReentrantReadWriteLock reentrantReadWriteLock, final a_2<? extends T> action) {
        l0_2.p(reentrantReadWriteLock, "<this>");
        l0_2.p(action, "action");
        final ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        // ReentrantReadWriteLock cannot upgrade a read lock, so all of this thread's read holds
        // are dropped first. If the thread already holds the write lock, reentry works and no read
        // holds are dropped.
        int readLocks = (reentrantReadWriteLock.getWriteHoldCount() == 0) ? reentrantReadWriteLock.getReadHoldCount() : 0;
        for (int i = 0; i < readLocks; ++i) {
            readLock.unlock();
        }
        final ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        try {
            return action.invoke();
        } finally {
            i0_2.d(1);
            for (int j = 0; j < readLocks; ++j) {
                // Read holds come back before the write lock is released, which is a permitted
                // downgrade. With two read holds, both are restored.
                readLock.lock();
            }
            writeLock.unlock();
            i0_2.c(1);
        }
    }
}
