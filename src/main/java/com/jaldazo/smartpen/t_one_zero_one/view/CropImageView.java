/*
 * Keeps one crop frame, mDrawableFloat, in view coordinates, and every part reads or writes that
 * same rectangle: drawing, the touch handlers, the getCur* getters and getCropImage. setDrawable
 * only stores the image and the wanted frame size. The first onDraw after layout measures the
 * image into mDrawableSrc and then places the frame once. Each gesture picks move or scale on
 * ACTION_DOWN and applies integer deltas on ACTION_MOVE, clamped to the visible image.
 * getCropImage maps the frame into bitmap pixels and cuts that region out.
 */
package com.jaldazo.smartpen.t_one_zero_one.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.CropImageViewTouchListener;

/**
 * Shows a page image one bitmap pixel per view pixel from the top-left corner, so view
 * coordinates are the page canvas coordinates of OidFragment, with a crop frame (FloatDrawable)
 * on top. The frame is dragged by its inside and resized by its corners; every touch event is
 * also passed to the CropImageViewTouchListener.
 */
public class CropImageView extends View {

    /**
     * The status chosen on ACTION_DOWN decides what every ACTION_MOVE of the same gesture does. UP
     * and CANCEL reset it to none.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_MOVE = 1;
    private static final int STATUS_SCALE = 2;

    /**
     * getCorner returns one of these codes. scaleFrame tests them in pairs: 1 and 3 move the left
     * edge, 1 and 2 move the top edge.
     */
    private static final int CORNER_NONE = 0;
    private static final int CORNER_LEFT_TOP = 1;
    private static final int CORNER_RIGHT_TOP = 2;
    private static final int CORNER_LEFT_BOTTOM = 3;
    private static final int CORNER_RIGHT_BOTTOM = 4;

    private Drawable mDrawable;
    private FloatDrawable mFloatDrawable;
    /**
     * Recomputed on every onDraw and empty until the first draw. Until then getBitmap returns null
     * for anything that is not a BitmapDrawable.
     */
    private Rect mDrawableSrc = new Rect();   // 图片显示区域
    private Rect mDrawableFloat = new Rect(); // 裁剪框
    /**
     * Set on the first draw that has a size and never cleared, so after that only gestures move
     * the frame.
     */
    private boolean isFrameInit = false;
    private int mCropWidth;
    private int mCropHeight;
    private String mFlag = "";
    private CropImageViewTouchListener mTouchListener;

    private int mStatus = STATUS_NONE;
    private int mCorner = CORNER_NONE;
    /**
     * Advanced only by the whole-pixel part of each move, so fractions carry over. For example,
     * moves of 2.7 and then 0.6 give deltas of 2 and 1.
     */
    private float mLastX, mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFloatDrawable = new FloatDrawable(context);
    }

    /**
     * "delete" places the first frame at the last touch point of the page
     * (ApplicationResources.touchPointX/Y) instead of the middle of the image.
     */
    public void setFlag(String flag) {
        // Null is stored as the empty string, which places the first frame in the middle.
        mFlag = flag == null ? "" : flag;
    }

    /**
     * cropWidth/cropHeight (px) size the first frame, never smaller than the frame's own handle
     * border; a later call only swaps the image and keeps the frame where it is.
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        mDrawable = drawable;
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        // The image size and the first frame are worked out in onDraw. Before that draw the
        // getters below return 0.
        invalidate();
    }

    public void setOnTouchListener(CropImageViewTouchListener listener) {
        mTouchListener = listener;
    }

    /**
     * Because the image is drawn from the view's origin, these view coordinates are also image
     * pixel coordinates.
     */
    public int getCurLeft() {
        return mDrawableFloat.left;
    }

    public int getCurTop() {
        return mDrawableFloat.top;
    }

    public int getCurHeight() {
        return mDrawableFloat.height();
    }

    /**
     * Mode 1 (eraser) stores the frame as the wipe rectangle in ApplicationResources.startPoint /
     * stopPoint ("pointX", "pointY"), in the page canvas coordinates the eraser maps points to.
     * Every mode returns the framed part of the image (null when the frame is outside it).
     */
    public Bitmap getCropImage(int mode) {
        // The points are written before the bitmap check, so they are stored even when the method
        // returns null.
        if (mode == 1) {
            ApplicationResources.startPoint.put("pointX", (float) mDrawableFloat.left);
            ApplicationResources.startPoint.put("pointY", (float) mDrawableFloat.top);
            ApplicationResources.stopPoint.put("pointX", (float) mDrawableFloat.right);
            ApplicationResources.stopPoint.put("pointY", (float) mDrawableFloat.bottom);
        }
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }
        // Works on a copy so that shifting and clipping do not move the frame on screen. Example:
        // frame (100,50)-(300,250) on a 250×200 bitmap clips to (100,50)-(250,200), a 150×150 cut.
        Rect crop = new Rect(mDrawableFloat);
        crop.offset(-mDrawableSrc.left, -mDrawableSrc.top);
        if (!crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    private Bitmap getBitmap() {
        if (mDrawable == null) {
            return null;
        }
        // A bitmap drawable gives its own full-size bitmap with no redraw.
        if (mDrawable instanceof BitmapDrawable && ((BitmapDrawable) mDrawable).getBitmap() != null) {
            return ((BitmapDrawable) mDrawable).getBitmap();
        }
        if (mDrawableSrc.width() <= 0 || mDrawableSrc.height() <= 0) {
            return null;
        }
        // Any other drawable is drawn into a new ARGB bitmap at the size the last onDraw used. Its
        // bounds are set back to mDrawableSrc on the next onDraw.
        Bitmap bitmap = Bitmap.createBitmap(mDrawableSrc.width(), mDrawableSrc.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mDrawable.setBounds(0, 0, mDrawableSrc.width(), mDrawableSrc.height());
        mDrawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout nothing is drawn and the frame is not placed.
        if (mDrawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Real pixel size, not the density-scaled intrinsic size, so 1 image px = 1 view px.
        if (mDrawable instanceof BitmapDrawable && ((BitmapDrawable) mDrawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();
            mDrawableSrc.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            // Other drawables are stretched over the whole view.
            mDrawableSrc.set(0, 0, getWidth(), getHeight());
        }
        if (!isFrameInit) {
            // Must run after mDrawableSrc is set, because getArea clips against it.
            initFrame();
        }
        mDrawable.setBounds(mDrawableSrc);
        mDrawable.draw(canvas);
        mFloatDrawable.setBounds(mDrawableFloat);
        mFloatDrawable.draw(canvas);
    }

    /**
     * The part of the image that is visible in the view. Example: a 1080×1500 view over a
     * 2000×1000 bitmap gives (0,0)-(1080,1000). If they do not overlap, the whole view is used.
     */
    private Rect getArea() {
        Rect area = new Rect(0, 0, getWidth(), getHeight());
        if (!area.intersect(mDrawableSrc)) {
            area.set(0, 0, getWidth(), getHeight());
        }
        return area;
    }

    /**
     * The frame's handle border width. It is the smallest frame side and, halved, the corner hit
     * distance.
     */
    private int getMinSize() {
        return mFloatDrawable.getBorderWidth();
    }

    private void initFrame() {
        Rect area = getArea();
        // Clamped between the minimum and the area size. Example with a minimum of 60 and an area
        // 1080 wide: 40 becomes 60 and 2000 becomes 1080.
        int width = Math.min(Math.max(mCropWidth, getMinSize()), area.width());
        int height = Math.min(Math.max(mCropHeight, getMinSize()), area.height());
        int left, top;
        // The touch point becomes the frame's top-left corner. keepInside then pulls the frame
        // back if it runs past the area.
        if ("delete".equals(mFlag)) {
            left = (int) ApplicationResources.touchPointX;
            top = (int) ApplicationResources.touchPointY;
        } else {
            left = area.centerX() - width / 2;
            top = area.centerY() - height / 2;
        }
        mDrawableFloat.set(left, top, left + width, top + height);
        // One shift is enough because the frame is already no larger than the area.
        keepInside(area);
        isFrameInit = true;
    }

    /**
     * Moves the frame back inside the area without changing its size.
     */
    private void keepInside(Rect area) {
        // Per axis only one side can be out, given the frame fits in the area. Example: left at
        // -20 gives dx = 20.
        int dx = 0, dy = 0;
        if (mDrawableFloat.left < area.left) {
            dx = area.left - mDrawableFloat.left;
        } else if (mDrawableFloat.right > area.right) {
            dx = area.right - mDrawableFloat.right;
        }
        if (mDrawableFloat.top < area.top) {
            dy = area.top - mDrawableFloat.top;
        } else if (mDrawableFloat.bottom > area.bottom) {
            dy = area.bottom - mDrawableFloat.bottom;
        }
        mDrawableFloat.offset(dx, dy);
    }

    private int getCorner(float x, float y) {
        // With a border of 60, a touch within 30 px on both axes of a corner hits it. Corners are
        // tested in this order, so on a very small frame the left-top corner wins.
        int range = getMinSize() / 2;
        if (Math.abs(x - mDrawableFloat.left) < range && Math.abs(y - mDrawableFloat.top) < range) {
            return CORNER_LEFT_TOP;
        }
        if (Math.abs(x - mDrawableFloat.right) < range && Math.abs(y - mDrawableFloat.top) < range) {
            return CORNER_RIGHT_TOP;
        }
        if (Math.abs(x - mDrawableFloat.left) < range && Math.abs(y - mDrawableFloat.bottom) < range) {
            return CORNER_LEFT_BOTTOM;
        }
        if (Math.abs(x - mDrawableFloat.right) < range && Math.abs(y - mDrawableFloat.bottom) < range) {
            return CORNER_RIGHT_BOTTOM;
        }
        return CORNER_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener sees every event, even those outside the frame, and its result is ignored.
        if (mTouchListener != null) {
            mTouchListener.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before the inside, so a touch near a corner resizes rather
                // than moves.
                mCorner = getCorner(x, y);
                if (mCorner != CORNER_NONE) {
                    mStatus = STATUS_SCALE;
                } else if (mDrawableFloat.contains((int) x, (int) y)) {
                    mStatus = STATUS_MOVE;
                } else {
                    mStatus = STATUS_NONE;
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (x - mLastX);
                int dy = (int) (y - mLastY);
                // Moves under one pixel neither change the frame nor redraw it.
                if (dx == 0 && dy == 0) {
                    break;
                }
                Rect area = getArea();
                if (mStatus == STATUS_MOVE) {
                    mDrawableFloat.offset(dx, dy);
                    keepInside(area);
                } else if (mStatus == STATUS_SCALE) {
                    scaleFrame(dx, dy, area);
                }
                mLastX += dx;
                mLastY += dy;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the state means a MOVE with no new DOWN does nothing.
                mStatus = STATUS_NONE;
                mCorner = CORNER_NONE;
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what makes the rest of the gesture arrive here.
        return true;
    }

    /**
     * Moves the touched corner; the frame keeps the minimum size and stays in the area.
     */
    private void scaleFrame(int dx, int dy, Rect area) {
        // Each edge is clamped twice: it cannot come within min of the opposite edge, and it
        // cannot leave the area. Example: left 100, right 200, min 60, dx +80 gives min(180, 140)
        // = 140 as the new left.
        int min = getMinSize();
        Rect r = mDrawableFloat;
        // Only called in scale status, which is set only when a corner was hit. Right-side corners
        // therefore take the else branch.
        if (mCorner == CORNER_LEFT_TOP || mCorner == CORNER_LEFT_BOTTOM) {
            r.left = Math.max(area.left, Math.min(r.left + dx, r.right - min));
        } else {
            r.right = Math.min(area.right, Math.max(r.right + dx, r.left + min));
        }
        if (mCorner == CORNER_LEFT_TOP || mCorner == CORNER_RIGHT_TOP) {
            r.top = Math.max(area.top, Math.min(r.top + dy, r.bottom - min));
        } else {
            r.bottom = Math.min(area.bottom, Math.max(r.bottom + dy, r.top + min));
        }
    }
}
