/*
 * Follows the app from the splash screen for at most five screens. Each screen is given time to
 * idle and finish its background work, then its visible texts are printed. The next screen is
 * built from the intent the current one started, and the walk stops early when a screen starts
 * nothing.
 */
package net.teldemex.tg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start command (see the README): launches StartActivity against the server
 * replacement and prints each screen it reaches with the texts shown on it.
 */
public class StartApp extends AppTestCase {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The hop limit ends the walk even if screens keep starting one another.
        for (int hop = 0; screen != null && hop < 5; hop++) {
            // Idle, then a real pause for background work, then another idle so that its results
            // are posted to the screen before the texts are read.
            idleFor(4);
            Thread.sleep(1000);
            idleFor(1);
            StringBuilder texts = new StringBuilder();
            collect(screen.getWindow().getDecorView(), texts);
            System.out.println("== " + screen.getClass().getName() + ":" + texts);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The next screen is built by class name and given the started intent, so it receives
            // any extras.
            screen = next == null ? null : Robolectric.buildActivity(Class.forName(
                    next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view's children are skipped along with it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and each text is wrapped in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
