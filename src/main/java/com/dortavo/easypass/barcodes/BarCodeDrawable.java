/*
 * Turns a string into a drawable barcode: a 13-character string that passes the EAN-13 check is
 * encoded by BarcodeEAN13, and anything else by BarcodeCode128. The constructor turns the returned
 * run widths into adjacent rectangles once, and draw then paints them in alternating colours. Both
 * encoders return a quiet zone as their first width, so the light first run lines up with the
 * even-white rule in draw.
 */
package com.dortavo.easypass.barcodes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dortavo.easypass.barcodes.barcodeCODE128.BarcodeCode128;
import com.dortavo.easypass.barcodes.barcodeEAN13.BarcodeEAN13;

public class BarCodeDrawable extends Drawable {

    /**
     * One rectangle per run width, placed left to right with no gaps; the constructor fills it and
     * draw only reads it.
     */
    private Rect[] mRects;
    private Paint mPaint = new Paint();
    private int barCodeType = 0;
    private int width = 0;
    private int height = 0;
    private int numBar;

    public BarCodeDrawable(String barcodeData, int scale) {
        super();
        int[] widthBar;
        if (barcodeData.length() == 13) {
            if (BarcodeEAN13.checkForEAN13(barcodeData)) {
                barCodeType = 1;
                widthBar = BarcodeEAN13.getWidths(barcodeData);
            } else {
                barCodeType = 2;
                widthBar = BarcodeCode128.getWidths(barcodeData);
            }
        } else {
            barCodeType = 2;
            widthBar = BarcodeCode128.getWidths(barcodeData);
        }
        numBar = widthBar.length;
        mRects = new Rect[numBar];
        int l = 0;
        int r = 0;
        int t = 0;
        for (int i = 0; i < numBar; i++) {
            // Every bar is 50 times scale tall. Because t is only set inside the loop, an empty
            // width array leaves both height and width at 0.
            t = scale * 50;
            l = r;
            // Each run starts where the previous one ended. Example: scale 2 and widths {10, 2, 1}
            // give x ranges 0–20, 20–24 and 24–26, for a width of 26 and a height of 100.
            r = l + widthBar[i] * scale;
            mRects[i] = new Rect(l, 0, r, t);
        }
        width = r;
        height = t;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        // Bars alternate between white (even index) and black (odd index)
        for (int i = 0; i < numBar; i++) {
            if (i % 2 == 0) {
                mPaint.setColor(Color.WHITE);
            } else {
                mPaint.setColor(Color.BLACK);
            }
            canvas.drawRect(mRects[i], mPaint);
        }
    }


    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // translucent, because setAlpha can make the bars partly transparent
        return PixelFormat.TRANSLUCENT;
    }
}
