/*
 * Models spin slowdown: getNextRpm lowers the 0.4th power of the speed by the elapsed seconds
 * divided by 2*sRatio. A larger ratio from setRatio therefore means less drag, for every caller.
 */
package com.velsadex.spinner;

class Resistance {
    private static final boolean DEBUG = false;
    private static final String TAG = "Resistance";

    private static final double RPM_RSF_RATIO = 2;
    private static final double RPM_RSF_POWER = 0.4;

    private static float sRatio = 1;

    static void setRatio(float ratio) {
        sRatio = ratio;
    }

    static int getNextRpm(int rpm, int tickTime) {
        int sign = 1;
        if (rpm < 0) {
            rpm = -rpm;
            sign = -1;
        }

        double rsf = RPM_RSF_RATIO * sRatio;
        // With ratio 1, 1000 rpm after 5 ms gives about 999.6, which rounds back to 1000.
        double val = Math.pow(rpm, RPM_RSF_POWER) * rsf - tickTime / 1000.0;
        if (val > 0) {
            return (int)(Math.pow(val / rsf, 1 / RPM_RSF_POWER) + 0.5) * sign;
        } else {
            return 0;
        }
    }
}
