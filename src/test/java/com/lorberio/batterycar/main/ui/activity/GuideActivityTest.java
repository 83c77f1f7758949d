/*
 * Starts the splash activity and waits, through Ui.next, for the guide activity to open next.
 */
package com.lorberio.batterycar.main.ui.activity;

import com.lorberio.batterycar.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void splashOpensTheGuide() {
        Ui.start(StartActivity.class);
        Ui.next(GuideActivity.class);
    }
}
