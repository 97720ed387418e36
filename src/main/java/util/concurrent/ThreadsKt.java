/*
 * Static helpers for threads: one returns a thread-local value and creates it on first use, and
 * the other builds a thread that runs a function, with optional settings. The synthetic overload
 * fills in default arguments from a bit mask and then delegates.
 */
package util.concurrent;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.internal.InlineOnly;
import kotlin.jvm.functions.Function0;

@SourceDebugExtension("SMAP\nThread.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Thread.kt\nkotlin/concurrent/ThreadsKt\n+ 2 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,61:1\n1#2:62\n*E\n")
public final class ThreadsKt {
    /**
     * A null stored value counts as absent; if the default function returns null, null is stored
     * and the function runs again on the next call.
     */
    @InlineOnly
    public static final <T> T getOrSetDefault(final ThreadLocal<T> threadLocal, final Function0<? extends T> action) {
        Intrinsics.checkNotNullParameter(threadLocal, "<this>");
        Intrinsics.checkNotNullParameter(action, "default");
        final T value = threadLocal.get();
        if (value == null) {
            final T invoke = action.invoke();
            threadLocal.set(invoke);
            return invoke;
        }
        return value;
    }

    @NotNull
    public static final Thread newThread(final boolean start, final boolean daemon, @Nullable final ClassLoader contextClassLoader, @Nullable final String name, final int priority, @NotNull final Function0<Unit> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        // The block runs on the new thread when start() is called; no Runnable is passed to the
        // constructor.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                block.invoke();
            }
        };
        if (daemon) {
            thread.setDaemon(true);
        }
        // A priority of zero or less leaves the inherited priority, and a positive value outside
        // the platform's valid range makes setPriority throw IllegalArgumentException.
        if (priority > 0) {
            thread.setPriority(priority);
        }
        if (name != null) {
            thread.setName(name);
        }
        if (contextClassLoader != null) {
            thread.setContextClassLoader(contextClassLoader);
        }
        // Starting happens last because setDaemon throws IllegalThreadStateException on a thread
        // that has already started.
        if (start) {
            thread.start();
        }
        return thread;
    }

    /**
     * Each mask bit replaces one argument with its default: 0x1 start true, 0x2 daemon false, 0x4
     * no class loader, 0x8 no name, 0x10 priority -1. For example, mask 0x18 keeps the caller's
     * start, daemon and loader but clears the name and priority.
     */
    public static /* synthetic */ Thread newThreadDefault(boolean start, boolean daemon, ClassLoader contextClassLoader, String name, int priority, Function0 block, int mask, Object marker) {
        if ((mask & 0x1) != 0x0) {
            start = true;
        }
        if ((mask & 0x2) != 0x0) {
            daemon = false;
        }
        if ((mask & 0x4) != 0x0) {
            contextClassLoader = null;
        }
        if ((mask & 0x8) != 0x0) {
            name = null;
        }
        if ((mask & 0x10) != 0x0) {
            priority = -1;
        }
        return newThread(start, daemon, contextClassLoader, name, priority, block);
    }
}
