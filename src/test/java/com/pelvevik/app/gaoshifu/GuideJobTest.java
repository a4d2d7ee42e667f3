/*
 * Checks that tapping skip on the welcome guide closes the guide and brings up the main screen,
 * whose bottom bar shows all four tab labels.
 */
package com.pelvevik.app.gaoshifu;


import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.pelvevik.app.gaoshifu.activity.GuideActivity;
import com.pelvevik.app.gaoshifu.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Job 1: the welcome guide leads to the main screen and its four tabs. */
public class GuideJobTest extends AppTestCase {

    @Test
    public void skipOpensMainWithFourTabs() {
        GuideActivity guide = start(GuideActivity.class);
        click(guide, R.id.tv_over);
        // Skip must close the guide itself, not only start the next screen.
        assertTrue(guide.isFinishing());

        MainActivity main = follow(guide, MainActivity.class);
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        String tabs = texts(bar);
        for (String tab : new String[]{"首页", "图库", "商城", "我的"}) {
            // The whole bar text is the failure message, so a missing label shows what the bar
            // held instead.
            assertTrue(tabs, tabs.contains(tab));
        }
    }
}
