/*
 * Multi-line text field that draws ruled lines under its text and, while selection is permitted,
 * replaces EditText's touch handling with its own. A touch sets the caret, and a drag or a hold
 * past a threshold marks a long press; lifting after that selects the range and shows a
 * three-button popup below the field. Touch state (the down coordinates, the anchor offset and the
 * long-press flag) is shared between the event cases, so DOWN must arrive before MOVE and UP. The
 * popup is built fresh on each show and dropped on hide.
 */
package com.jaldazo.smartpen.t_one_zero_one.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ChangeCallBack;

public class MyEditText extends EditText {

    /**
     * Milliseconds since the down event, compared against MotionEvent event and down times in
     * onTouchEvent.
     */
    private final int TRIGGER_LONGPRESS_TIME_THRESHOLD = 300;  // 长按阈值
    /**
     * Pixels either axis may move from the down point before a move counts as a long press.
     */
    private final int TRIGGER_LONGPRESS_DISTANCE_THRESHOLD = 10; // 长按位移阈值
    /**
     * When false, onTouchEvent defers entirely to EditText; toggled through setPermission.
     */
    private boolean permitChoose = true;////Accept long press
    private final int padding = 10;
    private Paint mPaint = null;//Paint for the ruled lines
    private Rect mRect;
    private String mTipText = null;//TipText
    private Activity mContext;

    private float mTouchDownX = 0;
    private float mTouchDownY = 0;      // 按下时Y坐标
    private float mTouchDownRawY = 0;   // 屏幕坐标Y坐标
    private boolean isLongPress = false;

    /**
     * Character offset under the finger at ACTION_DOWN; it stays the fixed end of the selection
     * made on ACTION_UP.
     */
    private int off;
    private boolean isLongPressTouchActionUp = false;

    private ChangeCallBack mChangeCallBack;
    private int mScreenHeight;   // 屏幕高度
    private int mStatusBarHeight = 0;
    private int mActionMenuHeight = 0;// 剪贴对话框高度

    public MyEditText(Context context) {
        super(context);
        initialize();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }

    public String getTipText() {
        return mTipText;
    }

    /**
     * The body is empty and super is not called, so no context menu items are added.
     */
    protected void onCreateContextMenu(ContextMenu menu) {
    }

    public boolean getDefaultEditable() {
        return false;
    }

    /**
     * Shared by all three constructors: a stroke paint for the ruled lines, top gravity so text
     * rows begin at the top, and a white background.
     */
    private void initialize() {
        mRect = new Rect();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.color_available));

        setGravity(Gravity.TOP);
        setBackgroundColor(Color.WHITE);
    }

    public void setContext(Activity context) {
        mContext = context;
    }

    public void setChangeCallBack(ChangeCallBack mCallBack) {
        mChangeCallBack = mCallBack;
    }

    /**
     * Draws one line per text row at its baseline plus padding, then keeps drawing evenly spaced
     * lines down to the measured height; super.onDraw runs last so the text paints over the lines.
     */
    protected void onDraw(Canvas canvas) {
        final int count = getLineCount();
        Rect r = mRect;
        Paint paint = mPaint;
        int mLastHeight = 0;

        for (int i = 0; i < count; i++) {
            mLastHeight = getLineBounds(i, r);
            canvas.drawLine(r.left, mLastHeight + padding, r.right,
                    mLastHeight + padding, paint);
        }

        // Average row pitch taken from the last baseline. Example: 3 rows with the last baseline
        // at 90 give 30; a measured height of 300 then yields (300 - 90) / 30 = 7 extra lines at
        // 130, 170, 210 and so on, because each step adds padding to the pitch.
        int mOnceHeight = mLastHeight / count;

        int number = (getMeasuredHeight() - mLastHeight) / mOnceHeight;
        int height = mLastHeight;
        for (int i = 0; i < number; i++) {
            height += mOnceHeight + padding;
            canvas.drawLine(r.left, height, r.right, height, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * Returns true for every event while selection is permitted, so EditText's own caret, keyboard
     * and selection handling never run in that mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (permitChoose) {
            int curOff = -1;
            // An open popup is closed on each event, which leaves popupWindow null or hidden by
            // the time popupWindowShow is reached.
            popupWindowHide();
            final int action = event.getAction();
            Layout layout = getLayout();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mTouchDownX = event.getX();                       // 按下坐标
                    mTouchDownY = event.getY();
                    mTouchDownRawY = event.getRawY();
                    // Adding getScrollY converts the view-relative touch into layout coordinates,
                    // so the right row is still found after scrolling.
                    int currentLine = layout.getLineForVertical(getScrollY() + (int) event.getY());
                    off = layout.getOffsetForHorizontal(currentLine, (int) event.getX());
                    Selection.setSelection(getEditableText(), off);

                    isLongPress = false;
                    break;
                case MotionEvent.ACTION_UP:

                    // The flag is only set by a MOVE event; a plain tap with no qualifying move
                    // just closes the popup.
                    if (isLongPress) {
                        currentLine = layout.getLineForVertical(getScrollY() + (int) event.getY());
                        curOff = layout.getOffsetForHorizontal(currentLine, (int) event.getX());
                        // The down offset stays the anchor, and the up offset is the other end of
                        // the selection.
                        Selection.setSelection(getEditableText(), off, curOff);
                        int yOffset = calculatorActionMenuYPosition((int) mTouchDownRawY,  (int) event.getRawY());
                        popupWindowShow(ApplicationResources.gTextSize, yOffset);
                    } else {
                        popupWindowHide();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Either condition marks a long press: 300 ms since the down event, or more
                    // than 10 pixels of travel on either axis. A quick drag therefore counts as
                    // well.
                    if (event.getEventTime() - event.getDownTime() >= TRIGGER_LONGPRESS_TIME_THRESHOLD
                            || Math.abs(event.getX() - mTouchDownX) > TRIGGER_LONGPRESS_DISTANCE_THRESHOLD
                            || Math.abs(event.getY() - mTouchDownY) > TRIGGER_LONGPRESS_DISTANCE_THRESHOLD) {
                        isLongPress = true;
                    }
                    currentLine = layout.getLineForVertical(getScrollY() + (int) event.getY());
                    curOff = layout.getOffsetForHorizontal(currentLine, (int) event.getX());
                break;
            }
            return true;

        } else
            return super.onTouchEvent(event);
    }


    /**
     * Orders the two raw screen Y values, then places the menu half a menu height below the lower
     * touch. When the range starts within 1.5 menu heights plus the status bar of the top and also
     * ends within 1.5 menu heights of the bottom, it centers on screen instead. Example with menu
     * 100, status bar 50 and screen 1000: 120 to 900 gives 450, and 120 to 600 gives 650.
     */
    private int calculatorActionMenuYPosition(int yOffsetStart, int yOffsetEnd) {
        int yOffset = 0;
        if(yOffsetStart > yOffsetEnd) {
            int temp = yOffsetStart;
            yOffsetStart = yOffsetEnd;
            yOffsetEnd = temp;
        }

        if(yOffsetStart < (mActionMenuHeight*3/2 + mStatusBarHeight)) {
            if(yOffsetEnd > (mScreenHeight - mActionMenuHeight*3/2))
                yOffset = mScreenHeight/2 - mActionMenuHeight/2;
            else
                yOffset = yOffsetEnd + mActionMenuHeight/2;

        } else {
            yOffset = yOffsetEnd + mActionMenuHeight/2;
        }
        return yOffset;
    }

    public void setPermission(boolean flag) {
        permitChoose = flag;
    }



    private PopupWindow popupWindow = null;

    /**
     * Inflates the popup layout at ApplicationResources.BG_WIDTH wide and at content height; all
     * three buttons only hide it.
     */
    private void initmPopupWindowView() {
        View customView = View.inflate(getContext(), R.layout.cut_pop_dialog, null);

        popupWindow = new PopupWindow(customView, ApplicationResources.BG_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        Button btn1 = (Button) customView.findViewById(R.id.id_cancel_btn);
        Button btn2 = (Button) customView.findViewById(R.id.id_continue_btn);
        Button btn3 = (Button) customView.findViewById(R.id.id_end_btn);

        btn1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popupWindowHide();
            }
        });

        btn2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popupWindowHide();
            }
        });

        btn3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popupWindowHide();
            }
        });
    }

    /**
     * Nulling the reference after dismiss makes the next popupWindowShow inflate a new view.
     */
    public void popupWindowHide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

    }

    private void popupWindowShow(int offX, float offY) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            initmPopupWindowView();
            // An unspecified measure spec lets the content report its natural height before the
            // window has been laid out.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            popupWindow.getContentView().measure(w, h);
            int height = popupWindow.getContentView().getMeasuredHeight();

            Log.i("PenNote", "=========== height = " + height);
            Log.i("PenNote", "=========== offX = " + offX + ", offY = " + offY);
            // Anchored below this view, shifted right by offX and down by the content height plus
            // 50 pixels.
            popupWindow.showAsDropDown(this, offX, height+50);
        }

    }

}
