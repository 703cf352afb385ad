package com.jaldazo.smartpen.t_one_zero_one.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

/**
 * Picture inserted into a keyboard note (on the object replacement character), drawn centred on
 * the text line instead of sitting on the baseline. A picture that cannot be loaded takes no
 * space.
 */
public class CenterAlignImageSpan extends ImageSpan {

    /**
     * Stays null while getDrawable returns null, so loading is tried again on the next call.
     */
    private Drawable mDrawable;

    public CenterAlignImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    /**
     * ImageSpan decodes the picture on every getDrawable call, so it is kept after the first one.
     */
    private Drawable getCachedDrawable() {
        if (mDrawable == null) {
            mDrawable = getDrawable();
        }
        return mDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        if (d == null) {
            return 0;
        }
        Rect rect = d.getBounds();
        // fm is null when only the width is asked for; then the line metrics are left alone.
        if (fm != null) {
            // Grow the line so the picture fits, centred on the middle of the text.
            Paint.FontMetricsInt fontFm = paint.getFontMetricsInt();
            int fontHeight = fontFm.descent - fontFm.ascent;
            int drHeight = rect.bottom - rect.top;
            // Example: ascent -30, descent 10 gives height 40 and centre -10; a 60 px picture then
            // sets ascent/top -40 and descent/bottom 20.
            int centerY = fontFm.ascent + fontHeight / 2;
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // The width is taken as bounds.right, which equals the width only while the bounds start
        // at x 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getCachedDrawable();
        if (d == null) {
            return;
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Midpoint of ascent and descent around baseline y, less half the picture height. Example:
        // y 100, ascent -30, descent 10 gives 90; a 60 px picture is drawn from 60.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - d.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
