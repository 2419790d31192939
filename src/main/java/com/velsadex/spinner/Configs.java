/*
 * Static accessors keep the spinner game's progress in the SharedPreferences sSp inherited from
 * SConfigsBase, one key per CFG constant. Experience is stored, and the spin level is worked out
 * from it through the gate table; that level then scales the score earned from a circle count.
 * Power and resistance levels are stored as clamped integers and turned into multipliers, and
 * per-level upgrade costs come from precomputed tables. Setters save with apply(), which writes in
 * the background.
 */
package com.velsadex.spinner;

import android.content.SharedPreferences;

import com.velsadex.slib.info.SConfigsBase;

public class Configs extends SConfigsBase {
    private static final String TAG = "Configs";
    private static final boolean DEBUG = false;

    private static final float SCORE_RATIO = 1.15F;

    private static final int INIT_EXP_VALUE = 70;
    private static final int MAX_SPIN_LEVEL = 32; //[1, 32]
    /**
     * Experience needed to pass each level, rising steeply. The power is truncated before
     * multiplying by 20, so gates run 0, 20, 60, 140 and so on.
     */
    private static final float[] sSpinLevelGate = new float[MAX_SPIN_LEVEL];
    private static final float EXP_SCORE_GAIN_RATIO = 0.5F;
    static {
        for(int i=0; i<sSpinLevelGate.length; i++)
            sSpinLevelGate[i] = (int)Math.pow(i, 1.8) * 20;
    }

    /*
    Formula: cost(n) = (1 + ((n-1) * E * SPEED)) ^ W * 30
    where n = level, SPEED = 0.1, W = 5, E = 1.2
     */
    private static final int [] sUpgradePowerGate = new int[MAX_SPIN_LEVEL];
    private static final int [] sUpgradeResistanceGate = new int[MAX_SPIN_LEVEL];
    static {
        // Entry i is the cost of upgrading from level i + 1. Index 0 gives 30, and index 1 gives
        // 30 * 1.12^5 = 52.87, truncated to 52. Both tables hold the same values.
        for(int i=0; i< sUpgradePowerGate.length; i++)
            sUpgradePowerGate[i] = (int)(30.0 * Math.pow(1.0 + (1.2 * i * 0.1), 5));
        for(int i=0; i< sUpgradeResistanceGate.length; i++)
            sUpgradeResistanceGate[i] = (int)(30.0 * Math.pow(1.0 + (1.2 * i * 0.1), 5));
    }

    private static final int MAX_POWER_LEVEL = 32; //[1, 32]
    private static final float BASE_POWER_RATIO = 0.5F;
    private static final float MAX_POWER_RATIO = 1.0F;

    private static final int MAX_RESISTANCE_LEVEL = 32; //[1, 32]
    private static final float BASE_RESISTANCE_RATIO = 0.4F;
    private static final float MAX_RESISTANCE_RATIO = 1.0F;

    public static void setScore(int score) {
        SharedPreferences.Editor e = sSp.edit();
        e.putInt(CFG.SCORE.toString(), score);
        e.apply();
    }
    public static int getScore() { return sSp.getInt(CFG.SCORE.toString(), 0); }
    /**
     * A circle count of zero or less scores 0. At spin level 3 the factor is 1 + 2 * 0.115 = 1.23,
     * so 100 circles give (int)(123 / 10) = 12.
     */
    public static int calcScore(int circle) {
        int score = 0;
        if(circle > 0) {
            score = (int)(circle * (1.0F + ((getSpinLevel() - 1) * SCORE_RATIO * 0.1F)) / 10);
        }
        return score;
    }

    public static void setBestCircle(int circle) {
        SharedPreferences.Editor e = sSp.edit();
        e.putInt(CFG.BEST_CIRCLE.toString(), circle);
        e.apply();
    }
    public static int getBestCircle() { return sSp.getInt(CFG.BEST_CIRCLE.toString(), 0); }

    public static void setSpinExp(float exp) {
        if(exp >= 0) {
            SharedPreferences.Editor e = sSp.edit();
            e.putFloat(CFG.SPIN_EXP.toString(), exp);
            e.apply();
        }
    }
    /**
     * Each score point adds half a point of experience. A score of 12 adds 6. The new total is
     * both stored and returned.
     */
    public static float gainExp(int score) {
        float exp = getSpinExp() + score * EXP_SCORE_GAIN_RATIO;
        setSpinExp(exp);
        return exp;
    }
    /**
     * With nothing stored, the default of 70 puts a new player at level 3.
     */
    public static float getSpinExp() {
        return sSp.getFloat(CFG.SPIN_EXP.toString(), INIT_EXP_VALUE);
    }
    /**
     * Returns the index of the first gate above exp, which is the number of gates already reached.
     * For example 70 passes 0, 20 and 60 and stops at 140, giving 3. Because the first gate is 0,
     * any non-negative exp gives at least 1. At or beyond the last gate the loop finishes and
     * returns 32.
     */
    private static int getSpinLevel(float exp) {
        int i;
        for(i=0; i<sSpinLevelGate.length; i++) {
            if (sSpinLevelGate[i] > exp) break;
        }
        return i;
    }
    /**
     * Fraction of the way from the current level's lower gate to its upper one. For 70: (70 - 60)
     * / (140 - 60) = 0.125. From the last gate on there is no upper gate, and the bar is full.
     */
    public static float getExpPercent(float exp) {
        int level = getSpinLevel(exp);
        if (level >= MAX_SPIN_LEVEL)
            return 1;
        float cur = exp;
        float range = sSpinLevelGate[level];
        if(level > 0) {
            cur -= sSpinLevelGate[level - 1];
            range -= sSpinLevelGate[level - 1];
        }
        return cur / range;
    }
    public static int getSpinLevel() { return getSpinLevel(getSpinExp()); }

    public static void setPowerLevel(int level) {
        if(level >= 1 && level <= MAX_POWER_LEVEL) {
            SharedPreferences.Editor e = sSp.edit();
            e.putInt(CFG.POWER_LEVEL.toString(), level);
            e.apply();
        }
    }
    /**
     * Clamps the stored value into [1, 32], even though setPowerLevel already rejects values out
     * of range. With nothing stored the level is 1.
     */
    public static int getPowerLevel() {
        int level = sSp.getInt(CFG.POWER_LEVEL.toString(), 1);
        if(level < 1) level = 1;
        else if(level > MAX_POWER_LEVEL) level = MAX_POWER_LEVEL;
        return level;
    }
    /**
     * Scales linearly from just above 0.5 at level 1 (0.515625) to 1.0 at level 32.
     */
    public static float getPowerRatio() { return (BASE_POWER_RATIO + (getPowerLevel() / (float)MAX_POWER_LEVEL) * (MAX_POWER_RATIO - BASE_POWER_RATIO)); }

    public static void setResistanceLevel(int level) {
        if(level >= 1 && level <= MAX_RESISTANCE_LEVEL) {
            SharedPreferences.Editor e = sSp.edit();
            e.putInt(CFG.RESISTANCE_LEVEL.toString(), level);
            e.apply();
        }
    }
    public static int getResistanceLevel() {
        int level = sSp.getInt(CFG.RESISTANCE_LEVEL.toString(), 1);
        if(level < 1) level = 1;
        else if(level > MAX_RESISTANCE_LEVEL) level = MAX_RESISTANCE_LEVEL;
        return level;
    }
    /**
     * Ranges from 0.4 up to 1.0. At level 16 it is 0.4 + 0.5 * 0.6 = 0.7.
     */
    public static float getResistanceRatio() { return (BASE_RESISTANCE_RATIO + (getResistanceLevel() / (float)MAX_RESISTANCE_LEVEL) * (MAX_RESISTANCE_RATIO - BASE_RESISTANCE_RATIO)); }

    /**
     * Level 1 maps to table index 0. Any level outside [1, 32] costs 0.
     */
    public static int getPowUpCost(int level) { return ((level >= 1 && level <= MAX_POWER_LEVEL) ? sUpgradePowerGate[level-1] : 0); }
    public static int getResUpCost(int level) { return ((level >= 1 && level <= MAX_RESISTANCE_LEVEL) ? sUpgradeResistanceGate[level-1] : 0); }

    public static void setSelectedIndex(int index) {
        SharedPreferences.Editor e = sSp.edit();
        e.putInt(CFG.SELECTED_INDEX.toString(), index);
        e.apply();
    }
    public static int getSelectedIndex() { return sSp.getInt(CFG.SELECTED_INDEX.toString(), 0); }

    public static void setScoreWindowOpened(boolean opened) {
        SharedPreferences.Editor e = sSp.edit();
        e.putBoolean(CFG.W_OPENED.toString(), opened);
        e.apply();
    }
    public static boolean scoreWindowOpened() { return sSp.getBoolean(CFG.W_OPENED.toString(), false); }
    public static void setScoreWindowCircle(int circle) {
        SharedPreferences.Editor e = sSp.edit();
        e.putInt(CFG.W_CIRCLE.toString(), circle);
        e.apply();
    }
    public static int getScoreWindowCircle() { return sSp.getInt(CFG.W_CIRCLE.toString(), 0); }
    public static void setScoreDoubled(boolean doubled) {
        SharedPreferences.Editor e = sSp.edit();
        e.putBoolean(CFG.W_DOUBLED.toString(), doubled);
        e.apply();
    }
    public static boolean scoreDoubled() { return sSp.getBoolean(CFG.W_DOUBLED.toString(), false); }

    /**
     * Each constant's default toString() is its name, and that name is the preference key.
     * Renaming a constant therefore leaves the value saved under the old key unread.
     */
    private enum CFG {
        SCORE,
        BEST_CIRCLE,
        SPIN_EXP,
        POWER_LEVEL,
        RESISTANCE_LEVEL,
        SELECTED_INDEX,
        W_OPENED,
        W_CIRCLE,
        W_DOUBLED,
    }
}
