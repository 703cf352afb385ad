/*
 * Hosts the schedule list for the current class type. onCreate puts a ScheduleFragment in the
 * detail frame, and onResume sets the header and registers this activity as the pen service's
 * Bluetooth listener. The shared ApplicationResources.scheduleType is switched to ALLFILE on every
 * resume and back to SCHEDULE only when the activity is destroyed. Pen dots in onCallBack open the
 * edit screen for the dot's book and page, at most once per resume. A fragment can take over the
 * back key through setBackListener and setInterception.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.ScheduleFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ChildScheduleCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

public class ChildScheduleActivity extends BaseActivity implements BaseFragmentCallBack, ChildScheduleCallBack,BluetoothListener{

    private static final String TAG = ChildScheduleActivity.class.getSimpleName();
    /**
     * Receives back presses in place of the default handling while isInterception is true.
     */
    private FragmentBackListener backListener;
    private boolean isInterception = false;
    /**
     * Set by the first valid dot so later dots do not open the edit screen again; onResume clears
     * it only when the pen service exists.
     */
    public boolean isIntentToOidActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_schedule_class_layout);
        initializeCommonResource(this, this);
        setDefaultEditFragment();
    }

    //初始化activity详情上的fragment
    private void setDefaultEditFragment() {
        ScheduleFragment scheduleFragment = new ScheduleFragment();
        getFragmentManager().beginTransaction().replace(
                R.id.main_detail_FrameLayout, scheduleFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shared static state: it stays ALLFILE while another screen is on top and only returns to
        // SCHEDULE in onDestroy.
        ApplicationResources.scheduleType = ApplicationResources.ScheduleType.ALLFILE;
        Log.i(TAG,"================ ClassifyActivity onResume ================");

        isShowFunctionKey(false, false, R.string.history);
        isShowTitle(R.string.classify_file,true);
        //更新页面的标题
        setTitleText(ApplicationResources.getInstance().getCurClassType().getClassName());
        setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        // Without a pen service the listener is not set and the flags keep their old values.
        if(ApplicationResources.getService() != null){
            ApplicationResources.getService().setBluetoothListener(this);
            isIntentToOidActivity = false;
            //自动点击完成后，置为false，还原自动点击标志位。
            ApplicationResources.isPenJump = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the value that onResume replaced, so screens opened after this one see SCHEDULE
        // again.
        ApplicationResources.scheduleType = ApplicationResources.ScheduleType.SCHEDULE;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        onCommonClickActions(v, this);
    }

    @Override
    public BaseActivity getMainActivity() {
        return this;
    }

    public void setBackListener(FragmentBackListener listener){
        Log.i(TAG, "setBackListener: ");
        this.backListener = listener;
    }

    public boolean isInterception() {
        return isInterception;
    }

    public void setInterception(boolean interception) {
        isInterception = interception;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Log.i("返回按键","onKeyDown: isInterception = " + isInterception);
            // Interception on but no listener registered falls through to the default back
            // handling.
            if(isInterception() && (backListener != null)){
                backListener.onBackForward();
                // False is returned without calling super.onKeyDown, so the default back handling
                // is skipped for this press.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public ChildScheduleActivity getChildScheduleActivity() {
        return this;
    }

    /**
     * Connection events are not acted on here; only dots reaching onCallBack are.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisConnected() {
    }

    @Override
    public void onServiceDiscovered() {
    }

    @Override
    public void onCallBack(Dot dot) {
        int pageNO = dot.PageID;
        int bookID = dot.BookID;
        Log.i(TAG, "================ pageNO = " + pageNO + ", isIntentToOidActivity = "+ isIntentToOidActivity);
        // PageID -1 is ignored. For example, with the flag false, a dot with BookID 3 and PageID 7
        // sets the flag and calls GoDoEditActivity(3, 7, this, TAG); any further dots wait for the
        // next onResume.
        if(pageNO != -1 && !isIntentToOidActivity){
            Log.i(TAG, "================ MainActivity onCallBack ================");
            isIntentToOidActivity = true;
            Utils.GoDoEditActivity(bookID, pageNO, this, TAG);
        }
    }
}
