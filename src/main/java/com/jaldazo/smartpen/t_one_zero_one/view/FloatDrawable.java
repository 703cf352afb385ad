/*
 * Draws a selection frame for an image being placed: a filled rectangle, a dashed outline over it
 * and a small square handle at each of its four corners. setBounds widens the rectangle it is
 * given by half of a 50 dp margin on every side. draw pulls the frame back in by the same amount,
 * so the filled area matches the caller's rectangle and the margin leaves room for the handles.
 * The three paints take their colours from app resources; alpha and colour-filter calls are
 * ignored.
 */
package com.jaldazo.smartpen.t_one_zero_one.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.jaldazo.smartpen.t_one_zero_one.R;

public class FloatDrawable extends Drawable {

	private Paint mLinePaint = new Paint();
	private Paint mLinePaint2 = new Paint();
	private Paint mLinePaint3 = new Paint();
	private Context mContext;
	/**
	 * Margin in dp around the frame; half of it, in pixels, is added on each side.
	 */
	private int offset = 50;

	public FloatDrawable(Context context) {

		mLinePaint.setARGB(200, 50, 50, 50);
		mLinePaint.setStrokeWidth(1f);
		mLinePaint.setStyle(Paint.Style.FILL);
		mLinePaint.setAntiAlias(true);

		mLinePaint3.setARGB(200, 50, 50, 50);
		mLinePaint3.setStrokeWidth(2f);
		mLinePaint3.setStyle(Paint.Style.STROKE);
		mLinePaint3.setAntiAlias(true);

		mLinePaint2.setARGB(200, 50, 50, 50);
		mLinePaint2.setStrokeWidth(2f);
		mLinePaint2.setStyle(Paint.Style.STROKE);
		mLinePaint2.setAntiAlias(true);

		mContext = context;

		mLinePaint.setColor(mContext.getResources().getColor(
				R.color.colorchange));
		mLinePaint2.setColor(mContext.getResources().getColor(
				R.color.colorMenuItem));
		mLinePaint3.setColor(mContext.getResources().getColor(
				R.color.user_icon_6));

	}

	/**
	 * Full margin in pixels; each side gets half of it.
	 */
	public int getBorderWidth() {

		return dipTopx(mContext, offset);

	}

	public int getBorderHeight() {
		return dipTopx(mContext, offset);
	}

	@Override
	public void draw(Canvas canvas) {

		int LineLeft = getBounds().left;
		int LineTop = getBounds().top;
		int LineRight = getBounds().right;
		int LineBottom = getBounds().bottom;

		// 確定邊界
		Rect mRect = new Rect(LineLeft + dipTopx(mContext, offset) / 2,
				LineTop + dipTopx(mContext, offset) / 2, LineRight
						- dipTopx(mContext, offset) / 2, LineBottom
						- dipTopx(mContext, offset) / 2);

		// 構造Rect 填充顏色
		canvas.drawRect(mRect, mLinePaint);

		// Dashes 5 px long with 5 px gaps, starting 1 px into the pattern.
		PathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		mLinePaint3.setAntiAlias(true);
		mLinePaint3.setPathEffect(effect);

		// 虛線
		canvas.drawRect(mRect, mLinePaint3);

		// 構造4個操作點
		canvas.drawRect(LineLeft + dipTopx(mContext, offset) / 2 - 4, LineTop
				+ dipTopx(mContext, offset) / 2 - 4,
				LineLeft + dipTopx(mContext, offset) / 2 + 6, LineTop
						+ dipTopx(mContext, offset) / 2 + 6, mLinePaint2);

		canvas.drawRect(LineRight - dipTopx(mContext, offset) / 2 + 4, LineTop
				+ dipTopx(mContext, offset) / 2 - 4,
				LineRight - dipTopx(mContext, offset) / 2 - 6, LineTop
						+ dipTopx(mContext, offset) / 2 + 6, mLinePaint2);

		canvas.drawRect(LineLeft + dipTopx(mContext, offset) / 2 - 4, LineBottom
				- dipTopx(mContext, offset) / 2 + 4,
				LineLeft + dipTopx(mContext, offset) / 2 + 6, LineBottom
						- dipTopx(mContext, offset) / 2 - 6, mLinePaint2);

		canvas.drawRect(LineRight - dipTopx(mContext, offset) / 2 + 4,
				LineBottom - dipTopx(mContext, offset) / 2 + 4, LineRight
						- dipTopx(mContext, offset) / 2 - 6, LineBottom
						- dipTopx(mContext, offset) / 2 - 6, mLinePaint2);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setBounds(Rect bounds) {
		// Widens the bounds by half the margin on each side; draw insets by the same amount, so
		// the two steps must stay matched.
		super.setBounds(new Rect(bounds.left - dipTopx(mContext, offset) / 2,
				bounds.top - dipTopx(mContext, offset) / 2, bounds.right
						+ dipTopx(mContext, offset) / 2, bounds.bottom
						+ dipTopx(mContext, offset) / 2));
	}

	/**
	 * 根据分辨率和屏幕像素密度将dp单位转成px
	 */
	public int dipTopx(Context context, float dpValue) {
		// Example: at density 2, 50 dp gives 100 px; adding 0.5 before the int cast rounds to the
		// nearest pixel.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
