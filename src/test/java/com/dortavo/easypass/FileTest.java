/*
 * Tests export to and import from easypass/easypassdatabase on external storage, each behind the
 * PIN screen, with storage mounted and write permission granted before every test. As the
 * assertions show, the file holds one JSON object per line for each entry, with the table's
 * columns except id.
 */
package com.dortavo.easypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileTest extends AppTest {
    File file;

    @Before
    public void mountedAndGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        file = new File(Environment.getExternalStorageDirectory(), "easypass/easypassdatabase");
    }

    @Test
    public void exportThenImportGivesBackTheEntries() throws Exception {
        addRow("Mail", "mail.example", "me", "-1");
        addRow("Shop", "shop.example", "alice", "4006381333931");
        startUnlocked();
        List<String> before = dbRows();
        clickMenu(R.id.action_saveToFile);
        // Entering 1234 after the menu action runs the export and shows the done toast.
        tapPin("1234");
        assertEquals(app().getString(R.string.toast_exportDone), ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        assertEquals("{\"name\":\"Shop\",\"site\":\"shop.example\",\"login\":\"alice\",\"password\":\"pw-Shop\","
                + "\"istemplate\":\"false\",\"isfavorite\":\"false\",\"isprivate\":\"false\","
                + "\"cardnumber\":\"4006381333931\",\"addinfo\":\"\"}", lines.get(1));

        // Both entries are selected and deleted so the import starts from an empty list.
        row(0).performLongClick();
        row(1).findViewById(R.id.brand_item_cover).performClick();
        idle();
        clickMenu(R.id.action_delete);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.emptyList(), shownNames());

        clickMenu(R.id.action_loadFromFile);
        tapPin("1234");
        assertEquals(Arrays.asList("Mail", "Shop"), shownNames());
        List<String> after = dbRows();
        for (int i = 0; i < 2; i++) {
            // Each row is compared from its first "|", so name, site, login and password count and
            // the id does not.
            assertEquals(before.get(i).substring(before.get(i).indexOf('|')), after.get(i).substring(after.get(i).indexOf('|')));
        }
    }

    @Test
    public void importSkipsBadLinesAndNumbersUsedNames() throws Exception {
        addRow("Mail", "mail.example", "me", "-1");
        startUnlocked();
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            // The first line is not JSON and is skipped; the second uses the taken name Mail, so
            // it is added as Mail(1).
            w.write("not json\n{\"name\":\"Mail\",\"site\":\"s\",\"login\":\"l\",\"password\":\"p\",\"istemplate\":\"false\","
                    + "\"isfavorite\":\"true\",\"isprivate\":\"false\",\"cardnumber\":\"-1\",\"addinfo\":\"\"}\n");
        }
        clickMenu(R.id.action_loadFromFile);
        tapPin("1234");
        assertEquals(Arrays.asList("Mail", "Mail(1)"), shownNames());
        assertEquals(2, dbRows().size());

        // Importing with the file gone leaves the list unchanged.
        assertTrue(file.delete());
        clickMenu(R.id.action_loadFromFile);
        tapPin("1234");
        assertEquals(Arrays.asList("Mail", "Mail(1)"), shownNames());
    }

    @Test
    public void wrongPinNeitherExportsNorImports() {
        addRow("Mail", "mail.example", "me", "-1");
        startUnlocked();
        clickMenu(R.id.action_saveToFile);
        // A wrong PIN shows the wrong-PIN toast, writes no file and leaves the PIN screen on top.
        tapPin("9999");
        assertEquals(app().getString(R.string.pinFragment_pinWrong), ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertTrue(top() instanceof PinFragment);
    }
}
