/*
 * Orders dotted version strings part by part. A private tokenizer walks one string and splits each
 * dot-separated part into a leading decimal number and a text suffix. compare advances two
 * tokenizers in step and decides on the number first, then on the suffix. Extra trailing parts
 * that are zero with no suffix count as equal, so "1.0.0" equals "1".
 */
package com.syvoria.screenfilter.util;

public class VersionComparator {
    private static class VersionTokenizer {
        private final String versionString;
        private final int length;
        private int position;
        private int number;
        private String suffix;

        public VersionTokenizer(String version) {
            if (version == null)
                throw new IllegalArgumentException("versionString is null");

            versionString = version;
            length = versionString.length();
        }

        /**
         * Resets number and suffix, then reads one part: "2b" yields 2 and "b", and "rc1" yields 0
         * and "rc1". The dot is consumed, so "1." yields only one part and "" yields none.
         */
        public boolean moveNext() {
            number = 0;
            suffix = "";

            if (position < length) {
                while (position < length) {
                    char c = versionString.charAt(position);
                    if (c >= '0' && c <= '9') {
                        number = number * 10 + (c - '0');
                        ++position;
                    } else {
                        break;
                    }
                }

                int start = position;
                while (position < length) {
                    if (versionString.charAt(position) == '.')
                        break;
                    ++position;
                }
                suffix = versionString.substring(start, position);
                if (position < length)
                    ++position;
                
                return true;
            }
            return false;
        }
    }


    /**
     * Returns a negative, zero or positive value; a suffix difference returns the raw
     * String.compareTo value rather than ±1. A null input throws IllegalArgumentException.
     */
    public static int compare(String version1, String version2) {
        int result = 0;
        
        VersionTokenizer tokenizer1 = new VersionTokenizer(version1);
        VersionTokenizer tokenizer2 = new VersionTokenizer(version2);

        while (tokenizer1.moveNext()) {
            // version2 ran out, so version1 is greater only if one of its remaining parts is
            // nonzero or has a suffix.
            if (!tokenizer2.moveNext()) {
                do {
                    if (tokenizer1.number != 0 || tokenizer1.suffix.length() != 0) {
                        result = 1;
                        break;
                    }
                } while (tokenizer1.moveNext());
                break;
            }
            
            int number1 = tokenizer1.number;
            String suffix1 = tokenizer1.suffix;
            int number2 = tokenizer2.number;
            String suffix2 = tokenizer2.suffix;

            if (number1 < number2) {
                result = -1;
                break;
            }
            if (number1 > number2) {
                result = 1;
                break;
            }

            boolean empty1 = suffix1.length() == 0;
            boolean empty2 = suffix2.length() == 0;
            if (empty1 && empty2) continue;
            // A bare number outranks the same number with a suffix, so "1.0" is greater than
            // "1.0beta".
            if (empty1) { result = 1; break; }
            if (empty2) { result = -1; break; }

            int comparison = suffix1.compareTo(suffix2);
            if (comparison != 0) {
                result = comparison;
                break;
            }
        }

        // When no difference was found, leftover parts of version2 make it greater only if they
        // are not plain zeros.
        if (result == 0 && tokenizer2.moveNext()) {
            do {
                if (tokenizer2.number != 0 || tokenizer2.suffix.length() != 0) {
                    result = -1;
                    break;
                }
            } while (tokenizer2.moveNext());
        }

        return result;
    }
}
