/*
 * Counts chances to show an interstitial in a cycle of AD_INTERVAL. The caller keeps the count
 * between calls and feeds each result back in.
 */
package com.velsadex.slib.ad.strategy;

/**
 * The app's own pacing of interstitial ads.
 */
public class SInterstitialAdStrategy {
    /** One ad every this many chances. */
    private static final int AD_INTERVAL = 3;

    /**
     * Takes the count that the previous call returned (-1 before the first) and returns the next;
     * an ad is due when it returns 0. From -1 the counts run 1, 2, 0, 1, 2, 0, ..., so the first
     * ad comes at the third chance, not at once.
     */
    public static int tick(int count) {
        // Math.max maps -1 to 0, so a start of -1 and a count of 0 both lead to 1.
        return (Math.max(count, 0) + 1) % AD_INTERVAL;
    }
}
