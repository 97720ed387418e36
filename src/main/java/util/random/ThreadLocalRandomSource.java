/*
 * Delegates random numbers to the calling thread's ThreadLocalRandom, fetched anew on each call,
 * so threads do not contend for one shared generator. getImpl hands out that same per-thread
 * instance as a java.util.Random.
 */
package util.random;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A platform specific implementation to get an instance of [Random].
 */
public final class ThreadLocalRandomSource extends kotlin.random.AbstractPlatformRandom {
    @Override
    public double nextDouble(final double bound) {
        // The bound must be positive, or ThreadLocalRandom throws IllegalArgumentException.
        return ThreadLocalRandom.current().nextDouble(bound);
    }
    
    @Override
    public long nextLong(final long bound) {
        return ThreadLocalRandom.current().nextLong(bound);
    }
    
    @Override
    public long nextLong(final long origin, final long bound) {
        // The origin must be less than the bound; the result lies in [origin, bound).
        return ThreadLocalRandom.current().nextLong(origin, bound);
    }
    
    @Override
    public int nextInt(final int origin, final int bound) {
        return ThreadLocalRandom.current().nextInt(origin, bound);
    }

    @NotNull
    @Override
    public Random getImpl() {
        // The object returned belongs to the calling thread and is not a fresh generator.
        final ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
