/*
 * Checks that what BarCodeDrawable paints reads back with ZXing, that checkForEAN13 accepts
 * 13-digit numbers with a right check digit and rejects others, and the card screens: the list's
 * card icon, the full-screen card after the process is killed, the form's live preview and the
 * template label. decode turns a drawable into a single row of bits for a one-dimensional reader
 * that names format and text.
 */
package com.dortavo.easypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.easypass.barcodes.BarCodeDrawable;
import com.dortavo.easypass.barcodes.barcodeEAN13.BarcodeEAN13;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.MultiFormatOneDReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class CardTest extends AppTest {

    /** reads what the drawable paints back with a standard decoder: "FORMAT number" */
    static String decode(BarCodeDrawable drawable) throws Exception {
        // One bit per pixel column; the Canvas keeps only drawRect calls with black paint, setting
        // bits left to right - 1, so other colours or Canvas methods leave no bits.
        BitArray row = new BitArray(drawable.getWidth());
        drawable.draw(new Canvas() {
            @Override
            public void drawRect(Rect r, Paint paint) {
                if (paint.getColor() == Color.BLACK) row.setRange(r.left, r.right);
            }
        });
        // Limiting the reader to EAN_13 and CODE_128 makes it report which one it found; decodeRow
        // throws NotFoundException when the row has no barcode, failing the test.
        Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.CODE_128));
        Result result = new MultiFormatOneDReader(hints).decodeRow(0, row, hints);
        return result.getBarcodeFormat() + " " + result.getText();
    }

    @Test
    public void drawnBarcodesReadBack() throws Exception {
        // Both numbers have valid check digits and come out as EAN_13 with the second argument 1
        // and 2.
        assertEquals("EAN_13 4006381333931", decode(new BarCodeDrawable("4006381333931", 1)));
        assertEquals("EAN_13 0012345678905", decode(new BarCodeDrawable("0012345678905", 2)));
        // Numbers of 1 to 6 digits, and 13 digits with a wrong check digit (2 where 1 is right),
        // are drawn as CODE_128.
        for (String number : new String[]{"7", "42", "123", "1234", "12345", "987654", "4006381333932"}) {
            assertEquals("CODE_128 " + number, decode(new BarCodeDrawable(number, 1)));
        }
    }

    @Test
    public void checkForEAN13() {
        assertTrue(BarcodeEAN13.checkForEAN13("4006381333931"));
        assertFalse(BarcodeEAN13.checkForEAN13("4006381333932"));
        assertTrue(BarcodeEAN13.checkForEAN13("0012345678905"));
        // Twelve digits are rejected even though they are the valid number without its check
        // digit.
        assertFalse(BarcodeEAN13.checkForEAN13("400638133393"));
    }

    @Test
    public void cardIconOpensTheFullScreenCard() throws Exception {
        addRow("Mail", "mail.example", "me", "-1");
        addRow("Shop", "shop.example", "alice", "4006381333931");
        startUnlocked();
        // Mail's card is "-1", so its icon is invisible; Shop's number makes the icon visible.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.brand_item_imageView_card).getVisibility());
        View card = row(1).findViewById(R.id.brand_item_imageView_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        idle();
        assertTrue(top() instanceof CardFragment);
        View screen = top().getView();
        assertEquals("Shop", ((TextView) screen.findViewById(R.id.main_textView_title)).getText().toString());
        assertEquals("4006381333931", ((TextView) screen.findViewById(R.id.main_textView_cardNumber)).getText().toString());
        assertEquals("EAN_13 4006381333931", decode((BarCodeDrawable)
                ((ImageView) screen.findViewById(R.id.main_imageView_fullscreen_card)).getDrawable()));
        // The open card sets the toolbar title to the entry's name; back returns to the list
        // fragment.
        assertEquals("Shop", title());
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof MainActivityFragment);
    }

    @Test
    public void openCardComesBackAfterTheProcessIsKilled() throws Exception {
        addRow("Shop", "shop.example", "alice", "4006381333931");
        // No pin key is written and start() is used, so the list is reached without tapping
        // digits.
        prefs().edit().putBoolean("pin proposed", true).putBoolean("disclaimer shown", true).commit();
        start();
        row(0).findViewById(R.id.brand_item_imageView_card).performClick();
        idle();
        // killAndRestore nulls the statics CardFragment and MainActivity set, so title and barcode
        // below come from the saved state.
        killAndRestore();
        View screen = top().getView();
        assertEquals("Shop", ((TextView) screen.findViewById(R.id.main_textView_title)).getText().toString());
        assertEquals("EAN_13 4006381333931", decode((BarCodeDrawable)
                ((ImageView) screen.findViewById(R.id.main_imageView_fullscreen_card)).getDrawable()));
    }

    @Test
    public void formRedrawsTheBarcodeAsTheNumberIsTyped() throws Exception {
        startUnlocked();
        clickFab();
        clickInView(R.id.singleFragment_checkBox_addCard);
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.singleFragment_root_addCard).getVisibility());
        ImageView preview = top().getView().findViewById(R.id.singleFragment_image_card);
        // No idle between typing and decoding, so the preview's drawable changes as soon as
        // setText runs.
        type(R.id.singleFragment_editText_newCard, "12");
        assertEquals("CODE_128 12", decode((BarCodeDrawable) preview.getDrawable()));
        type(R.id.singleFragment_editText_newCard, "123");
        assertEquals("CODE_128 123", decode((BarCodeDrawable) preview.getDrawable()));
        // The wrong check digit makes this a 13-digit CODE_128 barcode.
        type(R.id.singleFragment_editText_newCard, "4006381333932");
        // Laying out the whole window at 720 by 1280 gives the preview a real size; it must be
        // shown and at least as big as the drawable, and the failure message names the size it
        // got.
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        BarCodeDrawable barcode = (BarCodeDrawable) preview.getDrawable();
        assertTrue(preview.isShown());
        assertTrue(preview.getWidth() + "x" + preview.getHeight(), preview.getWidth() >= barcode.getWidth()
                && preview.getHeight() >= barcode.getHeight());
    }

    @Test
    public void templateShowsLabelDialogAndRowText() {
        startUnlocked();
        clickFab();
        View form = top().getView();
        // The template label stays GONE until the template box is ticked.
        assertEquals(View.GONE, form.findViewById(R.id.singleFragment_textView_template).getVisibility());
        clickInView(R.id.singleFragment_checkBox_template);
        assertEquals(View.VISIBLE, form.findViewById(R.id.singleFragment_textView_template).getVisibility());
        clickInView(R.id.singleFragment_imageView_template);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.alert_template_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        type(R.id.singleFragment_editText_name, "Work");
        type(R.id.singleFragment_editText_password, "pet name + year");
        // The second fab click saves; the row then prefixes the password with the template label
        // and a space, with a drawable on the left.
        clickFab();
        TextView password = row(0).findViewById(R.id.brand_item_textView_password);
        assertEquals(app().getString(R.string.singleFragment_textView_template) + " pet name + year",
                password.getText().toString());
        assertNotNull(password.getCompoundDrawables()[0]);
    }
}
