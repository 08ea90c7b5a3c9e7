/*
 * Drives one app start from the welcome screen through the guide to home and prints the visible
 * texts of each screen it reaches. Each step waits until the previous screen has moved on or
 * finished loading.
 */
package com.example.administrator.xingruitong;

import android.app.Activity;

import com.example.administrator.xingruitong.Activity.GuideActivity;
import com.example.administrator.xingruitong.Activity.Home_Activity;
import com.example.administrator.xingruitong.Activity.Welcome;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host (Robolectric) against the stand-in server and prints each screen it opens,
 * with the texts it shows. Run by name: mvn -q test -Dtest=Launch
 */
public class Launch extends AppHost {

    @Test
    public void start() throws Exception {
        final Welcome welcome = start(Welcome.class);
        print(welcome);
        // The welcome screen starts the next screen on its own, so the test polls until
        // Robolectric has recorded a started activity before following it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(welcome).peekNextStartedActivity() != null;
            }
        });
        GuideActivity guide = follow(welcome, GuideActivity.class);
        print(guide);
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(guide, R.id.guide_btn);
        final Home_Activity home = follow(guide, Home_Activity.class);
        // Home is printed only once its fragment manager holds a fragment, so the output includes
        // the fragment's texts.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !home.getSupportFragmentManager().getFragments().isEmpty();
            }
        });
        print(home);
    }

    /**
     * Gathers every text under the window's decor view in tree order and prints them on one line,
     * such as "Home_Activity: a | b".
     */
    private static void print(Activity screen) {
        List<String> shown = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), shown);
        System.out.println(screen.getClass().getSimpleName() + ": " + String.join(" | ", shown));
    }
}
