/*
 * Static helpers over java.util.regex, where a through e each delegate to f through k. f and h run
 * either a search from an index or a whole-input match, wrap the matcher and its input in a q_2,
 * and return null when nothing matches. i and j pass the start and end of a match or group to
 * jh.u_2.W1. g and k convert between an int of bit flags and i_2 enum constants: g filters
 * constants by mask, and k ORs their values together.
 */
package oh;

import kotlin.jvm.internal.SourceDebugExtension;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

@SourceDebugExtension({"SMAP\nRegex.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Regex.kt\nkotlin/text/RegexKt\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,396:1\n1789#2,3:397\n*S KotlinDebug\n*F\n+ 1 Regex.kt\nkotlin/text/RegexKt\n*L\n19#1:397,3\n*E\n"})
public final class s_2 {
    public static final p_2 a(Matcher matcher, int startIndex, CharSequence string) {
        return f(matcher, startIndex, string);
    }

    public static final p_2 b(Matcher matcher, CharSequence string) {
        return h(matcher, string);
    }

    public static final jh.l_2 c(MatchResult matchResult) {
        return i(matchResult);
    }

    public static final jh.l_2 d(MatchResult matchResult, int group) {
        return j(matchResult, group);
    }

    public static final int e(Iterable results) {
        return k(results);
    }

    public static final p_2 f(Matcher matcher, int startIndex, CharSequence input) {
        // find(startIndex) resets the matcher and searches from that index, so earlier find state
        // is discarded. An index outside the input throws IndexOutOfBoundsException.
        if (!matcher.find(startIndex)) {
            return null;
        }
        return new q_2(matcher, input);
    }

    public static final <T extends Enum<T> & i_2> Set<T> g(int value) {
        ah.l0_2.y(4, "T");
        EnumSet fromInt = EnumSet.allOf(Enum.class);
        ah.l0_2.o(fromInt, "fromInt$lambda$1");
        ah.l0_2.w();
        // Keeps only the constants whose masked bits equal their value
        @SourceDebugExtension({"SMAP\nRegex.kt\nKotlin\n*S Kotlin\n*F\n+ 1 Regex.kt\nkotlin/text/RegexKt$fromInt$1$1\n*L\n1#1,396:1\n*E\n"})
        final class MaskFilter extends ah.n0_2<Boolean> implements zg.l_2<T, Boolean> {
            public MaskFilter() {
                super(1);
            }

            @Override
            @org.jetbrains.annotations.NotNull
            public final Boolean invoke(T t) {
                int mask = value;
                i_2 flag = (i_2) t;
                // For example, value 6 with mask 4 and flag value 4 gives 4 == 4, which is true.
                // With mask 3 and flag value 1 it gives 2 == 1, which is false.
                return (mask & flag.getMask()) == flag.getValue();
            }
        }
        dg.b0_2.N0(fromInt, new MaskFilter());
        // Wrapped as unmodifiable, so callers cannot change the returned set.
        Set<T> unmodifiableSet = Collections.unmodifiableSet(fromInt);
        ah.l0_2.o(unmodifiableSet, "unmodifiableSet(EnumSet.\u2026mask == it.value }\n    })");
        return unmodifiableSet;
    }

    public static final p_2 h(Matcher matcher, CharSequence input) {
        // matches() requires the entire region to match, unlike f's find, which accepts a match
        // anywhere after the start index.
        if (!matcher.matches()) {
            return null;
        }
        return new q_2(matcher, input);
    }

    public static final jh.l_2 i(MatchResult matchResult) {
        return jh.u_2.W1(matchResult.start(), matchResult.end());
    }

    public static final jh.l_2 j(MatchResult matchResult, int index) {
        return jh.u_2.W1(matchResult.start(index), matchResult.end(index));
    }

    // ORs every element's value together. For example, values 1 and 4 give 5, repeated values add
    // nothing, and an empty iterable gives 0.
    public static final int k(Iterable<? extends i_2> values) {
        int result = 0;
        for (i_2 element : values) {
            result |= element.getValue();
        }
        return result;
    }
}
