/*
 * Builds and checks a text token that hides the ten characters of key among random filler. encode
 * writes one random character and a digit d from 5 to 9. It then writes ten runs of d random
 * characters, each followed by the next key character, and ends with ten more random characters
 * and the current time in milliseconds. verify reads d back, skips d characters before taking each
 * of the ten, and returns true only if the result equals key.
 */
package com.obridex.library;

public class SimpleEncryption {
    public static String key = "CHANGEME00";

    public static String encode() {
        // Simple encryption
        StringBuilder resultString = new StringBuilder();
        // The value is always one digit, so verify can read it from index 1 alone.
        int duration = randomInt(5, 9);
        resultString.append(generateRandomSimpleString(1));
        resultString.append(duration);
        // With d = 5, the key characters land at indices 7, 13, 19 and so on, that is 7 + 6k; key
        // needs at least ten characters or charAt throws.
        for (int i = 0; i < 10; i++) {
            resultString.append(generateRandomSimpleString(duration));
            resultString.append(key.charAt(i));
        }
        resultString.append(generateRandomSimpleString(10));
        long currentTime = System.currentTimeMillis();
        resultString.append(currentTime);
        return resultString.toString();
    }

    public static boolean verify(String encodeString) {
        try {
            StringBuilder decodeString = new StringBuilder();
            // A non-digit at index 1, or input shorter than two characters, throws and falls to
            // the catch, which returns false.
            int durationLength = Integer.parseInt(encodeString.substring(1, 2));
            String tempString = encodeString.substring(2);
            for (int i = 0; i < 10; i++) {
                // When fewer than durationLength characters remain, this throws and verify returns
                // false.
                tempString = tempString.substring(durationLength);
                if (!tempString.isEmpty()) {
                    decodeString.append(tempString.charAt(0));
                    tempString = tempString.substring(1);
                }
            }
            if (decodeString.toString().equals(key)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static int randomInt(int min, int max) {
        // Math.random is in [0,1), so for (5, 9) the product spans 0 to just under 5, and
        // truncation plus min gives 5 to 9 inclusive.
        return (int) (Math.random() * (max - min + 1) + min);
    }

    public static String generateRandomSimpleString(int length) {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        // The digits appear twice among the 40 characters, so each digit is twice as likely to be
        // picked as each letter.
        String letters = "23456789" + "ABCDEFGHJKLMNPQRSTUVWXYZ" + "23456789";// excludes I, O, 0 and 1
        for (int i = 0; i < length; i++) {
            char c = letters.charAt(randomInt(0, letters.length() - 1));
            sb.append(c);
        }
        return sb.toString();
    }
}
