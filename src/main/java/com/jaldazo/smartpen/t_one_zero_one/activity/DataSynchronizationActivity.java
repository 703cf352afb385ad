/*
 * Drives the cloud sync settings screen. It stores the Wi-Fi-only upload choice in the
 * "accountInfo" preferences and links or unlinks an Evernote account. Tapping the Evernote row
 * either starts Evernote authentication, whose result comes back in onLoginFinished, or, when
 * already logged in, shows an AccountSwitchDialog whose buttons are handled by mMyDialogListener.
 * The account name is loaded by a GetUserTask whose result the task library delivers to onGetUser,
 * and it is cached in mUser. Like the other screens, it also registers as the pen's Bluetooth
 * listener on resume and opens the edit screen for the first valid dot.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.login.EvernoteLoginFragment;
import com.evernote.edam.type.User;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.AccountSwitchDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.task.GetUserTask;
import com.jaldazo.smartpen.t_one_zero_one.utils.ImageSwitch;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import net.vrallev.android.task.TaskResult;

//云同步
public class DataSynchronizationActivity extends BaseActivity implements EvernoteLoginFragment.ResultCallback,
        BluetoothListener {

    private static final String TAG = "DataSynchronizationActi";

    /**
     * Instance kept only for its showTips call when there is no network.
     */
    private Utils mUtils;
    public boolean isIntentToOidActivity = false;

    private RelativeLayout mSyncEvernote;

    /**
     * Preferences file "accountInfo"; the key FILES_SYNC_WIFI holds the Wi-Fi-only switch and
     * reads as true when it was never stored.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Single editor reused for every toggle; changes are written only when commit is called in
     * onClick.
     */
    private SharedPreferences.Editor editor;

    private ImageSwitch mSwitchCompat;//仅wifi下自动上传

    private TextView mWifiFont;
    private TextView mEvernoteAccounts;//印象笔记账号信息
    private TextView mYoudatAccounts;//有道云笔记

    /**
     * Last Evernote user received in onGetUser; set to null on logout, so setEvernoteUserInfo then
     * falls back to the not-synchronized text.
     */
    private User mUser;

    private AccountSwitchDialog mAccountSwitchDialog;

    /**
     * Starts this screen from any Context; no extras are passed.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context, DataSynchronizationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationResources.activityList.add(this);
        setContentView(R.layout.activity_data_synchronization);
        mUtils = new Utils();

        mSharedPreferences = getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        initView();

        // Built once here and reused; mMyDialogListener is already set at this point because field
        // initializers run before onCreate.
        mAccountSwitchDialog = new AccountSwitchDialog(this, R.style.DialogStyle, mMyDialogListener);

    }


    private void initView(){

        ImageView backImage = (ImageView) findViewById(R.id.ordinary_header_back_image_id);
        TextView headerText = (TextView) findViewById(R.id.ordinary_header_text);
        headerText.setText(getString(R.string.data_synchronization));

        RelativeLayout dataWifiLayout = (RelativeLayout) findViewById(R.id.synchronization_data_wifi_layout);
        mWifiFont = (TextView) findViewById(R.id.synchronization_wifi_font);
        mSwitchCompat = (ImageSwitch) findViewById(R.id.synchronization_switch_compat);

        RelativeLayout manualSyncCloud = (RelativeLayout) findViewById(R.id.synchronization_manual_sync_cloud);

        mSyncEvernote = (RelativeLayout) findViewById(R.id.synchronization_Evernote);
        mEvernoteAccounts = (TextView) findViewById(R.id.synchronization_evernote_accounts);

        RelativeLayout syncYoudaoNote = (RelativeLayout) findViewById(R.id.synchronization_youdao_note);
        mYoudatAccounts = (TextView) findViewById(R.id.synchronization_youdao_accounts);

        //设置监听
        dataWifiLayout.setOnClickListener(this);
        manualSyncCloud.setOnClickListener(this);
        mSyncEvernote.setOnClickListener(this);
        syncYoudaoNote.setOnClickListener(this);
        backImage.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams = backImage.getLayoutParams();
        // LayoutParams sizes are in pixels, so the back icon becomes a fixed 56 by 56 pixel square
        // whatever the screen density.
        layoutParams.width = layoutParams.height = 56;
        backImage.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ordinary_header_back_image_id:
                this.finish();

                break;

            case R.id.synchronization_data_wifi_layout:
                // The value returned by toSwitch decides both the text color and the stored flag,
                // so the label and the saved setting stay in step with the switch.
                boolean checked = mSwitchCompat.toSwitch();
                if(checked){
                    mWifiFont.setTextColor(getResources().getColor(R.color.colorFontNickname));
                    editor.putBoolean("FILES_SYNC_WIFI", true);
                }else {
                    mWifiFont.setTextColor(getResources().getColor(R.color.tv_gray));
                    editor.putBoolean("FILES_SYNC_WIFI", false);
                }
                //启动定时同步任务
                Utils.setRepeatTasks(this, 1000L, 66000L);

                // commit writes synchronously, so the log line below reads back the value just
                // stored.
                editor.commit();
                Log.i(TAG, "onClick: 仅WIFI下自动同步 = " + mSharedPreferences.getBoolean("FILES_SYNC_WIFI", true));

                break;
            case R.id.synchronization_Evernote://印象笔记

                // An account that is already linked gets the switch and unlink dialog; otherwise
                // login starts straight away.
                if (EvernoteSession.getInstance().isLoggedIn()) {
                    mAccountSwitchDialog.show();//显示dialog
                }else {
                    getEvernoteSync(mUtils);
                }

                break;
            default:
                break;

        }
    }

    //发起印象笔记授权，无网络时给出提示
    private void getEvernoteSync(Utils utils){
        // authenticate is only called with a network; otherwise a tip is shown and nothing else
        // changes.
        if (Utils.isNetworkAvaliable(this)) {

            EvernoteSession.getInstance().authenticate(this);
        }else {
            utils.showTips(this);
        }

    }

    @Override
    public void onLoginFinished(boolean successful) {
        if (successful){
            Utils.showToast(this, getResources().getString(R.string.evernote_authorize));
            Log.i(TAG, "onLoginFinished: 印象笔记授权成功");

            // Fetches the account name in the background; the result arrives in onGetUser, which
            // then updates the label.
            new GetUserTask().start(this);

            //启动定时同步任务
            Utils.setRepeatTasks(this, 1000L, 66000L);

        }else {
            // On a failed or cancelled login the Evernote row is enabled again so the user can
            // retry.
            mSyncEvernote.setEnabled(true);
        }
    }

    //退出印象笔记账号
    public void logout(Activity activity) {
        // Ends the Evernote session and clears the cached user, so a later onResume shows the
        // not-synchronized text.
        EvernoteSession.getInstance().logOut();
        mUser = null;
        mEvernoteAccounts.setText(getResources().getString(R.string.not_synchronized));
        Log.i(TAG, "logout: 退出印象笔记账号！");
    }

    @TaskResult
    public  void onGetUser(User user){//获取印象笔记用户名

        // mUser is overwritten even when user is null, but the label is only changed for a
        // non-null user, so a null result leaves the old text shown.
        mUser = user;

        if (user != null){
            mEvernoteAccounts.setText(user.getUsername());
            Log.i(TAG, "onGetUser: getName = " + user.getName() + "\n getUsername = " + user.getUsername());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the switch on every resume; when FILES_SYNC_WIFI was never saved the switch
        // shows as on.
        boolean aBoolean = mSharedPreferences.getBoolean("FILES_SYNC_WIFI", true);
        mSwitchCompat.setChecked(aBoolean);

        setEvernoteUserInfo();

        // Without a pen service the listener is not set and isIntentToOidActivity is not cleared.
        if(ApplicationResources.getService() != null){
            ApplicationResources.getService().setBluetoothListener(this);
            isIntentToOidActivity = false;
            //自动点击完成后，置为false，还原自动点击标志位。
            ApplicationResources.isPenJump = false;
        }
    }

    //设置印象笔记用户名
    private void setEvernoteUserInfo(){
        Log.i(TAG, "setEvernoteUserInfo: 获取印象笔记用户名");
        // Three cases: a live session fetches the name again, a cached user is reused without a
        // network call, and otherwise the not-synchronized text is shown.
        if(EvernoteSession.getInstance().isLoggedIn()){

            new GetUserTask().start(this);

        }else if (mUser != null){

            onGetUser(mUser);

        }else {
            mEvernoteAccounts.setText(getResources().getString(R.string.not_synchronized));
        }
    }


    /**
     * Connection events are not used on this screen.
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
        // PageID -1 is ignored. For example, a dot with BookID 2 and PageID 9 sets the flag and
        // calls GoDoEditActivity(2, 9, this, TAG); further dots are dropped until the next
        // onResume clears it.
        if(pageNO != -1 && !isIntentToOidActivity){
            Log.i(TAG, "================ MainActivity onCallBack ================");
            isIntentToOidActivity = true;
            Utils.GoDoEditActivity(bookID, pageNO, this, TAG);
        }
    }

    /**
     * Handles the three buttons of the account dialog: unbind logs out and shows a toast, select
     * different account starts a new authentication, and cancel only closes the dialog.
     */
    private LeaveMyDialogListener mMyDialogListener = new LeaveMyDialogListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.account_dialog_unbind:
                    logout(DataSynchronizationActivity.this);
                    Utils.showToast(DataSynchronizationActivity.this, getResources().getString(R.string.evernote_quit));
                    mAccountSwitchDialog.dismiss();
                    break;

                case R.id.account_dialog_select_different_account:
                    // A new authentication is started while the current session is still logged
                    // in; getEvernoteSync shows a tip instead when there is no network.
                    getEvernoteSync(mUtils);
                    mAccountSwitchDialog.dismiss();

                    break;

                case R.id.bt_dialog_cancel_btn:
                    mAccountSwitchDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
