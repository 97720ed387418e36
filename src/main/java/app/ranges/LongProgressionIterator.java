/*
 * Walks a progression one element at a time, keeping the upcoming value in next and a hasNext
 * flag. The constructor decides emptiness from unsigned order and the sign of step. nextValue
 * returns next, then either advances it by step or, on reaching finalElement, clears hasNext.
 */
package app.ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.SinceKotlin;
import kotlin.ULong;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

@SinceKotlin(
    version = "1.3"
)
public final class LongProgressionIterator implements Iterator, KMappedMarker {
   public final long finalElement;
   public boolean hasNext;
   public final long step;
   public long next;

   public LongProgressionIterator(long first, long last, long step) {
      this.finalElement = last;
      int comparison = Long.compareUnsigned(first, last);
      boolean hasNextValue;
      if (step > 0L) {
         hasNextValue = comparison <= 0;
      } else {
         hasNextValue = comparison >= 0;
      }

      this.hasNext = hasNextValue;
      this.step = ULong.l(step);
      // In the empty case next is set to finalElement, so the first nextValue call takes the
      // equality branch and throws. Example: first 5, last 3, step 1.
      if (!this.hasNext) {
         first = this.finalElement;
      }

      this.next = first;
   }

   public long nextValue() {
      long value = this.next;
      // Ending relies on next landing exactly on finalElement; that value is still returned, and
      // only the call after it throws.
      if (value == this.finalElement) {
         if (!this.hasNext) {
            throw new NoSuchElementException();
         }

         this.hasNext = false;
      } else {
         this.next = ULong.l(this.step + value);
      }

      return value;
   }

   @Override
   public boolean hasNext() {
      return this.hasNext;
   }

   @Override
   public Object next() {
      return ULong.b(this.nextValue());
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   public LongProgressionIterator(long first, long last, long step, DefaultConstructorMarker constructorMarker) {
      this(first, last, step);
   }
}
