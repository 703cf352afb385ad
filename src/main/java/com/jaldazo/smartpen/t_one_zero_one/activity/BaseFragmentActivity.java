/*
 * Shows one screen, picked by the "tag" extra of the launching intent, by swapping fragments into
 * a single container, with each swap added to the back stack. The back key is handled by stack
 * depth, by the fragment stored in ApplicationResources.gCurFragment, and by an interception flag
 * that hands the key to a registered FragmentBackListener. Dots from the Bluetooth service open an
 * editing activity at most once, guarded by isIntentToOidActivity, until onResume clears the
 * guard. Photo results go to PictureHelper together with the callback a fragment registered before
 * starting the request.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.AudioFilesFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.BusinessNotesFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.CreateScheduleFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.MeetingMinutesFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.MessageCenterFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.MyBooksFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.ScheduleFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.ShareFilesDetailsFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.ShareFilesFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.SystemSettingsFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.UpcomingEventsFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.UserManagementFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DialogClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBackBaseFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.GetPictureCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.StopReplayCallBack;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.PictureHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

/**
 * Acts as its own fragment callback host and as the Bluetooth listener, so fragments and the
 * service talk to this activity directly.
 */
public class BaseFragmentActivity extends BaseActivity implements FragmentCallBackBaseFragment, BaseFragmentCallBack, BluetoothListener {

    private static final String TAG = "BaseFragmentActivity";
    /**
     * Set by a fragment before it asks for a picture and handed to PictureHelper in
     * onActivityResult; it stays null if no fragment set it.
     */
    private GetPictureCallBack mCallBack;
    /**
     * Receives the back key instead of the normal handling, but only while isInterception is true.
     */
    private FragmentBackListener backListener;
    /**
     * Once true, later dots are ignored, so a burst of dots starts only one editing activity;
     * onResume resets it to false.
     */
    public boolean isIntentToOidActivity = false;
    /**
     * When the value is "callBack", the MyBooksFragment case goes on to open MyBookListFragment as
     * well.
     */
    public String callBackFlag = null;
    /**
     * Toggled by fragments through setInterception; onKeyDown reads it to decide whether
     * backListener gets the back key.
     */
    private boolean isInterception = false;
    /**
     * Default listener that ignores the cancel callback, so callers can invoke it without a null
     * check.
     */
    public DialogClickListener dialogClickListener = new DialogClickListener() {
        @Override
        public void OnCancelCallBack(boolean isCancel) {

        }
    };
    /**
     * Only stored here, through setStopPlayCallBack; this class never calls it.
     */
    public StopReplayCallBack mStopReplayCallBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the shared list kept by ApplicationResources.
        ApplicationResources.activityList.add(this);
        setContentView(R.layout.activity_base_fragment);
        Intent intent = getIntent();
        String tag = intent.getStringExtra("tag");
        // Read before setView runs, because the MyBooksFragment case checks it while showing the
        // first screen.
        callBackFlag = intent.getStringExtra("callBackFlag");
        initializeCommonResource(this, this);
        // With no tag, no fragment is added and the container stays empty.
        if (tag != null) {
            setView(tag);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered and both jump flags are cleared only when the service exists;
        // without it, isIntentToOidActivity keeps whatever value it had.
        if (ApplicationResources.getService() != null) {
            ApplicationResources.getService().setBluetoothListener(this);
            isIntentToOidActivity = false;
            ApplicationResources.isPenJump = false;
        }
    }

    /**
     * Reuses a fragment already registered under the tag, otherwise creates one, then replaces the
     * container with it; a tag that matches no case does nothing.
     */
    private void setView(String tag){
        FragmentManager fragmentManager = getFragmentManager();

        switch (tag){
            case "SystemSettingsFragment":{
                String fragmentTag = "SystemSettingsFragment";
                SystemSettingsFragment systemSettingsFragment =

                        (SystemSettingsFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (systemSettingsFragment == null) {
                    systemSettingsFragment = new SystemSettingsFragment();
                }
                fragmentShow(fragmentManager, systemSettingsFragment, fragmentTag);
                break;
            }
            case "MessageCenterFragment": {
                String fragmentTag = "MessageCenterFragment";
                MessageCenterFragment messageCenterFragment =
                        (MessageCenterFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (messageCenterFragment == null) {
                    messageCenterFragment = new MessageCenterFragment();
                }
                fragmentShow(fragmentManager, messageCenterFragment, fragmentTag);
                break;
            }
            case "UserManagementFragment":{
                String fragmentTag = "UserManagementFragment";
                UserManagementFragment userManagementFragment =

                        (UserManagementFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (userManagementFragment == null) {
                    userManagementFragment = new UserManagementFragment();
                }
                fragmentShow(fragmentManager, userManagementFragment, fragmentTag);
                break;
            }
            case "MyBooksFragment": {
                String fragmentTag = "MyBooksFragment";
                MyBooksFragment myBooksFragment = (MyBooksFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (myBooksFragment == null) {
                    myBooksFragment = new MyBooksFragment();
                }
                fragmentShow(fragmentManager, myBooksFragment, fragmentTag);

                // Adds a second transaction, so the back stack holds two entries. For example, tag
                // "MyBooksFragment" with callBackFlag "callBack" gives a count of 2, and onKeyDown
                // then takes the multi-entry branch.
                if (callBackFlag != null) {
                    if (callBackFlag.equals("callBack")) {
                        setView("MyBookListFragment");
                    }
                }
                break;
            }
            // This tag maps to BusinessNotesFragment, and onKeyDown closes the activity when that
            // fragment is current.
            case "MyBookListFragment": {
                String fragmentTag = "MyBookListFragment";
                BusinessNotesFragment businessNotesFragment = (BusinessNotesFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (businessNotesFragment == null) {
                    businessNotesFragment = new BusinessNotesFragment();
                }
                fragmentShow(fragmentManager, businessNotesFragment, fragmentTag);
                break;
            }
            case "AudioFilesFragment": {
                String fragmentTag = "AudioFilesFragment";
                AudioFilesFragment audioFilesFragment = (AudioFilesFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (audioFilesFragment == null) {
                    audioFilesFragment = new AudioFilesFragment();
                }
                fragmentShow(fragmentManager, audioFilesFragment, fragmentTag);
                break;
            }
            case "ShareFilesFragment": {
                String fragmentTag = "ShareFilesFragment";
                ShareFilesFragment shareFilesFragment = (ShareFilesFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (shareFilesFragment == null) {
                    shareFilesFragment = new ShareFilesFragment();
                }
                fragmentShow(fragmentManager, shareFilesFragment, fragmentTag);
                break;
            }
            case "ShareFilesDetailsFragment": {
                String fragmentTag = "ShareFilesDetailsFragment";
                ShareFilesDetailsFragment shareFilesDetailsFragment = (ShareFilesDetailsFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (shareFilesDetailsFragment == null) {
                    shareFilesDetailsFragment = new ShareFilesDetailsFragment();
                }
                fragmentShow(fragmentManager, shareFilesDetailsFragment, fragmentTag);
                break;
            }
            case "UpcomingEventsFragment": {
                String fragmentTag = "UpcomingEventsFragment";
                UpcomingEventsFragment upcomingEventsFragment = (UpcomingEventsFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (upcomingEventsFragment == null) {
                    upcomingEventsFragment = new UpcomingEventsFragment();
                }
                fragmentShow(fragmentManager, upcomingEventsFragment, fragmentTag);
                break;
            }
            case "MeetingMinutesFragment": {
                String fragmentTag = "MeetingMinutesFragment";
                MeetingMinutesFragment meetingMinutesFragment = (MeetingMinutesFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (meetingMinutesFragment == null) {
                    meetingMinutesFragment = new MeetingMinutesFragment();
                }
                fragmentShow(fragmentManager, meetingMinutesFragment, fragmentTag);
                break;
            }
        }

    }

    /**
     * Each call adds exactly one back-stack entry, so a single setView from onCreate leaves a
     * count of 1; commit is asynchronous, and the count changes once the transaction runs.
     */
    private void fragmentShow(FragmentManager fragmentManager, Fragment fragment, String tag) {
        fragmentManager
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.activity_base_layout, fragment, tag)
                .commit();


    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode = " + requestCode + ", resultCode = "+resultCode);
        // Cancelled or failed results are ignored. The callback is set on PictureHelper just
        // before doPhoto, so the most recently registered fragment gets the picture.
        if(resultCode == RESULT_OK){
            PictureHelper.setGetPictureCallBack(mCallBack);
            PictureHelper.doPhoto(this,requestCode,data);
        }
    }
    public void setGetPictureCallBack(GetPictureCallBack getPictureCallBack){
        this.mCallBack = getPictureCallBack;
    }

    public void setBackListener(FragmentBackListener backListener) {
        Log.i(TAG, "setBackListener: ");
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
        // true tells the framework the key was consumed here.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Any count other than 1, including 0 before a commit has run, goes through the
            // gCurFragment checks.
            if (getFragmentManager().getBackStackEntryCount() != 1) {
                if (ApplicationResources.gCurFragment instanceof BusinessNotesFragment) {
                    Log.i("返回按键", "onKeyDown: gCurFragment = BusinessNotesFragment");
                    finish();
                    return result;
                } else if (ApplicationResources.gCurFragment instanceof CreateScheduleFragment) {
                    // Goes back to the previous fragment instead of leaving the activity.
                    getFragmentManager().popBackStack();
                    return result;
                } else if (ApplicationResources.gCurFragment instanceof ScheduleFragment) {
                    Log.i(TAG, "返回按键 ScheduleFragment onKeyDown: isInterception = " + isInterception);
                    // While interception is on, the listener gets the key and false is returned.
                    // If no listener is set, the method still returns true, so the key is
                    // swallowed.
                    if (isInterception()) {
                        if (backListener != null) {
                            backListener.onBackForward();
                            return !result;
                        }
                    } else {
                        // With interception off, pops one entry just like CreateScheduleFragment.
                        getFragmentManager().popBackStack();
                    }
                    return result;
                } else {
                    // Any other current fragment closes the whole activity.
                    finish();
                    return result;
                }

            } else {
                Log.i(TAG, "返回按键 onKeyDown: isInterception = " + isInterception);
                // With only the first screen on the stack, the key normally closes the activity.
                if (!isInterception()) {
                    if (ApplicationResources.gCurFragment instanceof MyBooksFragment) {
                        Log.i(TAG, "====================MyBooksFragment==================");
                        // Starts MainActivity before finishing unless ApplicationResources.isClick
                        // is set.
                        if (!ApplicationResources.isClick) {
                            startActivity(new Intent(this, MainActivity.class));
                            ApplicationResources.isClick = false;
                        }
                        finish();
                        return result;
                    } else {
                        finish();
                        return result;
                    }

                } else {
                    // With interception on and a listener set, the listener handles the key and
                    // false is returned.
                    if (backListener != null) {
                        backListener.onBackForward();
                        return !result;
                    }

                }
            }


        }
        // Reached by non-back keys, and by the back key when interception is on with one stack
        // entry but no listener.
        return result = super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs the base class click handling, then the shared click actions for this activity.
        onCommonClickActions(v, this);
    }

    public void setStopPlayCallBack(StopReplayCallBack stopPlayCallBack) {
        mStopReplayCallBack = stopPlayCallBack;
    }

    /**
     * Both accessors return this activity, so fragments get the same instance whichever interface
     * they use.
     */
    @Override
    public BaseActivity getMainActivity() {
        return this;
    }

    @Override
    public BaseFragmentActivity getBaseFragmentActivity() {
        return this;
    }

    /**
     * Connection events need no handling on this screen.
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

    /**
     * Called by the service for each dot, after onResume has registered this activity as the
     * listener.
     */
    @Override
    public void onCallBack(Dot dot) {

        int pageNO = dot.PageID;
        int bookID = dot.BookID;

        // A PageID of -1 is skipped and does not set the guard, so a later valid dot can still
        // open the editor.
        if(pageNO != -1) {

            if (!isIntentToOidActivity) {
                Log.i(TAG, "================ MainActivity onCallBack ================");
                // Set before launching, so further dots that arrive before this activity resumes
                // do nothing.
                isIntentToOidActivity = true;
                // Passes this class's name as the source, with the dot's book and page
                // identifiers.
                Utils.GoDoEditActivity(bookID, pageNO, this, "BaseFragmentActivity");

            }
        }
    }
}
