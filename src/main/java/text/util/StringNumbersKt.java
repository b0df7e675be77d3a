/*
 * Parses decimal or other-radix strings into Integer or Long and returns null, never throwing, for
 * empty input, a lone sign, a bad digit or overflow. Both parsers first validate the radix, then
 * accept an optional leading '-' or '+'. Digits build a negative total so that MIN_VALUE is
 * reachable. The bound is checked before multiplying and again before subtracting each digit, and
 * non-negative results are negated at the end.
 */
package text.util;

import runtime.KotlinIntrinsics;

public class StringNumbersKt extends StringBase {

   public static final Integer toIntOrNull(String $this$toIntOrNull) {
      KotlinIntrinsics.checkNotNullParameter($this$toIntOrNull, "$this$toIntOrNull");
      return toIntOrNullRadix($this$toIntOrNull, 10);
   }

   public static final Integer toIntOrNullRadix(String $this$toIntOrNullRadix, int radix) {
      KotlinIntrinsics.checkNotNullParameter($this$toIntOrNullRadix, "$this$toIntOrNull");
      NumberChars.checkRadix(radix);
      int length = $this$toIntOrNullRadix.length();
      if (length == 0) {
         return null;
      }

      int result = 0;
      char firstChar = $this$toIntOrNullRadix.charAt(0);
      // Only chars ordered below '0' (48) are taken as a sign: 45 is '-' and 43 is '+', and any
      // other such char returns null. Input starting at or above '0' goes straight to digit
      // parsing from index 0.
      int firstChar2 = KotlinIntrinsics.compare(firstChar, 48);
      // Non-negative input stops at -2147483647 so the final negation fits; a leading '-' lowers
      // the limit to Integer.MIN_VALUE.
      int limit = -2147483647;
      int startIndex = 1;
      boolean isNegative;
      if (firstChar2 < 0) {
         if (length == 1) {
            return null;
         }

         if (firstChar == 45) {
            limit = Integer.MIN_VALUE;
            isNegative = true;
         } else {
            if (firstChar != 43) {
               return null;
            }
            isNegative = false;
         }
      } else {
         isNegative = false;
         startIndex = 0;
      }

      // digits are accumulated as a negative number; the preset bound is replaced by limit / radix once exceeded
      int limitForMaxRadix = -59652323;

      for(; startIndex < length; ++startIndex) {
         int digit = NumberChars.digitOf($this$toIntOrNullRadix.charAt(startIndex), radix);
         if (digit < 0) {
            return null;
         }

         // For "2147483648", after nine digits the result is -214748364, below the preset bound.
         // The bound becomes -2147483647 / 10 = -214748364, which passes. Multiplying gives
         // -2147483640, below limit + 8 = -2147483639, so the result is null.
         if (result < limitForMaxRadix) {
            if (limitForMaxRadix != -59652323) {
               return null;
            }

            limitForMaxRadix = limit / radix;
            if (result < limitForMaxRadix) {
               return null;
            }
         }

         result *= radix;
         // Testing result < limit + digit before subtracting is the same as result - digit <
         // limit, without letting the subtraction overflow.
         if (result < limit + digit) {
            return null;
         }

         result -= digit;
      }

      // For "-12" the total goes 0, -1, -12 and is returned as is; "12" builds -12 and negates it
      // to 12.
      return isNegative ? Integer.valueOf(result) : Integer.valueOf(-result);
   }

   public static final Long toLongOrNull(String $this$toLongOrNull) {
      KotlinIntrinsics.checkNotNullParameter($this$toLongOrNull, "$this$toLongOrNull");
      return toLongOrNullRadix($this$toLongOrNull, 10);
   }

   public static final Long toLongOrNullRadix(String $this$toLongOrNullRadix, int radix) {
      KotlinIntrinsics.checkNotNullParameter($this$toLongOrNullRadix, "$this$toLongOrNull");
      NumberChars.checkRadix(radix);
      int length = $this$toLongOrNullRadix.length();
      if (length == 0) {
         return null;
      }

      int startIndex = 0;
      char firstChar = $this$toLongOrNullRadix.charAt(0);
      int firstChar2 = KotlinIntrinsics.compare(firstChar, 48);
      // Same scheme as the int parser, except that isNegative starts true and is cleared for a '+'
      // or a leading digit; a bad digit, lone sign or overflow returns null.
      long limit = -9223372036854775807L;
      boolean isNegative = true;
      if (firstChar2 < 0) {
         if (length == 1) {
            return null;
         }

         if (firstChar == 45) {
            limit = Long.MIN_VALUE;
            startIndex = 1;
         } else {
            if (firstChar != 43) {
               return null;
            }
            isNegative = false;
            startIndex = 1;
         }
      } else {
         isNegative = false;
      }

      // digits are accumulated as a negative number; the preset bound is replaced by limit / radix once exceeded
      long res = 0L;
      long limitBeforeMul = -256204778801521550L;

      for(; startIndex < length; ++startIndex) {
         int digit = NumberChars.digitOf($this$toLongOrNullRadix.charAt(startIndex), radix);
         if (digit < 0) {
            return null;
         }

         // The first time res falls below the preset bound, the bound becomes limit / radix and
         // res is checked against it; falling below the replaced bound again means overflow.
         if (res < limitBeforeMul) {
            if (limitBeforeMul != -256204778801521550L) {
               return null;
            }

            limitBeforeMul = limit / (long)radix;
            if (res < limitBeforeMul) {
               return null;
            }
         }

         res *= (long)radix;
         if (res < limit + (long)digit) {
            return null;
         }

         res -= (long)digit;
      }

      return isNegative ? Long.valueOf(res) : Long.valueOf(-res);
   }
}
