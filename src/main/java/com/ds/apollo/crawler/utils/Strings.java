/*
 * Static string helpers: argument checks, hex encoding, and readable sizes and durations. Sizes
 * and durations are built by dividing by 1000 step by step and printing the quotient with a
 * three-digit remainder.
 */
package com.ds.apollo.crawler.utils;

import java.util.Objects;

public class Strings {
    
    private static final char[] HEX_CHARS_ARRAY = "0123456789ABCDEF".toCharArray();

    private Strings() {
        
    }

    /**
     * Returns its argument so the check can be used inline. A null throws NullPointerException
     * with name as the message; an empty string throws IllegalArgumentException.
     */
    public static final String requireNotNullOrEmpty(final String string, final String name) {
        
        Objects.requireNonNull(string, name);
        
        if (string.isEmpty()) {
            throw new IllegalArgumentException("'" + name + "' can't be empty");
        }

        return string;
    }

    /**
     * 
     * @param string
     * @return {@code true} if a string (trimmed or not) is empty or whitespace otherwise {@code
     *         false}
     */
    public static final boolean isBlank(final String string) {
        // A null argument throws NullPointerException. trim only removes characters up to U+0020,
        // so other Unicode spaces count as content.
        return string.trim().isEmpty();
    }
    
    /**
     * Convert an array of bytes into an hex value.
     *
     * @param bytes
     * @return an upper-case hex representation of the array of bytes
     */
    public static String bytesToHex(final byte[] bytes) {
        
        final char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF drops sign extension, so byte -1 becomes 255 and then "FF". For
            // example, {0x0A, 0xFF} yields "0AFF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS_ARRAY[v & 0x0F];
        }
        
        return new String(hexChars);
    }
    
    /**
     * Uses decimal units of 1000, not 1024. 1500 gives "1.500KB". 1234567 first drops to 1234
     * thousands and gives "1.234MB".
     */
    public static String bytesToString(long value) {
        if (value < 1000) {
            return Long.toString(value) + "B";
        } else if (value < 1000000) {
            return String.format("%d.%03dKB", value / 1000, value % 1000);
        }
        value /= 1000;

        if (value < 1000000) {
            return String.format("%d.%03dMB",value / 1000, value % 1000);
        }
        value /= 1000;
        
        if (value < 1000000) {
            return String.format("%d.%03dGB",value / 1000, value % 1000);
        }

        value /= 1000;
        if (value < 1000000) {
            return String.format("%d.%03dTB",value / 1000, value % 1000);
        }
        value /= 1000;

        if (value < 1000000) {
            return String.format("%d.%03dPB",value / 1000, value % 1000);
        }
        value /= 1000;

        return String.format("%d.%03dEB",value / 1000, value % 1000);
    }
    
    public static String digitCharToString(final char digitChar) {
        // Non-digit characters come back unchanged. Digits from other scripts pass isDigit but
        // match no case, so they throw UnsupportedOperationException.
        if (!Character.isDigit(digitChar)) {
            return "" + digitChar;
        }
        
        
        switch (digitChar) {
            case '0' :
                return "Zero";
                
            case '1' :
                return "One";
                
            case '2' :
                return "Two";
                
            case '3' :
                return "Three";
                
            case '4' :
                return "Four";
                
            case '5' :
                return "Five";
                
            case '6' :
                return "Six";
                
            case '7' :
                return "Seven";
                
            case '8' :
                return "Eight";
                
            case '9' :
                return "Nine";
                
            default:
                throw new UnsupportedOperationException("" + digitChar);
        }
    }
    
    /**
     * Each step moves to a larger unit. 1500 gives "1.500us". 90 s, which is 90000000000 ns,
     * reaches 90000 ms and gives "1 min, 30.000s".
     */
    public static String nanosecondsToString(long nano) {
        
        if (nano < 1000) {
            return Long.toString(nano) + "ns";
        } else if (nano < 1000*1000) {
            return String.format("%d.%03dus",nano / 1000, nano % 1000);
        }
        nano /= 1000;

        if (nano < 1000*1000) {
            return String.format("%d.%03dms",nano / 1000, nano % 1000);
        }
        nano /= 1000; // ms

        if (nano < 60*1000) {
            return String.format("%d.%03ds",nano / 1000, nano % 1000);
        }
        
        if (nano < 60*60*1000) {
            return String.format("%d min, %d.%03ds", nano / 60000, nano % 60000 / 1000, nano % 1000);
        }
        
        // From here the value is whole seconds, so output at the hours level has no fractional
        // part.
        nano /= 1000; // s

        if (nano < 24*60*60) {
            return String.format("%dh, %d min, %ds", nano/3600, nano%3600/60, nano%3600%60);
        }
        
        // The value is now in minutes. For example, 1500 gives "1 day, 1h, 0 min"; "days" is
        // plural only from 2 on.
        nano /= 60; // mn
        
        final long days = nano/60/24;
        return String.format("%d day%s, %dh, %d min", days, (days >= 2) ? "s" : "", nano%(60*24)/60, nano % (60*24)%60);
    
    }
    
}
