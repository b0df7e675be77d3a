/*
 * Case-aware string matching helpers: regionMatchesImpl chooses the case-sensitive or
 * case-insensitive String.regionMatches overload, and startsWithIgnoreCase uses it for
 * case-insensitive prefixes, with a bridge that fills in the omitted ignoreCase argument.
 */
package text.util;

import runtime.KotlinIntrinsics;

public class StringMatchingKt extends StringNumbersKt {
   /**
    * Both strings are null-checked first. Offsets or a length out of range give false, as
    * String.regionMatches does: ("Hello", 0, "he", 0, 2, true) is true.
    */
   public static final boolean regionMatchesImpl(String $this$regionMatchesImpl, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
      KotlinIntrinsics.checkNotNullParameter($this$regionMatchesImpl, "$this$regionMatches");
      KotlinIntrinsics.checkNotNullParameter(other, "other");
      if (!ignoreCase) {
         return $this$regionMatchesImpl.regionMatches(thisOffset, other, otherOffset, length);
      } else {
         return $this$regionMatchesImpl.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
      }
   }

   public static final boolean startsWithIgnoreCase(String $this$startsWithIgnoreCase, String prefix, boolean ignoreCase) {
      KotlinIntrinsics.checkNotNullParameter($this$startsWithIgnoreCase, "$this$startsWith");
      KotlinIntrinsics.checkNotNullParameter(prefix, "prefix");
      // The case-insensitive path compares prefix.length() chars from index 0 of both; a prefix
      // longer than the string gives false. ("Kotlin", "KOT", true) is true.
      return !ignoreCase ? $this$startsWithIgnoreCase.startsWith(prefix) : regionMatchesImpl($this$startsWithIgnoreCase, 0, prefix, 0, prefix.length(), ignoreCase);
   }

   // default-argument bridge: bit 2 of the mask means ignoreCase was omitted
   public static boolean startsWithIgnoreCase$default(String $this$startsWithIgnoreCase, String prefix, boolean ignoreCase, int mask, Object handler) {
      return startsWithIgnoreCase($this$startsWithIgnoreCase, prefix, (mask & 2) != 0 ? false : ignoreCase);
   }

}
