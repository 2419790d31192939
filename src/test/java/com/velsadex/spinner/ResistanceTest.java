/*
 * Checks at ratio 1 that one step of Resistance.getNextRpm keeps the spin's sign, rounds to whole
 * rpm and ends at 0 rather than reversing.
 */
package com.velsadex.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResistanceTest {
    @Test
    public void decayKeepsDirectionRoundsAndStops() {
        // The ratio is static, so it also holds for later callers.
        Resistance.setRatio(1);
        assertEquals(1000, Resistance.getNextRpm(1000, 5)); // 999.6 rounds back
        int next = Resistance.getNextRpm(1000, 100);
        assertTrue(next < 1000);
        assertEquals(-next, Resistance.getNextRpm(-1000, 100));
        assertEquals(0, Resistance.getNextRpm(10, 5000));
    }
}
