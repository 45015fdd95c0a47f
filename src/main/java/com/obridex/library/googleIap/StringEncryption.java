/*
 * Encodes a string as hex text with a random character offset and a checksum, decodes it back, and
 * checks the checksum. Decoding relies on the fixed field widths that encryption produces.
 */
package com.obridex.library.googleIap;

import java.util.Random;

public class StringEncryption {

    /**
     * Encodes and then decodes a literal string as a round trip; the result is discarded.
     */
    public static void main(String[] s) {
        StringEncryption stringEncryption = new StringEncryption();
        stringEncryption.decrytion(stringEncryption.encryption("BASE64_PUBLIC_KEY_PLACEHOLDER"));
    }

    public String decrytion(String cp) {
        String str = "";
        int len = cp.length();
        // The offset sits in the three hex digits that precede the 5-digit kd field and the
        // 5-digit checksum.
        int x = Integer.parseInt(cp.substring(len - 13, len - 10), 16);
        // Drops the two 3-digit random prefixes and the trailing 13 digits.
        cp = cp.substring(6, len - 13);
        len = cp.length();
        int i = 0;
        while (i < len) {
            str += (char) (Integer.parseInt(cp.substring(i, i + 3), 16) - x);
            i += 3;
        }
        return str;
    }

    /**
     * Checks that the last five hex digits minus the five before them equal sumHex of everything
     * before the checksum; 19 characters is the length of an encoding with no characters.
     */
    public static boolean verifyStringEncryption(String data) {
        int len = data.length();
        if (len <= 19) {
            return false;
        }
        try {
            int point = Integer.parseInt(data.substring(len - 10, len - 5), 16);
            int key = Integer.parseInt(data.substring(len - 5), 16);
            if (key - point == sumHex(data.substring(0, len - 5))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    public String encryption(String data) {

        int len = data.length();
        // Values from 0x101 to 0xbb8 always print as three hex digits.
        int rd = randInt(0x101, 0xbb8);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.setLength(0);
        stringBuilder.append(Integer.toHexString(randInt(0x101, 0xbb8)));
        stringBuilder.append(Integer.toHexString(randInt(0x101, 0xbb8)));
        for (int i = 0; i < len; i++) {
            int ch = data.charAt(i);
            // Each character is shifted by rd; for example, 'A' (65) with rd 0x200 becomes 577,
            // written 241.
            stringBuilder.append(Integer.toHexString(ch + rd));
        }
        stringBuilder.append(Integer.toHexString(rd));

        // kd always prints as five hex digits.
        int kd = randInt(0x10001, 0xeeeee);
        stringBuilder.append(Integer.toHexString(kd));
        stringBuilder.append(Integer.toHexString(sumHex(stringBuilder.toString()) + kd));

        return stringBuilder.toString();
    }

    private int randInt(int min, int max) {
        Random rand = new Random();
        int randNum = rand.nextInt((max - min) + 1) + min;
        return randNum;
    }

    /**
     * Adds the character codes of the text, so "1a" gives 49 + 97 = 146.
     */
    public static int sumHex(String hexString) {
        int sum = 0;
        int t = hexString.length();
        for (int i = 0; i < t; i++) {
            sum += hexString.charAt(i);
        }
        return sum;

    }
}
