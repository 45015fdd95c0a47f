/*
 * Wraps text between two random six-character tags, with a six-digit hex checksum in front of its
 * Base64 form, and reverses this after verifying the checksum. The checksum is the sum of the
 * character codes of both tags and the Base64 text, plus 1048577. decode returns null for input
 * that is too short or fails the check.
 */
package com.obridex.library;

import android.util.Base64;

public class MyEncryption {

    public static void main(String args[]) {

        for (int i = 0; i < 1; i++) {
            int j = i % 1000;

            String text = generateRandomString(8);

            text.equals(decode(encode(text)));

        }
    }

    public static String encode(String input) {

        String prefixChecksum = generateRandomString(6); // add checksum in front
        String suffixChecksum = generateRandomString(6); // add checksum in behind

        // getBytes and the String rebuilt in decode both use the platform default charset, so both
        // sides must run with the same one.
        String base64 = new String(Base64.encode(input.getBytes(), Base64.DEFAULT));

        // 1048577 is 0x100001, so the hex string has exactly six digits while the character sums
        // stay at or below 0xEFFFFE. That matches the fixed six-character slice that decode reads.
        String checksum = Integer.toHexString(sumText(prefixChecksum) + sumText(suffixChecksum) + sumText(base64) + 1048577);

        String output = prefixChecksum + checksum + base64 + suffixChecksum;

        return output;
    }

    public static String decode(String input) {

        int length = input.length();

        // 18 is the two six-character tags plus the six hex digits, that is, an empty Base64 part.
        if (length < 18) {
            return null;
        }

        String prefix = input.substring(0, 6);
        String suffix = input.substring(length - 6, length);
        String hex = input.substring(6, 12);
        String base64 = input.substring(12, length - 6);

        int checksum = sumText(prefix) + sumText(suffix) + sumText(base64);
        int hex10 = Integer.parseInt(hex, 16);

        if (hex10 - 1048577 != checksum) {
            return null;
        }

        return new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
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
            stringBuilder.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt(randomInt(0, 61)));
        }

        return stringBuilder.toString();
    }

    /**
     * Includes max, so the range 0 to 61 picks from all 62 characters of the alphabet.
     */
    private static int randomInt(int min, int max) {
        return (int)(Math.random() * ((max - min) + 1)) + min;
    }
}
