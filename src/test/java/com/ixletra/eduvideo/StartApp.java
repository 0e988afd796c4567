/*
 * Starts whichever activity the manifest marks as the launcher, found through the launch intent
 * the package manager resolves. It prints that activity's class name, then each visible text and
 * described control in view-tree order. print walks the tree depth first and skips any view that
 * is not visible, along with all of its children.
 */
package com.ixletra.eduvideo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: launches the app under Robolectric and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The screen is built with the launch intent itself, as a real start would give it.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked first, so a Button, being a TextView, prints its text rather than its
        // description.
        if (view instanceof TextView) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  control: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
