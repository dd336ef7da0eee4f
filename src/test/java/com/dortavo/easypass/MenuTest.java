/*
 * Robolectric tests of the main screen's menu and banner: sharing, the list of other apps, the
 * first-run disclaimer, and the ads-free offer with its code dialog. Each test starts the app and
 * acts through menu clicks, list rows or dialog buttons. It then checks the next started intent,
 * the latest dialog, the banner view or the stored preferences. dialog and chooseItem act on
 * whichever dialog opened last, so a menu click comes right before them.
 */
package com.dortavo.easypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppTest {

    /**
     * Returns the most recently created dialog; the cast throws if that dialog is not a support
     * AlertDialog.
     */
    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    Intent chooseItem(int position) {
        // Clicks the row with no row view, passing the position as the id too. idle then runs what
        // the click posted, so the started activity is queued before it is read.
        dialog().getListView().performItemClick(null, position, position);
        idle();
        // getNextStartedActivity removes the intent it returns, so each call sees the next launch.
        return shadowOf((Application) app()).getNextStartedActivity();
    }

    @Test
    public void shareStartsAChooserForPlainText() {
        startUnlocked();
        clickMenu(R.id.action_share);
        Intent chooser = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app().getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app().getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void otherAppsOpenTheStoreOrCancel() {
        startUnlocked();
        clickMenu(R.id.action_apps);
        assertEquals(2, dialog().getListView().getCount());
        Intent first = chooseItem(0);
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        assertEquals("market", first.getData().getScheme());
        clickMenu(R.id.action_apps);
        Intent second = chooseItem(1);
        assertEquals("market", second.getData().getScheme());
        assertNotEquals(first.getData(), second.getData());
        clickMenu(R.id.action_apps);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void disclaimerOnFirstStartOnlyAndFromTheMenu() {
        start();
        tapPin("1234");
        tapPin("1234");
        dialog().dismiss();
        // Counts the dialogs shown so far. An equal count after the restart proves the second
        // start opened no disclaimer.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.onBackPressed();
        controller.pause().stop().destroy();
        start();
        tapPin("1234");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        clickMenu(R.id.action_disclaimer);
        assertTrue(dialog().isShowing());
        assertEquals(app().getString(R.string.disclaimer_subject),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void bannerLoadsWhileNotPremiumAndAWrongCodeKeepsIt() {
        addRows("A", "B");
        startUnlocked();
        TextView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());

        clickMenu(R.id.action_adsfree);
        Intent paid = chooseItem(0);
        assertEquals(Intent.ACTION_VIEW, paid.getAction());
        assertEquals("market", paid.getData().getScheme());

        // This order of a long click on row 0, a click on row 1's cover and a long click on the
        // fab opens the dialog holding cheat_editText.
        row(0).performLongClick();
        row(1).findViewById(R.id.brand_item_cover).performClick();
        idle();
        activity.fab.performLongClick();
        idle();
        ((EditText) dialog().findViewById(R.id.cheat_editText)).setText("not the code");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // A code that does not match leaves the banner in the app bar and visible, with the
        // ads-free flag unset.
        assertSame(activity.findViewById(R.id.appBarLayout), banner.getParent());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(prefs().getBoolean("is ads free", false));
    }

    @Test
    public void noBannerWhenAdsFree() {
        // commit writes synchronously, so the flag is stored before the activity reads it at
        // start.
        prefs().edit().putBoolean("is ads free", true).commit();
        startUnlocked();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
