/*
 * Presses the guide screen's test button and checks the two tracker replies it logs under the tag
 * gps_test. Both have to be a state of 1 with an empty data list.
 */
package com.lorberio.batterycar.main.ui.activity;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuideTrackerTest {

    @Test
    public void testButtonLogsInAsAdminAndLogsTheTrackersReplies() {
        GuideActivity guide = Ui.start(GuideActivity.class);
        Ui.click(guide, R.id.test_btn);
        // Waits until exactly two replies are logged; replies() fails at once if a third shows up.
        Ui.await(() -> replies().size() == 2);
        // the history of the demo device in October 2015 (none kept) and its fences (none)
        assertEquals("{\"state\":\"1\",\"data\":[]}", replies().get(0));
        assertEquals("{\"state\":\"1\",\"data\":[]}", replies().get(1));
    }

    /** What the tracker answered, as the guide logged it. */
    private static List<String> replies() {
        List<String> replies = new ArrayList<>();
        // Only messages that start with "{" count as replies, so other lines logged under the same
        // tag are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gps_test")) {
            if (item.msg.startsWith("{")) {
                replies.add(item.msg);
            }
        }
        // This assertion also runs inside the await above, so a third reply fails the test while
        // it is still waiting.
        assertTrue(replies.size() <= 2);
        return replies;
    }
}
