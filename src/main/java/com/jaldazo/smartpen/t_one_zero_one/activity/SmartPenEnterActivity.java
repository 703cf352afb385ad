/*
 * Runs the smart-pen note page: a top toolbar of tool icons, a center fragment container that
 * starts with OidFragment, a bottom container swapped among EditorBottomFragment,
 * RecordBottomFragment and ReplayBottomFragment, and a hidden script editor panel for stroke width
 * and colour. The current tool is kept as a string mode in ApplicationResources.gCurFuntion, with
 * the static flags isRecordStart, isPenJump and isWipe, and each click handler reads and rewrites
 * these before swapping fragments. Fragments get this activity through getMainActivity and
 * register their callbacks through the public setters. The activity then calls those callbacks
 * when the tool changes, for example to stop a running replay or to hand over an inserted picture.
 * Pen width and colour are written to ApplicationResources and saved with Constants.saveData, and
 * they are restored on the first frame drawn.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.adapter.GridAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.ChangeColor;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.DeleteWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.SelectDialog;
import com.jaldazo.smartpen.t_one_zero_one.fragment.CutFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.DeleteFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.EditorBottomFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.OidFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.RecordBottomFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.ReplayBottomFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BottomListenerCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DialogClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.EnsureAddPostilCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.EnsureInsertCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.GetPictureCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.InsertPicCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.PenEditCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.PullDownMenusCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.RecordPlayCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.RecordStopCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReplayCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReplayFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ScriptCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.StartRecordCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.StopReplayCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.PermissionUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.PictureHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity serves as click listener for every toolbar icon, the back layouts and the three
 * fixed colour swatches. It also handles the colour grid items through OnItemOnClickListener and
 * implements ReplayFragmentCallBack so fragments can reach it.
 */
public class SmartPenEnterActivity extends AppCompatActivity implements View.OnClickListener, ReplayFragmentCallBack, OnItemOnClickListener {
    private static final String TAG = SmartPenEnterActivity.class.getSimpleName();

    /**
     * The only message code mHandler handles. mScriptCallBack sends it so that the layout reset
     * runs through the handler instead of inside the caller.
     */
    private final int UPDATA_UI_FLAG = 1;  //刷新UI标志

    private RelativeLayout mRelativeLayout;
    /**
     * The first of the three panels toggled by setLayoutVisible; the pen-edit tool hides it while
     * the script editor is open.
     */
    private RelativeLayout smartpenEditorLayout;
    /**
     * Holds the bottom fragment. Besides setLayoutVisible, the handwriting menu item makes it
     * INVISIBLE and the language chooser's dismiss listener makes it visible again.
     */
    private FrameLayout bottomFrameLayout;
    /**
     * Resized to 54 by 54 pixels in initView. The click listener is set on its parent layout,
     * callBackLayout.
     */
    private ImageView callBackImage;
    private LinearLayout callBackLayout; // 回退按钮

    /**
     * The "more" button; a click opens the drop-down popupWindow, unless a recording is active.
     */
    private LinearLayout funtionImage;
    private ImageView penEditorImage;     // bi
    private ImageView eraserToolImage;    // 像皮擦
    private ImageView recordImage;        // 录音
    private ImageView insertPictureImage; // 插入图片
    private ImageView replayimage;        // 回放

    private RelativeLayout callBackRelativeLayout;
    private ImageView callBackIamgeView;  // 脚本编辑页面回退键
    /**
     * The third panel, holding the stroke-width seek bar, the three fixed swatches and the
     * 24-colour grid; the pen-edit tool shows it.
     */
    private LinearLayout scriptEditorLayout;
    private ImageView sampleCharacter;    //笔锋笔划粗细的样子
    private SeekBar mSeekBar;
    private ImageView mBlackColor;        //黑色
    private ImageView mRedColor;          //红色
    private ImageView mBlueColor;         //蓝色
    /**
     * Filled with 24 entries by initData. The list index is the grid position, so position n holds
     * defaultColor(n+1), and both onItemOnClick and initColor rely on that order.
     */
    private List<ChangeColor> mColorList = new ArrayList<ChangeColor>();
    private RecyclerView mRecyclerView;
    private TextView otherChangeColor;          //颜色选择
    private GridAdapter mAdapter;
    private GridLayoutManager mLayoutManager;

    /**
     * Measured width of the black swatch, captured once on the first pre-draw. Each fixed swatch
     * is drawn at this width when unselected and 10 pixels wider when selected. It is 0 until that
     * first frame.
     */
    private int gCurWidth ;
    /**
     * Grid position of the last colour picked from the grid. setItemSelect uses it to clear that
     * cell when a fixed swatch is chosen instead.
     */
    private int gCurPosition = 0;
    /**
     * Set by the pre-draw listener on its first run. The listener stays registered and fires every
     * frame, so this flag keeps its setup to a single pass.
     */
    private boolean runFirst = false;
    /**
     * The "more" drop-down. It is built lazily, and popupWindowHide sets it back to null so the
     * next show rebuilds it with the button names passed at that time.
     */
    private PopupWindow popupWindow = null;
    /**
     * Public and compared with instanceof in onKeyDown, onClick and initRecordFuntionUI to decide
     * back handling and whether to pop the fragment back stack.
     */
    public Fragment gCurCenterFragment;
    /**
     * Built on the first onClick with leaveMyDialogListener. Whenever a recording is active it is
     * shown with the stop_record text, and the action that was asked for is refused.
     */
    private DeleteWarningDialog stopWarningDialog;

    /**
     * Request codes for the storage permission and for takePhone. ActionSheetDialog passes the
     * literals 1 and 2, which equal TAKE (0x001) and PICK (0x002), so the camera item goes to
     * takePhoto and the gallery item goes to pickPhoto.
     */
    private static final int TAKE_PHONE_PERMISSIONS_REQUEST = 0x001;
    private static final int PICK_PHONE_PERMISSIONS_REQUEST = 0x002;
    /**
     * Value 4, distinct from 1 and 2, so onRequestPermissionsResult can tell an audio grant from a
     * storage grant.
     */
    private static final int RECORD_PERMISSIONS_REQUEST = 0x004;

    /**
     * takePhone requests both storage permissions together whenever either one is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String PERMISSIONS_RECORD = Manifest.permission.RECORD_AUDIO;

    public boolean isEditor = false;

    /**
     * Maps the five seek-bar positions (max 4, set in initView) to pen widths 12 to 20 in steps of
     * 2 and swaps the preview image. For example, progress 3 sets gWidth to 18 and shows cuxi4.
     */
    private SeekBar.OnSeekBarChangeListener mMySeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            Log.i("TAG", "progress = " + progress);
            // Any other progress value keeps the previous gWidth, which is still saved below.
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
                default:
                    break;
            }
            // Saved as a decimal string under the key "gWidth" on every change, including the
            // change caused by the programmatic setProgress in the pre-draw setup.
            Constants.saveData(SmartPenEnterActivity.this, "gWidth", String.valueOf(ApplicationResources.gWidth));
        }
    };

    /**
     * Builds the 24 grid colours, all unselected, in the order initColor relies on (position n
     * gets defaultColor n+1). It runs in onCreate before initView, because initView hands this
     * list to GridAdapter.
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

    /**
     * Startup order: the layout, the keep-screen-on flag and registration in the global activity
     * list come first. Then the colour list, the views, an enabled editor bottom bar and the
     * OidFragment in the center are set up, and last the service's TX notification is turned on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_pen_enter_layout);
        // Keeps the display from turning off while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered in the global activity list; the finishing paths in onKeyDown and both back
        // buttons remove it again.
        ApplicationResources.activityList.add(this);
        initData();
        initView();
        setDefaultBottomFragment("enabled");
        setDefaultEditFragment();
        // getService can return null here. In that case no notification is enabled and startup
        // carries on.
        if (ApplicationResources.getService() != null) {
            ApplicationResources.getService().enableTXNotification();
        }
    }

    /**
     * Rebuilds the enabled editor bottom bar only when the pen-edit icon is selected. In other
     * modes the bottom fragment in place, such as record or replay controls, is kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()=====================");
        if (penEditorImage.isSelected()) {
            setDefaultBottomFragment("enabled");
        }
    }

    /**
     * Leaving the screen clears the recording-started flag, so the back paths are no longer
     * blocked by the stop-record warning. The open drop-down is also hidden, which in turn
     * restores the enabled bottom bar.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ApplicationResources.isRecordStart = false;
        Log.e(TAG, "===============main onPause()===========");
        popupWindowHide();
    }

    /**
     * Resets the shared mode to "common" so that the mode left by this screen does not carry over.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationResources.gCurFuntion = "common";
        Log.e(TAG, "===============main onDestroy()===========");
    }

    /**
     * Replaces whatever bottom fragment is showing with a new EditorBottomFragment. keyValue is
     * "enabled" or "disabled" in every call here. When the mode is "addRemark" it also passes
     * insertPicFlag "addRemark", so callers must set gCurFuntion before calling.
     */
    private void setDefaultBottomFragment(String keyValue) {
        EditorBottomFragment fragment = new EditorBottomFragment();
        Bundle bundle = new Bundle();
        if (ApplicationResources.gCurFuntion.equals("addRemark")) {
            bundle.putString("insertPicFlag", "addRemark");
        }
        bundle.putString("keyValue", keyValue);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.id_bottom_fragment, fragment).commit();
    }

    /**
     * Puts a new OidFragment into the center container, replacing any fragment already there.
     */
    private void setDefaultEditFragment() {
        OidFragment fragment = new OidFragment();
        getFragmentManager().beginTransaction().replace(R.id.id_edit_fragment, fragment).commit();
    }

    /**
     * Finds the views, wires click listeners, and sets up the seek bar and the colour grid. The
     * saved colour and width are not applied here but by the pre-draw listener, once sizes are
     * known.
     */
    private void initView() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.all_view_id);
        smartpenEditorLayout = (RelativeLayout) findViewById(R.id.smartpen_editor_layout);
        bottomFrameLayout = (FrameLayout) findViewById(R.id.id_bottom_fragment);
        callBackImage = (ImageView) findViewById(R.id.call_back_icon_id);
        callBackLayout = (LinearLayout) findViewById(R.id.common_back_image_layout);
        funtionImage = (LinearLayout) findViewById(R.id.three_point_icon_id);
        penEditorImage = (ImageView) findViewById(R.id.pen_editor_icon_id);
        eraserToolImage = (ImageView) findViewById(R.id.eraser_tool_icon_id);
        recordImage = (ImageView) findViewById(R.id.record_icon_id);
        insertPictureImage = (ImageView) findViewById(R.id.enter_picture_icon_id);
        replayimage = (ImageView) findViewById(R.id.replay_icon_id);

        // The tag mirrors the image resource. The pen click handler and mPenEditCallBack compare
        // getTag with R.mipmap.bi, so any later setImageResource on this view must update the tag
        // as well.
        penEditorImage.setImageResource(R.drawable.editor_background_states);
        penEditorImage.setTag(R.drawable.editor_background_states);

        //设置顶部布局回退键大小
        ViewGroup.LayoutParams params = callBackImage.getLayoutParams();
        // Fixed size in raw pixels; the same 54 is used for the script editor's back icon.
        params.width = 54;
        params.height = 54;
        callBackImage.setLayoutParams(params);

        // 设置功能输入键监听
        callBackLayout.setOnClickListener(this);
        funtionImage.setOnClickListener(this);
        penEditorImage.setOnClickListener(this);
        eraserToolImage.setOnClickListener(this);
        insertPictureImage.setOnClickListener(this);
        replayimage.setOnClickListener(this);
        recordImage.setOnClickListener(this);

        //脚本编辑页面
        scriptEditorLayout = (LinearLayout) findViewById(R.id.script_editor_layout);
        callBackRelativeLayout = (RelativeLayout) findViewById(R.id.editor_back_image_layout);
        callBackRelativeLayout.setOnClickListener(this);
        callBackIamgeView = (ImageView) findViewById(R.id.editor_back_image);
        ViewGroup.LayoutParams param = callBackIamgeView.getLayoutParams();
        param.width = 54;
        param.height = 54;
        callBackIamgeView.setLayoutParams(param);

        sampleCharacter = (ImageView) findViewById(R.id.sample_character_id);
        mSeekBar = (SeekBar) findViewById(R.id.setting_view_bright_seekbar);
        // Max 4 gives five positions, one for each width in the listener's switch.
        mSeekBar.setMax(4);
        mSeekBar.setOnSeekBarChangeListener(mMySeekBarChangeListener);

        mBlackColor = (ImageView) findViewById(R.id.black_color_id);
        mBlackColor.setOnClickListener(this);
        // Measured sizes are only valid once layout has run, so this setup waits for the first
        // pre-draw. It captures the swatch width, restores the saved colour and width, and shows
        // the main layout with the script editor hidden.
        ViewTreeObserver observer = mBlackColor.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!runFirst) {
                    runFirst = true;
                    gCurWidth = mBlackColor.getMeasuredWidth();
                    Log.i(TAG, "========================gCurWidth = " + gCurWidth);
                    // Must follow the gCurWidth assignment, because the swatch helpers that
                    // initColor calls compute widths from it.
                    initColor(ApplicationResources.gColor);
                    // Converts the saved width back to a position, for example 16 to 2. Setting it
                    // fires the listener, which saves the width again.
                    mSeekBar.setProgress(getProgressValue(ApplicationResources.gWidth));               //笔锋粗细
                    setLayoutVisible(true, true, false);
                }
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
        // Grid item clicks come back to onItemOnClick on this activity.
        mAdapter = new GridAdapter(this, mColorList);
        mAdapter.setOnClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Six spans, orientation 1 (vertical), not reversed, so the 24 colours form four rows of
        // six.
        mLayoutManager = new GridLayoutManager(this, 6, 1, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        Log.i(TAG, "===========================script===========================");
    }

    /**
     * Shows or hides the three panels in one call: the main editor, the bottom bar and the script
     * editor. Hidden panels use GONE, so they take no space. For example, (false, false, true)
     * leaves only the script editor on screen.
     */
    private void setLayoutVisible(boolean layout1Show, boolean layout2Show, boolean layout3Show) {

        if (layout1Show) {
            smartpenEditorLayout.setVisibility(View.VISIBLE);
        } else {
            smartpenEditorLayout.setVisibility(View.GONE);
        }
        if (layout2Show) {
            bottomFrameLayout.setVisibility(View.VISIBLE);
        } else {
            bottomFrameLayout.setVisibility(View.GONE);
        }
        if (layout3Show) {
            scriptEditorLayout.setVisibility(View.VISIBLE);
        } else {
            scriptEditorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The inverse of the seek-bar mapping. 12, 14, 16, 18 and 20 give positions 0 to 4, and any
     * other width gives 0, the thinnest position.
     */
    private int getProgressValue(int penWidth) {
        int progress = 0;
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
            default:
                break;
        }
        return progress;
    }

    /**
     * Handles a grid colour pick, whether from a user tap or from initColor with a null view. It
     * clears all three fixed swatches, records the position, stores and saves that colour's
     * resource id, then tells the adapter the position and flips the item's select state.
     */
    @Override
    public void onItemOnClick(View view, int pos) {
        Log.i(TAG, "==============pos===========" + pos);
        if (pos <= 24) {
            setBlackColorShow(false);
            setRedColorShow(false);
            setBlueColorShow(false);
            gCurPosition = pos;
            // gColor holds a colour resource id, not a colour value. It is saved as the decimal
            // string of that id and compared with R.color ids in initColor.
            ApplicationResources.gColor = mColorList.get(pos).getColorID();
            Constants.saveData(this, "gColor", String.valueOf(ApplicationResources.gColor));

            mAdapter.setDefSelect(pos);
            // The state is toggled, not set. A second call for the same position flips it back to
            // false, while setDefSelect still receives that position.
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
     * Restores the UI from a saved colour resource id. The three fixed colours select their own
     * swatch after clearing the grid cell at gCurPosition. Each defaultColorN goes through
     * onItemOnClick at position N-1, so defaultColor13 selects position 12. An id matching no case
     * changes nothing.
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
                onItemOnClick(null, 0);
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
            case R.color.defaultColor2:
                onItemOnClick(null, 1);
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
            default:
                break;
        }
    }

    /**
     * Selecting sets the width to gCurWidth + 10, so a measured width of 40 gives 50. Deselecting
     * restores gCurWidth and resets the circle image. The guard skips the width change when the
     * swatch is already selected.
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
     * Same as setBlackColorShow for the red swatch, which uses the bg_image_circle2 image.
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
     * Same as setBlackColorShow for the blue swatch, which uses the bg_image_circle3 image.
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
     * Called before a fixed swatch is chosen. It passes gCurPosition to the adapter and clears
     * that grid cell's select state only if it is set, so the grid and the fixed swatches do not
     * both look selected.
     */
    private void setItemSelect() {
        mAdapter.setDefSelect(gCurPosition);
        if (mColorList.get(gCurPosition).isSelectState()) {
            mColorList.get(gCurPosition).setSelectState(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing unless the drop-down is showing. In that case it dismisses it, drops the
     * instance so the next show rebuilds it, and restores the enabled editor bottom bar.
     */
    public void popupWindowHide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            setDefaultBottomFragment("enabled");
        }
    }

    /**
     * Toggles the drop-down. If it is showing, it is dismissed but kept for reuse and the bottom
     * bar is re-enabled. Otherwise it is built if absent, shown under the anchor, and the bottom
     * bar is disabled while it is open.
     */
    private void popupWindowShow(View action, String btn_1_name, String btn_2_name, String btn_3_name) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            setDefaultBottomFragment("enabled");
        } else {
            if (popupWindow == null) {
                initmPopupWindowView(btn_1_name, btn_2_name, btn_3_name);
            }
            popupWindow.showAsDropDown(action, 0, 0);
            setDefaultBottomFragment("disabled");
        }
    }

    /**
     * Builds the non-focusable drop-down from pop_dialog. Only the null-ness of each name matters:
     * a null name hides its row, and the names' text is never set here. When the first row is
     * hidden, the top margin and the first-row background move to the to-do row.
     */
    private void initmPopupWindowView(String btn_1_name, String btn_2_name, String btn_3_name) {
        View btnView = getLayoutInflater().inflate(R.layout.pop_dialog, null, false);
        popupWindow = new PopupWindow(btnView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        LinearLayout mainlayout = (LinearLayout) btnView.findViewById(R.id.id_main_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainlayout.getLayoutParams();
        // Scales a 20-pixel margin from a 720-pixel design width. For example, mWidth 1080 gives
        // 20 * 1080 / 720 = 30 pixels.
        layoutParams.rightMargin = (int) ((20 * ApplicationResources.mWidth) / 720f);
        mainlayout.setLayoutParams(layoutParams);

        final LinearLayout handwriteRecognitionLayout = (LinearLayout) btnView.findViewById(R.id.handwrit_recognition_layout_id);
        final LinearLayout addTodoLayout = (LinearLayout) btnView.findViewById(R.id.add_todo_layout_id);
        final LinearLayout addRemarkLayout = (LinearLayout) btnView.findViewById(R.id.add_pizhu_layout_id);

        if (btn_1_name != null) {
            handwriteRecognitionLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) handwriteRecognitionLayout.getLayoutParams();
            params.topMargin = 12;
            handwriteRecognitionLayout.setLayoutParams(params);
        } else {
            handwriteRecognitionLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addTodoLayout.getLayoutParams();
            params.topMargin = 12;
            addTodoLayout.setLayoutParams(params);
            addTodoLayout.setBackgroundResource(R.drawable.bg_funtion_button_3);
        }
        if (btn_2_name != null) {
            addTodoLayout.setVisibility(View.VISIBLE);
        } else {
            addTodoLayout.setVisibility(View.GONE);
        }
        if (btn_3_name != null) {
            addRemarkLayout.setVisibility(View.VISIBLE);
        } else {
            addRemarkLayout.setVisibility(View.GONE);
        }

        // The handwriting item sets the mode before hiding the popup. popupWindowHide commits an
        // enabled editor bottom bar, and the container is then made invisible on top of that.
        handwriteRecognitionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationResources.gCurFuntion = "handWrite";
                popupWindowHide();
                bottomFrameLayout.setVisibility(View.INVISIBLE);
                // The popup is hidden first so the language chooser is the only overlay; the
                // bottom bar stays invisible until the chooser closes.
                showOptionPopupWindow(v);
            }
        });

        // Highlights the to-do row and clears the remark row, hides the menu, then sets mode
        // "addTodo" and reports it. mPullDownMenusCallBack must already be registered through
        // setPullDownMenusCallBack, because it is called without a check.
        addTodoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTodoLayout.setBackgroundColor(getResources().getColor(R.color.addFunSelectBackgroungColor));
                addRemarkLayout.setBackgroundColor(getResources().getColor(R.color.color_view_white));
                popupWindowHide();
                ApplicationResources.gCurFuntion = "addTodo";
                mPullDownMenusCallBack.OnAddToDoCallBack();
            }
        });
        // Order matters here. popupWindowHide commits an enabled bottom bar first; the mode is
        // then set to "addRemark" so that the following setDefaultBottomFragment("disabled")
        // replaces it with a bar that also carries insertPicFlag "addRemark".
        addRemarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRemarkLayout.setBackgroundColor(getResources().getColor(R.color.addFunSelectBackgroungColor));
                addTodoLayout.setBackgroundColor(getResources().getColor(R.color.color_view_white));
                popupWindowHide();
                ApplicationResources.gCurFuntion = "addRemark";
                setDefaultBottomFragment("disabled");
                mPullDownMenusCallBack.OnAddNotationCallBack();
            }
        });
    }

    /**
     * The full-screen language chooser. initFontPopupWindow_VN creates a new one each time it
     * opens, and HideOptionPopupWindow sets this back to null.
     */
    private PopupWindow languagePopupWindow = null;

    /**
     * The Chinese and English choices store gLanguageType 1 or 2, close the chooser, then pass
     * "chinese" or "English" (note the differing case) to the handwriting callback. Cancel only
     * closes it.
     */
    private View.OnClickListener myLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chinese_typeface:
                    ApplicationResources.gLanguageType = 1;
                    HideOptionPopupWindow();
                    mPullDownMenusCallBack.OnHandwriteRecognizeCallBack("chinese");
                    break;
                case R.id.english_typeface:
                    ApplicationResources.gLanguageType = 2;
                    HideOptionPopupWindow();
                    mPullDownMenusCallBack.OnHandwriteRecognizeCallBack("English");
                    break;
                case R.id.language_layout_cancel:
                    HideOptionPopupWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles the language chooser. When opening, it always builds a new window, so the
     * highlighted language reflects the current gLanguageType.
     */
    private void showOptionPopupWindow(View view) {
        popupWindowHide();
        if (languagePopupWindow != null && languagePopupWindow.isShowing()) {
            languagePopupWindow.dismiss();
        } else {
            initFontPopupWindow_VN();
            // Anchored to the bottom of the window. Since the window is MATCH_PARENT in both
            // directions, it covers the whole screen.
            languagePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Inflates the chooser with mRelativeLayout as the layout-params parent without attaching to
     * it, and wires all three options to myLayoutClickListener. It greys the language not
     * currently chosen; for any gLanguageType other than 1 or 2, both options keep their layout
     * colours.
     */
    private void initFontPopupWindow_VN() {
        View layout = getLayoutInflater().inflate(R.layout.language_change_layout, mRelativeLayout, false);
        TextView chineseTextType, EnglishTextType, cancel;
        chineseTextType = (TextView) layout.findViewById(R.id.chinese_typeface);
        EnglishTextType = (TextView) layout.findViewById(R.id.english_typeface);
        cancel = (TextView) layout.findViewById(R.id.language_layout_cancel);
        chineseTextType.setOnClickListener(myLayoutClickListener);
        EnglishTextType.setOnClickListener(myLayoutClickListener);
        cancel.setOnClickListener(myLayoutClickListener);
        switch (ApplicationResources.gLanguageType) {
            case 1:
                chineseTextType.setTextColor(getResources().getColor(R.color.colorTextCommon));
                EnglishTextType.setTextColor(getResources().getColor(R.color.tv_gray));
                break;
            case 2:
                EnglishTextType.setTextColor(getResources().getColor(R.color.colorTextCommon));
                chineseTextType.setTextColor(getResources().getColor(R.color.tv_gray));
                break;
            default:
                break;
        }

        languagePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        languagePopupWindow.setTouchable(true);
        languagePopupWindow.setOutsideTouchable(true);
        languagePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null)); //设置点击外部布局自动关闭
        // Any dismissal, including a touch outside or the back key, makes the bottom bar visible
        // again. This undoes the INVISIBLE set by the handwriting menu item.
        languagePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bottomFrameLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Closes and drops the chooser, then shows the bottom bar. It re-enables the editor bottom
     * fragment only when no recording is running, so the recording controls are not replaced.
     */
    private void HideOptionPopupWindow() {
        if (languagePopupWindow != null && languagePopupWindow.isShowing()) {
            languagePopupWindow.dismiss();
            languagePopupWindow = null;
        }
        bottomFrameLayout.setVisibility(View.VISIBLE);
        if (!ApplicationResources.isRecordRunning) {
            setDefaultBottomFragment("enabled");
        }
    }

    /**
     * Buttons of the stop-record warning. Cancel just closes it. OK closes it, returns to the main
     * layout with an enabled editor bottom bar and sets mode "back"; it does not change
     * isRecordStart itself.
     */
    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.delete_dialog_off:
                    stopWarningDialog.dismiss();
                    break;
                case R.id.delete_dialog_ok:
                    stopWarningDialog.dismiss();
                    setLayoutVisible(true, true, false);
                    setDefaultBottomFragment("enabled");
                    ApplicationResources.gCurFuntion = "back";
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the back key through an ordered set of checks where the first match wins. An active
     * recording shows the warning and keeps the screen. An open script editor is closed. Edit mode
     * is left without finishing. Otherwise the optional jump back to the books screen runs and the
     * activity finishes. Any other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ApplicationResources.isRecordStart) {
                stopWarningDialog.show();
                TextView contentTv = (TextView) stopWarningDialog.findViewById(R.id.delete_dialog_content);
                contentTv.setText(getResources().getString(R.string.stop_record));
                return true;
            }
            // Closing the script editor consumes the key, so the activity stays open.
            if (scriptEditorLayout.getVisibility() == View.VISIBLE) {
                ApplicationResources.gCurFuntion = "back";
                setLayoutVisible(true, true, false);
                return true;
            }
            if ((gCurCenterFragment instanceof OidFragment) && smartpenEditorLayout.getVisibility() == View.VISIBLE
                    && ApplicationResources.isRecordStart) {
                ApplicationResources.gCurFuntion = "back";
                setLayoutVisible(true, true, false);
                setDefaultBottomFragment("enabled");
                return true;
            }
            if (gCurCenterFragment instanceof DeleteFragment && ApplicationResources.isRecordStart) {
                Log.i(TAG, "====================DeleteFragment====================");
                getFragmentManager().popBackStack();
                return false;
            }

            // Leaving edit mode restores the main layout and an enabled bottom bar but does not
            // finish the activity.
            if (ApplicationResources.gCurFuntion.equals("edit")) {
                setLayoutVisible(true, true, false);
                setDefaultBottomFragment("enabled");
                ApplicationResources.gCurFuntion = "back";
                return false;
            }
            // When the screen was reached by a pen jump, the current class type is reloaded from
            // the database by its table name before BaseFragmentActivity opens with tag
            // "MyBooksFragment" and callBackFlag "callBack". The flag is then cleared so later
            // exits do not repeat the jump.
            if (ApplicationResources.isPenJump) {
                Intent intents = new Intent(this, BaseFragmentActivity.class);
                // Queries with selection "class_table_name=?" bound to the current class type's
                // table name, then stores the returned record as the current class type.
                ClassType classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("class_table_name=?", new String[]{ApplicationResources.getInstance().getCurClassType().getClassTableName()});
                ApplicationResources.getInstance().setCurClassType(classType);
                Log.i(TAG, "========== gCurClassType = " + ApplicationResources.getInstance().getCurClassType().toString());
                String string = "MyBooksFragment";
                intents.putExtra("tag", string);
                intents.putExtra("callBackFlag", "callBack");
                startActivity(intents);
                ApplicationResources.isPenJump = false;
            }
            ApplicationResources.activityList.remove(this);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every click first clears isWipe, hides the drop-down and makes sure the warning dialog
     * exists. When a picture insert is pending (mode "input") it reports false to the insert
     * callback, and a showing delete or cut fragment is popped off the back stack. Only then is
     * the clicked view's own action run.
     */
    @Override
    public void onClick(View v) {
        ApplicationResources.isWipe = false;
        popupWindowHide();
        if (stopWarningDialog == null) {
            stopWarningDialog = new DeleteWarningDialog(this, R.style.DialogStyle, leaveMyDialogListener);
        }
        if (mEnsureInsertCallBack != null && ApplicationResources.gCurFuntion.equals("input")) {
            mEnsureInsertCallBack.onEnsureInsertCallBack(false);
        }
        if (gCurCenterFragment instanceof DeleteFragment || ApplicationResources.gCurFragment instanceof CutFragment) {
            getFragmentManager().popBackStack();
        }
        switch (v.getId()) {
            // The three fixed swatches clear the grid selection, select only their own circle, and
            // store and save their colour resource id as gColor.
            case R.id.black_color_id:
                setItemSelect();
                setBlackColorShow(true);
                setRedColorShow(false);
                setBlueColorShow(false);
                ApplicationResources.gColor = R.color.colorblack;
                Constants.saveData(this, "gColor", String.valueOf(ApplicationResources.gColor));
                break;
            case R.id.red_color_id:
                setItemSelect();
                setBlackColorShow(false);
                setRedColorShow(true);
                setBlueColorShow(false);
                ApplicationResources.gColor = R.color.colorCircle2;
                Constants.saveData(this, "gColor", String.valueOf(ApplicationResources.gColor));
                break;
            case R.id.blue_color_id:
                setItemSelect();
                setBlackColorShow(false);
                setRedColorShow(false);
                setBlueColorShow(true);
                ApplicationResources.gColor = R.color.color_view_btn;
                Constants.saveData(this, "gColor", String.valueOf(ApplicationResources.gColor));
                break;
            // Blocked while recording. Otherwise it opens the menu with the handwriting and to-do
            // rows only, because the remark name is passed as null. It then sets mode "putDown",
            // shows every tool icon unselected and stops any replay through both registered
            // callbacks.
            case R.id.three_point_icon_id:
                if (ApplicationResources.isRecordStart) {
                    stopWarningDialog.show();
                    TextView contentTv = (TextView) stopWarningDialog.findViewById(R.id.delete_dialog_content);
                    contentTv.setText(getResources().getString(R.string.stop_record));
                    return;
                }
                popupWindowShow(v, getString(R.string.handwrit_ecognition), getString(R.string.add_to_do_list), null);
                ApplicationResources.gCurFuntion = "putDown";
                setPenEditorImageShow(false, false);
                setEraserToolImageShow(false);
                setRecordImageShow(false, true);
                setInsertPictureImageShow(false);
                setReplayimageShow(false);
                if (mStopReplayCallBack != null) {
                    mStopReplayCallBack.onStopReplay();
                }
                if (replayStopCallBack != null) {
                    replayStopCallBack.onStopReplay();
                }
                break;
            // Ignored while a delete or cut fragment is current. Otherwise it optionally opens the
            // books screen, like the back key but without reloading the class type, then removes
            // this activity from the global list and finishes.
            case R.id.call_back_icon_id:
                if ((gCurCenterFragment instanceof DeleteFragment) || (ApplicationResources.gCurFragment instanceof CutFragment)) {
                    return;
                }
                if (ApplicationResources.isPenJump) {
                    Intent intents = new Intent(this, BaseFragmentActivity.class);
                    Log.i(TAG, "========== gCurClassType = " + ApplicationResources.getInstance().getCurClassType().toString());
                    String string = "MyBooksFragment";
                    intents.putExtra("tag", string);
                    intents.putExtra("callBackFlag", "callBack");
                    startActivity(intents);
                    ApplicationResources.isPenJump = false;
                }
                ApplicationResources.activityList.remove(this);
                finish();
                break;
            // Enters edit mode with the pen icon selected and the other icons cleared. While
            // recording, the bottom bar with its recording controls stays beside the script
            // editor. Otherwise the editor bottom fragment is reset and hidden, so only the script
            // editor shows. Any replay is stopped.
            case R.id.pen_editor_icon_id:
                ApplicationResources.gCurFuntion = "edit";
                if ((int) penEditorImage.getTag() == R.mipmap.bi) {
                    setPenEditorImageShow(true, true);
                    setEraserToolImageShow(false);
                    setRecordImageShow(false, true);
                    setInsertPictureImageShow(false);
                    setReplayimageShow(false);
                } else {
                    setPenEditorImageShow(true, true);
                    setEraserToolImageShow(false);
                    setRecordImageShow(false, true);
                    setInsertPictureImageShow(false);
                    setReplayimageShow(false);
                }
                if (ApplicationResources.isRecordStart) {
                    setLayoutVisible(false, true, true);
                } else {
                    setDefaultBottomFragment("enabled");
                    setLayoutVisible(false, false, true);
                }
                if (mStopReplayCallBack != null) {
                    mStopReplayCallBack.onStopReplay();
                }
                if (replayStopCallBack != null) {
                    replayStopCallBack.onStopReplay();
                }
                break;
            case R.id.eraser_tool_icon_id:
                // Looks up the stroke counts for the current book, one entry per page number. With
                // no service, or no entry for the book, the array is null and the eraser is
                // allowed. getCurBook must be non-null whenever a service exists.
                int[] strokeArray = ApplicationResources.getService() != null ? ApplicationResources.getService().strokeCountHashMap.get(ApplicationResources.getCurBook().getBookNO()) : null;
                if (strokeArray == null) {
                    ApplicationResources.gCurFuntion = "wipe";
                    setPenEditorImageShow(false, false);
                    setEraserToolImageShow(true);
                    setRecordImageShow(false, true);
                    setInsertPictureImageShow(false);
                    setReplayimageShow(false);
                    if (ApplicationResources.isRecordStart) {
                        setLayoutVisible(true, true, false);
                    } else {
                        setLayoutVisible(true, true, false);
                        // Outside a recording, erasing disables the editor bottom bar; while
                        // recording, the bottom container is left as it is.
                        setDefaultBottomFragment("disabled");
                    }
                } else if (ApplicationResources.getInstance().getCurPage() != null && ApplicationResources.getInstance().getCurPage().getPageNO() != -1 && ApplicationResources.getService() != null && strokeArray[ApplicationResources.getInstance().getCurPage().getPageNO()] > 0) {
                    ApplicationResources.gCurFuntion = "wipe";
                    setPenEditorImageShow(false, false);
                    setEraserToolImageShow(true);
                    setRecordImageShow(false, true);
                    setInsertPictureImageShow(false);
                    setReplayimageShow(false);
                    if (ApplicationResources.isRecordStart) {
                        setLayoutVisible(true, true, false);
                    } else {
                        setLayoutVisible(true, true, false);
                        setDefaultBottomFragment("disabled");
                    }
                } else {
                    Utils.showToast(this, getResources().getString(R.string.not_footprint_can_not_eraser), Toast.LENGTH_SHORT);
                }
                if (mStopReplayCallBack != null) {
                    mStopReplayCallBack.onStopReplay();
                }
                if (replayStopCallBack != null) {
                    replayStopCallBack.onStopReplay();
                }
                break;
            // Replay is stopped before the permission check, so it stops even when permission is
            // missing. Without RECORD_AUDIO the request is made and the click ends;
            // onRequestPermissionsResult continues with initRecordFuntionUI once access is
            // granted.
            case R.id.record_icon_id:
                if (mStopReplayCallBack != null) {
                    mStopReplayCallBack.onStopReplay();
                }
                if (replayStopCallBack != null) {
                    replayStopCallBack.onStopReplay();
                }

                if (!PermissionUtils.checkPermission(this, PERMISSIONS_RECORD)) {
                    PermissionUtils.requestPermission(this, PERMISSIONS_RECORD, RECORD_PERMISSIONS_REQUEST);
                    return;
                }
                initRecordFuntionUI();
                break;
            case R.id.enter_picture_icon_id:
                // Clears isSure at the start of every insert attempt.
                if (ApplicationResources.isSure) {
                    ApplicationResources.isSure = false;
                }

                if (ApplicationResources.isRecordStart) {
                    stopWarningDialog.show();
                    TextView contentTv = (TextView) stopWarningDialog.findViewById(R.id.delete_dialog_content);
                    contentTv.setText(getResources().getString(R.string.stop_record));
                    return;
                }
                // Inserting needs a known current page (not null, not -1) that is neither the page
                // already holding an inserted picture nor the page holding an inserted recording.
                // For any other page it switches to mode "input", disables the bottom bar, gives
                // PictureHelper the dialog listener and opens the camera or gallery chooser.
                if (ApplicationResources.getInstance().getCurPage() != null
                        && ApplicationResources.getInstance().getCurPage().getPageNO() != -1 && ApplicationResources.getInstance().getCurPage().getPageNO() != ApplicationResources.gInsertPicturePageID
                        && ApplicationResources.getInstance().getCurPage().getPageNO() != ApplicationResources.gInsertRecordPageID) {
                    ApplicationResources.gCurFuntion = "input";
                    setPenEditorImageShow(false, false);
                    setEraserToolImageShow(false);
                    setRecordImageShow(false, true);
                    setInsertPictureImageShow(true);
                    setReplayimageShow(false);
                    setDefaultBottomFragment("disabled");
                    PictureHelper.setDialogClickListener(dialogClickListener);
                    ActionSheetDialog(this);
                } else {
                    Utils.showToast(this, getResources().getString(R.string.not_footprint_can_not_picture), Toast.LENGTH_SHORT);
                }
                if (mStopReplayCallBack != null) {
                    mStopReplayCallBack.onStopReplay();
                }
                if (replayStopCallBack != null) {
                    replayStopCallBack.onStopReplay();
                }
                break;
            // The script editor's own back button returns to the main layout and sets mode "back"
            // without finishing.
            case R.id.editor_back_image_layout:
                ApplicationResources.gCurFuntion = "back";
                setLayoutVisible(true, true, false);
                break;
            // Same order of checks as the back key: an active recording shows the warning, and a
            // current delete or cut fragment blocks the exit. Otherwise the optional jump to the
            // books screen runs before finishing.
            case R.id.common_back_image_layout:
                if (ApplicationResources.isRecordStart) {
                    stopWarningDialog.show();
                    TextView contentTv = (TextView) stopWarningDialog.findViewById(R.id.delete_dialog_content);
                    contentTv.setText(getResources().getString(R.string.stop_record));
                    return;
                }
                if ((gCurCenterFragment instanceof DeleteFragment) || (ApplicationResources.gCurFragment instanceof CutFragment)) {
                    return;
                }
                if (smartpenEditorLayout.getVisibility() == View.VISIBLE && ApplicationResources.isRecordStart) {
                    setLayoutVisible(true, true, false);
                    setDefaultBottomFragment("enabled");
                    ApplicationResources.gCurFuntion = "back";
                    return;
                }
                if (ApplicationResources.isPenJump) {
                    Intent intents = new Intent(this, BaseFragmentActivity.class);
                    Log.i(TAG, "========== gCurClassType = " + ApplicationResources.getInstance().getCurClassType().toString());
                    String string = "MyBooksFragment";
                    intents.putExtra("tag", string);
                    intents.putExtra("callBackFlag", "callBack");
                    startActivity(intents);
                    ApplicationResources.isPenJump = false;
                }
                // Like the other back paths, this one clears isPenJump and removes the activity
                // from the global list.
                ApplicationResources.activityList.remove(this);
                finish();
                break;
            // Blocked while recording. Replay is allowed when no stroke counts exist for the book,
            // or when the current page has at least one stroke. It then selects the replay icon
            // and puts a ReplayBottomFragment into the bottom container.
            case R.id.replay_icon_id:
                if (ApplicationResources.isRecordStart) {
                    stopWarningDialog.show();
                    TextView contentTv = (TextView) stopWarningDialog.findViewById(R.id.delete_dialog_content);
                    contentTv.setText(getResources().getString(R.string.stop_record));
                    return;
                }
                int[] strockArray = ApplicationResources.getService() != null ? ApplicationResources.getService().strokeCountHashMap.get(ApplicationResources.getCurBook().getBookNO()) : null;

                if (strockArray == null) {
                    ApplicationResources.gCurFuntion = "replay";
                    setPenEditorImageShow(false, false);
                    setEraserToolImageShow(false);
                    setRecordImageShow(false, true);
                    setInsertPictureImageShow(false);
                    setReplayimageShow(true);
                    getFragmentManager().beginTransaction().replace(R.id.id_bottom_fragment, new ReplayBottomFragment()).commit();
                } else {
                    // no current page, or page -1, counts as no strokes
                    int strock = ApplicationResources.getInstance().getCurPage() != null && ApplicationResources.getInstance().getCurPage().getPageNO() != -1 ? strockArray[ApplicationResources.getInstance().getCurPage().getPageNO()] : 0;
                    // A page number of 5 with strockArray[5] == 0 gives strock 0, so the playback
                    // toast is shown and the bottom bar is left alone.
                    if (ApplicationResources.getInstance().getCurPage() != null && ApplicationResources.getService() != null && strock > 0) {
                        ApplicationResources.gCurFuntion = "replay";
                        setPenEditorImageShow(false, false);
                        setEraserToolImageShow(false);
                        setRecordImageShow(false, true);
                        setInsertPictureImageShow(false);
                        setReplayimageShow(true);
                        getFragmentManager().beginTransaction().replace(R.id.id_bottom_fragment, new ReplayBottomFragment()).commit();
                    } else {
                        Utils.showToast(this, getResources().getString(R.string.not_footprint_can_not_playback), Toast.LENGTH_SHORT);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the record click and by the audio permission grant. It reads mode "input" before
     * overwriting it with "record", so a pending picture insert is still reported false. It pops a
     * showing delete fragment with isWipe cleared, selects the record icon, and puts a
     * RecordBottomFragment into the bottom container.
     */
    private void initRecordFuntionUI() {
        if (mEnsureInsertCallBack != null && ApplicationResources.gCurFuntion.equals("input")) {
            mEnsureInsertCallBack.onEnsureInsertCallBack(false);
        }
        ApplicationResources.gCurFuntion = "record";
        if (gCurCenterFragment instanceof DeleteFragment) {
            ApplicationResources.isWipe = false;
            getFragmentManager().popBackStack();
        }
        setEraserToolImageShow(false);
        setInsertPictureImageShow(false);
        setReplayimageShow(false);
        setRecordImageShow(true, true);
        setPenEditorImageShow(false, false);
        getFragmentManager().beginTransaction().replace(R.id.id_bottom_fragment, new RecordBottomFragment()).commit();
    }

    /**
     * When either storage permission is missing, both are requested with code as the request code,
     * and onRequestPermissionsResult opens the camera or gallery after the grant. With both
     * granted, code 2 picks from the gallery and code 1 takes a photo; any other code does
     * nothing.
     */
    public void takePhone(Activity context, int code) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, code);
        } else {
            if (code == PICK_PHONE_PERMISSIONS_REQUEST) {
                PictureHelper.pickPhoto(context);
            } else if (code == TAKE_PHONE_PERMISSIONS_REQUEST) {
                PictureHelper.takePhoto(context);
            }
        }
    }

    /**
     * Builds the cancelable picker with a camera item (code 1) and a gallery item (code 2).
     * dialogClickListener is attached so that the dialog can report back to it.
     */
    public void ActionSheetDialog(Activity context) {
        SelectDialog selectDialog = new SelectDialog(context).builder()
                .setCancelable(true)
                .setTitle(getResources().getString(R.string.please_change))
                .setCanceledOnTouchOutside(true)
                .addSelectItem(getResources().getString(R.string.camera), SelectDialog.SelectItemColor.Green,
                        new SelectDialog.OnSelectItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                takePhone(context, 1);
                            }
                        }).addSelectItem(getResources().getString(R.string.map_depot), SelectDialog.SelectItemColor.Green,
                        new SelectDialog.OnSelectItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                takePhone(context, 2);
                            }
                        });
        selectDialog.setClickListener(dialogClickListener);
        selectDialog.show();
    }

    /**
     * Public listener that PictureHelper is also given. It receives OnCancelCallBack(true) when
     * the picker activity returns a non-OK result, and OnCancelCallBack(false) after a picture has
     * been handed to the insert callback.
     */
    public DialogClickListener dialogClickListener;

    public void setDialogClickListener(DialogClickListener dialog) {
        dialogClickListener = dialog;
    }

    /**
     * Routes each grant by request code, reading only the first result entry. Storage grants open
     * the gallery or camera with this activity, and an audio grant opens the recording UI. A
     * denial shows a toast, and for audio it also restores the icons and the enabled editor bottom
     * bar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PICK_PHONE_PERMISSIONS_REQUEST) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PictureHelper.pickPhoto(this);
            } else {
                Toast.makeText(this, getResources().getString(R.string.storage_not_empower_camera), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == TAKE_PHONE_PERMISSIONS_REQUEST) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PictureHelper.takePhoto(this);
            } else {
                Toast.makeText(this, getResources().getString(R.string.storage_not_empower_map_depot), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == RECORD_PERMISSIONS_REQUEST) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initRecordFuntionUI();
            } else {
                Toast.makeText(this, getResources().getString(R.string.not_empower), Toast.LENGTH_SHORT).show();
                // A refused recording leaves the greyed microphone icon (luyin_hui) and the pen
                // icon in its bijibianji_bai form.
                setRecordImageShow(false, false);
                setPenEditorImageShow(false, true);
                setDefaultBottomFragment("enabled");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * For an OK result the picture callback is registered before doPhoto, so the decoded bitmap
     * reaches setImageToView. Any other result code is reported as a cancel, when a dialog
     * listener exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            PictureHelper.setGetPictureCallBack(mCallBack);
            PictureHelper.doPhoto(this, requestCode, data);
        } else if (dialogClickListener != null) {
            dialogClickListener.OnCancelCallBack(true);
        }
    }

    /**
     * Receives the bitmap decoded by PictureHelper.doPhoto and passes it to setImageToView.
     */
    private GetPictureCallBack mCallBack = new GetPictureCallBack() {
        @Override
        public void onPicturePathCallBack(Bitmap bitmap) {
            setImageToView(bitmap);
        }
    };

    /**
     * A null bitmap is ignored. Otherwise a disabled editor bottom bar is installed, flagged
     * "insert" when the mode is "input" and "doNotInsert" in any other mode. The bitmap then goes
     * to mInsertPicCallBack, which must already be registered, and the dialog listener is told
     * false.
     */
    protected void setImageToView(Bitmap photo) {
        if (photo != null) {
            EditorBottomFragment fragment = new EditorBottomFragment();
            Bundle bundle = new Bundle();
            if (ApplicationResources.gCurFuntion.equals("input")) {
                bundle.putString("insertPicFlag", "insert");
            } else {
                bundle.putString("insertPicFlag", "doNotInsert");
            }
            bundle.putString("keyValue", "disabled");
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.id_bottom_fragment, fragment).commit();
            mInsertPicCallBack.OnInsertPicCallBack(photo);
            if (dialogClickListener != null) {
                dialogClickListener.OnCancelCallBack(false);
            }
        }
    }

    /**
     * Three looks, each with a matching tag: selected (bijibianji_anxiatai), unselected in editor
     * style (bijibianji_bai) and the plain pen (bi). Selecting an icon that is already selected
     * changes neither image nor tag.
     */
    private void setPenEditorImageShow(boolean flag, boolean isEditor) {
        if (flag) {
            if (!penEditorImage.isSelected()) {
                penEditorImage.setSelected(true);
                penEditorImage.setImageResource(R.mipmap.bijibianji_anxiatai);
                penEditorImage.setTag(R.mipmap.bijibianji_anxiatai);
            }
        } else {
            penEditorImage.setSelected(false);
            if (isEditor) {
                penEditorImage.setImageResource(R.mipmap.bijibianji_bai);
                penEditorImage.setTag(R.mipmap.bijibianji_bai);
            } else {
                penEditorImage.setImageResource(R.mipmap.bi);
                penEditorImage.setTag(R.mipmap.bi);
            }

        }
    }

    /**
     * Selected uses xiangpicha_anxiatai and unselected uses xiangpicha_bai. As with the other
     * icons, re-selecting an already selected icon does nothing.
     */
    private void setEraserToolImageShow(boolean flag) {
        if (flag) {
            if (!eraserToolImage.isSelected()) {
                eraserToolImage.setSelected(true);
                eraserToolImage.setImageResource(R.mipmap.xiangpicha_anxiatai);
            }
        } else {
            eraserToolImage.setSelected(false);
            eraserToolImage.setImageResource(R.mipmap.xiangpicha_bai);
        }
    }

    /**
     * Four looks: selected or not, crossed with usable or greyed. The greyed forms are used only
     * when isCanUse is false, as after a denied audio permission. Re-selecting an already selected
     * icon keeps its current image.
     */
    private void setRecordImageShow(boolean flag, boolean isCanUse) {
        if (flag) {
            if (!recordImage.isSelected()) {
                recordImage.setSelected(true);
                if (isCanUse) {
                    recordImage.setImageResource(R.mipmap.luyin_anxiatai);
                } else {
                    recordImage.setImageResource(R.mipmap.luyin_anxiatai_hui);
                }
            }
        } else {
            recordImage.setSelected(false);
            if (isCanUse) {
                recordImage.setImageResource(R.mipmap.luyin);
            } else {
                recordImage.setImageResource(R.mipmap.luyin_hui);
            }
        }
    }

    /**
     * Selected uses charutupian_anxiatai and unselected uses charutupian.
     */
    private void setInsertPictureImageShow(boolean flag) {
        if (flag) {
            if (!insertPictureImage.isSelected()) {
                insertPictureImage.setSelected(true);
                insertPictureImage.setImageResource(R.mipmap.charutupian_anxiatai);
            }
        } else {
            insertPictureImage.setSelected(false);
            insertPictureImage.setImageResource(R.mipmap.charutupian);
        }
    }

    /**
     * Public so other components can clear the replay highlight. Selected uses
     * bijihuifang_anxiatai and unselected uses bijihuifang.
     */
    public void setReplayimageShow(boolean flag) {
        if (flag) {
            if (!replayimage.isSelected()) {
                replayimage.setSelected(true);
                replayimage.setImageResource(R.mipmap.bijihuifang_anxiatai);
            }
        } else {
            replayimage.setSelected(false);
            replayimage.setImageResource(R.mipmap.bijihuifang);
        }
    }

    /**
     * Gives callers of ReplayFragmentCallBack this activity, through which they reach the public
     * setters and fields below.
     */
    @Override
    public SmartPenEnterActivity getMainActivity() {
        return SmartPenEnterActivity.this;
    }

    /**
     * Both stop-replay callbacks are called, each only when set, whenever the pen, eraser, record,
     * insert or menu tool is chosen, and mPenEditCallBack calls them as well.
     */
    public StopReplayCallBack mStopReplayCallBack = null;
    public StopReplayCallBack replayStopCallBack = null;
    public SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = null;
    public ReplayCallBack replayCallBack;
    public Runnable updateSeekbarRunnable = null;
    public Handler baseHandler = null;
    public InsertPicCallBack mInsertPicCallBack = null;

    /**
     * Stores the callback in mStopReplayCallBack despite the setter's name.
     */
    public void setCenterCallBack(StopReplayCallBack mStopReplayCallBack) {
        this.mStopReplayCallBack = mStopReplayCallBack;
    }

    public void setReplayStopCallBack(StopReplayCallBack replayStopCallBack) {
        this.replayStopCallBack = replayStopCallBack;
    }

    public void setSeekBarChangeLiatener(SeekBar.OnSeekBarChangeListener mSeekBarChangeListener) {
        this.mSeekBarChangeListener = mSeekBarChangeListener;
    }

    public void setReplayCallBack(ReplayCallBack callBack) {
        replayCallBack = callBack;
    }

    public void setUpdateSeekBarRunnable(Runnable runnable) {
        updateSeekbarRunnable = runnable;
    }

    public void setBaseHandler(Handler handler) {
        baseHandler = handler;
    }

    public boolean isRunning = false;
    public boolean isTouchSeekBar = false;

    public void setInsertPicCallBack(InsertPicCallBack mInsertPicCallBack) {
        this.mInsertPicCallBack = mInsertPicCallBack;
    }

    public RecordStopCallBack mRecordStopCallBack = null;
    public StartRecordCallBack mStartRecordCallBack = null;
    public RecordPlayCallBack mRecordPlayCallBack;
    public int seekbarProgress = 0;
    public boolean isShowPause = false;

    public void setRecordStopCallBack(RecordStopCallBack mRecordStopCallBack) {
        this.mRecordStopCallBack = mRecordStopCallBack;
    }

    public void setStartRecordCallBack(StartRecordCallBack mStartRecordCallBack) {
        this.mStartRecordCallBack = mStartRecordCallBack;
    }

    public void setRecordPlayCallBack(RecordPlayCallBack mCallBack) {
        this.mRecordPlayCallBack = mCallBack;
    }

    /**
     * Opens the player for a saved recording. It sets mode "playrecord", clears every tool icon
     * and puts a RecordBottomFragment with the file name under "playFileName" into the bottom
     * container. initRecordFuntionUI uses the same fragment without arguments.
     */
    public void InitPlayRecordView(String playFileName) {
        ApplicationResources.gCurFuntion = "playrecord";
        setPenEditorImageShow(false, false);
        setEraserToolImageShow(false);
        setRecordImageShow(false, true);
        setInsertPictureImageShow(false);
        setReplayimageShow(false);
        RecordBottomFragment fragment = new RecordBottomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("playFileName", playFileName);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.id_bottom_fragment, fragment).commit();
    }

    /**
     * Receives false whenever a toolbar click or the recording UI interrupts a picture insert in
     * mode "input".
     */
    public EnsureInsertCallBack mEnsureInsertCallBack = null;

    public void setEnsureInsertCallBack(EnsureInsertCallBack mCallBack) {
        this.mEnsureInsertCallBack = mCallBack;
    }

    public EnsureAddPostilCallBack mEnsureAddPostilCallBack = null;

    public void setEnsureAddPostilCallBack(EnsureAddPostilCallBack mCallBack) {
        this.mEnsureAddPostilCallBack = mCallBack;
    }

    /**
     * Receives the drop-down actions (handwriting recognition with a language, add to-do, add
     * annotation). The menu item handlers call it without a null check, so it must be set before
     * the menu is used.
     */
    public PullDownMenusCallBack mPullDownMenusCallBack = null;

    public void setPullDownMenusCallBack(PullDownMenusCallBack mCallBack) {
        this.mPullDownMenusCallBack = mCallBack;
    }

    public BottomListenerCallBack mBottomListenerCallBack = null;

    public void setBottomListenerCallBack(BottomListenerCallBack mCallBack) {
        this.mBottomListenerCallBack = mCallBack;
    }

    /**
     * Can be called from any thread, because the work is posted with runOnUiThread. It switches to
     * edit mode with the pen icon selected and stops any replay. Unlike the pen click, it leaves
     * the panels and the bottom fragment unchanged.
     */
    public PenEditCallBack mPenEditCallBack = new PenEditCallBack() {
        @Override
        public void onCallBack() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApplicationResources.gCurFuntion = "edit";
                    if ((int) penEditorImage.getTag() == R.mipmap.bi) {
                        setPenEditorImageShow(true, true);
                        setEraserToolImageShow(false);
                        setRecordImageShow(false, true);
                        setInsertPictureImageShow(false);
                        setReplayimageShow(false);
                    } else {
                        setPenEditorImageShow(true, true);
                        setEraserToolImageShow(false);
                        setRecordImageShow(false, true);
                        setInsertPictureImageShow(false);
                        setReplayimageShow(false);
                    }
                    if (mStopReplayCallBack != null) {
                        mStopReplayCallBack.onStopReplay();
                    }
                    if (replayStopCallBack != null) {
                        replayStopCallBack.onStopReplay();
                    }
                }
            });
        }
    };

    /**
     * Does not touch views itself. It sends UPDATA_UI_FLAG, and the layout reset runs in
     * mHandler.handleMessage.
     */
    public ScriptCallBack mScriptCallBack = new ScriptCallBack() {
        @Override
        public void onScriptCallBack() {
            mHandler.sendEmptyMessage(UPDATA_UI_FLAG);
        }
    };

    /**
     * Created with the no-argument constructor while the activity object is built, so messages are
     * handled on that thread's looper. Each UPDATA_UI_FLAG shows the main layout and bottom bar,
     * hides the script editor, and resets the editor bottom fragment only when no recording has
     * started.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_UI_FLAG:
                    setLayoutVisible(true, true, false);
                    if (!ApplicationResources.isRecordStart) {
                        setDefaultBottomFragment("enabled");
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
