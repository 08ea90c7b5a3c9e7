/*
 * Starts the welcome screen twice in one test. The first start leads to the guide; the second
 * leads to home, whose first fragment must be a home_jiekuan_fragment. Each start polls until the
 * welcome screen has launched its next activity before following it.
 */
package com.example.administrator.xingruitong;

import com.example.administrator.xingruitong.Activity.GuideActivity;
import com.example.administrator.xingruitong.Activity.Home_Activity;
import com.example.administrator.xingruitong.Activity.Welcome;
import com.example.administrator.xingruitong.fragment.home_jiekuan_fragment;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHost {

    @Test
    public void firstStartShowsTheGuideThenHomeWithTheBorrowScreen() throws Exception {
        final Welcome first = start(Welcome.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(first).peekNextStartedActivity() != null;
            }
        });
        follow(first, GuideActivity.class);

        // The second start in the same test goes to home rather than the guide, so the first
        // start's state carries over between starts.
        final Welcome second = start(Welcome.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(second).peekNextStartedActivity() != null;
            }
        });
        final Home_Activity home = follow(second, Home_Activity.class);
        // Home adds its fragment after it starts, so the test waits for one before checking its
        // type.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !home.getSupportFragmentManager().getFragments().isEmpty();
            }
        });
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof home_jiekuan_fragment);
    }
}
