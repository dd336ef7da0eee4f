/*
 * Drives entries through the UI and checks both the list and the easyTable rows: adding through
 * the form, naming rules, read-only viewing, editing, deleting one or several, selection mode,
 * swapping and starting again. The fab acts by screen: on the list it opens an empty
 * SingleFragment, on the form it saves, on a viewed entry it enables editing, and with two entries
 * selected it swaps them.
 */
package com.dortavo.easypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class EntriesTest extends AppTest {

    /**
     * Opens the form, fills in only the name and saves.
     */
    void addThroughForm(String name) {
        clickFab();
        type(R.id.singleFragment_editText_name, name);
        clickFab();
    }

    @Test
    public void addSavesEveryFieldToDatabaseAndList() {
        startUnlocked();
        clickFab();
        assertTrue(top() instanceof SingleFragment);
        type(R.id.singleFragment_editText_name, "Mail");
        type(R.id.singleFragment_editText_site, "mail.example");
        type(R.id.singleFragment_editText_login, "me");
        type(R.id.singleFragment_editText_password, "secret");
        clickInView(R.id.singleFragment_toggleButton_favorite);
        clickInView(R.id.singleFragment_toggleButton_private);
        clickInView(R.id.singleFragment_checkBox_template);
        clickInView(R.id.singleFragment_checkBox_addCard);
        type(R.id.singleFragment_editText_newCard, "12345");
        clickInView(R.id.singleFragment_checkBox_addInfo);
        type(R.id.singleFragment_editText_newInfo, "pay day");
        clickFab();

        // select * gives every column in table order, id first; on the fresh table the entry gets
        // id 1, and saving brings back the app name as title.
        assertEquals(Collections.singletonList("1|Mail|mail.example|me|secret|true|true|false|12345|pay day"),
                query("select * from easyTable"));
        assertEquals(Collections.singletonList("Mail"), shownNames());
        assertEquals(app().getString(R.string.app_name), title());
    }

    @Test
    public void emptyNameIsNoTitleAndUsedNamesAreNumbered() {
        startUnlocked();
        // An empty name is shown as the no_title text; a name already used gets (1), then (2),
        // with a toast naming the new name.
        addThroughForm("");
        addThroughForm("Mail");
        addThroughForm("Mail");
        assertEquals(app().getString(R.string.toast_nameChanged, "Mail(1)"), ShadowToast.getTextOfLatestToast());
        addThroughForm("Mail");
        assertEquals(Arrays.asList(app().getString(R.string.no_title), "Mail", "Mail(1)", "Mail(2)"), shownNames());
        // An entry saved without ticking the card box stores "-1" as its card number.
        assertEquals("-1", query("select cardnumber from easyTable").get(0));
    }

    @Test
    public void viewShowsTheEntryReadOnly() {
        addRow("Mail", "mail.example", "me", "-1");
        addRow("Bank", "bank.example", "client7", "-1");
        startUnlocked();
        // Tapping a row opens it read-only: fields disabled, title the entry's name until back.
        row(1).performClick();
        idle();
        EditText name = top().getView().findViewById(R.id.singleFragment_editText_name);
        EditText login = top().getView().findViewById(R.id.singleFragment_editText_login);
        assertEquals("Bank", name.getText().toString());
        assertEquals("client7", login.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals("Bank", title());
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof MainActivityFragment);
        assertEquals(app().getString(R.string.app_name), title());
    }

    @Test
    public void editUpdatesTheSameRow() {
        long id = addRow("Mail", "mail.example", "me", "-1");
        addRow("Bank", "bank.example", "client7", "-1");
        startUnlocked();
        row(0).performClick();
        idle();
        // The fab on a viewed entry enables the fields; saving updates the row in place, keeping
        // its id and untouched columns such as the password.
        clickFab();
        assertTrue(((EditText) top().getView().findViewById(R.id.singleFragment_editText_name)).isEnabled());
        type(R.id.singleFragment_editText_name, "Post");
        type(R.id.singleFragment_editText_login, "me2");
        clickFab();
        assertEquals(Arrays.asList(id + "|Post|mail.example|me2|pw-Mail", (id + 1) + "|Bank|bank.example|client7|pw-Bank"),
                dbRows());
        assertEquals(Arrays.asList("Post", "Bank"), shownNames());
    }

    @Test
    public void deleteFromViewAndSeveralSelected() {
        addRows("A", "B", "C", "D");
        startUnlocked();
        row(1).performClick();
        idle();
        clickMenu(R.id.action_delete);
        // Delete asks first: the negative button keeps all four rows, the positive one removes B
        // and returns to the list.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, dbRows().size());
        clickMenu(R.id.action_delete);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("A", "C", "D"), shownNames());
        assertTrue(top() instanceof MainActivityFragment);

        // A long click starts selection with the pressed row selected; tapping D's cover adds it,
        // and one delete removes A and D.
        row(0).performLongClick();
        idle();
        row(2).findViewById(R.id.brand_item_cover).performClick();
        idle();
        clickMenu(R.id.action_delete);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("C"), shownNames());
        assertEquals(1, dbRows().size());
        assertTrue(dbRows().get(0).contains("|C|"));
    }

    @Test
    public void selectShowsCheckBoxesAndCountAndBackClears() {
        addRows("A", "B", "C");
        startUnlocked();
        // Long-clicking row 0 selects it and shows every checkbox; two cover taps make three
        // selected, and tapping row 1 again drops it to two.
        row(0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.brand_item_checkBox).getVisibility());
        row(2).findViewById(R.id.brand_item_cover).performClick();
        row(1).findViewById(R.id.brand_item_cover).performClick();
        idle();
        assertEquals(app().getString(R.string.toolbar_selected, 3), title());
        row(1).findViewById(R.id.brand_item_cover).performClick();
        idle();
        assertEquals(app().getString(R.string.toolbar_selected, 2), title());
        assertTrue(((CheckBox) row(2).findViewById(R.id.brand_item_checkBox)).isChecked());

        // Back in selection mode clears the selection, hides the checkboxes and restores the title
        // without finishing the activity.
        activity.onBackPressed();
        idle();
        assertEquals(app().getString(R.string.app_name), title());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.brand_item_checkBox).getVisibility());
        assertFalse(((CheckBox) row(2).findViewById(R.id.brand_item_checkBox)).isChecked());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void swapTwoSelectedKeepsAfterRestart() {
        addRows("A", "B", "C");
        startUnlocked();
        row(0).performLongClick();
        idle();
        // The fab stays disabled with one entry selected and turns on with two; the swap of A and
        // C is still there after starting again.
        assertFalse(activity.fab.isEnabled());
        row(2).findViewById(R.id.brand_item_cover).performClick();
        idle();
        assertTrue(activity.fab.isEnabled());
        clickFab();
        assertEquals(Arrays.asList("C", "B", "A"), shownNames());
        leaveAndStartAgain();
        assertEquals(Arrays.asList("C", "B", "A"), shownNames());
    }

    @Test
    public void secondStartListsEachEntryOnce() {
        // A second start in the same process lists the entry once, not twice.
        addRows("A");
        startUnlocked();
        leaveAndStartAgain();
        assertEquals(Collections.singletonList("A"), shownNames());
    }
}
