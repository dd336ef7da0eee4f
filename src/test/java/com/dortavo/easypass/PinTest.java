/*
 * Robolectric tests of the PIN screen: setting a new PIN by entering it twice, unlocking with the
 * stored one, and correcting digits. They also cover leaving with back, surviving a process
 * restore and changing the PIN through the menu. Tests either start fresh or preset the pin, pin
 * proposed and disclaimer shown preferences before start. They then tap digits and check the top
 * fragment, its title, the latest toast and the stored pin.
 */
package com.dortavo.easypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PinTest extends AppTest {

    String pinTitle() {
        return ((TextView) top().getView().findViewById(R.id.pinFragment_title)).getText().toString();
    }

    boolean dotEntered(int id) {
        // A digit dot counts as entered when its view is disabled, so the check inverts isEnabled.
        return !top().getView().findViewById(id).isEnabled();
    }

    @Test
    public void firstRunSetsThePinTwice() {
        start();
        tapPin("1234");
        assertEquals(app().getString(R.string.pinFragment_repeatPin), pinTitle());
        tapPin("1234");
        assertEquals("1234", prefs().getString("pin", ""));
        assertTrue(prefs().getBoolean("pin proposed", false));
        assertEquals(app().getString(R.string.pinFragment_pinSaved), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof MainActivityFragment);
        assertEquals(app().getString(R.string.app_name), title());
        assertEquals(View.VISIBLE, activity.fab.getVisibility());
    }

    @Test
    public void differentRepeatStartsOverAndBackRemovesADigit() {
        start();
        tapPin("1234");
        // A repeat that differs from the first entry shows a toast, returns to asking for a new
        // PIN and stores nothing.
        tapPin("4321");
        assertEquals(app().getString(R.string.pinFragment_pinRepeatWrong), ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.pinFragment_enterNewPin), pinTitle());
        assertEquals("", prefs().getString("pin", ""));
        assertTrue(top() instanceof PinFragment);

        // Traced: 1, 2, 9 fill dots 1 to 3. Back clears dot 3 and keeps dot 2, and 3, 4 then make
        // 1234, which the repeat below confirms and saves.
        tapPin("129");
        assertTrue(dotEntered(R.id.pinFragment_pinDigit3));
        top().getView().findViewById(R.id.pinFragment_back).performClick();
        assertFalse(dotEntered(R.id.pinFragment_pinDigit3));
        assertTrue(dotEntered(R.id.pinFragment_pinDigit2));
        tapPin("34");
        tapPin("1234");
        assertEquals("1234", prefs().getString("pin", ""));
    }

    @Test
    public void pinScreenComesBackAfterTheProcessIsKilled() throws Exception {
        // The disclaimer flag is preset so that start skips the first-run disclaimer and goes
        // straight to asking for the saved PIN.
        prefs().edit().putString("pin", "1234").putBoolean("pin proposed", true)
                .putBoolean("disclaimer shown", true).commit();
        start();
        killAndRestore();
        assertTrue(top() instanceof PinFragment);
    }

    @Test
    public void savedPinUnlocksAndWrongPinClearsTheDots() {
        prefs().edit().putString("pin", "1234").putBoolean("pin proposed", true)
                .putBoolean("disclaimer shown", true).commit();
        start();
        assertTrue(top() instanceof PinFragment);
        tapPin("1111");
        assertEquals(app().getString(R.string.pinFragment_pinWrong), ShadowToast.getTextOfLatestToast());
        // A wrong PIN empties the entry, so even the first dot is no longer entered.
        assertFalse(dotEntered(R.id.pinFragment_pinDigit1));
        assertTrue(top() instanceof PinFragment);
        tapPin("1234");
        assertTrue(top() instanceof MainActivityFragment);
        assertEquals(app().getString(R.string.app_name), title());
    }

    @Test
    public void backOnThePinScreenLeavesTheApp() {
        prefs().edit().putString("pin", "1234").putBoolean("pin proposed", true)
                .putBoolean("disclaimer shown", true).commit();
        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePinAsksTheOldOneFirst() {
        startUnlocked();
        clickMenu(R.id.action_pin);
        // The old PIN is checked first, and a wrong one leaves the stored 1234 unchanged.
        tapPin("9999");
        assertEquals(app().getString(R.string.pinFragment_pinWrong), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs().getString("pin", ""));
        tapPin("1234");
        assertEquals(app().getString(R.string.pinFragment_enterNewPin), pinTitle());
        tapPin("5678");
        tapPin("5678");
        assertEquals("5678", prefs().getString("pin", ""));
        assertTrue(top() instanceof MainActivityFragment);
        assertEquals(app().getString(R.string.app_name), title());
    }
}
