/*
 * Turns a string into scrambled text made of custom base-32 digits, and back again. encode draws a
 * random offset, writes each character plus that offset as four digits, and stores the offset
 * itself as three digits. Random letters of length key go at both ends, with an eight-digit sum
 * over all the other parts after the prefix. decode slices those fixed-width fields, checks the
 * sum and undoes the offset. Every digit conversion goes through encode32, decode32 and the codes
 * table that initCodes sets up.
 */
package com.obridex.library;

public class MyEncoder {

    private static final int TOTAL_CODE = 32;
    /**
     * Both encode and decode read this, so changing it between the two calls makes the field
     * offsets disagree and decoding fail.
     */
    public static int key = 128; // length of the random prefix and suffix checksum text
    private static String[] codes = new String[TOTAL_CODE];
    private static StringBuilder stringBuilder = new StringBuilder();

    public static void main(String args[]) {
    }

    public static String encode(String input) {
        initCodes();

        String prefixChecksum = generateRandomString(key); // add checksum in front
        String suffixChecksum = generateRandomString(key); // add checksum in behind

        StringBuilder stringBuilder = new StringBuilder();

        int length = input.length();
        // Offsets run from 1025 through 30751, since randomInteger excludes its upper bound.
        int base = randomInteger(1025, 30752);

        for (int i = 0; i < length; i++) {
            // Each char (0 to 65535) plus base plus 32769 lies between 33794 and 129055, which is
            // above 32^3 and below 32^4. It therefore always takes exactly four digits, which
            // decode relies on when stepping by four.
            String value = encode32(input.charAt(i) + base + 32769);
            stringBuilder.append(value);
        }

        // base plus 1913 lies between 2938 and 32664, so this is always three digits, matching the
        // three-character slice that decode reads before the suffix.
        String extra = encode32( base + 888 + 1025);

        String base32 = stringBuilder.toString();

        // Adding 34359738370, just over 32^7, gives the sum eight digits, the width that decode
        // reads right after the prefix.
        String output =
                prefixChecksum
                        + encode32(
                        sumText(prefixChecksum)
                                + sumText(base32)
                                + sumText(extra)
                                + sumText(suffixChecksum)
                                + 32769
                                + 34359738370L)
                        + base32
                        + extra
                        + suffixChecksum;

        return output;
    }

    public static String decode(String output) {
        initCodes();

        try {
            int length = output.length();

            // The layout is prefix (key), checksum (8), encoded characters, offset (3), suffix
            // (key). For example, with key 128 and a two-character input the text is 128+8+8+3+128
            // = 275 characters long.
            String base32 = output.substring(key + 8, length - key - 3);
            String number = output.substring(key, key + 8);
            String extra = output.substring(length - key - 3, length - key);
            String prefixChecksum = output.substring(0, key);
            String suffixChecksum = output.substring(output.length() - key);

            long base = 0;
            base = decode32(extra) - 888 - 1025;

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.setLength(0);

            for (int i = 0, size = base32.length(); i < size; i += 4) {
                String value = base32.substring(i, i + 4);
                char value10 = (char) (decode32(value) - base - 32769);
                stringBuilder.append(value10);
            }

            long checksum = decode32(number) - 34359738370L;

            // Recomputes the sum that encode stored. An edit that changes the character sums of
            // any part, or a mismatched checksum field, gives a nonzero count and an empty result.
            long count = checksum - (sumText(prefixChecksum) + sumText(suffixChecksum) + sumText(base32) + sumText(extra) + 32769);

            if (count != 0) {
                return "";
            }

            return stringBuilder.toString();

        } catch (Exception e) {
            // Text that is too short, or whose middle is not a multiple of four long, throws in
            // the slicing and also yields an empty string.
            return "";
        }

    }

    private static int sumText(String input) {
        int sum = 0;

        for (int i = 0, size = input.length(); i < size; i++) {
            char c = input.charAt(i);
            sum += c;
        }

        return sum;
    }

    private static String generateRandomString(int length) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.setLength(0);
        for (int i = 0; i < length; i++) {
            stringBuilder.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt(randomInteger(0, 61)));
        }

        return stringBuilder.toString();
    }

    private static int randomInteger(int min, int max) {
        return (int)(Math.random() * (max - min) + min);
    }

    /**
     * Writes base-32 digits most significant first by prepending remainders. For example, 33
     * yields codes[1] followed by codes[1], and 0 yields codes[0] alone.
     */
    private static String encode32(long number) {
        initCodes();
        stringBuilder.setLength(0);
        long mod = 0;

        while (number >= TOTAL_CODE) {
            mod = number % TOTAL_CODE;
            number = number / TOTAL_CODE;
            stringBuilder.insert(0, codes[(int)mod]);
        }

        stringBuilder.insert(0, codes[(int)number]);

        return stringBuilder.toString();
    }

    /**
     * Upper-cases the input first, so lower-case letters decode like their capitals. A character
     * absent from codes counts as digit 0 through indexOf.
     */
    private static long decode32(String input) {
        initCodes();
        long value = 0;

        input = input.toUpperCase();

        for (int i = 0, size = input.length(); i < size; i++) {
            String s = input.substring(i, i + 1);
            int res = indexOf(s);
            value += (long)res * Math.pow(TOTAL_CODE, size - i - 1);
        }

        return value;
    }

    private static int indexOf(String item) {
        for (int i = 0; i < TOTAL_CODE; i++) {
            if (codes[i].equals(item)) {
                return i;
            }
        }

        return 0;
    }

    private static void initCodes() {
        if (codes[0] != null) {
            if (!codes[0].equals("3")) {
                return;
            }
        }

        codes[0] = "5";
        codes[1] = "2";
        codes[2] = "K";
        codes[3] = "3";
        codes[4] = "4";
        codes[5] = "7";
        codes[6] = "9";
        codes[7] = "8";
        codes[8] = "6";
        codes[9] = "J";
        codes[10] = "P";
        codes[11] = "O";
        codes[12] = "I";
        codes[13] = "U";
        codes[14] = "Y";
        codes[15] = "T";
        codes[16] = "R";
        codes[17] = "E";
        codes[18] = "W";
        codes[19] = "Q";
        codes[20] = "Z";
        codes[21] = "X";
        codes[22] = "C";
        codes[23] = "V";
        codes[24] = "B";
        codes[25] = "N";
        codes[26] = "M";
        codes[27] = "A";
        codes[28] = "S";
        codes[29] = "D";
        codes[30] = "F";
        codes[31] = "G";
    }
}
