/*
 * Shows a two-page history screen, with a pager of a history list and a classification list kept
 * in step with a pair of radio buttons. It also routes the back key to a fragment that asks to
 * intercept it, and reacts to pen dots from the shared Bluetooth service by opening the edit
 * screen. Callers launch it through actionStart with a "tag" extra. onCreate registers the
 * activity globally, binds the views, then builds the pager. onResume makes this activity the
 * service's listener again and clears the jump flags, so pen input is handled by whichever
 * activity was resumed most recently. The pager and the two radio buttons are static, so other
 * classes can reach them directly.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.HistoryClassificationFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.HistoryFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements BluetoothListener{
    private static final String TAG = "HistoryActivity";
    /**
     * Static so fragments can switch pages without holding a reference to the activity; it is
     * reassigned on each onCreate.
     */
    public static CustomViewPager baseHistoryViewPager = null;
    private List<Fragment> list = new ArrayList<>();
    private RadioGroup radioGroup;
    public static RadioButton wholeFile = null;
    public static RadioButton classifyFile = null;
    private LinearLayout mBackImageLayout;
    private LinearLayout bookImage;
    private ImageView mBackImageIcon;
    private DeleteCallBack mDeleteCallBack;
    private FragmentBackListener backListener;
    /**
     * Set from outside through setInterception; while true, onKeyDown hands the back key to
     * backListener instead of finishing.
     */
    private boolean isInterception = false;//记录返回键是否被Fragment拦截
    //Oid回调时是否正在跳转
    public boolean isIntentToOidActivity = false;

    public static void actionStart(Context context, String tag) {
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added to the global activity list so the whole stack can be reached from
        // ApplicationResources.
        ApplicationResources.activityList.add(this);
        setContentView(R.layout.activity_history);
        String tag = getIntent().getStringExtra("tag");

        // initView must run before initPage, because initPage uses bookImage and the pager bound
        // here.
        initView();
        initPage(tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(ApplicationResources.getService() != null){
            ApplicationResources.getService().setBluetoothListener(this);
            // Resetting the flag here reopens pen-driven navigation after returning from the edit
            // screen that onCallBack launched.
            isIntentToOidActivity = false;
            ApplicationResources.isPenJump = false;
        }
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.common_radio_button_file);
        mBackImageLayout = (LinearLayout) findViewById(R.id.common_history_back_image);
        mBackImageIcon = (ImageView) findViewById(R.id.common_history_back_image_icon);
        setBackImage(R.mipmap.fanhui_jiantou);
        wholeFile = (RadioButton) findViewById(R.id.common_whole_file);
        classifyFile = (RadioButton) findViewById(R.id.common_classify_file);
        bookImage = (LinearLayout) findViewById(R.id.common_history_book_image);
        baseHistoryViewPager = (CustomViewPager) findViewById(R.id.activity_base_history_layout);
        bookImage.setVisibility(View.GONE);
        mBackImageLayout.setOnClickListener(this);
        // Marks the first tab as checked before any listener exists, so it does not trigger a page
        // change.
        wholeFile.setChecked(true);
    }

    /**
     * The size is set in raw pixels, 54 by 54, whatever the screen density. The resource id is
     * kept as the view tag so onClick can tell which icon is showing.
     */
    public void setBackImage(int imageId){
        ViewGroup.LayoutParams params = mBackImageIcon.getLayoutParams();
        params.width =  54;
        params.height = 54;
        mBackImageIcon.setLayoutParams(params);
        mBackImageIcon.setImageResource(imageId);
        mBackImageIcon.setTag(imageId);
    }

    private void initPage(String tag) {
        Fragment fragment1 = new HistoryFragment();
        Fragment fragment2 = new HistoryClassificationFragment();
        // Both known tags make the book icon INVISIBLE (keeping its space in the layout). Any
        // other tag leaves it GONE from initView.
        if (tag.equals("Chirography")) {
            bookImage.setVisibility(View.INVISIBLE);
        }else if (tag.equals("History")){
            bookImage.setVisibility(View.INVISIBLE);
        }
        // Insertion order fixes the page indexes: 0 is the history list and 1 the classification
        // list. The radio listeners below depend on this order.
        list.add(fragment1);
        list.add(fragment2);
        baseHistoryViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), list));

        setChangeListeners();
        // Disables clicks on the group container itself; the child buttons still receive taps.
        radioGroup.setClickable(false);
    }

    private void setChangeListeners() {
        // The pager listener and the radio listener mirror each other by index. Swiping to page 1
        // checks the classify button, and checking that button selects page 1.
        baseHistoryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        wholeFile.setChecked(true);
                        break;
                    case 1:
                        classifyFile.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.common_whole_file:
                        baseHistoryViewPager.setCurrentItem(0);
                        break;
                    case R.id.common_classify_file:
                        baseHistoryViewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.common_history_back_image:
                // The tag was stored by setBackImage. With the arrow icon, a tap closes the
                // screen; after a fragment swaps in the exit_edit icon, the same tap calls the
                // delete callback instead.
                int ret =  (int)mBackImageIcon.getTag();
                if(ret == R.mipmap.fanhui_jiantou){
                    finish();
                }else if(ret == R.mipmap.exit_edit){
                    mDeleteCallBack.onDeleteCallBack();
                }
                break;
            case R.id.common_history_book_image:
                // Opens the books list only when no fragment has claimed the back key, meaning no
                // edit mode is active.
                if(!isInterception){
                    String fragmentTag = "MyBooksFragment";
                    Intent intent = new Intent(this, BaseFragmentActivity.class);
                    intent.putExtra("tag", fragmentTag);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void setDeleteCallBack(DeleteCallBack mCallBack){
        mDeleteCallBack = mCallBack;
    }

    class MyFragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> list;

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the activity's list by reference, so page order matches the order of insertion in
         * initPage.
         */
        public MyFragmentAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /*****************************************************************/
    /* 按键监听 */

    public void setBackListener(FragmentBackListener backListener) {
        Log.i("HistoryActivity", "setBackListener: ");
        this.backListener = backListener;
    }
    public boolean isInterception() {
        return isInterception;
    }
    public void setInterception(boolean interception) {
        isInterception = interception;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            //判断Fragment回退栈是否为空
            if(getFragmentManager().getBackStackEntryCount() == 0) {
                Log.i("HistoryActivity", "返回按键_onKeyDown: isInterception = " + isInterception);
                //Fragment不拦截，直接退出Activity
                if(!isInterception()) {
                    finish();
                    return true;
                } else {
                    if(backListener != null) {
                        //执行Fragment的逻辑
                        backListener.onBackForward();
                        // Returns false without calling super, so the activity's default back
                        // handling is not run from here. With interception on and no listener,
                        // control falls through to super.
                        return false;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConnected() {
        //笔连接
    }

    @Override
    public void onDisConnected() {
        //笔断开连接
    }

    @Override
    public void onServiceDiscovered() {

    }

    @Override
    public void onCallBack(Dot dot) {
        //笔悬空点回调
        int pageNO = dot.PageID;
        int bookID = dot.BookID;
        Log.i(TAG, "================ pageNO = " + pageNO + ", isIntentToOidActivity = "+ isIntentToOidActivity);
        // The flag blocks repeated launches from a burst of dots. For example, two dots on page 5
        // open the editor once, and the second dot is dropped until onResume clears the flag.
        if(pageNO  != -1 && !isIntentToOidActivity){
            Log.i(TAG, "================ MainActivity onCallBack ================");
            isIntentToOidActivity = true;
            Utils.GoDoEditActivity(bookID, pageNO, this, "HistoryActivity");
        }
    }
}
