package com.jaldazo.smartpen.t_one_zero_one.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.adapter.HorizontalGvAdapter;
import com.jaldazo.smartpen.t_one_zero_one.adapter.ViewPagerAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.AppInfo;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.EmailSendCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom picker of e-mail / share targets. The apps are laid out in pages of 8 (4 columns, 2
 * rows) that are swiped sideways. A tap reports the index into the whole list given to the
 * constructor through EmailSendCallBack.onSelectCallBack; the caller dismisses the popup. Closing
 * it without a choice (cancel, back key, touch outside) reports onCancelCallBack.
 * type 0 is the first picker, type 1 the full "more" list opened from it.
 */
public class SendPopupWindow extends PopupWindow {

    /**
     * The index reported in createPage assumes every page shows exactly this many apps.
     */
    private static final int NUM_PER_PAGE = 8;
    private static final int NUM_COLUMNS = 4;
    private static final int ROW_HEIGHT_DP = 100;

    private Activity mContext;
    private EmailSendCallBack mCallBack;
    private List<AppInfo> mAppInfos;
    /**
     * Set by a tap and cleared by every show, so a dismiss after a choice is not reported as a
     * cancel.
     */
    private boolean isSelected = false;
    private Handler mHandler = new Handler();

    public SendPopupWindow(Activity context, EmailSendCallBack callBack, List<AppInfo> appInfos, int type) {
        super(context);
        this.mContext = context;
        this.mCallBack = callBack;
        // A null list counts as empty: no pages and no page counter.
        this.mAppInfos = appInfos == null ? new ArrayList<AppInfo>() : appInfos;

        View view = LayoutInflater.from(context).inflate(R.layout.send_popup_window, null);
        TextView titleTv = (TextView) view.findViewById(R.id.send_popup_title);
        final TextView pageTv = (TextView) view.findViewById(R.id.send_popup_page);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.send_popup_view_pager);
        TextView cancelTv = (TextView) view.findViewById(R.id.send_popup_cancel);

        if (type == 1) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(context.getString(R.string.more));
        } else {
            titleTv.setVisibility(View.GONE);
        }

        // Rounded up: 17 apps give 3 pages, 8 give 1, 0 give none.
        final int pageCount = (mAppInfos.size() + NUM_PER_PAGE - 1) / NUM_PER_PAGE;
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            pages.add(createPage(i));
        }
        // One row when everything fits in a single row, two otherwise.
        int rows = mAppInfos.size() > NUM_COLUMNS ? 2 : 1;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Example: 2 rows at density 3.0 give 600 px; the + 0.5f rounds to the nearest pixel.
        params.height = (int) (rows * ROW_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        viewPager.setLayoutParams(params);
        viewPager.setAdapter(new ViewPagerAdapter(pages));

        // The "n/total" counter only shows with more than one page.
        if (pageCount > 1) {
            pageTv.setVisibility(View.VISIBLE);
            pageTv.setText("1/" + pageCount);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // position counts from 0; the counter counts from 1.
                    pageTv.setText((position + 1) + "/" + pageCount);
                }
            });
        } else {
            pageTv.setVisibility(View.GONE);
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the dismiss listener reports onCancelCallBack.
                dismiss();
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the back key reaches the popup and closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for the back key and outside touches to close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // A chosen app is never also reported as a cancel.
                if (isSelected) {
                    return;
                }
                // Checked after the current event: a dismiss followed at once by a new
                // showAtLocation (the caller moving a showing popup) is not a cancel.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isSelected && !isShowing() && mCallBack != null) {
                            mCallBack.onCancelCallBack();
                        }
                    }
                });
            }
        });
    }

    private View createPage(final int page) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(NUM_COLUMNS);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(new HorizontalGvAdapter(mContext, mAppInfos, page));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marked before the callback, since a dismiss inside the callback runs the dismiss
                // listener at once.
                isSelected = true;
                if (mCallBack != null) {
                    // The adapter holds only this page's slice; the caller indexes the whole list.
                    mCallBack.onSelectCallBack(page * NUM_PER_PAGE + position);
                }
            }
        });
        return gridView;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Each showing starts unchosen. A show right after a dismiss makes isShowing() true, so
        // the posted check reports no cancel.
        isSelected = false;
        super.showAtLocation(parent, gravity, x, y);
    }
}
