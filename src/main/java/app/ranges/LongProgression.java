/*
 * Describes an arithmetic sequence of unsigned 64-bit values stored in longs: first, last and a
 * signed step whose sign gives the direction. The constructor sets all three fields once.
 * iterator() hands them to LongProgressionIterator, and isEmpty, equals, hashCode and toString
 * read the same fields using unsigned comparisons. Companion.fromClosedRange goes through the same
 * constructor, so it applies the same step checks.
 */
package app.ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.SinceKotlin;
import kotlin.ULong;
import kotlin.WasExperimental;
import kotlin.jvm.internal.markers.KMappedMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Iterator;

@SinceKotlin(
    version = "1.5"
)
@WasExperimental(
    markerClass = {bg.t_2.class}
)
public class LongProgression implements Iterable<ULong>, KMappedMarker {
   public final long first;
   public final long last;
   public final long step;
   @NotNull
   public static final LongProgression.Companion Companion = new LongProgression.Companion((DefaultConstructorMarker)null);

   public LongProgression(long start, long endInclusive, long step) {
      // A zero step would never advance. Long.MIN_VALUE is refused because toString negates a
      // negative step, and that value has no positive counterpart.
      if (step == 0L) {
         throw new IllegalArgumentException("Step must be non-zero.");
      } else if (step == Long.MIN_VALUE) {
         throw new IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.");
      } else {
         this.first = start;
         // last is taken from qg.r_2.c(start, endInclusive, step) rather than stored straight from
         // endInclusive.
         this.last = qg.r_2.c(start, endInclusive, step);
         this.step = step;
      }
   }

   public final long getFirst() {
      return this.first;
   }

   public final long getLast() {
      return this.last;
   }

   public final long getStep() {
      return this.step;
   }

   @Override
   @NotNull
   public final Iterator<ULong> iterator() {
      return (Iterator)(new LongProgressionIterator(this.first, this.last, this.step, (DefaultConstructorMarker)null));
   }

   public boolean isEmpty() {
      long step = this.step;
      int comparison = Long.compareUnsigned(this.first, this.last);
      // A positive step is empty when first is above last in unsigned order, and a negative step
      // when first is below last. For example, first 5, last 3, step 1 is empty, while step -1
      // over the same bounds is not.
      return !(step > 0L) ? comparison < 0 : comparison > 0;
   }

   @Override
   public boolean equals(@Nullable Object other) {
      if (other instanceof LongProgression) {
         // All empty progressions compare equal, consistent with hashCode returning -1 for each of
         // them; non-empty ones need first, last and step all equal.
         if (!this.isEmpty() || !((LongProgression)other).isEmpty()) {
            long first = this.first;
            LongProgression otherProgression = (LongProgression)other;
            if (first != otherProgression.first || this.last != otherProgression.last || this.step != otherProgression.step) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      if (this.isEmpty()) {
         return -1;
      } else {
         // Each field's high 32 bits are XORed into its low bits and the results are combined with
         // multiplier 31; first and last pass through ULong.l, step does not.
         int result = (int)ULong.l(this.first ^ ULong.l(this.first >>> 32)) * 31;
         result = (result + (int)ULong.l(this.last ^ ULong.l(this.last >>> 32))) * 31;
         return result + (int)(this.step ^ this.step >>> 32);
      }
   }

   @Override
   @NotNull
   public String toString() {
      StringBuilder builder;
      long stepValue;
      // A positive step prints as first..last step s. Otherwise the form is first downTo last
      // step, with the step negated, so step -2 prints as step 2.
      if (this.step > 0L) {
         builder = new StringBuilder();
         builder.append(ULong.g0(this.first));
         builder.append("..");
         builder.append(ULong.g0(this.last));
         builder.append(" step ");
         stepValue = this.step;
      } else {
         builder = new StringBuilder();
         builder.append(ULong.g0(this.first));
         builder.append(" downTo ");
         builder.append(ULong.g0(this.last));
         builder.append(" step ");
         stepValue = -this.step;
      }

      builder.append(stepValue);
      return builder.toString();
   }

   // Only forwards to the three-argument constructor, so the same step checks apply; the marker is
   // ignored.
   public LongProgression(long start, long endInclusive, long step, DefaultConstructorMarker constructorMarker) {
      this(start, endInclusive, step);
   }

   public static final class Companion {
      @NotNull
      public final LongProgression fromClosedRange(long rangeStart, long rangeEnd, long step) {
         return new LongProgression(rangeStart, rangeEnd, step, (DefaultConstructorMarker)null);
      }

      public Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
