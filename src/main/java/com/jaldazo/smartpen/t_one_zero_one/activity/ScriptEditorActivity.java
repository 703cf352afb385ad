/*
 * Runs the handwriting editor screen, where a user picks an ink colour and, in one mode, a pen
 * width, and saves each choice straight into static fields of ApplicationResources. The
 * "intentFlag" extra decides the mode: "smartPen" writes gColor and shows the width panel,
 * "keyBoard" writes gTextColor and hides it. Colour comes from three fixed swatches or a 24-cell
 * grid, and each kind of pick clears the other's highlight. Width comes from a five-step SeekBar
 * that maps to gWidth values 12 to 20. On the first pre-draw pass, the screen reads the stored
 * colour and width back into these controls.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 *  ScriptEditorActivity.class
 *
 *   script handwriting editor
 */
public class ScriptEditorActivity extends BaseActivity implements OnItemOnClickListener {
    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = ScriptEditorActivity.class.getSimpleName();

    /**
     * The black, red and blue swatches are exclusive: the set*ColorShow helpers widen the chosen
     * one and reset the other two.
     */
    private ImageView mBlackColor;
    private ImageView mRedColor;
    private ImageView mBlueColor;
    private RecyclerView mRecyclerView;

    //editor show text
    private ImageView sampleCharacter;
    /**
     * Grid adapter built over mColorList, so list order is grid order.
     */
    private GridAdapter mAdapter;
    private SeekBar mSeekBar;
    private TextView otherChangeColor;
    private LinearLayout gLayout;
    /**
     * Measured width of the black swatch, captured once on the first pre-draw. It serves as the
     * normal width of all three swatches, and a selected swatch is set to this plus 10.
     */
    private int gCurWidth;
    /**
     * Grid index of the last picked colour, 0 by default, which setItemSelect clears when a fixed
     * swatch is chosen.
     */
    private int gCurPosition = 0;


    //condition
    private String intentFlag = null;
    /**
     * Makes the pre-draw listener restore the saved state only once, although that listener runs
     * before every frame.
     */
    private boolean runFirst = false;


    private GridLayoutManager mLayoutManager;
    /**
     * Index i holds defaultColor(i+1), for 24 entries, and initColor depends on that pairing to
     * turn a saved resource ID back into a grid index.
     */
    private List<ChangeColor> mColorList = new ArrayList<>();


    /**
     * Fills the palette with 24 colour resource IDs, all unselected, which gives four rows in the
     * six-column grid.
     */
    private void initData() {
        ChangeColor mColor = new ChangeColor(R.color.defaultColor1, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor2, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor3, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor4, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor5, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor6, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor7, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor8, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor9, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor10, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor11, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor12, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor13, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor14, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor15, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor16, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor17, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor18, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor19, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor20, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor21, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor22, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor23, false);
        mColorList.add(mColor);
        mColor = new ChangeColor(R.color.defaultColor24, false);
        mColorList.add(mColor);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read before initView, whose branches compare intentFlag to choose the write
        // target and panel visibility.
        setContentView(R.layout.script_editor_layout);
        intentFlag = getIntent().getStringExtra("intentFlag");
        // Adds this activity to the shared activity list kept in ApplicationResources.
        ApplicationResources.activityList.add(this);
        initializeCommonResource(this, this);
        isShowTitle(R.string.handwriting_editor, true);
        isShowFunctionKey(false, false, R.string.history);
        setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        // initData must run before initView, because initView hands mColorList to the adapter.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        gLayout = (LinearLayout) findViewById(R.id.pen_width_seting_id);
        //editor show text
        sampleCharacter = (ImageView) findViewById(R.id.sample_character_id);
        mSeekBar = (SeekBar) findViewById(R.id.setting_view_bright_seekbar);
        // set the scale bar
        mSeekBar.setMax(4);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        mBlackColor = (ImageView) findViewById(R.id.black_color_id);
        mBlackColor.setOnClickListener(this);
        // The swatch width is 0 until layout, so restoring state waits for a pre-draw callback,
        // when measured sizes are known.
        ViewTreeObserver observer = mBlackColor.getViewTreeObserver();
        // once measured, restore the current color and pen width selection
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!runFirst) {
                    runFirst = true;
                    // Taken before initColor, since the swatch helpers it calls size views from
                    // gCurWidth.
                    gCurWidth = mBlackColor.getMeasuredWidth();
                    Log.i(TAG, "========================gCurWidth = " + gCurWidth);
                    if (intentFlag.equals("smartPen")) {
                        initColor(ApplicationResources.gColor);
                    } else if (intentFlag.equals("keyBoard")) {
                        initColor(ApplicationResources.gTextColor);
                    }
                    // Setting progress triggers onProgressChanged, which writes the same gWidth
                    // back and shows its sample image. For example, a stored 16 gives progress 2,
                    // which writes 16 and shows cuxi3.
                    mSeekBar.setProgress(getProgressValue(ApplicationResources.gWidth));
                }
                // Returning true lets the frame draw. The listener stays attached and only the
                // runFirst check stops it from repeating.
                return true;
            }
        });

        mRedColor = (ImageView) findViewById(R.id.red_color_id);
        mRedColor.setOnClickListener(this);
        mBlueColor = (ImageView) findViewById(R.id.blue_color_id);
        mBlueColor.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.selection_panel_color_id);
        otherChangeColor = (TextView) findViewById(R.id.other_color_elect_id);
        otherChangeColor.setOnClickListener(this);
        mAdapter = new GridAdapter(this, mColorList);
        mAdapter.setOnClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Six columns, so the 24 palette entries fill four rows.
        mLayoutManager = new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Only the pen mode shows the width panel, so keyboard mode never shows the SeekBar.
        if (intentFlag.equals("smartPen")) {
            if (gLayout.getVisibility() != View.VISIBLE) {
                gLayout.setVisibility(View.VISIBLE);
            }
        } else if (intentFlag.equals("keyBoard")) {
            if (gLayout.getVisibility() != View.GONE) {
                gLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inverse of the mapping in onProgressChanged: 12→0, 14→1, 16→2, 18→3, 20→4. Any other width,
     * including 0 or an odd value such as 15, falls through and returns 0, the thinnest step.
     */
    private int getProgressValue(int penWidth) {
        int keyValue = 0;
        switch (penWidth) {

            case 12:
                keyValue = 0;
                break;
            case 14:
                keyValue = 1;
                break;
            case 16:
                keyValue = 2;
                break;
            case 18:
                keyValue = 3;
                break;
            case 20:
                keyValue = 4;
                break;
        }
        return keyValue;
    }


    // adjust handwriting bold
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Logs under the literal tag "TAG", not under this class's TAG constant.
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
            }
        }
    };


    @Override
    public void onItemOnClick(View view, int pos) {
        Log.i(TAG, "==============pos===========" + pos);
        if (pos <= 24) {
            setBlackColorShow(false);
            setRedColorShow(false);
            setBlueColorShow(false);
            gCurPosition = pos;
            if (intentFlag.equals("smartPen")) {
                // Stores the colour resource ID, not a resolved colour value. initColor later
                // matches on these IDs.
                ApplicationResources.gColor = mColorList.get(pos).getColorID();
            } else if (intentFlag.equals("keyBoard")) {
                ApplicationResources.gTextColor = mColorList.get(pos).getColorID();
            }
            // Passes the tapped index to the adapter before the flag toggles.
            mAdapter.setDefSelect(pos);
            // Flips the entry's selected flag, so tapping the same cell twice clears its flag
            // again. notifyDataSetChanged then redraws the whole grid.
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
    public void onItemLongOnClick(View view, int pos) {
    }

    /**
     * Turns a stored colour resource ID back into on-screen selection. The three fixed colours
     * highlight their swatch after clearing the grid's flag. A palette colour replays
     * onItemOnClick at its index, which also writes the same ID back to the global. An ID matching
     * no case leaves everything unselected.
     */
    private void initColor(int key) {
        switch (key) {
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
            case R.color.colorblack:
                setItemSelect();
                setBlackColorShow(true);
                setRedColorShow(false);
                setBlueColorShow(false);
                break;
            case R.color.defaultColor1:
                // defaultColorN sits at index N-1 in mColorList, as built by initData.
                onItemOnClick(null, 0);
                break;
            case R.color.defaultColor2:
                onItemOnClick(null, 1);
                break;
            case R.color.defaultColor3:
                onItemOnClick(null, 2);
                break;
            case R.color.defaultColor4:
                onItemOnClick(null, 3);
                break;
            case R.color.defaultColor5:
                onItemOnClick(null, 4);
                break;
            case R.color.defaultColor6:
                onItemOnClick(null, 5);
                break;
            case R.color.defaultColor7:
                onItemOnClick(null, 6);
                break;
            case R.color.defaultColor8:
                onItemOnClick(null, 7);
                break;
            case R.color.defaultColor9:
                onItemOnClick(null, 8);
                break;
            case R.color.defaultColor10:
                onItemOnClick(null, 9);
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
        Log.i(TAG, "======================ScriptEditorActivity====================");
        switch (v.getId()) {
            case R.id.black_color_id:
                setItemSelect();
                setBlackColorShow(true);
                setRedColorShow(false);
                setBlueColorShow(false);
                if (intentFlag.equals("smartPen")) {
                    // Black, red and blue map to the IDs colorblack, colorCircle2 and
                    // color_view_btn, the same IDs that initColor matches on.
                    ApplicationResources.gColor = R.color.colorblack;
                } else if (intentFlag.equals("keyBoard")) {
                    ApplicationResources.gTextColor = R.color.colorblack;
                }
                break;
            case R.id.red_color_id:
                setItemSelect();
                setBlackColorShow(false);
                setRedColorShow(true);
                setBlueColorShow(false);
                if (intentFlag.equals("smartPen")) {
                    ApplicationResources.gColor = R.color.colorCircle2;
                } else if (intentFlag.equals("keyBoard")) {
                    ApplicationResources.gTextColor = R.color.colorCircle2;
                }
                break;
            case R.id.blue_color_id:
                setItemSelect();
                setBlackColorShow(false);
                setRedColorShow(false);
                setBlueColorShow(true);
                if (intentFlag.equals("smartPen")) {
                    ApplicationResources.gColor = R.color.color_view_btn;
                } else if (intentFlag.equals("keyBoard")) {
                    ApplicationResources.gTextColor = R.color.color_view_btn;
                }
                break;
            // Consumed without effect, so the tap does not reach the default branch.
            case R.id.other_color_elect_id:
                break;
            default:
                // Any other view id goes to onCommonClickActions, which BaseActivity provides.
                onCommonClickActions(v, this);
                break;
        }
    }


    // set black color shape
    private void setBlackColorShow(boolean isShow) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBlackColor.getLayoutParams();
        if (isShow) {
            if (!mBlackColor.isSelected()) {
                mBlackColor.setSelected(true);
                layoutParams.width = gCurWidth + 10;
                mBlackColor.setLayoutParams(layoutParams);
            }
        } else {
            mBlackColor.setSelected(false);
            layoutParams.width = gCurWidth;
            mBlackColor.setImageResource(R.drawable.bg_image_circle1);
        }
        // Applies the width change, covering the deselect branch, which does not set the layout
        // params on its own.
        mBlackColor.setLayoutParams(layoutParams);
    }

    // set red color shape
    private void setRedColorShow(boolean isShow) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRedColor.getLayoutParams();
        if (isShow) {
            if (!mRedColor.isSelected()) {
                mRedColor.setSelected(true);
                layoutParams.width = gCurWidth + 10;
            }
        } else {
            mRedColor.setSelected(false);
            layoutParams.width = gCurWidth;
            mRedColor.setImageResource(R.drawable.bg_image_circle2);
        }
        // The only place where the width change is applied for this swatch.
        mRedColor.setLayoutParams(layoutParams);
    }

    // set blue color shape
    private void setBlueColorShow(boolean isShow) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBlueColor.getLayoutParams();
        if (isShow) {
            if (!mBlueColor.isSelected()) {
                mBlueColor.setSelected(true);
                layoutParams.width = gCurWidth + 10;
            }
        } else {
            mBlueColor.setSelected(false);
            layoutParams.width = gCurWidth;
            mBlueColor.setImageResource(R.drawable.bg_image_circle3);
        }
        mBlueColor.setLayoutParams(layoutParams);
    }


    // set custom color shape
    private void setItemSelect() {
        mAdapter.setDefSelect(gCurPosition);
        if (mColorList.get(gCurPosition).isSelectState()) {
            mColorList.get(gCurPosition).setSelectState(false);
            mAdapter.notifyDataSetChanged();
        }
    }
}
