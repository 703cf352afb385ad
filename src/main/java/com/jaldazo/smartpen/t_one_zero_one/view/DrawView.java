/*
 * Keeps an offscreen ARGB bitmap, wrapped by canvas, that every step paints into and onDraw only
 * copies to the screen. addBitmap scales the image it is given to half the layout background and
 * paints the background and then the images, each through its own Matrix. In input mode with
 * isFlag set, one finger drags the image at priority 0, and two fingers resize and rotate it. The
 * resulting width and centre are written to ApplicationResources. initDraw, run by the
 * constructor, must come before any drawing, and addBitmap must fill pic before touches arrive,
 * because touch handling reads pic[0].
 */
package com.jaldazo.smartpen.t_one_zero_one.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jaldazo.smartpen.t_one_zero_one.bean.Bmp;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.MyBitMap;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

public class DrawView extends View{
	public Paint paint;
	public Canvas canvas;
	public Bitmap canvasBitmap;
	public Bmp tempBitmap = null;

	/**
	 * Latest single-finger touch position in view pixels.
	 */
	private float X = 0; // 規劃後的座標
	private float Y = 0;

	private float DownX = 0;
	private float DownY = 0;

	private int len = 1; // 圖片個數
	private Bmp[] pic = new Bmp[len];

	/**
	 * Offset, taken at ACTION_DOWN, from the touch to the position getXY reports for the
	 * priority-0 image, so a drag keeps the grab point under the finger; cleared on ACTION_UP.
	 */
	private float CX = 0;
	private float CY = 0;
	private boolean Begin = true; // 拖曳狀態

	float[] rotalC = new float[2]; // 儲存controlBar規劃後的座標
	float[] rotalP = new float[2]; // 儲存pic被選取後規劃後的座標
	float[] rotalP_2 = new float[2]; // 儲存pic被選取後規劃後的座標

	int twoPoint = 0; // 觸摸點數

	/**
	 * Finger distance when the current two-finger gesture started; size is length / preLength.
	 */
	private float preLength = 480; // 原始兩指長度
	private float length = 480; // 目前兩指長度

	private float preCos = 0; // 原始兩指角度
	private float cos = 0; // 目前兩指角度
	/**
	 * Set back to true on each pointer-up, so the next two-finger move takes a fresh baseline
	 * distance, angle and source bitmap.
	 */
	private boolean bool = true; // 第一次觸摸?

	private Bmp[] bmp = null;

	private Context mContext;
	private int blcolor = Color.RED;
	private int bwidth = 3;
	private boolean isFlag = false; // 輸入模式 / 閱讀模式
	private float scaleWidth = 1;
	private float scaleHeight = 1;

	/**
	 * Source bitmap captured at the start of a pinch; each resize is cut from it, so scale factors
	 * are relative to the gesture start and do not compound.
	 */
	private Bitmap addBitmap = null;

	int bmpWidth, bmpHight;
	int bmpSizeWidth, bmpSizeHight;
	double size = 1; // 設置放大和縮小的倍数

	double pixel = 80; // 設定最小顯示範圍的畫素尺寸
	int x, y; // 剪切的畫素起始點座標
	int dstWidth, dstHeight;

	public DrawView(Context context) {
		super(context);
		mContext = context;
		initDraw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(canvasBitmap, 0, 0, null);
	}

	public void addBitmap(Bitmap drawableBitmap) {

		// Only the first call (or the first after initBmp) builds the Bmp entries; later calls
		// ignore drawableBitmap and just repaint the existing images.
		if (bmp == null) {
			Log.i("addBitmap", "====================addBitmap11================");

			bmp = new Bmp[len];
			for (int i = 0; i < len; i++) {
				int width = ApplicationResources.BG_WIDTH / 2;
				int height = ApplicationResources.BG_HEIGHT / 2;
				drawableBitmap = MyBitMap.createScaledBitmap(drawableBitmap,
						width, height, ImageView.ScaleType.FIT_XY);
				Log.i("PenNote",
						"Width = " + drawableBitmap.getWidth() + ", Height = "
								+ drawableBitmap.getHeight());
				// Entry i starts at (i*50, i*60), with priority i.
				bmp[i] = new Bmp(drawableBitmap, i, i * 50.0f, i * 60.0f);
				bmp[i].width = bmp[i].getPic().getWidth();
				bmp[i].height = bmp[i].getPic().getHeight();
			}

			pic = bmp;
			canvas.drawBitmap(
					Utils.Bytes2Bimap(ApplicationResources.gCurLayoutBackground),
					0, 0, null);
			for (int i = 0; i < len; i++) {
				tempBitmap = pic[0].findByPiority(pic, i);
				// The first-time offset of (50, 2 * A5_Y_OFFSET) is applied once to the matrix and
				// kept in every later repaint.
				tempBitmap.matrix.preTranslate(50,
						ApplicationResources.A5_Y_OFFSET * 2);
				Log.i("preX and preY", String.valueOf(tempBitmap.preX) + " : "
						+ String.valueOf(tempBitmap.preY));
				canvas.drawBitmap(tempBitmap.pic, tempBitmap.matrix, null);
			}
		} else {
			Log.i("addBitmap", "====================addBitmap22================");
			pic = bmp;
			canvas.drawBitmap(
					Utils.Bytes2Bimap(ApplicationResources.gCurLayoutBackground),
					0, 0, null);
			for (int i = 0; i < len; i++) {
				tempBitmap = pic[0].findByPiority(pic, i);
				canvas.drawBitmap(tempBitmap.pic, tempBitmap.matrix, null);
			}
		}

	}

	public void initBmp() {
		bmp = null;
	}

	public void initAddBitmap() {
		if (addBitmap != null) {
			if (!addBitmap.isRecycled()) {
				addBitmap.recycle();
				addBitmap = null;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside input mode, or with isFlag false, the event goes to View and nothing is moved.
		if (ApplicationResources.gCurFuntion.equals("input") && isFlag) {
			// 放開
			if (event.getAction() == 6 || event.getAction() == 262) {
				bool = true;
				if (twoPoint > 0) {
					twoPoint--;
				}
			}

			// 壓下
			if (event.getAction() == 0 && event.getPointerCount() == 1) {
				// Moves the image under the finger to priority 0 before the grab offset is taken
				// from that image.
				order(event);
				X = event.getX();
				Y = event.getY();
				CX = pic[0].findByPiority(pic, 0).getXY(1) - event.getX();
				CY = pic[0].findByPiority(pic, 0).getXY(2) - event.getY();
				Begin = true;
			}
			// 移動
			if (event.getAction() == 2 && Begin && event.getPointerCount() == 1) {

				X = event.getX();
				Y = event.getY();
				canvas.drawBitmap(
						Utils.Bytes2Bimap(ApplicationResources.gCurLayoutBackground),
						0, 0, null);

				// With len at 1 these loops draw nothing; the priority-0 image is drawn separately
				// afterwards, so it always ends on top.
				for (int i = 0; i < len - 1; i++) {
					tempBitmap = pic[0].findByPiority(pic, i);
					canvas.drawBitmap(tempBitmap.getPic(), tempBitmap.matrix,
							null);
				}

				tempBitmap = pic[0].findByPiority(pic, 0);
				rotalP = rotalPoint(new float[] { X, Y }, tempBitmap.preX,
						tempBitmap.preY, tempBitmap.width / 2.0f,
						tempBitmap.height / 2.0f, tempBitmap.matrix);

				// The drag only moves the image while the finger stays within half its width and
				// height of its position; otherwise it is redrawn unchanged.
				if (Math.abs(X - pic[0].findByPiority(pic, 0).getXY(1)) < pic[0]
						.findByPiority(pic, 0).getWidth() / 2.0f
						&& Math.abs(Y - pic[0].findByPiority(pic, 0).getXY(2)) < pic[0]
								.findByPiority(pic, 0).getHeight() / 2.0f) {

					Log.i("the reeal width",
							String.valueOf(tempBitmap.getWidth()));

					// getT rewrites the matrix translation so the image centre (width/2, height/2)
					// lands on the finger plus the grab offset.
					rotalC = getT(tempBitmap.width / 2.0f,
							tempBitmap.height / 2.0f, X + CX, Y + CY,
							tempBitmap.matrix);
					canvas.drawBitmap(tempBitmap.getPic(), tempBitmap.matrix,
							null);
					tempBitmap.preX = X + CX;
					tempBitmap.preY = Y + CY;

				} else {

					canvas.drawBitmap(tempBitmap.getPic(), tempBitmap.matrix,
							null);
				}

			}

			if (event.getPointerCount() >= 2) {
				if (event.getAction() == 2) {
					twoPoint = 2;

					canvas.drawBitmap(
							Utils.Bytes2Bimap(ApplicationResources.gCurLayoutBackground),
							0, 0, null);
					this.invalidate();

					for (int i = 0; i < len - 1; i++) {
						tempBitmap = pic[0].findByPiority(pic, i);
						canvas.drawBitmap(tempBitmap.getPic(),
								tempBitmap.matrix, null);
					}

					tempBitmap = pic[0].findByPiority(pic, 0);
					if (addBitmap == null) {
						addBitmap = tempBitmap.getPic();
					}

					rotalP = rotalPoint(
							new float[] { event.getX(0), event.getY(0) },
							tempBitmap.preX, tempBitmap.preY,
							tempBitmap.width / 2.0f, tempBitmap.height / 2.0f,
							tempBitmap.matrix);
					rotalP_2 = rotalPoint(
							new float[] { event.getX(1), event.getY(1) },
							tempBitmap.preX, tempBitmap.preY,
							tempBitmap.width / 2.0f, tempBitmap.height / 2.0f,
							tempBitmap.matrix);

					if (Math.abs(rotalP[0]
							- pic[0].findByPiority(pic, 0).getXY(1)) < pic[0]
							.findByPiority(pic, 0).width / 2.0f
							&& Math.abs(rotalP[1]
									- pic[0].findByPiority(pic, 0).getXY(2)) < pic[0]
									.findByPiority(pic, 0).height / 2.0f
							&& Math.abs(rotalP_2[0]
									- pic[0].findByPiority(pic, 0).getXY(1)) < pic[0]
									.findByPiority(pic, 0).width / 2.0f && !(Math
							.abs(rotalP_2[1]
									- pic[0].findByPiority(pic, 0).getXY(2)) < pic[0]
							.findByPiority(pic, 0).height / 2.0f)) {
					}

					if (bool) {
						preLength = spacing(event);
						preCos = cos(event);
						addBitmap = tempBitmap.getPic();
						bool = false;
					}

					length = spacing(event);
					cos = cos(event);

					// The int cast ignores distance changes under one pixel, so tiny jitter does
					// not rebuild the bitmap.
					if ((int) (length - preLength) != 0) {

						// Example: fingers start 200 px apart and are now 300 apart, so size is
						// 1.5, and bigCal clamps it and sets dstWidth and dstHeight, which the
						// next line reads.
						size = length / preLength;
						Bitmap bmp01 = addBitmap;
						bmp01 = bigCal(bmp01);

						tempBitmap.pic = MyBitMap.createScaledBitmap(bmp01,
								dstWidth, dstHeight, ImageView.ScaleType.FIT_XY);
						tempBitmap.width = dstWidth;
						tempBitmap.height = dstHeight;
						
						tempBitmap.pic = Bitmap.createScaledBitmap(tempBitmap.getPic(), (int) tempBitmap.width,
								(int) tempBitmap.height, false);

						Log.i("new Width", String.valueOf(pic[0]
								.findByPiority(pic, 0).getWidth()));
						ApplicationResources.insertPicWidth = pic[0]
								.findByPiority(pic, 0).getWidth();

						// Recentres the resized image on preX, preY, since the new width and
						// height move its centre inside the matrix.
						getT(tempBitmap.width / 2.0f,
								tempBitmap.height / 2.0f, tempBitmap.preX,
								tempBitmap.preY, tempBitmap.matrix);
					}

					// cos() jumps between about 0 and 180 near horizontal, so angles within 3
					// degrees of horizontal and steps of 15 degrees or more are not applied.
					if (Math.abs(cos) > 3 && Math.abs(cos) < 177
							&& Math.abs(cos - preCos) < 15) {
						tempBitmap.matrix.postRotate(cos - preCos);
						getT(tempBitmap.width / 2.0f,
								tempBitmap.height / 2.0f, tempBitmap.preX,
								tempBitmap.preY, tempBitmap.matrix);
					}
					// Updated on every move, so each postRotate applies only the change since the
					// last event.
					preCos = cos;
					canvas.drawBitmap(tempBitmap.getPic(), tempBitmap.matrix,
							null);
					Log.i("preX and preY", String.valueOf(tempBitmap.preX)
							+ " : " + String.valueOf(tempBitmap.preY));
					
					ApplicationResources.insertPointX = tempBitmap.preX;
					ApplicationResources.insertPointY = tempBitmap.preY;
				}
			}
			// 放開狀態
			if (event.getAction() == 1) {
				CX = 0;
				CY = 0;
				Begin = false;
			}
			this.invalidate();
			Log.i("preX and preY",
					String.valueOf(tempBitmap.preX) + " : "
							+ String.valueOf(tempBitmap.preY));
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	// 設置放大和縮小的函數
	public Bitmap bigCal(Bitmap bmp01) {
		bmpWidth = bmp01.getWidth();
		bmpHight = bmp01.getHeight();
		// Limits come from the image currently shown, not from bmp01; sizeMin keeps both sides at
		// least pixel (80) px.
		int sizeMax = Math.min(tempBitmap.getPic().getWidth() / 16,
				tempBitmap.getPic().getHeight() / 1);
		double sizeMin = Math.max(pixel / tempBitmap.getPic().getWidth(), pixel
				/ tempBitmap.getPic().getHeight());

		// Example: a 400x300 image asked for size 0.1 gets sizeMin = max(0.2, 0.267) = 0.267.
		if (size > sizeMax) {
			size = sizeMax;
		}
		// 圖片最大放大的尺寸
		if (size < sizeMin) {
			size = sizeMin;
		}
		// 圖片最小縮小的尺寸
		bmpSizeWidth = (int) (bmpWidth * size);
		bmpSizeHight = (int) (bmpHight * size);
		if (ApplicationResources.BG_WIDTH> bmpSizeWidth)
		// 如果目标图片的尺寸小于classpathresources宽度，则无需剪切尺寸
		{
			x = 0;
			// 座標點(x,y)定位在图片的水平方向最左端
			dstWidth = bmpSizeWidth;
			// 图片的宽度为剪切后的尺寸
		} else {
			// Crop is centred in source pixels: with source width 1000, size 2 and BG_WIDTH 1200,
			// x = (2000-1200)/4 = 200 and the crop width becomes 600, which the caller scales to
			// 1200.
			x = (int) ((bmpSizeWidth - ApplicationResources.BG_WIDTH) / (size * 2));
			// 座標點(x,y)定位在图片水平居中
			bmpWidth = (int) (ApplicationResources.BG_WIDTH / size);
			// resources的长度除以缩放倍数就是指定剪切图片的尺寸
			dstWidth = ApplicationResources.BG_WIDTH;
			// classpathresources显示窗口分配的宽度
		}
		if (ApplicationResources.BG_HEIGHT > bmpSizeHight) {
			y = 0;
			// 座標點(x,y)定位在图片的水平方向最左端y方向最上面
			dstHeight = bmpSizeHight;
			// 图片的高为剪切后的尺寸

		} else {
			y = (int) ((bmpSizeHight - ApplicationResources.BG_HEIGHT) / (size * 2));
			// 座標點(x,y)定位在图片y軸上居中
			bmpHight = (int) (ApplicationResources.BG_HEIGHT / size);
			// resources的高度度除以缩放倍数就是指定剪切图片的尺寸
			dstHeight = ApplicationResources.BG_HEIGHT;
			// classpathresources显示窗口分配的高度
		}
		Log.i("PenNote", "bmpWidth = " + bmpWidth + ", bmpHight = " + bmpHight);
		Log.i("PenNote", "x = " + x + ", y = " + y);
		// The crop uses the source pixel sizes; the caller scales it to dstWidth x dstHeight
		// afterwards.
		return Bitmap.createBitmap(bmp01, x, y, bmpWidth, bmpHight);
	}

	public void order(MotionEvent event) {

		// Checks images from priority len-1 down to 0 and stops at the first whose box contains
		// the touch.
		for (int i = (len - 1); i > -1; i--) {
			rotalP = rotalPoint(new float[] { event.getX(), event.getY() },
					pic[0].findByPiority(pic, i).preX,
					pic[0].findByPiority(pic, i).preY,
					pic[0].findByPiority(pic, i).width / 2.0f,
					pic[0].findByPiority(pic, i).height / 2.0f,
					pic[0].findByPiority(pic, i).matrix);

			// The touch is first turned into the image's unrotated frame by rotalPoint, so an
			// axis-aligned half-width and half-height test fits a rotated image.
			if ((Math.abs(pic[0].findByPiority(pic, i).getXY(1) - rotalP[0]) < pic[0]
					.findByPiority(pic, i).width / 2.0f)
					&& (Math.abs(pic[0].findByPiority(pic, i).getXY(2)
							- rotalP[1]) < pic[0].findByPiority(pic, i).height / 2.0f)) {
				Bmp temp = pic[0].findByPiority(pic, i);
				for (Bmp bmp : pic) {
					// Images ranked after the hit one move forward by one; the hit one becomes 0,
					// which the rest of the class treats as the active image.
					if (bmp.getPriority() > pic[0].findByPiority(pic, i)
							.getPriority())
						bmp.priority--;
				}
				temp.setPiority(0);

				Begin = true;
				break;
			}
		}

	}

	/**
	 * Solves for the translation that maps local point (preX, preY) to (pX, pY) under the matrix's
	 * existing scale and rotation, then writes it into the matrix; for example, with no rotation
	 * or scale, centre (100, 50) and target (300, 400) give translation (200, 350).
	 */
	public float[] getT(float preX, float preY, float pX, float pY, Matrix m) {
		float[] re = new float[2];
		float[] v = new float[9];
		m.getValues(v);

		re[0] = pX - v[0] * preX - v[1] * preY;
		re[1] = pY - v[3] * preX - v[4] * preY;

		v[2] = re[0];
		v[5] = re[1];
		m.setValues(v);

		return re;
	}

	/**
	 * Sets the translation to pX-preX, pY-preY while keeping the scale and rotation entries.
	 */
	public void scale(float preX, float preY, float pX, float pY, Matrix m) {
		float[] v = new float[9];
		m.getValues(v);

		float tx = pX - preX;
		float ty = pY - preY;

		v[2] = tx;
		v[5] = ty;

		m.setValues(v);

	}

	/**
	 * Zeroes the translation and keeps scale and rotation.
	 */
	public void setToO(Matrix m) {

		float[] v = new float[9];
		m.getValues(v);

		float tx = 0;
		float ty = 0;

		v[2] = tx;
		v[5] = ty;

		m.setValues(v);

	}

	/**
	 * Rotates cur about (X, Y) by the transpose of the matrix's 2x2 part; for a pure rotation that
	 * is its inverse, undoing the image's rotation.
	 */
	public float[] rotalPoint(float[] cur, float X, float Y, float width,
			float height, Matrix m) {
		float[] re = new float[2];
		float[] v = new float[9];
		m.getValues(v);

		float tempX = cur[0] - X;
		float tempY = cur[1] - Y;
		re[0] = v[0] * tempX + (-v[1]) * tempY + X;
		re[1] = (-v[3]) * tempX + v[4] * tempY + Y;

		return re;

	}

	/**
	 * Straight-line distance between pointers 0 and 1.
	 */
	private float spacing(MotionEvent event) {

		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Returns the angle of the line through the two pointers in degrees, 0 to 180, not a cosine:
	 * dx = dy = 10 gives 45, dx = 10 and dy = -10 gives 135, vertical gives 90 and horizontal
	 * gives 0.
	 */
	private float cos(MotionEvent event) {
		float co = 0;

		if ((event.getX(0) - event.getX(1)) * (event.getY(0) - event.getY(1)) > 0)
			co = (float) (((float) Math
					.acos(Math.abs(event.getX(0) - event.getX(1)) / spacing(event)) / Math.PI) * 180);
		else if ((event.getX(0) - event.getX(1))
				* (event.getY(0) - event.getY(1)) < 0)
			co = (float) (((float) Math
					.acos((-Math.abs(event.getX(0) - event.getX(1)))
							/ spacing(event)) / Math.PI) * 180);
		else if (event.getX(0) - event.getX(1) == 0)
			co = (float) 90;
		else if (event.getY(0) - event.getY(1) != 0)
			co = (float) 45;

		return co;
	}

	public void initDraw() {
		// Recycles any previous canvas bitmap first, so the canvasBitmap null check below always
		// creates a new mWidth x mHeight bitmap.
		DrawDestroy();
		paint = new Paint(Paint.DITHER_FLAG);
		if (canvasBitmap == null) {
			canvasBitmap = Bitmap.createBitmap((int) ApplicationResources.mWidth,
					(int) ApplicationResources.mHeight, Bitmap.Config.ARGB_8888);
		}

		canvas = new Canvas();
		canvas.setBitmap(canvasBitmap);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		this.invalidate();

	}

	public void setFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}

	/**
	 * 設置顏色
	 */
	public void setVcolor(int vlcolor) {
		this.blcolor = vlcolor;
		paint.setColor(blcolor);
	}

	/**
	 * 設置線條寬度
	 */
	public void setVwidth(int vwidth) {
		this.bwidth = vwidth;
		paint.setStrokeWidth(bwidth);
	}

	public void DrawDestroy() {
		if (canvasBitmap != null) {
			if (!canvasBitmap.isRecycled()) {
				canvasBitmap.recycle();
				canvasBitmap = null;
			}
		}
		initAddBitmap();
		this.clear();
		paint = null;
		canvas = null;
	}

	/**
	 * 清空畫布
	 */
	public void clear() {
		// CLEAR mode sets every pixel of canvasBitmap to transparent; DrawDestroy calls this
		// before it nulls canvas.
		if (canvas != null) {
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			this.invalidate();
		}
	}
}
