/*
 * Base64 encoding and decoding of strings, where each char is treated as one byte value. Three
 * chars become four alphabet symbols, and a final short group is padded with '='.
 */
package fsw.utils;

public class fswBase64 {
    /**
     * The 64 symbols take indices 0 to 63, and '=' at index 64 marks padding.
     */
    protected final static String base64chars =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    public static String encode(String s) {
        String encoded = "";
        int i = 0;
        while (i < s.length()) {
            int b1 = s.charAt(i++);
            int b2 = -1;
            if (i < s.length())
                b2 = s.charAt(i++);
            int b3 = -1;
            if (i < s.length())
                b3 = s.charAt(i++);


            // Three input bytes become four 6-bit indices. For "Man" (77, 97, 110) they are 19,
            // 22, 5, 46, which gives "TWFu". A missing byte counts as 0 here.
            int enc1 = b1 >> 2;
            int enc2 = ((b1 & 3) << 4) | (Math.max(b2, 0) >> 4);
            int enc3 = ((b2 & 15) << 2) | (Math.max(b3, 0) >> 6);
            int enc4 = b3 & 63;


            // When the group runs out early, the missing six-bit slots become index 64, '='. For
            // "Ma" (77, 97) the indices are 19, 22, 4 and 64, which gives "TWE=".
            if (b2 == -1) {
                enc3 = enc4 = 64;
            } else if (b3 == -1) {
                enc4 = 64;
            }

            encoded += base64chars.charAt(enc1);
            encoded += base64chars.charAt(enc2);
            encoded += base64chars.charAt(enc3);
            encoded += base64chars.charAt(enc4);
        }
        return encoded;
    }


    /**
     * Reads four symbols per group, so the input length must be a multiple of four, or charAt
     * throws StringIndexOutOfBoundsException.
     */
    public static String decode(String s) {
        String decoded = "";
        int i = 0;
        while (i < s.length()) {
            int enc1 = base64chars.indexOf(s.charAt(i++));
            int enc2 = base64chars.indexOf(s.charAt(i++));
            int enc3 = base64chars.indexOf(s.charAt(i++));
            int enc4 = base64chars.indexOf(s.charAt(i++));


            // Reverses the encoder's shifts and rebuilds three 8-bit values from four 6-bit
            // indices.
            int b1 = (enc1 << 2) | (enc2 >> 4);
            int b2 = ((enc2 & 15) << 4) | (enc3 >> 2);
            int b3 = ((enc3 & 3) << 6) | enc4;

            decoded += Character.toString((char) b1);
            // A padding index of 64 means its byte was never encoded, so that byte is not
            // appended.
            if (enc3 != 64)
                decoded += Character.toString((char) b2);
            if (enc4 != 64)
                decoded += Character.toString((char) b3);
        }
        return decoded;
    }
}
