/*
 * Represents a closed range of unsigned 32-bit values held in plain ints, built by passing step 1
 * to the superclass constructor. The bounds are read through v() and w() and compared with
 * Integer.compareUnsigned, so ordering, emptiness and membership all treat negative ints as large
 * values. Start, inclusive end and exclusive end are returned as Comparable values built by
 * UInt.b. EMPTY is the shared empty instance, also reachable through Companion.getEmpty.
 */
package app.ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Deprecated;
import kotlin.SinceKotlin;
import kotlin.UInt;
import kotlin.WasExperimental;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SinceKotlin(
    version = "1.5"
)
@WasExperimental(
    markerClass = {bg.t_2.class}
)
public final class IntRange extends UIntProgression implements ClosedRange, OpenEndRange {
   @NotNull
   public static final IntRange EMPTY = new IntRange(-1, 0, (DefaultConstructorMarker)null);
   @NotNull
   public static final IntRange.Companion Companion = new IntRange.Companion((DefaultConstructorMarker)null);

   public IntRange(int start, int endInclusive) {
      super(start, endInclusive, 1, (DefaultConstructorMarker)null);
   }

   public int getExclusiveEndValue() {
      // A w() of -1 is the largest unsigned int, and adding 1 would wrap to 0, so no exclusive
      // bound can be returned.
      if (this.w() == -1) {
         throw new IllegalStateException("Cannot return the exclusive upper bound of a range that includes MAX_VALUE.");
      } else {
         return UInt.l(this.w() + 1);
      }
   }

   public int getLastInt() {
      return this.w();
   }

   @Deprecated(
      message = "Can throw an exception when it's impossible to represent the value with UInt type, for example, when the range includes MAX_VALUE. It's recommended to use 'endInclusive' property that doesn't throw."
   )
   @SinceKotlin(
      version = "1.9"
   )
   @WasExperimental(
      markerClass = {bg.r_2.class}
   )
   public static void endExclusiveAnnotations() {
   }

   public static final IntRange getEmptyRange() {
      return EMPTY;
   }

   public int getFirstInt() {
      return this.v();
   }

   @Override
   public boolean contains(Comparable value) {
      // Because of the cast, any Comparable other than UInt throws ClassCastException instead of
      // returning false.
      return this.containsValue(((UInt)value).l0());
   }

   @Override
   public boolean equals(@Nullable Object other) {
      if (other instanceof IntRange) {
         // Two empty ranges are equal whatever their bounds, which matches hashCode giving -1 to
         // every empty range; otherwise v() and w() must both match.
         if (!this.isEmpty() || !((IntRange)other).isEmpty()) {
            int first = this.v();
            UIntProgression otherRange = (IntRange)other;
            if (first != otherRange.v() || this.w() != otherRange.w()) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public Comparable getStart() {
      return UInt.b(this.getFirstInt());
   }

   @Override
   public int hashCode() {
      // Example: v() 2 and w() 5 give 2*31+5 = 67.
      return this.isEmpty() ? -1 : this.v() * 31 + this.w();
   }

   @Override
   public boolean isEmpty() {
      // With unsigned order, v() 1 and w() -1 is not empty because -1 is the top unsigned value,
      // while v() -1 and w() 0 is empty.
      return Integer.compareUnsigned(this.v(), this.w()) > 0;
   }

   @Override
   public Comparable getEndInclusive() {
      return UInt.b(this.getLastInt());
   }

   @Override
   @NotNull
   public String toString() {
      return UInt.g0(this.v()) + ".." + UInt.g0(this.w());
   }

   @Override
   public Comparable getEndExclusive() {
      return UInt.b(this.getExclusiveEndValue());
   }

   // Both ends are inclusive under unsigned order, so on an empty range no value passes both
   // tests.
   public boolean containsValue(int value) {
      return Integer.compareUnsigned(this.v(), value) <= 0 && Integer.compareUnsigned(value, this.w()) <= 0;
   }

   // Only forwards to the two-argument constructor; the marker argument is ignored.
   public IntRange(int start, int endInclusive, DefaultConstructorMarker constructorMarker) {
      this(start, endInclusive);
   }

   public static final class Companion {
      @NotNull
      public final IntRange getEmpty() {
         return IntRange.getEmptyRange();
      }

      public Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
