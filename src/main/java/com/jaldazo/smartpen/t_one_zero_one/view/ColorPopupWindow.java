/*
 * Builds a pop-up panel for picking a pen colour and stroke width, and stores the choices in
 * shared static fields of ApplicationResources. The constructor inflates the layout, fills a
 * 24-entry palette, then wires three fixed swatches (black, red, blue), handled by onClick, and a
 * six-column grid whose taps arrive in onItemOnClick. Swatches and grid are kept mutually
 * exclusive: choosing a swatch clears the grid's last item through setItemSelect, and a grid tap
 * shrinks all three swatches. The saved colour and width are restored once, on the first pre-draw
 * pass, because swatch sizing needs the black swatch's measured width. A five-step SeekBar maps to
 * widths 12 to 20 and swaps the sample image.
 */
package com.jaldazo.smartpen.t_one_zero_one.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.adapter.GridAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.ChangeColor;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for grid taps and for clicks on swatches and the back button, so both
 * paths share the selection fields below.
 */
public class ColorPopupWindow extends PopupWindow implements OnItemOnClickListener, View.OnClickListener {
    private static final String TAG = ColorPopupWindow.class.getSimpleName();

    private RecyclerView mRecyclerView;
    /**
     * Model behind the grid; its index order is what gCurPosition, initColor and onItemOnClick
     * rely on.
     */
    private List<ChangeColor> mColorList = new ArrayList<ChangeColor>();
    private GridAdapter mAdapter;
    private GridLayoutManager mLayoutManager;

    /* 容器 */
    private Context mContext;

    /* 黑  红 蓝 窗口 */
    private ImageView mBlackColor;
    private ImageView mRedColor;
    private ImageView mBlueColor;

    /* 回退 上一页窗口 */
    private RelativeLayout callBackRelativeLayout;
    private ImageView callBackIamgeView;

    /* 其额颜色选择 */
    private TextView otherChangeColor;

    /* 线宽 和 样图 */
    private SeekBar mSeekBar;
    private ImageView sampleCharacter;

    private String intentFlag = null;
    private LinearLayout scriptEditorLayout;
    /**
     * Measured width of the black swatch, used as the base width for all three swatches; a
     * selected one is set to this plus 10, e.g. 60 becomes 70. It stays 0 until the first
     * pre-draw.
     */
    private int gCurWidth;
    /**
     * List index of the last grid item tapped; setItemSelect uses it to clear that item when a
     * fixed swatch is chosen.
     */
    private int gCurPosition = 0;

    /**
     * Makes the restore in the pre-draw listener run once, although the listener stays registered
     * and is called before every draw.
     */
    private boolean runFirst = false;

    /**
     * The content view is set before initData and initView because initView finds every child
     * through getContentView.
     */
    public ColorPopupWindow(Context context, int width, int height) {
        mContext = context;

        this.setWidth(width);
        this.setHeight(height);
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.script_editor_layout, null);
        this.setContentView(contentView);
        initData();
        initView();

    }

    /**
     * Adds defaultColor1 to defaultColor24 in order, all unselected, so index n holds
     * defaultColor(n+1); initColor depends on this, e.g. defaultColor9 sits at index 8.
     */
    private void initData() {
        ChangeColor mColor = new ChangeColor(R.color.defaultColor1, false);
        mColorList.add(mColor);
        ChangeColor mColor1 = new ChangeColor(R.color.defaultColor2, false);
        mColorList.add(mColor1);
        ChangeColor mColor2 = new ChangeColor(R.color.defaultColor3, false);
        mColorList.add(mColor2);
        ChangeColor mColor3 = new ChangeColor(R.color.defaultColor4, false);
        mColorList.add(mColor3);
        ChangeColor mColor4 = new ChangeColor(R.color.defaultColor5, false);
        mColorList.add(mColor4);
        ChangeColor mColor5 = new ChangeColor(R.color.defaultColor6, false);
        mColorList.add(mColor5);
        ChangeColor mColor6 = new ChangeColor(R.color.defaultColor7, false);
        mColorList.add(mColor6);
        ChangeColor mColor7 = new ChangeColor(R.color.defaultColor8, false);
        mColorList.add(mColor7);
        ChangeColor mColor8 = new ChangeColor(R.color.defaultColor9, false);
        mColorList.add(mColor8);
        ChangeColor mColor9 = new ChangeColor(R.color.defaultColor10, false);
        mColorList.add(mColor9);
        ChangeColor mColor10 = new ChangeColor(R.color.defaultColor11, false);
        mColorList.add(mColor10);
        ChangeColor mColor11 = new ChangeColor(R.color.defaultColor12, false);
        mColorList.add(mColor11);
        ChangeColor mColor12 = new ChangeColor(R.color.defaultColor13, false);
        mColorList.add(mColor12);
        ChangeColor mColor13 = new ChangeColor(R.color.defaultColor14, false);
        mColorList.add(mColor13);
        ChangeColor mColor14 = new ChangeColor(R.color.defaultColor15, false);
        mColorList.add(mColor14);
        ChangeColor mColor15 = new ChangeColor(R.color.defaultColor16, false);
        mColorList.add(mColor15);
        ChangeColor mColor16 = new ChangeColor(R.color.defaultColor17, false);
        mColorList.add(mColor16);
        ChangeColor mColor17 = new ChangeColor(R.color.defaultColor18, false);
        mColorList.add(mColor17);
        ChangeColor mColor18 = new ChangeColor(R.color.defaultColor19, false);
        mColorList.add(mColor18);
        ChangeColor mColor19 = new ChangeColor(R.color.defaultColor20, false);
        mColorList.add(mColor19);
        ChangeColor mColor20 = new ChangeColor(R.color.defaultColor21, false);
        mColorList.add(mColor20);
        ChangeColor mColor21 = new ChangeColor(R.color.defaultColor22, false);
        mColorList.add(mColor21);
        ChangeColor mColor22 = new ChangeColor(R.color.defaultColor23, false);
        mColorList.add(mColor22);
        ChangeColor mColor23 = new ChangeColor(R.color.defaultColor24, false);
        mColorList.add(mColor23);
    }

    public void setDefaultData() {

    }

    /**
     * Looks up and wires each child view; it needs the content view already set. The seek bar's
     * max of 4 gives five positions matching getProgressValue and the listener's cases.
     */
    private void initView() {
        callBackRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.smartpen_editor_back_image_layout);
        callBackRelativeLayout.setOnClickListener(this);
        callBackIamgeView = (ImageView) getContentView().findViewById(R.id.smartpen_editor_back_image);
        ViewGroup.LayoutParams param = callBackIamgeView.getLayoutParams();
        // LayoutParams sizes are in pixels, so the back icon is fixed at 54 by 54 pixels whatever
        // the screen density.
        param.width = 54;
        param.height = 54;
        callBackIamgeView.setLayoutParams(param);

        sampleCharacter = (ImageView) getContentView().findViewById(R.id.sample_character_id);
        mSeekBar = (SeekBar) getContentView().findViewById(R.id.setting_view_bright_seekbar);
        mSeekBar.setMax(4);
        mSeekBar.setOnSeekBarChangeListener(mMySeekBarChangeListener);
        mBlackColor = (ImageView) getContentView().findViewById(R.id.black_color_id);
        mBlackColor.setOnClickListener(this);

        ViewTreeObserver observer = mBlackColor.getViewTreeObserver();
        // The saved state is applied here rather than in the constructor because getMeasuredWidth
        // returns a real size only after layout; earlier, gCurWidth would be 0 and swatch sizing
        // would be wrong.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!runFirst) {
                    runFirst = true;

                    gCurWidth = mBlackColor.getMeasuredWidth();
                    Log.i(TAG, "========================gCurWidth = " + gCurWidth);
                    initColor(ApplicationResources.gColor);

                    // Setting progress fires mMySeekBarChangeListener, which writes gWidth back
                    // and shows the matching sample; e.g. gWidth 16 gives progress 2 and image
                    // cuxi3.
                    mSeekBar.setProgress(getProgressValue(ApplicationResources.gWidth));
                }

                // Returning true lets the current frame draw.
                return true;
            }
        });

        mRedColor = (ImageView) getContentView().findViewById(R.id.red_color_id);
        mRedColor.setOnClickListener(this);
        mBlueColor = (ImageView) getContentView().findViewById(R.id.blue_color_id);
        mBlueColor.setOnClickListener(this);


        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.selection_panel_color_id);
        otherChangeColor = (TextView) getContentView().findViewById(R.id.other_color_elect_id);
        otherChangeColor.setOnClickListener(this);

        // The adapter is given this same list, so select-state changes made here appear after
        // notifyDataSetChanged.
        mAdapter = new GridAdapter(mContext, mColorList);
        //点击明和长按事件实现
        mAdapter.setOnClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // Six columns lay the 24 colours out as four rows.
        mLayoutManager = new GridLayoutManager(mContext, 6, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Log.i(TAG, "===========================script===========================");

    }

    /* 获得当前的界面的SeekBar滑动情况*/
    private int getProgressValue(int penWidth) {
        int progress = 0;
        // Inverse of the seek bar listener: width 12 maps to 0 and each further 2 to the next
        // step, up to 20 at 4; any other width returns 0.
        switch (penWidth) {
            case 12:
                progress = 0;
                break;
            case 14:
                progress = 1;
                break;
            case 16:
                progress = 2;
                break;
            case 18:
                progress = 3;
                break;
            case 20:
                progress = 4;
                break;

        }

        return progress;
    }


    /**
     * Handles real grid taps and simulated ones from initColor, which pass a null view. It shrinks
     * the three swatches, records the position, puts that entry's colour id in gTextColor, marks
     * it as the adapter's selection and flips the entry's selectState, so a second tap on the same
     * item turns its state off again.
     */
    @Override
    public void onItemOnClick(View v, int pos) {

        Log.i("TAG", "===================onItemOnClick===============");

        if (pos <= 24) {
            setBlackColorShow(false);
            setRedColorShow(false);
            setBlueColorShow(false);
            gCurPosition = pos;
            ApplicationResources.gTextColor = mColorList.get(pos).getColorID();
            mAdapter.setDefSelect(pos);
            if (mColorList.get(pos).isSelectState()) {
                mColorList.get(pos).setSelectState(false);
                mAdapter.notifyDataSetChanged();
            } else {
                mColorList.get(pos).setSelectState(true);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemLongOnClick(View v, int pos) {
        // Long presses are only logged.
        Log.i("TAG", "==================onItemLongOnClick================");
    }

    //颜色选择
    private void initColor(int key) {
        // Maps a saved colour resource id to its control: the three fixed colours select their
        // swatch and clear the grid item at gCurPosition, while each defaultColor id replays a
        // grid tap at its list index. An id matching no case changes nothing.
        switch (key) {
            case R.color.colorblack:
                setItemSelect();
                setBlackColorShow(true);
                setRedColorShow(false);
                setBlueColorShow(false);
                break;
            case R.color.colorCircle2:
                setItemSelect();
                setBlackColorShow(false);
                setRedColorShow(true);
                setBlueColorShow(false);
                break;
            case R.color.color_view_btn:
                setItemSelect();
                setBlackColorShow(false);
                setRedColorShow(false);
                setBlueColorShow(true);
                break;
            // Cases are not in numeric order; what matters is that each index is one less than the
            // defaultColor number, e.g. defaultColor14 replays index 13.
            case R.color.defaultColor1:
                onItemOnClick(null, 0);
                break;
            case R.color.defaultColor9:
                onItemOnClick(null, 8);
                break;
            case R.color.defaultColor10:
                onItemOnClick(null, 9);
                break;
            case R.color.defaultColor8:
                onItemOnClick(null, 7);
                break;
            case R.color.defaultColor6:
                onItemOnClick(null, 5);
                break;
            case R.color.defaultColor7:
                onItemOnClick(null, 6);
                break;
            case R.color.defaultColor5:
                onItemOnClick(null, 4);
                break;
            case R.color.defaultColor4:
                onItemOnClick(null, 3);
                break;
            case R.color.defaultColor2:
                onItemOnClick(null, 1);
                break;
            case R.color.defaultColor3:
                onItemOnClick(null, 2);
                break;
            case R.color.defaultColor11:
                onItemOnClick(null, 10);
                break;
            case R.color.defaultColor12:
                onItemOnClick(null, 11);
                break;
            case R.color.defaultColor13:
                onItemOnClick(null, 12);
                break;
            case R.color.defaultColor14:
                onItemOnClick(null, 13);
                break;
            case R.color.defaultColor15:
                onItemOnClick(null, 14);
                break;
            case R.color.defaultColor16:
                onItemOnClick(null, 15);
                break;
            case R.color.defaultColor17:
                onItemOnClick(null, 16);
                break;
            case R.color.defaultColor18:
                onItemOnClick(null, 17);
                break;
            case R.color.defaultColor19:
                onItemOnClick(null, 18);
                break;
            case R.color.defaultColor20:
                onItemOnClick(null, 19);
                break;
            case R.color.defaultColor21:
                onItemOnClick(null, 20);
                break;
            case R.color.defaultColor22:
                onItemOnClick(null, 21);
                break;
            case R.color.defaultColor23:
                onItemOnClick(null, 22);
                break;
            case R.color.defaultColor24:
                onItemOnClick(null, 23);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Grid taps do not come here. Each fixed swatch clears the grid's last item, enlarges
        // itself, shrinks the other two and writes its colour id to gTextColor, the same field
        // grid taps set; the back layout closes the popup.
        switch (v.getId()) {
            case R.id.black_color_id:
                setItemSelect();
                setBlackColorShow(true);
                setRedColorShow(false);
                setBlueColorShow(false);
                ApplicationResources.gTextColor = R.color.colorblack;
                break;
            case R.id.red_color_id:
                setItemSelect();
                setBlackColorShow(false);
                setRedColorShow(true);
                setBlueColorShow(false);
                ApplicationResources.gTextColor = R.color.colorCircle2;
                break;
            case R.id.blue_color_id:
                setItemSelect();
                setBlackColorShow(false);
                setRedColorShow(false);
                setBlueColorShow(true);
                ApplicationResources.gTextColor = R.color.color_view_btn;
                break;

            case R.id.smartpen_editor_back_image_layout:
                // dismiss closes the popup but keeps the chosen values in ApplicationResources.
                dismiss();
                break;
        }
    }


    /**
     * Turns seek bar steps 0 to 4 into widths 12, 14, 16, 18 and 20 with sample images cuxi1 to
     * cuxi5; it runs for programmatic changes too, such as the first-draw restore.
     */
    private SeekBar.OnSeekBarChangeListener mMySeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i("TAG", "progress = " + progress);
            switch (progress) {

                case 0:
                    ApplicationResources.gWidth = 12;
                    sampleCharacter.setBackgroundResource(R.mipmap.cuxi1);
                    break;
                case 1:
                    ApplicationResources.gWidth = 14;
                    sampleCharacter.setBackgroundResource(R.mipmap.cuxi2);
                    break;
                case 2:
                    ApplicationResources.gWidth = 16;
                    sampleCharacter.setBackgroundResource(R.mipmap.cuxi3);
                    break;
                case 3:
                    ApplicationResources.gWidth = 18;
                    sampleCharacter.setBackgroundResource(R.mipmap.cuxi4);
                    break;
                case 4:
                    ApplicationResources.gWidth = 20;
                    sampleCharacter.setBackgroundResource(R.mipmap.cuxi5);
                    break;
                // Progress stays within 0 to 4 while max is 4, so this branch is not expected to
                // run.
                default:

                    break;
            }

        }

        // Only the final value matters, so touch start and stop need no handling.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Widths are absolute values, not increments, so a selected swatch is always gCurWidth + 10
     * and a cleared one gCurWidth. Selecting an already selected swatch only reapplies the current
     * params; clearing also resets the image to bg_image_circle1.
     */
    private void setBlackColorShow(boolean flag) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBlackColor.getLayoutParams();
        if (flag) {
            if (!mBlackColor.isSelected()) {
                mBlackColor.setSelected(true);
                params.width = gCurWidth + 10;
                mBlackColor.setLayoutParams(params);
            }
        } else {
            mBlackColor.setSelected(false);
            params.width = gCurWidth;
            mBlackColor.setImageResource(R.drawable.bg_image_circle1);
        }

        mBlackColor.setLayoutParams(params);
    }

    /**
     * Same rule as the black swatch, with bg_image_circle2 restored on clear.
     */
    private void setRedColorShow(boolean flag) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRedColor.getLayoutParams();
        if (flag) {
            if (!mRedColor.isSelected()) {
                mRedColor.setSelected(true);
                params.width = gCurWidth + 10;
            }
        } else {
            mRedColor.setSelected(false);
            params.width = gCurWidth;
            mRedColor.setImageResource(R.drawable.bg_image_circle2);
        }
        mRedColor.setLayoutParams(params);
    }

    /**
     * Same rule again, with bg_image_circle3 restored on clear.
     */
    private void setBlueColorShow(boolean flag) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBlueColor.getLayoutParams();
        if (flag) {
            if (!mBlueColor.isSelected()) {
                mBlueColor.setSelected(true);
                params.width = gCurWidth + 10;
            }
        } else {
            mBlueColor.setSelected(false);
            params.width = gCurWidth;
            mBlueColor.setImageResource(R.drawable.bg_image_circle3);
        }

        mBlueColor.setLayoutParams(params);
    }

    /**
     * Runs before a fixed swatch is chosen: it tells the adapter gCurPosition as its default
     * selection and clears that entry's selectState, refreshing the list only if the entry was
     * marked. gCurPosition itself is left unchanged.
     */
    private void setItemSelect() {
        mAdapter.setDefSelect(gCurPosition);
        if (mColorList.get(gCurPosition).isSelectState()) {
            mColorList.get(gCurPosition).setSelectState(false);
            mAdapter.notifyDataSetChanged();
        }
    }

}
