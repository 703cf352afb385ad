/*
 * A bottom sheet built around one plain Dialog. builder() inflates the layout and creates the
 * window. The setters then change that dialog and its title, addSelectItem only queues rows, and
 * show() turns the queued rows into TextViews just before the dialog appears. setTitle,
 * setCancelable and setCanceledOnTouchOutside use fields that builder() creates, so calling any of
 * them first throws a NullPointerException. Rows are rebuilt from the list on each show(), so
 * items added after one show appear on the next.
 */
package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DialogClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet (take photo / choose from gallery). Used builder style:
 * new SelectDialog(ctx).builder().setTitle(..).addSelectItem(..)...; then show().
 * Picking an item closes the sheet and calls the item's listener with its 1-based index;
 * cancelling (cancel button, back key, outside touch) tells the DialogClickListener
 * OnCancelCallBack(true).
 */
public class SelectDialog {

    private Context context;
    private Dialog dialog;
    private TextView mTitleTv;
    private LinearLayout mContentLayout;
    /**
     * Rows in insertion order. The list is never cleared, so a later show() after more
     * addSelectItem calls lists the old rows and the new ones.
     */
    private List<SelectItem> mSelectItems = new ArrayList<>();
    /**
     * Optional: while it is null, a cancel is reported to no one.
     */
    private DialogClickListener mClickListener;

    public SelectDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates the dialog and its view; must be called before the other setters.
     */
    public SelectDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
        // The minimum width is the full display width, so the sheet spans the screen even where
        // the layout itself is narrower.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        mTitleTv = (TextView) view.findViewById(R.id.select_dialog_title);
        mContentLayout = (LinearLayout) view.findViewById(R.id.select_dialog_content);
        view.findViewById(R.id.select_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs the cancel listener below.
                dialog.cancel();
            }
        });

        dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(view);
        // This runs for the cancel button (which calls cancel()), and for the back key and outside
        // touches when those are enabled. It does not run after a row is picked, because that path
        // calls dismiss().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mClickListener != null) {
                    mClickListener.OnCancelCallBack(true);
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        // Anchored bottom-left with zero offsets and a MATCH_PARENT width, so the sheet sits flush
        // along the bottom edge of the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public SelectDialog setTitle(String title) {
        mTitleTv.setText(title);
        return this;
    }

    public SelectDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public SelectDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds one row; rows are shown in the order they were added.
     */
    public SelectDialog addSelectItem(String strItem, SelectItemColor color, OnSelectItemClickListener listener) {
        mSelectItems.add(new SelectItem(strItem, color, listener));
        return this;
    }

    /**
     * Listener told OnCancelCallBack(true) when the sheet is cancelled without a choice.
     */
    public void setClickListener(DialogClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public void show() {
        setSelectItems();
        dialog.show();
    }

    private void setSelectItems() {
        // Clears the rows of an earlier show() so they are not added twice.
        mContentLayout.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        // The loop is 1-based so the index handed to the listener starts at 1: with rows [photo,
        // gallery], tapping gallery calls onClick(2).
        for (int i = 1; i <= mSelectItems.size(); i++) {
            final int index = i;
            final SelectItem selectItem = mSelectItems.get(i - 1);

            TextView textView = new TextView(context);
            textView.setText(selectItem.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            // parseColor reads the enum's #AARRGGBB string.
            textView.setTextColor(Color.parseColor(selectItem.color.getColor()));
            // Row height is 48 dp turned into pixels and rounded: at density 2.0 that is (int)(96
            // + 0.5) = 96 px.
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density + 0.5f)));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss, not cancel: a choice is not a cancellation.
                    dialog.dismiss();
                    // The listener runs after the sheet is closed, so it may open another screen.
                    // The listener passed to addSelectItem must not be null.
                    selectItem.itemClickListener.onClick(index);
                }
            });
            mContentLayout.addView(textView);
        }
    }

    public interface OnSelectItemClickListener {
        void onClick(int which);
    }

    /**
     * Row text colours, each kept as a colour string for Color.parseColor.
     */
    public enum SelectItemColor {
        Green("#FF2E9E5B");

        private String color;

        SelectItemColor(String color) {
            this.color = color;
        }

        /**
         * Private, but still readable by the enclosing class, which is the only place that reads
         * it.
         */
        private String getColor() {
            return color;
        }
    }

    private static class SelectItem {
        private String name;
        private OnSelectItemClickListener itemClickListener;
        private SelectItemColor color;

        SelectItem(String name, SelectItemColor color, OnSelectItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }
}
