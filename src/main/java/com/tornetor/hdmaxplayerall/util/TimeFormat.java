/*
 * Divides by 1000 until the magnitude drops below 999.95, at most four times, then prints one
 * decimal with the matching suffix; it prints the plain integer when no division happened.
 */
package com.tornetor.hdmaxplayerall.util;

import java.util.Locale;

/**
 * Shows a count compactly: 999, 1.2K, 3.4M, 5.6B.
 */
public class TimeFormat {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};

    public static String format(long count) {
        double value = count;
        int exp = 0;
        // The bound is 999.95 rather than 1000 so that rounding never prints 1000.0K. For example,
        // 999950 divides twice and prints 1.0M, while 999949 stays at 999.9K.
        while (Math.abs(value) >= 999.95 && exp < SUFFIXES.length - 1) {
            value /= 1000;
            exp++;
        }
        return exp == 0 ? String.valueOf(count) : String.format(Locale.US, "%.1f%s", value, SUFFIXES[exp]);
    }
}
