/*
 * Opens the help menu and checks that each of its four page buttons starts SuccessRoadActivity
 * with the matching MENU extra, title image and picture count. Each page and the menu must finish
 * on 戻る, and the privacy button must start a view intent with the policy address.
 */
package jp.gr.java_conf.recorrect.kanken3;

import static jp.gr.java_conf.recorrect.kanken3.Screens.next;
import static jp.gr.java_conf.recorrect.kanken3.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void eachMenuButtonOpensItsPage() {
        SuccessMenuActivity menu = Robolectric.buildActivity(SuccessMenuActivity.class).setup().get();
        assertEquals(menu.getString(R.string.successmenu_description),
                ((TextView) menu.findViewById(R.id.successmenu_descriptionText)).getText().toString());
        // Each button label is paired with the MENU value its page must receive; titles and
        // pictures follow the same order.
        String[][] pages = {
                {"このアプリについて", SuccessMenuActivity.ABOUT},
                {"ジャンル別学習の使い方", SuccessMenuActivity.GENRE},
                {"30日間プログラムの使い方", SuccessMenuActivity.PROGRAM},
                {"アプリの使い方", SuccessMenuActivity.APP}};
        int[] titles = {R.mipmap.successroad_about3_title, R.mipmap.successroad_genre3_title,
                R.mipmap.successroad_program_title, R.mipmap.successroad_app_title};
        int[] pictures = {3, 4, 1, 4};
        for (int i = 0; i < pages.length; i++) {
            tap(menu, pages[i][0]);
            SuccessRoadActivity page = next(menu, SuccessRoadActivity.class);
            assertEquals(pages[i][1], page.getIntent().getStringExtra("MENU"));
            // From the content view to the layout's root and then to its first child, whose first
            // child is the title image.
            ViewGroup content = (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            assertEquals(titles[i], shadowOf(((ImageView) content.getChildAt(0)).getDrawable()).getCreatedFromResId());
            // the title, the page's pictures and the return button
            assertEquals(pictures[i] + 2, content.getChildCount());
            // 戻る finishes the page, and the same menu is then tapped for the next button.
            tap(page, "戻る");
            assertTrue(page.isFinishing());
        }
        tap(menu, "戻る");
        assertTrue(menu.isFinishing());
    }

    @Test
    public void privacyButtonOpensThePolicyInABrowser() {
        SuccessMenuActivity menu = Robolectric.buildActivity(SuccessMenuActivity.class).setup().get();
        tap(menu, "プライバシーポリシー");
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://policy-site.example/privacy/", browser.getDataString());
    }
}
