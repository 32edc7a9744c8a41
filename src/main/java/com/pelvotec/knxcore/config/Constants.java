/*
 * Holds shared integer settings: delays in milliseconds, for example 5000 for five seconds, and
 * counts for how often to repeat.
 */
package com.pelvotec.knxcore.config;

public class Constants {
    private Constants() {}

    // DELAYS
    public static final int TWO_SECONDS = 2000;
    public static final int FIVE_SECONDS = 5000;
    public static final int ONE_HUNDRED_SECONDS = 100000;

    // REPEAT COUNTER
    public static final int ZERO_REPEATS = 0;
    public static final int TWO_REPEATS = 2;
    public static final int THREE_REPEATS = 3;
}
