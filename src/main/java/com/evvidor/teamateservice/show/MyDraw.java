/*
 * Draws one line of text into a box of width w and height h, cutting it to fit and placing it by
 * align.
 */
package com.evvidor.teamateservice.show;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MyDraw {
    public static void drawText(Canvas can, String text, float x, float y, float w, float h, Paint.Align align, Paint paint) {
        int len = text.length();
        String show = text;
        // Shrinks len until the first len characters fit in w; len reaches 0 if no character fits.
        while (len > 0) {
            if (paint.measureText(text, 0, len) <= w) {
                break;
            }

            --len;
        }

        // A cut text keeps len-2 characters plus "..", so 8 fitting characters show as 6 plus
        // "..".
        if (len < text.length() && text.length() > 2) {
            show = text.substring(0, Math.max(len - 2, 0));
            show = show + "..";
        }

        // y is the box top: with h 40 and text size 30, the baseline moves to y+35.
        if (h > paint.getTextSize()) {
            y += (paint.getTextSize() + h) / 2f;
        }

        switch (align) {
        case LEFT:
            break;
        case CENTER:
            x += w / 2f;
            break;
        case RIGHT:
            x += w;
        }

        paint.setTextAlign(align);
        can.drawText(show, 0, len, x, y, paint);
    }
}
