/*
 * Lets a user reset a password by phone number. A countdown button requests a verification code.
 * The submit button validates the input, asks the server whether the account exists, and only then
 * posts the code, number and new password. Countdown ticks and network replies all arrive on one
 * BaseHandler bound to the main looper, and toHandleMessage dispatches them by message.what. A
 * success reply handled under REQUEST_CODE_SEND_COMMON stores the user id, updates or creates the
 * local user and default group, marks the user logged in and opens the main screen. The last phone
 * number is kept in shared preferences under "before_user" so the field is refilled next time.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Group;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.MyProcessDialog;
import com.jaldazo.smartpen.t_one_zero_one.network.NetWorkConnectUtils;
import com.jaldazo.smartpen.t_one_zero_one.task.BaseHandler;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.MyCountTimer;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharePreferencesUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.view.LinearLayoutView;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgotPasswordActivity extends AppCompatActivity implements LinearLayoutView.KeyBordStateListener, View.OnClickListener, BaseHandler.BaseHandlerInterface {
    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();
    private ImageView backgroundLayout;
    private ImageView logoLayout;
    private RelativeLayout logoLayout11;
    private LinearLayout resizeLayout;

    private LinearLayout callBackImageLayout;            //回退图标
    private EditText usernameEditText;                   //用户名输入框
    private EditText verifyCodeEditText;                 //验证码输入框
    private EditText newPasswordEditText;                //新密码输入框

    /**
     * Starts as the intent extra, is replaced by a non-empty saved number in initView, and is
     * re-read from the text field before each request; URLs, preferences and the local user lookup
     * all use its latest value.
     */
    private String userName;
    private String enterPassword;
    SharePreferencesUtils sharePreferencesUtils;
    private MyCountTimer timeCount;
    Button getCodeBtn;
    BaseHandler baseHandler;
    /**
     * Header map reused by getYzm, which clears it before each request so old headers never carry
     * over.
     */
    ConcurrentHashMap<String, String> hashMap;
    /**
     * Filled from the code field in retrievePassword and read later by userPasswordChange, so that
     * method depends on retrievePassword having run first.
     */
    String yzCode;
    MyProcessDialog myProcessDialog;

    /**
     * The "username" extra set here is read back in onCreate and may still be overridden by the
     * number saved in preferences.
     */
    public static void actionStart(Context context, String username) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_layout);
        userName = getIntent().getStringExtra("username");
        Log.i(TAG, "onCreate: username = " + userName);
        initView();
    }

    private void initView() {
        getCodeBtn = findViewById(R.id.forgot_password_get_code);
        // Created only once and bound to the main looper, so countdown ticks and network replies
        // are handled on the UI thread and may touch views directly.
        if (baseHandler == null) {
            baseHandler = new BaseHandler(this, Looper.getMainLooper());
        }
        // The timer drives getCodeBtn by posting IN_RUNNING and END_RUNNING messages to
        // baseHandler; toHandleMessage applies the text and enabled state.
        timeCount = new MyCountTimer(getCodeBtn, 0xFFF30008, 0xFF969696, baseHandler);
        sharePreferencesUtils = new SharePreferencesUtils(this);
        Button retrievePasswordButton = findViewById(R.id.forgot_password_Landing);
        ImageView backImage = findViewById(R.id.forgot_password_back_image_id);
        callBackImageLayout = findViewById(R.id.common_iamge_layout_id);

        usernameEditText = findViewById(R.id.forgot_password_user_name_id);
        verifyCodeEditText = findViewById(R.id.forgot_password_verify_code);
        newPasswordEditText = findViewById(R.id.forgot_password_new_password);
        // A non-empty number saved by an earlier session wins over the one passed in the intent.
        if (!sharePreferencesUtils.getFrom("before_user", "phoneNumber").equals("")) {
            userName = sharePreferencesUtils.getFrom("before_user", "phoneNumber");
        }
        usernameEditText.setText(userName);
        // Places the cursor after the prefilled number.
        Selection.setSelection(usernameEditText.getText(), usernameEditText.length());

        retrievePasswordButton.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        callBackImageLayout.setOnClickListener(this);
        // Forces the back icon to 56 by 56; layout params are in pixels, so the size does not
        // scale with screen density.
        ViewGroup.LayoutParams params = backImage.getLayoutParams();
        params.width = 56;
        params.height = 56;
        backImage.setLayoutParams(params);
    }

    /**
     * 在线找回密码
     */
    public void retrievePassword() {
        // Checks run in a fixed order, and each failure shows one toast and stops: network, then
        // phone format, then password format, then a non-empty code. Only after all pass is the
        // progress dialog shown and the existence check sent. The dialog stays up until a branch
        // in toHandleMessage calls closeDialog.
        userName = usernameEditText.getText().toString();
        enterPassword = newPasswordEditText.getText().toString();
        yzCode = verifyCodeEditText.getText().toString();
        /*输入框的合法性检测*/

        if (Utils.isNetworkAvaliable(this)) {
            if (Utils.isMobileNO(userName)) {
                String enterPasswordmsg = Utils.isPassWordFormat(enterPassword);
                // Utils.isPassWordFormat returns a message rather than a boolean; the password
                // counts as valid only when that message equals the password_format_correct
                // string.
                if (!enterPasswordmsg.equals(getResources().getString(R.string.password_format_correct))) {
                    Utils.showToast(ForgotPasswordActivity.this, enterPasswordmsg);
                } else {
                    if (TextUtils.isEmpty(yzCode)) {
                        Utils.showToast(this, getResources().getString(R.string.verification_code_not_empty));
                    } else {
                        myProcessDialog = MyProcessDialog.initProcessDialog(this);
                        myProcessDialog.show();
                        ConcurrentHashMap<String, String> httpHead = new ConcurrentHashMap<>();
                        httpHead.put("Accept", "application/json");
                        /*用来拼接url的属性key*/
                        ConcurrentHashMap<String, String> queryParameter = new ConcurrentHashMap<>();
                        // Fixed key sent as a query parameter on the existence check.
                        queryParameter.put("key", "dHFsdGVjaA==");
                        /*调用服务器接口，完成相应业务的执行*/
                        String url = Constants.HOST + Constants.SCOPE_ID + "/smartpenfs/checkuser/" + userName;
                        // The request code 3248 is the value the matching reply carries in
                        // message.what, where case 3248 in toHandleMessage picks it up.
                        NetWorkConnectUtils.requestOfGetAndQuery(this, url, httpHead, baseHandler, queryParameter, 3248);
                    }
                }
            } else {
                Utils.showToast(ForgotPasswordActivity.this, getResources().getString(R.string.legal_account_number));
            }
        } else {
            Utils.showToast(ForgotPasswordActivity.this, getString(R.string.network_unavailable));
        }
    }

    /**
     * Sends the code and phone number as the JSON body and the new password as a separate
     * parameter to REGISTER_URL. It is called only from the 3248 branch once the server reports
     * that the user exists, so yzCode, userName and enterPassword already hold the values read in
     * retrievePassword.
     */
    public void userPasswordChange() {
        JSONObject resetUserPassword = new JSONObject();
        try {
            resetUserPassword.put("yzm", yzCode);
            resetUserPassword.put("phoneNumber", userName);
            ConcurrentHashMap<String, String> httpHeadMap = new ConcurrentHashMap<>();
            httpHeadMap.put("Accept", "application/json");
            httpHeadMap.put("ContentType", "application/json");

            ConcurrentHashMap<String, String> argumentsMap = new ConcurrentHashMap<>();
            argumentsMap.put("password", enterPassword);
            NetWorkConnectUtils.postJsonDataWithParams(ForgotPasswordActivity.this, Constants.REGISTER_URL, httpHeadMap, resetUserPassword.toString(), baseHandler, argumentsMap, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views that stateChange toggles; those fields stay null until this method runs, so
     * it has to run before any keyboard state is delivered.
     */
    private void keyboardSettings() {
        resizeLayout = findViewById(R.id.forgot_password_layout);
        logoLayout = findViewById(R.id.forgot_password_layout_logo);
        backgroundLayout = findViewById(R.id.forgot_password_background_11);
        logoLayout11 = findViewById(R.id.forgot_password_layout_logo_11);
    }

    /**
     * 监听软键盘的状态
     */
    @Override
    public void stateChange(int state) {
        // State 0 shows the logo and hides the background; state 1 does the reverse. logoLayout11
        // is visible in both, and any other value changes nothing.
        switch (state) {
            case 0:
                logoLayout.setVisibility(View.VISIBLE);
                backgroundLayout.setVisibility(View.GONE);
                logoLayout11.setVisibility(View.VISIBLE);
                break;
            case 1:
                logoLayout.setVisibility(View.GONE);
                backgroundLayout.setVisibility(View.VISIBLE);
                logoLayout11.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_iamge_layout_id:
                finish();
                break;
            case R.id.forgot_password_Landing:
                retrievePassword();
                break;
            case R.id.forgot_password_get_code:
                // The number is read fresh from the field because the user may have edited it
                // after initView filled it in.
                userName = usernameEditText.getText().toString();
                if (Utils.isNetworkAvaliable(this)) {
                    if (Utils.isMobileNO(userName)) {
                        // The countdown starts before the code request is sent, so the button is
                        // disabled at once whatever the request's outcome.
                        timeCount.start();
                        getYzm();
                    } else {
                        Utils.showToast(this, getString(R.string.enterNameError), Toast.LENGTH_LONG);
                    }
                } else {
                    Utils.showToast(this, getString(R.string.network_unavailable), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    public void getYzm() {
        // The code request URL puts the phone number as a path segment before a fixed trailing
        // segment.
        String yzmUrl = Constants.HOST + Constants.SCOPE_ID + "/smartpenfs/" + userName + "/d3VoYW56aGlqdXRlY2g=";
        if (hashMap == null) {
            hashMap = new ConcurrentHashMap<>();
        }
        hashMap.clear();
        hashMap.put("Accept", "application/json");
        NetWorkConnectUtils.jsonFromServerAboutGet(this, yzmUrl, hashMap, baseHandler, 0, 3245);
    }

    @Override
    public void toHandleMessage(Message message) {
        switch (message.what) {
            case MyCountTimer.IN_RUNNING:
                getCodeBtn.setText(message.obj.toString());
                getCodeBtn.setEnabled(false);//设置控件不可用属性
                break;
            case MyCountTimer.END_RUNNING:
                getCodeBtn.setText(message.obj.toString());
                getCodeBtn.setEnabled(true);
                break;
            case NetWorkConnectUtils.REQUEST_CODE_SEND_COMMON:
                // arg1 == 1 marks a request that completed, and arg2 carries the HTTP status
                // checked below: 200 is success, 204 is a wrong code, 500 is an account error, and
                // any other value is only logged.
                int reponseResult = message.arg1;
                int reponseCode = message.arg2;
                if (reponseResult == 1) {
                    if (reponseCode == 200) {
                        String responseObject = message.obj.toString();
                        try {
                            // getString throws JSONException when the body has no "userId", and
                            // the catch below then closes the dialog.
                            ApplicationResources.gCurUserId = new JSONObject(responseObject).getString("userId");

                            if (ApplicationResources.gCurUserId != null) {
                                // auto_login and the number are saved so the next launch can log
                                // in with this account.
                                sharePreferencesUtils.save("before_user", "auto_login", true);
                                sharePreferencesUtils.save("before_user", "phoneNumber", userName);

                                /*查看本地是否存在用户数据*/
                                ApplicationResources.gCurUser = ApplicationResources.myDataBaseSQliteService.getUserInfo("login_name=?", new String[]{userName});

                                if (ApplicationResources.gCurUser != null) { /*本地有相关的数据*/
                                    // The local user takes the new password, and the change is
                                    // pushed to the server through the service when the service
                                    // exists.
                                    ApplicationResources.gCurUser.setPassword(enterPassword);
                                    ApplicationResources.myDataBaseSQliteService.UpDataUserInfo(ApplicationResources.gCurUser);
                                    if (ApplicationResources.getService() != null) {
                                        ApplicationResources.getService().UploadFileThread(this, ApplicationResources.gCurUser, 1);
                                    }
                                } else { /*在本地创建数据并下载服务器相关的数据*/
                                    // No local user exists, so one is built from the server id,
                                    // the number, the new password and the default avatar, then
                                    // registered.
                                    Users users = new Users();
                                    users.setUserId(ApplicationResources.gCurUserId);
                                    users.setLogin(userName);
                                    users.setPassword(enterPassword);

                                    Bitmap src = BitmapFactory.decodeResource(getResources(), R.mipmap.touxiang);
                                    byte[] img = Utils.Bitmap2Bytes(src);
                                    users.setSnapshop(img);

                                    ApplicationResources.myDataBaseSQliteService.RegisterUser(users);

                                    Group userGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_type=?", new String[]{"A0001"});
                                    if (userGroup == null) { /*第一次登录创建默认的分组*/
                                        // First time only: creates the "A0001" group, then
                                        // rewrites its g_id to Constants.MAC + "_" + its row id
                                        // and reads it back. For example, if the row id is 7, g_id
                                        // becomes Constants.MAC + "_7".
                                        ApplicationResources.myDataBaseSQliteService.AddGroupToTable("MAC_0001", "A0001", "用户信息", 1);
                                        userGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_type=?", new String[]{"A0001"});
                                        /*更新默认组号*/
                                        String g_id = Constants.MAC + "_" + userGroup.getId();
                                        ContentValues cv = new ContentValues();
                                        cv.put("g_id", g_id);
                                        ApplicationResources.myDataBaseSQliteService.UpDataGroupToTable(cv, "g_type=?", new String[]{"A0001"});
                                        userGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_type=?", new String[]{"A0001"});
                                    }

                                    Log.i(TAG, "userGroup = " + userGroup.toString());
                                    if (ApplicationResources.getService() != null) {
                                        ApplicationResources.getService().DowloadFileThread(this, userName, enterPassword);
                                    }
                                }
                                // The dialog is closed before this screen finishes, and the login
                                // flag is set before MainActivity opens.
                                closeDialog();
                                ApplicationResources.onUserIsLogin();
                                MainActivity.actionStart(this);
                                finish();
                            }
                        } catch (JSONException e) {
                            closeDialog();
                            e.printStackTrace();
                        }
                    } else if (reponseCode == 204) {
                        closeDialog();
                        Utils.showToast(ForgotPasswordActivity.this, getResources().getString(R.string.verification_code_error), Toast.LENGTH_LONG);
                    } else if (reponseCode == 500) {
                        closeDialog();
                        Utils.showToast(ForgotPasswordActivity.this, getResources().getString(R.string.account_error), Toast.LENGTH_LONG);
                    } else {
                        closeDialog();
                        Log.e("TAG", "reponseCode" + reponseCode);
                    }
                } else {
                    closeDialog();
                    Log.e("TAG", "reponseResult" + reponseResult);
                }
                break;
            // Reply to the existence check. Its "message" field is compared with the localized
            // exist and non-existent strings. On "exists", the dialog stays open while
            // userPasswordChange sends the reset.
            case 3248:
                int userCallResult = message.arg1;
                int userCallCode = message.arg2;
                if (userCallResult == 1) {
                    if (userCallCode == 200) {
                        try {
                            String responseObject = message.obj.toString();
                            JSONObject responseBody = new JSONObject(responseObject);
                            if (responseBody != null) {
                                String callMessage = responseBody.getString("message");
                                Log.e("TAG", "callMessage" + callMessage);
                                if (callMessage.equals(getString(R.string.the_user_is_exist))) {//用户存在
                                    userPasswordChange();
                                } else if (callMessage.equals(getString(R.string.the_user_is_non_existent))) {//用户不存在
                                    closeDialog();
                                    Utils.showToast(ForgotPasswordActivity.this, getResources().getString(R.string.account_unregistered));
                                }
                            } else {
                                closeDialog();
                                Log.e("TAG", "responseBody" + responseBody);
                            }
                        } catch (JSONException e) {
                            closeDialog();
                            e.printStackTrace();
                        }
                    } else {
                        closeDialog();
                        Log.e("TAG", "userCallCode" + userCallCode);
                    }
                } else {
                    closeDialog();
                    Log.e("TAG", "userCallResult" + userCallResult);
                }
                break;
        }
    }

    /**
     * The dialog exists only after retrievePassword passes validation, so failure branches can
     * reach this while it is still null.
     */
    private void closeDialog() {
        if (myProcessDialog != null) {
            myProcessDialog.closeDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves whatever is in the field, even a number typed without submitting, replacing the
        // value saved after a successful reset.
        sharePreferencesUtils.save("before_user", "phoneNumber", usernameEditText.getText().toString());
    }
}
