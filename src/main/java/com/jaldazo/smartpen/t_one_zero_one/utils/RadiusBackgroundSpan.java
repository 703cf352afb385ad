/*
 * Draws a span of text as a pill: the text sits on a filled rounded rectangle, with one corner
 * radius of padding on each side. getSize must run before draw, because it stores the measured
 * width in mSize and draw uses that width for the rectangle. draw changes the shared Paint's
 * colour and puts the old colour back at the end.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in textColor on a rounded rectangle of bgColor with corner radius radius (px).
 */
public class RadiusBackgroundSpan extends ReplacementSpan {

    private final int mTextColor;
    private final int mBgColor;
    private final int mRadius;
    /**
     * Width found by the last getSize call, e.g. text 40 px wide with radius 8 gives 56.
     */
    private int mSize;

    public RadiusBackgroundSpan(int textColor, int bgColor, int radius) {
        mTextColor = textColor;
        mBgColor = bgColor;
        mRadius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // 左右各留出一个圆角半径的空白
        mSize = (int) (paint.measureText(text, start, end) + 2 * mRadius);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int oldColor = paint.getColor();
        paint.setColor(mBgColor);
        paint.setAntiAlias(true);
        // The box only covers the font's ascent to descent around the baseline y, not the full
        // line from top to bottom.
        RectF rect = new RectF(x, y + paint.ascent(), x + mSize, y + paint.descent());
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        paint.setColor(mTextColor);
        canvas.drawText(text, start, end, x + mRadius, y, paint);
        paint.setColor(oldColor);
    }
}
