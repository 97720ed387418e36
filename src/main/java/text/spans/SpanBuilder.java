package text.spans;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builder for spannable text.
 * <p>
 * Example:
 * <pre class="prettyprint">
 * CharSequence movieReview = new SpanBuilder("Good movie. ")
 *      .appendWithSpan("Really good!",
 *                      new Object[] {new RelativeSizeSpan(1f),
 *                                    new ForegroundColorSpan(Color.RED)})
 *      .toCharSequence();
 * </pre>
 *
 */
public class SpanBuilder implements Appendable, CharSequence {

    /**
     * Holds only the characters. Spans are kept apart in the spans deque and are applied only when
     * toSpannable or subSequence builds a SpannableStringBuilder.
     */
    public final StringBuilder text;
    /**
     * Stack order: addSpan pushes onto the head, so walking from the head yields the newest entry
     * first. getSpansBetween reverses this back into insertion order.
     */
    public final Deque<SpanEntry> spans = new ArrayDeque<>(8);

    @VisibleForTesting
    public static boolean isValidRange(final int length, final int start, final int end) {
        // A range must be non-empty and lie inside the text. With length 5, (0,5) and (2,3) pass,
        // but (2,2), (-1,3) and (3,6) fail.
        return end > start && start >= 0 && end <= length;
    }

    /**
     * Sets multiple span objects to the specified start and end position.
     *
     * @param spanBuilder Builder
     * @param spans Span
     * @param start Span start
     * @param end Span end
     */
    public static void setSpanIfInRange(@NonNull final SpanBuilder spanBuilder,
                                        @Nullable final Object spans,
                                        final int start,
                                        final int end) {
        // A null span or an invalid range makes this a silent no-op.
        if (spans == null) return;

        if (!isValidRange(spanBuilder.length(), start, end)) return;

        setSpanOrArray(spanBuilder, spans, start, end);
    }

    /**
     * Does the actual recursion for setSpanOrArray.
     *
     * @param spanBuilder Builder
     * @param spans Span
     * @param start Span start
     * @param end Span end
     */
    public static void setSpanOrArray(@NonNull final SpanBuilder spanBuilder,
                                      @Nullable final Object spans,
                                      final int start,
                                      final int end) {
        // Nested arrays are flattened recursively. Given Object[]{a, new Object[]{b}}, both a and
        // b get the same start and end.
        if (spans == null) return;

        if (spans.getClass().isArray()) {
            final Object[] spansArray = (Object[]) spans;

            for (final Object span : spansArray) {
                setSpanOrArray(spanBuilder, span, start, end);
            }

        } else {
            // Every leaf span is added with SPAN_EXCLUSIVE_EXCLUSIVE, whatever flags the caller
            // might have wanted.
            spanBuilder.addSpan(spans, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Creates an empty instance.
     */
    public SpanBuilder() {
        this("");
    }

    /**
     * Creates with a text.
     *
     * @param text Text
     */
    public SpanBuilder(@NonNull final CharSequence text) {
        this.text = new StringBuilder(text);
        // Spans already on a Spanned initial text are kept at their own offsets, since the text
        // starts at index 0.
        copySpansFrom(0, text);
    }

    /**
     * Just an empty subclass of SpannableStringBuilder in order to distinct spans added via SpanBuilder or appended
     * by normal means.
     */
    public static class SpanStringBuilder extends SpannableStringBuilder {
        /**
         * Serves as a type marker only. copySpansFrom checks for it and copies its spans in
         * reverse order.
         */
        public SpanStringBuilder(final CharSequence text) {
            super(text);
        }
    }

    /**
     * This object is for internal use only and not related to android spans.
     */
    public static class SpanEntry {

        public final Object span;

        public int start;

        public int end;

        public final int flags;

        public SpanEntry(@NonNull final Object span, final int start, final int end, final int flags) {
            this.span = span;
            this.start = start;
            this.end = end;
            this.flags = flags;
        }
    }

    @NonNull
    public SpanBuilder appendWithSpan(@NonNull final CharSequence text,
                                      @NonNull final Object spans) {
        // Take start before appending, so the span covers exactly the appended characters. There
        // is no range check, so empty text records an entry whose start equals its end.
        final int start = length();
        append(text);

        setSpanOrArray(this, spans, start, length());

        return this;
    }

    
    @NonNull
    public SpanBuilder appendWithSpanFlags(@NonNull final CharSequence text, 
                                           @NonNull final Object spans, 
                                           final int flags) {
        final int start = length();
        append(text);
        
        // Unlike appendWithSpan, the caller's flags are stored as given rather than
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        addSpan(spans, start, length(), flags);
        
        return this;
    }
    
    @NonNull
    public SpanBuilder appendText(@NonNull final String text) {
        // Appends characters only. A String carries no spans, so there is nothing to copy.
        this.text.append(text);
        return this;
    }

    @Override
    @NonNull
    public SpanBuilder append(@NonNull final CharSequence text) {
        // Spans must be copied before the text is appended, because length() is the offset of the
        // new text. At length 4, a span at 0..2 of the appended text is stored as 4..6.
        copySpansFrom(length(), text);
        this.text.append(text);
        return this;
    }

    @Override
    @NonNull
    public SpanBuilder append(final char text) {
        this.text.append(text);
        return this;
    }

    @Override
    @NonNull
    public SpanBuilder append(final CharSequence text, final int start, final int end) {
        // Offsets are relative to the subsequence, and spans are copied only when subSequence
        // returns a Spanned.
        final CharSequence refText = text.subSequence(start, end);
        copySpansFrom(length(), refText);
        this.text.append(refText);
        return this;
    }

    /**
     * Copies spans from a CharSequence at render index to current spans.
     *
     * @param from From index
     * @param text Text
     */
    public final void copySpansFrom(final int from, @Nullable final CharSequence text) {
        // A plain CharSequence has no spans, so nothing is copied.
        if (!(text instanceof Spanned)) return;

        final Spanned spanned = (Spanned) text;
        final boolean isSpanBuilder = (text instanceof SpanStringBuilder);
        final int end = spanned.length();
        Object[] spans = spanned.getSpans(0, end, Object.class);
        int spanLength = spans != null ? spans.length : 0;

        if (spanLength > 0) {
            // toSpannable and cutSuffix set entries newest first. Walking backwards pushes the
            // last one first, so the pushed entries keep the order the source builder had.
            if (isSpanBuilder) {
                // copy spans in reverse order
                for (int i = spanLength - 1; i >= 0; i--) {
                    final Object span = spans[i];
                    // Source offsets are shifted by from. A span at 1..3 copied with from 10
                    // becomes 11..13.
                    final int start = spanned.getSpanStart(span) + from;
                    final int spanEnd = spanned.getSpanEnd(span) + from;
                    final int flags = spanned.getSpanFlags(span);
                    addSpan(span, start, spanEnd, flags);
                }
            } else {
                for (int i = 0; i < spanLength; i++) {
                    final Object span = spans[i];
                    final int start = spanned.getSpanStart(span) + from;
                    final int spanEnd = spanned.getSpanEnd(span) + from;
                    final int flags = spanned.getSpanFlags(span);
                    addSpan(span, start, spanEnd, flags);
                }
            }
        }
    }

    /**
     * Gets the spans which start end between the given range.
     *
     * @param start Range start
     * @param end Range end
     * @return List of spans, or an empty list
     */
    @NonNull
    public List<SpanEntry> getSpansBetween(final int start, final int end) {
        final int length = length();
        if (!isValidRange(length, start, end)) {
            // An invalid range, including an empty one, gives an empty list rather than an
            // exception.
            return Collections.emptyList();
        }
        // fast path
        if (start == 0 && length == end) {
            // Whole-text request: every entry is returned without per-entry range tests, in
            // insertion order.
            final List<SpanEntry> spans = new ArrayList<>(this.spans);
            // order is backwards (stack order), reverse order
            Collections.reverse(spans);
            return Collections.unmodifiableList(spans);
        }
        final List<SpanEntry> spans = new ArrayList<>(0);

        // The descending iterator runs oldest to newest, so this path returns the same order as
        // the fast path.
        for (final Iterator<SpanEntry> iterator = this.spans.descendingIterator(); iterator.hasNext();) {
            final SpanEntry spanEntry = iterator.next();
            final int entryStart = spanEntry.start;
            // An entry is kept if it starts inside, ends inside, or covers the whole range. For
            // [2,5): (4,8), (0,3) and (1,9) match. (5,7) and (0,2) only touch a boundary and are
            // left out.
            if ((entryStart >= start && entryStart < end) ||
                (spanEntry.end <= end && spanEntry.end > start) ||
                (entryStart < start && spanEntry.end > end)) {
                spans.add(spanEntry);
            }
        }
        return Collections.unmodifiableList(spans);
    }

    /**
     * Returns the last character of this builder.
     *
     * @return Last char
     */
    public char lastChar() {
        // An empty builder makes charAt(-1) throw StringIndexOutOfBoundsException.
        return text.charAt(length() - 1);
    }

    /**
     * Removes the spannable text and spans starting from the start index.
     * This is also removed from this builder.
     *
     * @param start From this position
     * @return Removed text and spans from the range (start, text.length)
     */
    @NonNull
    public CharSequence cutSuffix(int start) {
        final int length = length();
        // Copy the suffix text before any entries or characters are removed, since both are
        // changed below.
        final SpannableStringBuilder removed = new SpanStringBuilder(text.subSequence(start, length));

        for (final Iterator<SpanEntry> iterator = spans.iterator(); iterator.hasNext();) {
            final SpanEntry entry = iterator.next();

            if (entry == null) break;

            // Only entries starting at or after start move. They are rebased: with start 5, an
            // entry at 7..9 becomes 2..4, and their flags become SPAN_EXCLUSIVE_EXCLUSIVE.
            if (entry.start >= start && entry.end <= length) {
                removed.setSpan(entry.span,
                                (entry.start - start),
                                (entry.end - start),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                iterator.remove();
            } else if (entry.start < start && entry.end > start) {
                entry.end = start;
            }
        }
        // also remove the same range from text
        text.replace(start, length, "");
        return removed;
    }
    
    /**
     * Sets the specified span to the text range
     *
     * @param span Span
     * @param start Range start
     * @return This builder
     * @see Spanned
     */
    @NonNull
    public SpanBuilder setSpanToEnd(@NonNull final Object span, final int start) {
        // The span ends at the current length, so call this after the text it should cover has
        // been appended.
        return setSpan(span, start, length());
    }
    
    @Override
    public int length() {
        return text.length();
    }

    /**
     * Adds the span to the text range.
     *
     * @param span Span
     * @param start Range start
     * @param end Range end
     * @return This builder
     * @see Spanned
     */
    @NonNull
    public SpanBuilder setSpan(@NonNull final Object span, final int start, final int end) {
        return addSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Adds the span to the text range.
     *
     * @param span Span
     * @param start Range start
     * @param end Range end
     * @param flags Flags
     * @return This builder
     * @see Spanned
     */
    @NonNull
    public SpanBuilder addSpan(@NonNull final Object span, final int start, final int end, final int flags) {
        // No null or range check is done here. Each call adds a new entry, even for a span object
        // already present.
        spans.push(new SpanEntry(span, start, end, flags));
        return this;
    }

    @Override
    @NonNull
    public String toString() {
        return text.toString();
    }

    /**
     * Converts this builder to the spannable version, you can do additional processing after calling this method
     * before calling toCharSequence.
     *
     * @return Spannable
     */
    @NonNull
    public SpannableStringBuilder toSpannable() {
        // A new SpanStringBuilder on every call. Entries are set head-first, that is newest first,
        // which copySpansFrom undoes when this result is appended back.
        final SpannableStringBuilder spannableStringBuilder = new SpanStringBuilder(text);

        for (final SpanEntry spanEntry : spans) {
            spannableStringBuilder.setSpan(spanEntry.span, spanEntry.start, spanEntry.end, spanEntry.flags);
        }
        return spannableStringBuilder;
    }

    /**
     * Converts this builder to char sequence.
     *
     * @return CharSequence
     */
    @NonNull
    public CharSequence toCharSequence() {
        return toSpannable();
    }

    @Override
    public CharSequence subSequence(final int start, final int end) {
        // Out-of-bounds arguments still throw from StringBuilder.subSequence. An empty range
        // returns an empty plain sequence.
        final List<SpanEntry> spans = getSpansBetween(start, end);

        /*
            Case 1: No spans touch this range
         */
        if (spans.isEmpty()) {
            return text.subSequence(start, end);
        }
        // A plain SpannableStringBuilder, not a SpanStringBuilder, so appending this result copies
        // its spans in forward order.
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text.subSequence(start, end));
        final int textLength = spannableStringBuilder.length();

        for (final Iterator<SpanEntry> iterator = spans.iterator(); iterator.hasNext();) {
            final SpanEntry spanEntry = iterator.next();
            // Entries that stick out are clamped to the window. An entry at 1..9 in range [2,5)
            // becomes 0..3.
            final int relativeStart = Math.max(0, spanEntry.start - start);

            spannableStringBuilder.setSpan(spanEntry.span,
                                           relativeStart,
                                           Math.min(textLength, spanEntry.end - start),
                                           spanEntry.flags);
        }
        return spannableStringBuilder;
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    /**
     * Clears this builder.
     */
    public void clear() {
        // Text and span entries are reset together, so no entry is left pointing past the end.
        text.setLength(0);
        spans.clear();
    }
}
