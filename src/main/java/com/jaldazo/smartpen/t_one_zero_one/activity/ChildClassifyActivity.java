/*
 * Hosts the sub-category screen opened from one item on the main page. onCreate puts a
 * ChildClassFragment in the detail frame, and onResume sets the header title from the current
 * class type in ApplicationResources and registers this activity as the pen service's Bluetooth
 * listener. Pen dots then arrive in onCallBack, which opens the edit screen for the dot's book and
 * page at most once per resume. A fragment can take over the back key by registering a
 * FragmentBackListener and turning interception on.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.ChildClassFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

/**
 * 用于主页面显示一个子类条目的子类页面
 */
public class ChildClassifyActivity extends BaseActivity implements BaseFragmentCallBack,BluetoothListener{

    private static final String TAG = ChildClassifyActivity.class.getSimpleName();

    /**
     * Set by a fragment through setBackListener; back presses reach it only while isInterception
     * is true.
     */
    private FragmentBackListener backListener;

    /**
     * Guard so only the first valid dot opens the edit screen; it is cleared again only in
     * onResume, and only when the pen service exists.
     */
    public boolean isIntentToOidActivity = false;
    private boolean isInterception = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {// 加载UI
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_class_layout);
        // Registers this activity in the shared activity list held by ApplicationResources.
        ApplicationResources.activityList.add(this);

        initializeCommonResource(this, this);
        setDefaultEditFragment();
    }

    //初始化activity详情上的fragment
    private void setDefaultEditFragment() {
        ChildClassFragment childClassFragment = new ChildClassFragment();
        getFragmentManager().beginTransaction().replace(
                R.id.main_detail_FrameLayout, childClassFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"================ ClassifyActivity onResume ================");

        isShowFunctionKey(false, false, R.string.history);
        isShowTitle(R.string.classify_file, true);
        //更新页面的标题
        setTitleText(ApplicationResources.getInstance().getCurClassType().getClassName());
        setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        // With no pen service, neither the listener nor the two flags are reset, so an earlier
        // true isIntentToOidActivity keeps blocking dots.
        if(ApplicationResources.getService() != null){
            ApplicationResources.getService().setBluetoothListener(this);
            isIntentToOidActivity = false;
            //自动点击完成后，置为false，还原自动点击标志位。
            ApplicationResources.isPenJump = false;
        }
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

    //用于fragment设置监听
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
            // Both conditions are required: with interception on but no listener set, back falls
            // through to the default handling.
            if(isInterception() && (backListener != null)){
                backListener.onBackForward();
                // Returning false here skips super.onKeyDown, so the default back handling does
                // not run for this press.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Connection events need no action on this screen; only dots in onCallBack are acted on.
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
        // Dots with PageID -1 are ignored. For example, two dots with BookID 2 and PageID 5 arrive
        // back to back: the first sets the flag and calls GoDoEditActivity(2, 5, this, TAG), and
        // the second is dropped.
        if(pageNO != -1 && !isIntentToOidActivity){
            Log.i(TAG, "================ MainActivity onCallBack ================");
            isIntentToOidActivity = true;
            Utils.GoDoEditActivity(bookID, pageNO, this, TAG);
        }
    }

}
