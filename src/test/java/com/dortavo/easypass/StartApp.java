/*
 * Resolves the launcher activity through the package manager and builds it through Robolectric's
 * lifecycle until it is resumed. It then flushes the main looper and prints the activity class,
 * toolbar title, top fragment and any showing dialog's message.
 */
package com.dortavo.easypass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: Robolectric, standing for the phone, starts the activity that the
 * manifest names for the launcher, leaves it resumed and prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Returns null when no launcher activity is declared, which makes the next line throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, resume and visible. The cast throws if the launcher is not
        // MainActivity.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks posted during startup so the printed state includes their effects.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("started: " + activity.getClass().getName() + " (resumed)");
        System.out.println("toolbar: " + activity.mToolbar.getTitle());
        // The last fragment in the manager's list is printed as the one on top; an empty list
        // would throw here.
        System.out.println("on top: " + activity.getSupportFragmentManager().getFragments()
                .get(activity.getSupportFragmentManager().getFragments().size() - 1)
                .getClass().getSimpleName());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + (dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText() : "none"));
    }
}
