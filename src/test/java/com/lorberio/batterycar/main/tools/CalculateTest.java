/*
 * Checks Calculate.calculatePrice on the two percent coupon types, where the result keeps one
 * decimal and an exact half rounds up.
 */
package com.lorberio.batterycar.main.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalculateTest {

    @Test
    public void percentCouponsRoundAnExactHalfUp() {
        // The expectations fit bypercent N paying (100 − N)% and topercent N paying N%. 50% of 8.9
        // is 4.45, which rounds to 4.5, and 30% of 0.50 is 0.15, which rounds to 0.2.
        assertEquals("4.5", Calculate.calculatePrice("b2c_promotion_solutions_bypercent", "50", "8.9"));
        assertEquals("0.2", Calculate.calculatePrice("b2c_promotion_solutions_bypercent", "70", "0.50"));
        assertEquals("0.2", Calculate.calculatePrice("b2c_promotion_solutions_topercent", "30", "0.50"));
    }
}
