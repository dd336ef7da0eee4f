/*
 * Tests the list tools on three entries: search, the sort popup and its saved choice, the favorite
 * star with the favorites filter, the password eye, and copying a login. Toggles are checked on
 * screen and in easyTable, read back by name through column().
 */
package com.dortavo.easypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class ListToolsTest extends AppTest {

    void threeEntries() {
        addRow("Mail", "post.example", "me", "-1");
        addRow("Bank", "money.example", "client7", "-1");
        addRow("Shop", "buy.example", "alice", "-1");
    }

    /**
     * Takes the first matching row, so names must be unique, as in threeEntries.
     */
    static String column(String column, String name) {
        return query("select " + column + " from easyTable where name = ?", name).get(0);
    }

    void search(String text) {
        ((EditText) activity.findViewById(R.id.search_input)).setText(text);
        idle();
    }

    void pickSort(int id) {
        clickMenu(R.id.action_sort);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    @Test
    public void searchFiltersByNameSiteOrLogin() {
        threeEntries();
        startUnlocked();
        // Search shows the input and the empty-match title; matching ignores case and covers name
        // (ban), site (BUY.ex) and login (Client).
        clickMenu(R.id.action_search);
        EditText input = activity.findViewById(R.id.search_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(app().getString(R.string.toolbar_matches_empty), title());
        search("ban");
        assertEquals(Collections.singletonList("Bank"), shownNames());
        assertEquals(app().getString(R.string.toolbar_matches, 1), title());
        search("BUY.ex");
        assertEquals(Collections.singletonList("Shop"), shownNames());
        search("Client");
        assertEquals(Collections.singletonList("Bank"), shownNames());
        search("");
        assertEquals(app().getString(R.string.toolbar_matches_empty), title());

        // Back with text still typed hides the input, brings every entry back and restores the app
        // title.
        search("a");
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(Arrays.asList("Mail", "Bank", "Shop"), shownNames());
        assertEquals(app().getString(R.string.app_name), title());
    }

    @Test
    public void sortPicksReversesAndIsKept() {
        threeEntries();
        // a sort type that an earlier build saved, whose menu ids were different
        prefs().edit().putInt("Sort type", R.id.sort_menu_date + 1000).commit();
        startUnlocked();
        clickMenu(R.id.action_sort);
        Menu sortMenu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(4, sortMenu.size());
        // A saved sort type that no menu item has falls back to date, as the checked item shows.
        assertTrue(sortMenu.findItem(R.id.sort_menu_date).isChecked());

        // Picking name sorts ascending; picking it again reverses, shows sort_desc and saves the
        // id with direction false, and the order survives a new start.
        pickSort(R.id.sort_menu_name);
        assertEquals(Arrays.asList("Bank", "Mail", "Shop"), shownNames());
        pickSort(R.id.sort_menu_name);
        assertEquals(Arrays.asList("Shop", "Mail", "Bank"), shownNames());
        assertEquals(R.drawable.sort_desc, shadowOf(activity.mToolbar.getMenu()
                .findItem(R.id.action_sort).getIcon()).getCreatedFromResId());
        assertEquals(R.id.sort_menu_name, prefs().getInt("Sort type", 0));
        assertFalse(prefs().getBoolean("Sort direction", true));

        leaveAndStartAgain();
        assertEquals(Arrays.asList("Shop", "Mail", "Bank"), shownNames());
    }

    @Test
    public void starTogglesFavoriteAndFilterShowsFavoritesOnly() {
        threeEntries();
        startUnlocked();
        View star = row(1).findViewById(R.id.brand_item_imageView_favorite);
        // The star toggles its selected state and writes isfavorite without an idle; the filter
        // shows only favorites, and pressing it again shows all.
        star.performClick();
        assertTrue(star.isSelected());
        assertEquals("true", column("isfavorite", "Bank"));
        clickMenu(R.id.action_filter);
        assertEquals(Collections.singletonList("Bank"), shownNames());
        clickMenu(R.id.action_filter);
        assertEquals(Arrays.asList("Mail", "Bank", "Shop"), shownNames());
        row(1).findViewById(R.id.brand_item_imageView_favorite).performClick();
        assertEquals("false", column("isfavorite", "Bank"));
    }

    @Test
    public void eyeMasksThePassword() {
        threeEntries();
        startUnlocked();
        TextView password = row(0).findViewById(R.id.brand_item_textView_password);
        // The eye sets the password variation bits on Mail's password field and writes isprivate
        // true; a second tap clears both.
        row(0).findViewById(R.id.brand_item_imageView_private).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD,
                password.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertEquals("true", column("isprivate", "Mail"));
        row(0).findViewById(R.id.brand_item_imageView_private).performClick();
        assertEquals(0, row(0).<TextView>findViewById(R.id.brand_item_textView_password).getInputType()
                & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertEquals("false", column("isprivate", "Mail"));
    }

    @Test
    public void copyPutsTheLoginOnTheClipboard() {
        threeEntries();
        startUnlocked();
        // The copy icon puts the login, not the password, on the clipboard and shows a toast.
        row(1).findViewById(R.id.brand_item_imageView_copyLogin).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("client7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.toast_loginCopied), ShadowToast.getTextOfLatestToast());
    }
}
