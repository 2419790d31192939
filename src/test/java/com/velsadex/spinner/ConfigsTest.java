/*
 * Checks the game's settings rules. These are the experience gates behind spin levels and the
 * progress bar, the score reward for a turn count, and upgrade costs and ratios by level. Each
 * test starts from the defaults found in the empty store, such as 70 experience at level 3.
 */
package com.velsadex.spinner;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigsTest {
    @Before
    public void openSettings() {
        // Runs before each test, so Configs works on the test application's preferences.
        Configs.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void experienceGatesLevelsAndBar() {
        assertEquals(70, Configs.getSpinExp(), 0);
        assertEquals(3, Configs.getSpinLevel());
        // Level 3 runs from 60 to 140, so 70 is (70 - 60) / (140 - 60) = 0.125 of the way to the
        // next gate.
        assertEquals(0.125f, Configs.getExpPercent(70), 1e-6);

        Configs.setSpinExp(59.5f);
        assertEquals(2, Configs.getSpinLevel());
        Configs.setSpinExp(60); // a gate belongs to the level above it
        assertEquals(3, Configs.getSpinLevel());
        // A negative value is ignored: the 60 set just before stays.
        Configs.setSpinExp(-1);
        assertEquals(60, Configs.getSpinExp(), 0);
        // gainExp adds half its argument and returns the new total: 60 + 21 / 2 = 70.5.
        assertEquals(70.5f, Configs.gainExp(21), 0);
        assertEquals(70.5f, Configs.getSpinExp(), 0);

        // 9660 is the last gate. From level 32 on, the bar stays full, even far above it.
        Configs.setSpinExp(9659);
        assertEquals(31, Configs.getSpinLevel());
        Configs.setSpinExp(9660);
        assertEquals(32, Configs.getSpinLevel());
        assertEquals(1f, Configs.getExpPercent(9660), 0);
        assertEquals(1f, Configs.getExpPercent(20000), 0);
    }

    @Test
    public void scoreGrowsWithSpinLevel() {
        assertEquals(0, Configs.calcScore(0));
        assertEquals(12, Configs.calcScore(100)); // level 3
        Configs.setSpinExp(0);
        assertEquals(10, Configs.calcScore(100)); // level 1
    }

    @Test
    public void upgradeCostsAndRatiosFollowLevelsInRange() {
        // Costs exist only for levels 1 to 32; outside that range they are 0.
        assertEquals(30, Configs.getPowUpCost(1));
        assertEquals(52, Configs.getPowUpCost(2));
        assertEquals(0, Configs.getPowUpCost(0));
        assertEquals(0, Configs.getPowUpCost(33));
        assertEquals(52, Configs.getResUpCost(2));
        assertEquals(0, Configs.getResUpCost(33));

        assertEquals(0.515625f, Configs.getPowerRatio(), 1e-6);
        assertEquals(0.41875f, Configs.getResistanceRatio(), 1e-6);
        // Out-of-range sets are ignored: 33 after 32 keeps power at 32, and 0 after 32 keeps
        // resistance at its top, as the ratio of 1 shows.
        Configs.setPowerLevel(32);
        Configs.setPowerLevel(33);
        Configs.setResistanceLevel(32);
        Configs.setResistanceLevel(0);
        assertEquals(32, Configs.getPowerLevel());
        assertEquals(1f, Configs.getPowerRatio(), 1e-6);
        assertEquals(1f, Configs.getResistanceRatio(), 1e-6);
    }
}
