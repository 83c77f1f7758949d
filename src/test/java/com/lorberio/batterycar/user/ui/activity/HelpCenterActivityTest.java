/*
 * Checks the help center reached from the mine page. It lists three article titles, and opening
 * one shows its title and loads its HTML into a WebView. The about page opens the same content
 * screen. An article id the server does not know leaves the WebView empty and shows no toast once
 * the loading dialog closes.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

    /** The HTML the page's WebView shows, once it has been loaded. */
    private static String page(HelpContentActivity content) {
        // Reads the data handed to loadDataWithBaseURL through the Robolectric shadow, because a
        // shadowed WebView renders nothing that could be inspected.
        WebView web = content.findViewById(R.id.help_content);
        // The content arrives asynchronously, so the shadow's last load stays null until the
        // article request answers.
        Ui.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void riderReadsAHelpArticleFromTheMinePage() {
        HelpCenterActivity help = Ui.fromMine("13800000002", R.id.help_center, HelpCenterActivity.class);
        ListView list = help.findViewById(R.id.help_list);
        // Waiting on exactly three rows ensures the list is fully bound before its titles are
        // compared.
        Ui.await(() -> Ui.rows(list, R.id.name).size() == 3);
        assertEquals(Arrays.asList("如何预约换电", "如何绑定车辆", "如何申请道路救援"), Ui.rows(list, R.id.name));

        // Row 1 is the second title, which is the binding article, and its title must then appear
        // on the content screen.
        Ui.clickRow(list, 1);
        HelpContentActivity content = Ui.next(HelpContentActivity.class);
        assertEquals("如何绑定车辆", Ui.text(content, R.id.title));
        assertTrue(page(content).contains("扫描车身上的二维码"));
    }

    @Test
    public void riderOpensAboutUsFromTheMinePage() {
        HelpContentActivity about = Ui.fromMine("13800000002", R.id.about_mine, HelpContentActivity.class);
        assertEquals("关于我们", Ui.text(about, R.id.title));
        assertTrue(page(about).contains("客服电话：400-000-0000"));
    }

    @Test
    public void anArticleTheServerLacksLeavesThePageBlankWithoutAMessage() {
        // The screen is started with its own intent carrying a title and an article id that the
        // stub lacks, rather than from the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpContentActivity.class);
        intent.putExtra("title", "旧文章");
        intent.putExtra("article_id", "999");
        HelpContentActivity content = Ui.start(HelpContentActivity.class, intent);
        // The dialog closing marks the end of the request, so the null checks below are not made
        // while it is still pending.
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf((WebView) content.findViewById(R.id.help_content)).getLastLoadDataWithBaseURL());
        assertNull(ShadowToast.getLatestToast());
    }
}
