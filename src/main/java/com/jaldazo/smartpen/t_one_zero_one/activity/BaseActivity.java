/*
 * Supplies the shared title bar, back and menu navigation, a pen connection-status animation and
 * runtime permission handling for the app's activities. A subclass calls initializeCommonResource
 * after its layout is set, which binds the title-bar views and routes their clicks to a listener.
 * That listener is expected to forward clicks to onCommonClickActions, which picks navigation from
 * the resource ids stored as view tags by the show and set methods. startConnectBlt starts a
 * self-reposting Runnable that sends frame messages to baseHandler, and baseHandler swaps the
 * status icon, until about 110 ticks pass or onPause removes it. Permission results go through
 * EasyPermissions into static flags in Constants and into the listener last passed to
 * checkPermission.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.BusinessNotesFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.CreateScheduleFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.GeneralFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.HomeView;
import com.jaldazo.smartpen.t_one_zero_one.fragment.MyBooksFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.MyOwnView;
import com.jaldazo.smartpen.t_one_zero_one.fragment.ScheduleFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.UpcomingEventsFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.CommonCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DownImageCallBakc;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReqPenDataCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.EasyPermissions;

import java.util.List;

/**
 * Implements OnClickListener with an empty onClick and PermissionCallbacks so EasyPermissions can
 * report grant and denial results back to this activity; subclasses supply the real click
 * handling.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = BaseActivity.class.getSimpleName();

    //菜单对应的控件
    private RelativeLayout back_iv_layout;
    /**
     * The title-bar views stay null until initializeCommonResource runs, and every setter and the
     * handler below dereference them, so that call must come first.
     */
    protected ImageView back_iv = null;
    protected ImageView status_iv = null;
    protected RelativeLayout fun_iv = null;
    protected ImageView fun_image = null;
    protected TextView fun_text = null;
    protected TextView title_tv;
    /**
     * Its tag holds the mipmap id of the arrow currently drawn, which serves as a two-state toggle
     * because an ImageView does not report which resource it shows.
     */
    private ImageView xiala_image;
    private RelativeLayout fun_text_layout;

    //计时器
    private int recLen = 0;
    /**
     * Frame index 0 to 8 for timeRunnable; startConnectBlt resets recLen but not this, so a
     * restarted animation continues from the last frame.
     */
    protected int runNumber = 0;
    /**
     * Null when no drop-down exists; popupWindowHide sets it back to null after a dismiss.
     */
    private PopupWindow popupWindow = null;
    /**
     * Label the drop-down entry offers next; kept here because the popup view is rebuilt on every
     * show.
     */
    private String tempNameStr = "";

    //软件删除
    private DeleteCallBack mDeleteCallBack;
    //下拉获取数据
    private DownImageCallBakc mDownImageCallBakc;

    //请求权限
    protected static final int RC_PERM = 123;
    /**
     * Overwritten by each checkPermission call, so only the most recent caller receives grant or
     * denial callbacks.
     */
    private CheckPermListener mListener;


    /**
     * Callbacks for checkPermission: superPermission runs immediately when everything is already
     * granted, or later from onPermissionsAllGranted; deniedPermission runs once after a denial.
     */
    public interface CheckPermListener {
        //权限通过后的回调方法
        void superPermission();

        //权限拒绝后的回调方法
        void deniedPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the orientation to the current one and keeps the screen on while this window is
        // visible, for every subclass.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d(TAG, getClass().getSimpleName());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The switch holds only a default branch, so touch handling is exactly the superclass
        // behaviour.
        switch (event.getAction()) {
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * @Description (初始化公共控件)
     * @param activity
     * @return none
     */
    public void initializeCommonResource(Activity activity, View.OnClickListener listener) {
        // Must run after the layout holding these ids is set; back_iv_layout is looked up on this
        // activity while the other views come from the passed activity.
        Log.i(TAG, "=========================initializeCommonResource========================");
        back_iv_layout = (RelativeLayout) findViewById(R.id.common_back_image_layout);
        back_iv = (ImageView) activity.findViewById(R.id.common_back_image);
        status_iv = (ImageView) activity.findViewById(R.id.common_status_image);
        fun_iv = (RelativeLayout) activity.findViewById(R.id.common_fun_image);
        fun_text_layout = (RelativeLayout) activity.findViewById(R.id.common_fun_text_layout_id);
        title_tv = (TextView) activity.findViewById(R.id.common_title_tv);

        fun_image = (ImageView) activity.findViewById(R.id.common_fun_image_id);
        xiala_image = (ImageView) activity.findViewById(R.id.common_xiala_image_id);
        // Seeds the arrow tag with the normal state; onCommonClickActions unboxes this tag to int,
        // so without it the drop-down click would throw a NullPointerException.
        xiala_image.setTag(R.mipmap.jiantou_xiala_zhengchangtai);
        fun_text = (TextView) activity.findViewById(R.id.common_fun_text_id);


        // back_iv and fun_image get no listener of their own here; only these five views report
        // clicks, and they report to the given listener rather than to this class.
        back_iv_layout.setOnClickListener(listener);
        status_iv.setOnClickListener(listener);
        fun_iv.setOnClickListener(listener);
        fun_text.setOnClickListener(listener);
        fun_text_layout.setOnClickListener(listener);
    }

    /**
     * @Description (下拉按钮是否显示)
     * @param visibility
     * @return none
     */
    public void isShowXiaLa(boolean visibility) {
        // Showing the arrow also removes fun_iv's listener so the add-schedule branch cannot fire;
        // hiding it does not reattach the listener.
        if (visibility) {
            xiala_image.setVisibility(View.VISIBLE);
            fun_iv.setOnClickListener(null);
        } else {
            xiala_image.setVisibility(View.GONE);
        }

    }

    /**
     * @Description (设置TItle)
     * @param resourceID
     * @param visibility
     * @return none
     */
    public void isShowTitle(int resourceID, boolean visibility) {
        // resourceID is read as a string resource when visibility is true and as a drawable when
        // false, and the title text and the status image replace each other.
        if (visibility) {
            status_iv.setVisibility(View.GONE);
            title_tv.setVisibility(View.VISIBLE);
            title_tv.setText(getString(resourceID));
        } else {
            status_iv.setVisibility(View.VISIBLE);
            title_tv.setVisibility(View.GONE);
            status_iv.setImageDrawable(getResources().getDrawable(resourceID));
        }
    }

    /**
     * @Description (设置title文字)
     * @param textString 文字
     * @return none
     */
    public void setTitleText(String textString) {
        // Changes only the text; visibility stays as isShowTitle last set it.
        title_tv.setText(textString);
    }

    /**
     * @Description (设置功能按钮)
     * @param visibility
     * @param isShowFunImage
     * @param resourceID
     * @return none
     */
    public void isShowFunctionKey(boolean visibility, boolean isShowFunImage, int resourceID) {
        // fun_iv becomes INVISIBLE, not GONE, when hidden, so the bar keeps its spacing; in image
        // mode the id is stored as the tag that onCommonClickActions compares against the
        // add-schedule icon.
        if (visibility) {
            fun_iv.setVisibility(View.VISIBLE);
            fun_text_layout.setVisibility(View.GONE);
            if (isShowFunImage) {
                fun_image.setVisibility(View.VISIBLE);
                fun_text.setVisibility(View.GONE);
                fun_image.setImageDrawable(getResources().getDrawable(resourceID));
                fun_image.setTag(resourceID);
            } else {
                fun_text.setVisibility(View.VISIBLE);
                fun_image.setVisibility(View.GONE);
                fun_text.setText(getString(resourceID));
            }
        } else {
            fun_iv.setVisibility(View.INVISIBLE);
            fun_text_layout.setVisibility(View.GONE);
        }
    }

    /**
     * @Description (设置标题栏一体Events)
     * @param isShow
     * @return
     */
    public void setShowFunctionKeyLayout(boolean isShow) {
        // The text layout and fun_iv are shown in turn, never both; hiding the layout leaves
        // fun_iv as it was.
        if (isShow) {
            fun_text_layout.setVisibility(View.VISIBLE);
            fun_iv.setVisibility(View.GONE);
        } else {
            fun_text_layout.setVisibility(View.GONE);
        }
    }

    /**
     * @Description (设置菜单按钮)
     * @param isShow
     * @param resourceID
     * @param bitmap
     * @return
     */
    public void setMenuBackground(boolean isShow, int resourceID, Bitmap bitmap) {
        // The tag written on back_iv decides the back-button branch in onCommonClickActions: menu,
        // back arrow or exit-edit.
        if (isShow) {
            back_iv_layout.setVisibility(View.VISIBLE);
            if (bitmap == null) {
                //设置资源ID
                if (resourceID == R.mipmap.caidan) {
                    ViewGroup.LayoutParams params = back_iv.getLayoutParams();
                    // The menu icon is scaled against 720 by 1280 reference values and the smaller
                    // result is used for both sides, e.g. mWidth 1080 and mHeight 2160 give 67 and
                    // 75, so the icon is 67 by 67.
                    int retValue = (int) (ApplicationResources.mWidth * 45.0F / 720.0F);
                    int retValueHight = (int) (ApplicationResources.mHeight * 45.0F / 1280.0F);
                    retValue = (retValue < retValueHight) ? retValue : retValueHight;
                    Log.i(TAG, "retValue = " + retValue);
                    params.width = retValue;
                    params.height = retValue;
                    back_iv.setLayoutParams(params);
                    back_iv.setImageResource(resourceID);
                    back_iv.setTag(R.mipmap.caidan);
                } else {
                    ViewGroup.LayoutParams params = back_iv.getLayoutParams();
                    // Every other icon gets a fixed 54 by 54 pixel size whatever the screen size.
                    int retValue = 54;
                    params.width = retValue;
                    params.height = retValue;
                    back_iv.setLayoutParams(params);
                    back_iv.setImageResource(resourceID);
                    back_iv.setTag(resourceID);
                }

            } else {
                // A bitmap keeps the current view size, and the resource id still goes into the
                // tag so the click branch can be chosen.
                back_iv.setImageBitmap(bitmap);
                back_iv.setTag(resourceID);
            }
        } else {
            // INVISIBLE keeps the button's space in the bar, so the title does not shift.
            back_iv_layout.setVisibility(View.INVISIBLE);
        }

    }

    public void setDeleteCallBack(DeleteCallBack mCallBack) {
        // Called from onCommonClickActions when back_iv carries the exit_edit tag.
        this.mDeleteCallBack = mCallBack;
    }

    /**
     * @Description (通用资源的Actions)
     * @param action
     * @param activity
     * @return none
     */
    public void onCommonClickActions(View action, Activity activity) {
        // Expects clicks from the views registered in initializeCommonResource; any other id falls
        // to the default branch and is ignored.
        switch (action.getId()) {
            case R.id.common_back_image_layout: // 菜单按钮
                Log.i(TAG, "=========================common_back_image_layout=====================");
                // The tag is unboxed to int, so setMenuBackground must have run before the first
                // click on this button.
                int ret = (int) back_iv.getTag();

                if (ret == R.mipmap.caidan) {
                    Log.i(TAG, "=============caidan===========");
                    // Putting MyOwnView on the back stack lets the back-arrow branch return with
                    // popBackStack.
                    GeneralFragment fragment = new MyOwnView();
                    if (fragment != null) {
                        getFragmentManager()
                                .beginTransaction()
                                .addToBackStack(null)
                                .replace(R.id.general_fragment, fragment)
                                .commit();
                    }
                } else if (ret == R.mipmap.fanhui_jiantou) {
                    // The back arrow's behaviour depends on the concrete activity and on the
                    // current fragment kept in the ApplicationResources globals, which fragments
                    // must keep up to date.
                    if (activity instanceof MainActivity) {//主页的后退按钮
                        Log.i(TAG, "====================MainActivity==================");
                        // In MainActivity, HomeView exits the client, while MyOwnView and any
                        // other fragment are popped.
                        if (ApplicationResources.gCurGeneralFragment instanceof MyOwnView) {
                            Log.i(TAG, "================MyOwnView================");
                            getFragmentManager().popBackStack();
                        } else if(ApplicationResources.gCurGeneralFragment instanceof HomeView){
                            Log.i(TAG, "====================HomeView==================");
                            ApplicationResources.exitClient(activity);
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    } else if (activity instanceof ScriptEditorActivity) {
                        Log.i(TAG, "====================ScriptEditorActivity==================");
                        activity.finish();
                    } else if (activity instanceof BaseFragmentActivity) {//BaseFragmentActivity之类的界面的后退按钮
                        Log.i(TAG, "====================BaseFragmentActivity==================");
                        // In BaseFragmentActivity, list-style fragments finish the activity, while
                        // the two schedule fragments pop back to the fragment beneath them.
                        if (ApplicationResources.gCurFragment instanceof UpcomingEventsFragment) {
                            activity.finish();
                            Log.i(TAG, "====================UpcomingEventsFragment==================");
                        } else if (ApplicationResources.gCurFragment instanceof BusinessNotesFragment) {
                            Log.i(TAG, "====================BusinessNotesFragment==================");
                            activity.finish();
                        } else if (ApplicationResources.gCurFragment instanceof MyBooksFragment) {
                            Log.i(TAG, "====================MyBooksFragment==================" + ApplicationResources.isClick);
                            // When isClick is false MainActivity is started on top without
                            // finishing this activity; otherwise the activity just finishes.
                            if (!ApplicationResources.isClick) {
                                startActivity(new Intent(activity, MainActivity.class));
                                ApplicationResources.isClick = false;
                            } else {
                                activity.finish();
                            }

                        } else if (ApplicationResources.gCurFragment instanceof CreateScheduleFragment) {// 点击后退键
                            Log.i(TAG, "====================CreateScheduleFragment==================");
                            getFragmentManager().popBackStack();
                        } else if (ApplicationResources.gCurFragment instanceof ScheduleFragment) {
                            Log.i(TAG, "====================CreateScheduleFragment==================");
                            getFragmentManager().popBackStack();
                        } else {
                            activity.finish();
                        }
                    } else if (activity instanceof ChildClassifyActivity) {
                        activity.finish();
                    } else {
                        // For any other activity a ScheduleFragment pops or finishes by
                        // scheduleType; any scheduleType other than SCHEDULE or ALLFILE does
                        // nothing.
                        if (ApplicationResources.gCurFragment instanceof ScheduleFragment) {
                            if (ApplicationResources.scheduleType == ApplicationResources.ScheduleType.SCHEDULE) {
                                getFragmentManager().popBackStack();
                            } else if (ApplicationResources.scheduleType == ApplicationResources.ScheduleType.ALLFILE) {
                                activity.finish();
                            }
                            Log.i(TAG, "====================ScheduleFragment==================");
                        } else if (ApplicationResources.gCurFragment instanceof CreateScheduleFragment) {
                            getFragmentManager().popBackStack();
                            Log.i(TAG, "====================CreateScheduleFragment==================");
                        } else {
                            Log.i(TAG, "====================activity==================");
                            activity.finish();
                        }
                    }
                } else if (ret == R.mipmap.exit_edit) {
                    // Delegates to the callback registered with setDeleteCallBack.
                    mDeleteCallBack.onDeleteCallBack();
                }
                break;
            // fun_image's tag is cast to Integer, so isShowFunctionKey must have set an image
            // before this click.
            case R.id.common_fun_image://功能view
                //这个是日程备忘录的加号
                if (((Integer) fun_image.getTag()).intValue() == R.mipmap.add_schedule_icon) {
                    // The new fragment goes on the back stack so the add_finish text handled below
                    // can pop it.
                    Fragment fragment = new CreateScheduleFragment();
                    getFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.activity_base_layout, fragment)
                            .commit();
                }
                break;
            case R.id.common_fun_text_id://发散思维和会议纪要的选择
                // add_finish closes the form; otherwise, e.g. with the arrow tag in its normal
                // state, the arrow flips to pointing down and the popup opens, and a second click
                // flips it back and hides the popup.
                if (fun_text.getText().equals(getString(R.string.add_finish))) {//点击完成
                    getFragmentManager().popBackStack();
                } else {
                    int key = (int) xiala_image.getTag();

                    if (key == R.mipmap.jiantou_xiala_zhengchangtai) {
                        xiala_image.setImageResource(R.mipmap.jiantou_xiala);
                        xiala_image.setTag(R.mipmap.jiantou_xiala);
                        popupWindowShow(action, getString(R.string.brainstorming));
                    } else {
                        xiala_image.setImageResource(R.mipmap.jiantou_xiala_zhengchangtai);
                        xiala_image.setTag(R.mipmap.jiantou_xiala_zhengchangtai);
                        popupWindowHide();
                    }
                }

                break;
            case R.id.common_fun_text_layout_id://历史纪录
                // Opens the history screen with the fixed "Chirography" argument.
                HistoryActivity.actionStart(activity, "Chirography");
                break;
            case R.id.common_status_image://标题动态图片
                // With no pen connected the status icon opens RegisterActivity; otherwise it opens
                // the pen management screen with smartpenStatus false.
                if (!ApplicationResources.isBluetoothConnected) {
                    startActivity(new Intent(activity, RegisterActivity.class));
                } else {
                    Intent intent = new Intent(activity, CustomSmartPenManagementActivity.class);
                    intent.putExtra("smartpenStatus",false);//跳转页面传参
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击下拉列表后
     */
    public void popupWindowHide() {
        // Acts only on a showing popup; one that is not showing keeps its reference until the next
        // show replaces it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * @Description (下拉菜单显示)
     * @param action
     * @param btn_1_name
     * @return none
     */
    private void popupWindowShow(View action, String btn_1_name) {
        // A hidden or absent popup is rebuilt and anchored under the clicked view at zero offset;
        // a showing one is dismissed but keeps its reference, so the next call rebuilds it.
        if (popupWindow == null || popupWindow.isShowing() == false) {
            initmPopupWindowView(btn_1_name);
            popupWindow.showAsDropDown(action, 0, 0);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * @Description (创建要弹出的View)
     * @param btn_1_name
     * @return none
     */
    private void initmPopupWindowView(String btn_1_name) {
        // # 获取自定义布局文件pop_dialog_template.xml的视图
        View btnView = getLayoutInflater().inflate(R.layout.pop_dialog_template, null);
        // # 创建PopupWindow实例,宽高随内容
        popupWindow = new PopupWindow(btnView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // # 可触摸,点击外部可关闭
        popupWindow.setTouchable(true);
        // Touching outside closes the popup without going through popupWindowHide, so the arrow
        // tag is left unchanged.
        popupWindow.setOutsideTouchable(true);

        // The single entry of pop_dialog_template; its text is both what gets picked and what the
        // next popup will offer.
        final TextView brainstormingLayout = (TextView) btnView.findViewById(R.id.brainstorming_text);
        // The entry offers brainstorming until a pick swaps it for the other template.
        if (tempNameStr.isEmpty()) {
            tempNameStr = getString(R.string.brainstorming);
        }

        brainstormingLayout.setText(tempNameStr);
        brainstormingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the entry shows brainstorming, so a click puts brainstorming on
                // fun_text, switches the entry to meeting minutes, and stores meeting minutes in
                // tempNameStr for the next popup.
                String tempName = brainstormingLayout.getText().toString();
                fun_text.setText(tempName);
                if (tempName.equals(getString(R.string.brainstorming))) {
                    brainstormingLayout.setText(getString(R.string.meeting_minutes));
                } else if (tempName.equals(getString(R.string.meeting_minutes))) {
                    brainstormingLayout.setText(getString(R.string.brainstorming));
                }

                tempNameStr = brainstormingLayout.getText().toString();
                // The popup was opened with the arrow pointing down, so the usual path is the else
                // branch, which restores the arrow and hides the popup.
                int key = (int) xiala_image.getTag();
                if (key == R.mipmap.jiantou_xiala_zhengchangtai) {
                    xiala_image.setImageResource(R.mipmap.jiantou_xiala);
                    xiala_image.setTag(R.mipmap.jiantou_xiala);
                } else {
                    xiala_image.setImageResource(R.mipmap.jiantou_xiala_zhengchangtai);
                    xiala_image.setTag(R.mipmap.jiantou_xiala_zhengchangtai);
                    popupWindowHide();
                }
                //通过接口更新数据
                mDownImageCallBakc.OnDownCallBcak(tempName);
                // Calling this again is harmless because popupWindowHide checks for null and for
                // showing.
                popupWindowHide();
            }
        });

    }


    //设置下来点击回调
    public void setDownCallBack(DownImageCallBakc mCallBack) {
        // Receives the template name chosen in the drop-down.
        mDownImageCallBakc = mCallBack;
    }


    //=================共有方法=========================start=================
    //定时重连蓝牙
    protected void startConnectBlt() {
        // Resets the tick count and runs the first frame at once; the connect attempt to
        // lastConnectBlt is made only when the service exists, while the animation runs either
        // way.
        recLen = 0;
        baseHandler.post(timeRunnable);
        if (ApplicationResources.getService() != null) {
            Log.i(TAG, "========================startConnectBlt ====================" + ApplicationResources.lastConnectBlt);
            ApplicationResources.getService().connect(ApplicationResources.lastConnectBlt);
        }
    }

    //通过此接口更新界面的显示
    protected CommonCallBack mCommonCallBack;

    //设置接口回调
    protected void setReqPenDataCallBack(CommonCallBack commonCallBack) {
        // Its OnCallBack runs when mReqCallBack receives the connection code, so it must be set
        // before that code can arrive.
        this.mCommonCallBack = commonCallBack;
    }

    //蓝牙接口,在界面中需要实现相应的方法
    public ReqPenDataCallBack mReqCallBack = new ReqPenDataCallBack() {
        @Override
        public void onDataCallBack(int reqestCode) {
            switch (reqestCode) {
                case 0x12001:                                                  //蓝牙查看设备
                    baseHandler.sendEmptyMessageDelayed(0x200002, 200);
                    break;
                case 0x12006:                                                   //蓝牙连接接口
                    baseHandler.sendEmptyMessage(0x200001);
                    break;
                default:
                    break;
            }
        }
    };

    //显示蓝牙计时器
    public Runnable timeRunnable = new Runnable() {
        // Each tick increments recLen; after 110 ticks, posted 110 ms apart, the tick that follows
        // shows the failure toast, sets the disconnected icon and stops reposting, at about 12.1
        // s.
        public void run() {
            recLen++;
            if (recLen > 110) {
                Toast.makeText(BaseActivity.this, getString(R.string.connect_smartpen_fial), Toast.LENGTH_SHORT).show();
                baseHandler.sendEmptyMessage(0x20008);
            } else {
                // Frames run disconnected, seven connecting images, then connected, and wrap to 0;
                // e.g. runNumber 3 sends the connecting03 message and becomes 4. A runNumber
                // outside 0 to 8 sends nothing but keeps ticking.
                switch (runNumber) {
                    case 0:
                        baseHandler.sendEmptyMessage(0x20008);
                        runNumber++;
                        break;
                    case 1:
                        baseHandler.sendEmptyMessage(0x20001);
                        runNumber++;
                        break;
                    case 2:
                        baseHandler.sendEmptyMessage(0x20002);
                        runNumber++;
                        break;
                    case 3:
                        baseHandler.sendEmptyMessage(0x20003);
                        runNumber++;
                        break;
                    case 4:
                        baseHandler.sendEmptyMessage(0x20004);
                        runNumber++;
                        break;
                    case 5:
                        baseHandler.sendEmptyMessage(0x20005);
                        runNumber++;
                        break;
                    case 6:
                        baseHandler.sendEmptyMessage(0x20006);
                        runNumber++;
                        break;
                    case 7:
                        baseHandler.sendEmptyMessage(0x20007);
                        runNumber++;
                        break;
                    case 8:
                        baseHandler.sendEmptyMessage(0x20000);
                        runNumber = 0;
                        break;
                    default:
                        break;
                }
                baseHandler.postDelayed(this, 110);
            }
        }
    };

    //蓝牙重连结果处理
    public Handler baseHandler = new Handler() {
        // Icon messages change status_iv only while it is visible, so with the title text shown
        // frames are dropped; status_iv must already be bound when any message arrives.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x20000://连接成功
                    if (status_iv.getVisibility() == View.VISIBLE) {
                        status_iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon_connected));
                    }

                    break;
                case 0x20008://没有连接
                    if (status_iv.getVisibility() == View.VISIBLE) {
                        status_iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon_disconnected));
                    }
                    break;
                case 0x20001:
                    if (status_iv.getVisibility() == View.VISIBLE) {
                        status_iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon_connecting01));

                    }
                    break;
                case 0x20002:
                    if (status_iv.getVisibility() == View.VISIBLE) {
                        status_iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon_connecting02));

                    }
                    break;
                case 0x20003:
                    if (status_iv.getVisibility() == View.VISIBLE) {
                        status_iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon_connecting03));

                    }
                    break;
                case 0x20004:
                    if (status_iv.getVisibility() == View.VISIBLE) {
                        status_iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon_connecting04));
                    }
                    break;
                case 0x20005:
                    if (status_iv.getVisibility() == View.VISIBLE) {
                        status_iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon_connecting05));

                    }
                    break;
                case 0x20006:
                    if (status_iv.getVisibility() == View.VISIBLE) {
                        status_iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon_connecting06));
                    }
                    break;
                case 0x20007:
                    if (status_iv.getVisibility() == View.VISIBLE) {
                        status_iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_icon_connecting07));
                    }
                    break;
                case 0x200001://连接状态回调
                    // Needs setReqPenDataCallBack to have been called before the connection code
                    // arrives.
                    mCommonCallBack.OnCallBack();
                    break;
                case 0x200002://请求电量
                    // Both service requests need ApplicationResources.getService() to be non-null
                    // when the message runs.
                    ApplicationResources.getService().ReqPenBattery();
                    break;
                case 0x200003://请求离线数据列表
                    ApplicationResources.getService().ReqPenOffLineDataList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Intentionally empty here; title-bar clicks go to the listener passed to
     * initializeCommonResource, which subclasses route to onCommonClickActions.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the drop-down and stops further ticks; frame messages already queued still run,
        // and the connect attempt is not cancelled.
        popupWindowHide();
        baseHandler.removeCallbacks(timeRunnable);
    }

    //=================共有方法=========================end=================

    //请求权限
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        Log.i(TAG, "checkPermission: 权限-----");
        // Already granted permissions call superPermission synchronously; otherwise the request is
        // made with the rationale string, and the outcome returns through
        // onRequestPermissionsResult.
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null)
                mListener.superPermission();
            Log.i(TAG, "checkPermission: 权限--通过---");
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), RC_PERM, mPerms);
            Log.i(TAG, "checkPermission: 权限---拒绝--");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is what makes EasyPermissions call the onPermissions methods below; without
        // it no permission result reaches the listener.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //用户权限设置页面返回
        if (requestCode == 16061) {
            // Only logs when this request code comes back; no permission state is updated here.
            Log.i(TAG, "onActivityResult: 用户权限处理--回调");
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Sets the flag for each of the four tracked permissions found in the granted list and
        // ignores others; the listener is not called here.
        for (int i = 0; i < perms.size(); i++) {
            Log.i("同意的权限", "onPermissionsGranted: = " + perms.get(i) + "\n ");
            if (perms.get(i).equals(Manifest.permission.RECORD_AUDIO)) {
                Constants.PER_AUDIO = true;
                Log.i("同意的权限", "录音 = " + Constants.PER_AUDIO);
            }
            if (perms.get(i).equals(Manifest.permission.READ_PHONE_STATE)) {
                Constants.PER_STATE = true;
                Log.i("同意的权限", "电话状态 = " + Constants.PER_STATE);
            }
            if (perms.get(i).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Constants.PER_STORAGE = true;
                Log.i("同意的权限", "读写SD卡 = " + Constants.PER_STORAGE);
            }
            if (perms.get(i).equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Constants.PER_LOCATION = true;
                Log.i("同意的权限", "位置 = " + Constants.PER_LOCATION);
            }
        }
    }

    @Override
    public void onPermissionsAllGranted() {
        // All four flags become true whatever was requested, e.g. a request for RECORD_AUDIO alone
        // also sets PER_LOCATION, PER_STATE and PER_STORAGE.
        if (mListener != null)
            mListener.superPermission();

        Constants.PER_LOCATION = true;
        Constants.PER_AUDIO = true;
        Constants.PER_STATE = true;
        Constants.PER_STORAGE = true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Clears the flag of each tracked permission in the denied list, then calls
        // deniedPermission once after the loop, not once per permission.
        for (int i = 0; i < perms.size(); i++) {
            Log.i("拒绝--权限", "----: = " + perms.get(i) + "\n ");
            if (perms.get(i).equals(Manifest.permission.RECORD_AUDIO)) {
                Constants.PER_AUDIO = false;
                Log.i("拒绝--权限", "录音 = " + Constants.PER_AUDIO);
            }
            if (perms.get(i).equals(Manifest.permission.READ_PHONE_STATE)) {
                Constants.PER_STATE = false;
                Log.i("拒绝--权限", "电话状态 = " + Constants.PER_STATE);
            }
            if (perms.get(i).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Constants.PER_STORAGE = false;
                Log.i("拒绝--权限", "读写SD卡 = " + Constants.PER_STORAGE);
            }
            if (perms.get(i).equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Constants.PER_LOCATION = false;
                Log.i("拒绝--权限", "位置 = " + Constants.PER_LOCATION);
            }
        }

        if (mListener != null)
            mListener.deniedPermission();
    }

}
