/*
 * Static string helpers for digit grouping, zero-padded time text, whitespace removal, random
 * alphanumeric codes, and byte-level search and replace. The search and replace work on
 * default-charset bytes. The two-byte pattern backslash-s acts as a wildcard for a single
 * whitespace byte.
 */
package fsw.utils;

import com.badlogic.gdx.utils.Array;

public class fswString {
   public fswString() {
   }

   public static String addCommas(int val) {
      String inputString = String.valueOf(val);
      // Inserts a comma after each digit that is followed by a whole number of three-digit groups
      // up to the end. For example, 1234567 becomes "1,234,567", and -1234 becomes "-1,234".
      return inputString.replaceAll("(\\d)(?=(\\d{3})+$)", "$1,");
   }

   private static String timePadLong(long data) {
      return (data < 10L ? "0" : "") + data;
   }

   private static String timePadInt(int data) {
      return (data < 10 ? "0" : "") + data;
   }

   /**
    * Joins Integer and Long arguments with ':' and pads values below 10 with a leading zero. For
    * example, timePad(5, 30L) gives "05:30". Arguments of other types add no digits, but a
    * separator is still placed before every argument after the first.
    */
   public static String timePad(Object... args) {
      String returnString = "";

      for(int i = 0; i < args.length; ++i) {
         returnString = returnString + (i > 0 && i < args.length ? ":" : "");
         Object arg = args[i];
         if (arg instanceof Integer) {
            returnString = returnString + timePadInt((Integer)arg);
         } else if (arg instanceof Long) {
            returnString = returnString + timePadLong((Long)arg);
         }
      }

      return returnString;
   }

   public static String convertToHHMMSS(double totalSeconds) {
      double seconds = totalSeconds % 60.0D;
      // For example, 3725 seconds gives hours 1, minutes 2 and seconds 5, so "01:02:05". Hours are
      // left out when zero, so 125 gives "02:05". Fractional seconds are truncated by the int
      // cast.
      double minutes = Math.floor((totalSeconds % 3600.0D) / 60.0D);
      double hours = Math.floor(totalSeconds / 3600.0D);
      String hDisplay = hours == 0.0D ? "" : doubleDigitFormat((int)hours) + ":";
      String mDisplay = doubleDigitFormat((int)minutes) + ":";
      String sDisplay = doubleDigitFormat((int)seconds);
      return hDisplay + mDisplay + sDisplay;
   }

   private static String doubleDigitFormat(int num) {
      return num < 10 ? "0" + num : String.valueOf(num);
   }

   public static String removeWhitespace(String text) {
      // The regex removes every run of whitespace, including inner runs, so "a b c" becomes "abc".
      return text.trim().replaceAll("\\s+", "");
   }

   public static int indexOf(byte[] string, byte[] parsePattern) {
      // a pattern of "\s" matches any whitespace byte
      boolean bWildCard = false;
      if (parsePattern.length == 2 && parsePattern[0] == 92 && parsePattern[1] == 115) {
         bWildCard = true;
      }

      for(int i = 0; i < string.length; ++i) {
         if (!bWildCard) {
            // A plain match must fit entirely before the end of the buffer. An empty pattern
            // matches at 0 in any non-empty buffer and gives -1 for an empty one.
            if (parsePattern.length + i <= string.length) {
               boolean bEqual = true;

               for(int j = 0; j < parsePattern.length; ++j) {
                  if (string[i + j] != parsePattern[j]) {
                     bEqual = false;
                     break;
                  }
               }

               if (bEqual) {
                  return i;
               }
            }
         } else if (isWhiteSpace(string[i])) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Returns a byte offset in default-charset bytes, which differs from the char index once
    * multi-byte characters come before the match.
    */
   public static int indexOf(String string, String parsePattern) {
      return indexOf(string.getBytes(), parsePattern.getBytes());
   }

   /**
    * Rescans from the start after each replacement. The pattern must be non-empty and must not
    * occur inside the replacement, or a match is always found again and the loop does not end.
    */
   public static String replaceAll(String string, String parsePattern, String replacePattern) {
      while(indexOf(string, parsePattern) != -1) {
         string = replaceFirst(string, parsePattern, replacePattern);
      }

      return string;
   }

   public static String replaceFirst(String string, String parsePattern, String replacePattern) {
      byte[] src = string.getBytes();
      byte[] desiredValue = parsePattern.getBytes();
      byte[] newValue = replacePattern.getBytes();
      int paramIndexAfterDesired = desiredValue.length;
      boolean bWildCard = paramIndexAfterDesired == 2 && desiredValue[0] == 92 && desiredValue[1] == 115;
      int startIndex = indexOf(src, desiredValue);
      // With the whitespace wildcard, only the single matched byte is replaced, not two bytes.
      int endIndex = startIndex + desiredValue.length;
      int parsePatternLen = desiredValue.length;
      if (bWildCard) {
         endIndex = startIndex + 1;
         parsePatternLen = 1;
      }

      if (startIndex != -1) {
         // The result holds the bytes before the match, then the replacement, then the bytes after
         // the match. For example, "a b" with the wildcard and "X" gives startIndex 1, endIndex 2
         // and length 3, so "aXb".
         int finalLen = src.length + newValue.length - parsePatternLen;
         byte[] finalArray = new byte[finalLen];
         int finalIndex = 0;

         for(int j = 0; j < startIndex; ++j) {
            finalArray[finalIndex] = src[j];
            ++finalIndex;
         }

         for(int j = 0; j < newValue.length; ++j) {
            finalArray[finalIndex] = newValue[j];
            ++finalIndex;
         }

         for(int j = 0; j < src.length - endIndex; ++j) {
            finalArray[finalIndex] = src[endIndex + j];
            ++finalIndex;
         }

         // decoded in the same default encoding that getBytes used above
         string = new String(finalArray);
      }

      return string;
   }

   /**
    * Picks size characters independently and with replacement from 62 candidates: 10 digits, 26
    * upper-case and 26 lower-case letters. A size of 0 or less gives the empty string.
    */
   public static String generateRandomString(int size) {
      Array<Character> possibleCharacters = new Array();

      // digits, upper-case and lower-case letters only
      for(int i = 48; i <= 122; ++i) {
         // Skips codes 58 to 64 and 91 to 96, the punctuation between the digit and letter ranges.
         if ((i <= 57 || i >= 65) && (i <= 90 || i >= 97)) {
            possibleCharacters.add((char)i);
         }
      }

      String randomRoomCode = "";

      for(int i = 0; i < size; ++i) {
         randomRoomCode = randomRoomCode + String.valueOf(possibleCharacters.random());
      }

      return randomRoomCode;
   }

   public static boolean isWhiteSpace(byte value) {
      boolean bReturnBool = false;
      // Matches space, tab, line feed, form feed and carriage return.
      if (value == 32 || value == 9 || value == 10 || value == 12 || value == 13) {
         bReturnBool = true;
      }

      return bReturnBool;
   }
}
