/*
 * Draws a rule under each text line and further rules down to the bottom of the visible area,
 * under the text. In picking mode, touches are turned into character offsets: DOWN fixes the
 * anchor in mSelectStart, and MOVE and UP stretch the selection from it. A non-empty range opens
 * the popup near the picked lines. Its continue and finish buttons build a SelectData through
 * getSelectData. At most one popup exists at a time, because each new one first closes the last.
 */
package com.jaldazo.smartpen.t_one_zero_one.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.SelectData;
import com.jaldazo.smartpen.t_one_zero_one.bean.TextFont;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ChangeCallBack;

import java.util.List;

/**
 * Ruled note editor. While picking is permitted (setPermission(true)), a drag selects a range and
 * a popup offers cancel / continue / finish; continue and finish hand the range to the
 * ChangeCallBack as a SelectData. The range text is taken from the TextFont list the owner keeps
 * (one entry per character), so it is written the same way as the note file ("<br>", "&nbsp;").
 */
public class LinedEditView extends EditText {

    /**
     * Also added below the last picked line when placing the popup.
     */
    private final int padding = 10;         // distance of the rule below the text baseline
    private Paint mPaint;
    private Rect mRect;

    private boolean permitChoose = false;    // range picking instead of normal editing
    /**
     * Offset under the finger at ACTION_DOWN, the fixed end of the drag.
     */
    private int mSelectStart = 0;
    private ChangeCallBack mChangeCallBack;
    /**
     * Indexed by the same offsets as the editor text, so entry i must describe character i.
     */
    private List<TextFont> mTextFontList;

    private PopupWindow popupWindow = null;
    private int mPopupWindowWidth = 0;
    /**
     * When 0 or less, the view's measured screen position is used instead.
     */
    private int mEditViewStartPointY = 0;    // top of this view on the screen

    public LinedEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.color_available));

        setGravity(Gravity.TOP);
        setBackgroundColor(Color.WHITE);
    }

    public void setChangeCallBack(ChangeCallBack mCallBack) {
        mChangeCallBack = mCallBack;
    }

    public void setTextFontList(List<TextFont> textFontList) {
        mTextFontList = textFontList;
    }

    public void setPermission(boolean flag) {
        permitChoose = flag;
        // Turning picking off closes any open popup. Turning it on changes nothing else.
        if (!flag) {
            hidePopupWindow();
        }
    }

    public void setPopupWindowWidth(int width) {
        mPopupWindowWidth = width;
    }

    public void setEditViewStartPointY(int y) {
        mEditViewStartPointY = y;
    }

    /**
     * The editor never splits lines itself; TextFragment, the only user, switches splitting off
     * right after inflating the view.
     */
    public void setAutoSplitEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rules are drawn before super.onDraw, so the text is painted over them.
        int count = getLineCount();
        if (getLayout() != null && count > 0) {
            Rect r = mRect;
            int baseline = 0;
            for (int i = 0; i < count; i++) {
                // Returns the line's baseline and fills r. The last r's left and right are reused
                // for the rules below.
                baseline = getLineBounds(i, r);
                canvas.drawLine(r.left, baseline + padding, r.right, baseline + padding, mPaint);
            }
            // Rule the empty part below the text too, one line height apart.
            int lineHeight = getLineHeight();
            // The bottom of the visible area in content coordinates. Example: last baseline 400,
            // padding 10, line height 50, bottom 600 gives extra rules at 460, 510 and 560.
            int bottom = getScrollY() + getHeight();
            // The lineHeight > 0 test keeps the loop from never ending.
            for (int y = baseline + padding + lineHeight; lineHeight > 0 && y < bottom; y += lineHeight) {
                canvas.drawLine(r.left, y, r.right, y, mPaint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!permitChoose) {
            return super.onTouchEvent(event);
        }
        Layout layout = getLayout();
        if (layout == null) {
            // Events are consumed even when no layout exists yet.
            return true;
        }
        // The touch point is turned into layout coordinates by removing the text padding and
        // adding the scroll.
        int line = layout.getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
        int off = layout.getOffsetForHorizontal(line, event.getX() - getTotalPaddingLeft() + getScrollX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hidePopupWindow();
                // A new press closes the old popup and collapses the selection at the anchor.
                mSelectStart = off;
                Selection.setSelection(getText(), off);
                break;
            case MotionEvent.ACTION_MOVE:
                // The range can run backwards when dragging up or left. The popup gets it ordered
                // below.
                Selection.setSelection(getText(), mSelectStart, off);
                break;
            case MotionEvent.ACTION_UP:
                Selection.setSelection(getText(), mSelectStart, off);
                // A tap with no drag picks nothing and opens no popup.
                if (off != mSelectStart) {
                    popupWindowShow(Math.min(mSelectStart, off), Math.max(mSelectStart, off));
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The picked characters as stored in the TextFont list; pictures are left out. Without a list
     * that covers the range, the plain text is written the same way.
     */
    private SelectData getSelectData(int start, int end) {
        StringBuilder data = new StringBuilder();
        // The list is used only when it reaches the range end. Only entries of type "text" are
        // added, so pictures are skipped.
        if (mTextFontList != null && mTextFontList.size() >= end) {
            for (int i = start; i < end; i++) {
                TextFont textFont = mTextFontList.get(i);
                if ("text".equals(textFont.getCharType())) {
                    data.append(textFont.getCharData());
                }
            }
        } else {
            String text = getText().subSequence(start, end).toString();
            // Example: "a b\n" becomes "a&nbsp;b<br>". The object replacement character, where
            // pictures sit, is dropped.
            data.append(text.replace("\uFFFC", "").replace("\n", "<br>").replace(" ", "&nbsp;"));
        }
        return new SelectData(data.toString(), start, end);
    }

    private void popupWindowShow(final int start, final int end) {
        hidePopupWindow();
        View customView = View.inflate(getContext(), R.layout.cut_pop_dialog, null);
        // A width of 0 or less gives a popup that wraps its content.
        int width = mPopupWindowWidth > 0 ? mPopupWindowWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(customView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        Button cancelBtn = (Button) customView.findViewById(R.id.id_cancel_btn);
        Button continueBtn = (Button) customView.findViewById(R.id.id_continue_btn);
        Button endBtn = (Button) customView.findViewById(R.id.id_end_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hidePopupWindow();
                // Cancel collapses the selection to the end of the range.
                setSelection(end);
                if (mChangeCallBack != null) {
                    mChangeCallBack.onCancel();
                }
            }
        });
        continueBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Continue and finish send the same SelectData and differ only in the callback
                // method they call.
                SelectData data = getSelectData(start, end);
                hidePopupWindow();
                if (mChangeCallBack != null) {
                    mChangeCallBack.onContinue(data);
                }
            }
        });
        endBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SelectData data = getSelectData(start, end);
                hidePopupWindow();
                if (mChangeCallBack != null) {
                    mChangeCallBack.onFinsh(data);
                }
            }
        });

        // Below the last picked line; above the first one when there is no room below.
        customView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measured with no limits to learn its height before it is placed.
        int popHeight = customView.getMeasuredHeight();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Screen y of the text's top: the view's screen top plus the text padding, minus the
        // scroll.
        int top = (mEditViewStartPointY > 0 ? mEditViewStartPointY : location[1]) + getTotalPaddingTop() - getScrollY();
        Layout layout = getLayout();
        // Example: top 200, last picked line bottom 300 and padding 10 give y = 510. With a popup
        // 150 high on a 600 px screen it moves above instead: with the first line's top at 250, y
        // = 200 + 250 - 150 = 300, never below 0.
        int y = top + layout.getLineBottom(layout.getLineForOffset(end)) + padding;
        if (y + popHeight > getResources().getDisplayMetrics().heightPixels) {
            y = Math.max(0, top + layout.getLineTop(layout.getLineForOffset(start)) - popHeight);
        }
        popupWindow.showAtLocation(this, Gravity.LEFT | Gravity.TOP, location[0], y);
    }

    public void hidePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The reference is cleared even when no popup is showing, so this can be called any number
        // of times.
        popupWindow = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed here so the popup does not stay open after this view leaves its window.
        hidePopupWindow();
        super.onDetachedFromWindow();
    }
}
