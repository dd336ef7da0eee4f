/*
 * Robolectric base for the app's UI tests. Helpers seed and read easyTable through DBHelper, start
 * MainActivity through an ActivityController, then tap views, menu items, dialog buttons and PIN
 * digits, draining the main looper after each action so posted work is done before the next
 * assertion. Every start, startUnlocked and killAndRestore replaces controller and activity, so
 * the view helpers need one of them first; helpers acting inside a screen go through top().
 */
package com.dortavo.easypass;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the launcher does and drives it through its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Indexed by the digit's value, which tapPin gets as c - '0'; a character outside '0'-'9'
     * gives an index outside the array and throws.
     */
    static final int[] DIGITS = {R.id.pinFragment_num0, R.id.pinFragment_num1, R.id.pinFragment_num2,
            R.id.pinFragment_num3, R.id.pinFragment_num4, R.id.pinFragment_num5, R.id.pinFragment_num6,
            R.id.pinFragment_num7, R.id.pinFragment_num8, R.id.pinFragment_num9};

    /**
     * Both stay null until start or killAndRestore runs.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void runBackgroundWorkAtOnce() {
        // TaskLoadDB and TaskLoadAds do their background part on the thread that starts them
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Tests write and read the keys pin, pin proposed, disclaimer shown, Sort type and Sort
     * direction here.
     */
    static SharedPreferences prefs() {
        return app().getSharedPreferences("sort preferences", Context.MODE_PRIVATE);
    }

    /**
     * Runs what is queued on the main looper, so work the app posted during an action is done
     * before the next step reads the screen.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** a later start: the PIN 1234 and the disclaimer are behind, the PIN is entered */
    MainActivity startUnlocked() {
        // commit writes synchronously, so MainActivity finds these values when start creates it.
        prefs().edit().putString("pin", "1234").putBoolean("pin proposed", true)
                .putBoolean("disclaimer shown", true).commit();
        start();
        // The PIN screen has to be the top fragment after start for tapPin to reach its digit
        // buttons.
        tapPin("1234");
        return activity;
    }

    /**
     * Inserts without the UI, with password "pw-" plus the name and every flag "false"; callers
     * pass "-1" as card for an entry with no card. The result is SQLiteDatabase.insert's row id,
     * -1 if the insert fails.
     */
    static long addRow(String name, String site, String login, String card) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("site", site);
        cv.put("login", login);
        cv.put("password", "pw-" + name);
        cv.put("istemplate", "false");
        cv.put("isfavorite", "false");
        cv.put("isprivate", "false");
        cv.put("cardnumber", card);
        cv.put("addinfo", "");
        DBHelper helper = new DBHelper(app());
        long id = helper.getWritableDatabase().insert("easyTable", null, cv);
        helper.close();
        return id;
    }

    /** entries whose site and login are their name in lower case */
    static void addRows(String... names) {
        for (String name : names) addRow(name, name.toLowerCase(), name.toLowerCase(), "-1");
    }

    /** the rows that the query gives, each as its columns joined by "|" */
    static List<String> query(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        DBHelper helper = new DBHelper(app());
        Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) row.append('|').append(c.getString(i));
            rows.add(row.toString());
        }
        c.close();
        helper.close();
        return rows;
    }

    /** the rows of easyTable in id order, each as "id|name|site|login|password" */
    static List<String> dbRows() {
        return query("select id, name, site, login, password from easyTable order by id");
    }

    /** back to the launcher, then started again in the same process */
    MainActivity leaveAndStartAgain() {
        // Database, preferences and statics keep their values in the same process; startUnlocked
        // then writes the PIN flags again and enters 1234.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        return startUnlocked();
    }

    /**
     * the system kills the app in the background and later brings its screens back from the saved
     * state in a new process, where the statics that MainActivity and CardFragment set are unset
     */
    void killAndRestore() throws Exception {
        Bundle saved = new Bundle();
        // saveInstanceState has to run before destroy so the bundle holds what the screens saved;
        // setup(saved) then recreates the activity from it.
        controller.saveInstanceState(saved).pause().stop().destroy();
        MainActivity.sBrandLab = null;
        MainActivity.sSharedPreferences = null;
        // Through reflection, every static field of CardFragment that is not final is set to null,
        // private ones included after setAccessible.
        for (Field field : CardFragment.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
        activity = controller.get();
        idle();
    }

    /**
     * No idle follows, so only what setText triggers at once, such as text watchers, has run when
     * it returns.
     */
    void type(int id, String text) {
        ((TextView) top().getView().findViewById(id)).setText(text);
    }

    void clickInView(int id) {
        top().getView().findViewById(id).performClick();
        idle();
    }

    void clickFab() {
        activity.fab.performClick();
        idle();
    }

    void clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * button is a DialogInterface.BUTTON_ constant, and the latest dialog shown has to be a
     * support AlertDialog or the cast fails.
     */
    void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    Fragment top() {
        // Treats the last fragment the manager lists as the one on screen; with no fragments,
        // get(-1) throws.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    void tapPin(String digits) {
        View pin = top().getView();
        for (char c : digits.toCharArray()) {
            pin.findViewById(DIGITS[c - '0']).performClick();
            // Idling after each digit lets the screen handle every press before the next one.
            idle();
        }
    }

    RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The fixed measure and layout at 480 by 4000 pixels make the RecyclerView create child
        // views for its rows; only rows that fit in that height get a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    View row(int position) {
        return list().getChildAt(position);
    }

    List<String> shownNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.brands_item_textViewBrandname))
                    .getText().toString());
        }
        return names;
    }

    String title() {
        return activity.mToolbar.getTitle().toString();
    }
}
