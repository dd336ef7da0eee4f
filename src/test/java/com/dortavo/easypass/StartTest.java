/*
 * Robolectric tests of launching. The manifest's launcher is MainActivity, and a first run shows
 * the disclaimer and the new-PIN screen. Stored rows appear in the list, in order, once the app is
 * unlocked.
 */
package com.dortavo.easypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class StartTest extends AppTest {

    @Test
    public void firstRunShowsDisclaimerAndNewPinScreen() {
        assertEquals(MainActivity.class.getName(), app().getPackageManager()
                .getLaunchIntentForPackage(app().getPackageName()).getComponent().getClassName());
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.disclaimer_subject),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Showing the disclaimer also records it in preferences, and later starts read that flag
        // to skip it.
        assertTrue(prefs().getBoolean("disclaimer shown", false));
        assertTrue(top() instanceof PinFragment);
        assertEquals(app().getString(R.string.pinFragment_enterNewPin),
                ((TextView) top().getView().findViewById(R.id.pinFragment_title)).getText().toString());
    }

    @Test
    public void savedEntriesShowInTheList() {
        // Rows are inserted before start so the list loads them. The expected order equals the
        // insertion order.
        addRow("Mail", "mail.example", "me", "-1");
        addRow("Bank", "bank.example", "client7", "-1");
        startUnlocked();
        assertEquals(Arrays.asList("Mail", "Bank"), shownNames());
        assertEquals(app().getString(R.string.app_name), title());
    }
}
