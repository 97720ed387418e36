package util.random;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A platform specific implementation to get an instance of [Random].
 */
public final class ThreadLocalRandomSource extends hh.a_2 {
    /**
     * Each call uses the calling thread's ThreadLocalRandom, so no state is shared between
     * threads. Bounds must be positive or origin below bound, otherwise it throws.
     */
    @Override
    public double i(final double bound) {
        return ThreadLocalRandom.current().nextDouble(bound);
    }
    
    @Override
    public long p(final long bound) {
        return ThreadLocalRandom.current().nextLong(bound);
    }
    
    @Override
    public long q(final long origin, final long bound) {
        return ThreadLocalRandom.current().nextLong(origin, bound);
    }
    
    @Override
    public int n(final int origin, final int bound) {
        return ThreadLocalRandom.current().nextInt(origin, bound);
    }

    @NotNull
    @Override
    public Random r() {
        // The returned Random belongs to the calling thread and should not be passed to another.
        final ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.o(current, "current()");
        return current;
    }
}
