/*
 * Runs the sign-up screen: it checks the phone number, password and verification code, asks the
 * server whether the number is already registered, then posts the registration and, on success,
 * stores the new user locally and opens MainActivity. All network replies and countdown ticks come
 * back as messages to toHandleMessage, keyed by request code. The phone number, password and code
 * read during validation are kept in fields and reused by the later request and by the success
 * branch. The sequence is registeredLanding, then the 3248 check reply, then newUserForRegister,
 * then the REQUEST_CODE_SEND_COMMON reply.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

public class LoginRegisteredActivity extends AppCompatActivity implements LinearLayoutView.KeyBordStateListener,
        View.OnClickListener,BaseHandler.BaseHandlerInterface {
    /**
     * The three input fields are read again at each button press, so the values used by requests
     * are whatever was typed at that moment.
     */
    private EditText usernameEditText, verifyCodeEditText, enterPasswordEditText;
    MyProcessDialog myProcessDialog;
    /**
     * enterPassword and yanZhenCode are set in registeredLanding and read later by
     * newUserForRegister and the success branch, after the server replies.
     */
    private String username, enterPassword, yanZhenCode;
    private LinearLayout bottomLayout,resizeLayout;
    private ImageView logoLayout,backgroundLayout;
    private RelativeLayout logoLayout11;
    private static final String TAG =  LoginRegisteredActivity.class.getSimpleName();
    Button getCodeBtn;
    private SharePreferencesUtils sharePreferencesUtils;

    /**
     * Starts this screen from any Context, with no extras.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context,LoginRegisteredActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_layout);
        initView();
    }

    /**
     * Wires up the views and the shared handler, and prefills the phone number saved on an earlier
     * visit.
     */
    private void initView() {
        getCodeBtn = (Button) findViewById(R.id.registered_get_code_btn_id);
        // The handler must exist before the timer below is built, because the timer is given it to
        // post its countdown messages.
        if (baseHandler == null)
            baseHandler = new BaseHandler(this, Looper.getMainLooper());
        timeCount = new MyCountTimer(getCodeBtn, 0xfff30008, 0xff969696, baseHandler);
        Button registeredLanding = (Button) findViewById(R.id.registered_Landing);
        ImageView backImage = (ImageView) findViewById(R.id.register_back_image_id);
        LinearLayout callBackLayout = (LinearLayout) findViewById(R.id.common_callback_image_id);
        usernameEditText = (EditText) findViewById(R.id.registered_user_name_id);
        verifyCodeEditText = (EditText) findViewById(R.id.registered_verify_code_id);
        enterPasswordEditText = (EditText) findViewById(R.id.registered_enter_password);
        sharePreferencesUtils = new SharePreferencesUtils(this);
        // Reads back the number that onDestroy or a successful registration saved under
        // "before_user".
        phoneNumber = sharePreferencesUtils.getFrom("before_user","phoneNumber");
        usernameEditText.setText(phoneNumber);
        // Puts the cursor after the prefilled number so typing continues at the end.
        Selection.setSelection(usernameEditText.getText(), usernameEditText.length());
        registeredLanding.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        callBackLayout.setOnClickListener(this);
        ViewGroup.LayoutParams params = backImage.getLayoutParams();// 重新设置返回图片的大小；
        // The 54 values are raw pixels, because LayoutParams sizes are pixels, so the icon's
        // on-screen size differs with screen density.
        params.width = 54;
        params.height = 54;
        backImage.setLayoutParams(params);
    }

    //注册：校验输入后先查询用户是否已存在
    public void registeredLanding() {
        // Trimmed here, unlike the code button's read, so stray spaces do not fail the empty or
        // mobile-number checks.
        phoneNumber = usernameEditText.getText().toString().trim();
        enterPassword = enterPasswordEditText.getText().toString().trim();
        yanZhenCode = verifyCodeEditText.getText().toString().trim();
        String enterPasswordmsg;
        if (TextUtils.isEmpty(phoneNumber)) {
            Utils.showToast(this, getResources().getString(R.string.phone_not_empty));
        } else {
            // isPassWordFormat returns a message rather than a boolean; only the exact "format
            // correct" resource string passes, and any other text is shown as the error.
            enterPasswordmsg = Utils.isPassWordFormat(enterPassword);
            if (!enterPasswordmsg.equals(getResources().getString(R.string.password_format_correct))) {
                Utils.showToast(this, enterPasswordmsg);
            } else {
                if (TextUtils.isEmpty(yanZhenCode)) {
                    Utils.showToast(this, getResources().getString(R.string.verification_code_not_empty));
                } else {
                    // Checks run in order, and only the first failure is shown: empty phone,
                    // password format, empty code, network, then the mobile-number pattern.
                    if (Utils.isNetworkAvaliable(this)) {
                        if (Utils.isMobileNO(phoneNumber)) {

                            //显示加载动画
                            myProcessDialog = MyProcessDialog.initProcessDialog(this);
                            // The dialog stays up across both requests; each failure path in
                            // toHandleMessage closes it, and the success path closes it before
                            // leaving.
                            myProcessDialog.show();

                            ConcurrentHashMap<String ,String> httpHead = new ConcurrentHashMap<>();
                            httpHead.put("Accept","application/json");
                            ConcurrentHashMap<String ,String> queryParameter = new ConcurrentHashMap<>();
                            // Sends a fixed key value as a query parameter alongside the existence
                            // check.
                            queryParameter.put("key","dHFsdGVjaA==");

                            String url = Constants.HOST + Constants.SCOPE_ID + "/smartpenfs/checkuser/" + phoneNumber;
                            // Request code 3248 is how toHandleMessage recognises the
                            // existence-check reply.
                            NetWorkConnectUtils.requestOfGetAndQuery(this,url, httpHead, baseHandler, queryParameter,
                                    3248);
                        } else
                            Utils.showToast(this, getResources().getString(R.string.legal_account_number));
                    } else {
                        Utils.showToast(this, getString(R.string.network_unavailable));
                    }
                }
            }
        }
    }
    /**
     * Runs only after the existence check reports the number as unregistered; it posts the phone
     * number and code as a JSON body.
     */
    public void newUserForRegister(){

        JSONObject registerOwner = new JSONObject();
        try {
            registerOwner.put("yzm",yanZhenCode);
            registerOwner.put("phoneNumber",phoneNumber);
            //http头部
            ConcurrentHashMap<String ,String > httpHeadMap = new ConcurrentHashMap<>();
            httpHeadMap.put("Accept","application/json");
            httpHeadMap.put("ContentType","application/json");
            //传递的参数
            ConcurrentHashMap<String,String> argumentsMap = new ConcurrentHashMap<>();
            // The password is sent as a separate request parameter, not inside the JSON body.
            argumentsMap.put("password",enterPassword);
            // The reply is handled in the REQUEST_CODE_SEND_COMMON branch of toHandleMessage,
            // which expects a userId on status 200.
            NetWorkConnectUtils.postJsonDataWithParams(this,
                    Constants.REGISTER_URL,
                    httpHeadMap,
                    registerOwner.toString(),baseHandler,argumentsMap,0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Drives the get-code button's countdown through baseHandler; see the IN_RUNNING and
     * END_RUNNING cases.
     */
    private MyCountTimer timeCount;
    /**
     * Header map reused across verification-code requests; it is cleared before each use so
     * headers do not pile up.
     */
    public ConcurrentHashMap<String,String> hashMap;

    // 软键盘 监听
    private void keyboardSettings() {
        // stateChange dereferences these three views, so they must be looked up here before any
        // keyboard state change arrives.
        logoLayout = (ImageView) findViewById(R.id.registered_layout_logo);
        backgroundLayout = (ImageView) findViewById(R.id.registered_background_11);
        logoLayout11 = (RelativeLayout) findViewById(R.id.registered_layout_logo_11);
    }
    @Override
    public void stateChange(int state) {
        // Both known states show the logo views and hide the background image; other state values
        // change nothing.
        switch (state) {
            case 0:
                Log.i(TAG, "stateChange: ");
                logoLayout.setVisibility(View.VISIBLE);
                backgroundLayout.setVisibility(View.GONE);
                logoLayout11.setVisibility(View.VISIBLE);
                break;
            case 1:
                logoLayout.setVisibility(View.VISIBLE);
                backgroundLayout.setVisibility(View.GONE);
                logoLayout11.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: register, back, or request a verification code.
        switch (v.getId()) {
            case R.id.registered_Landing:
                if (Utils.isNetworkAvaliable(this)) {
                    registeredLanding();
                } else {
                    Utils.showToast(this, getString(R.string.network_unavailable),Toast.LENGTH_LONG);
                }
                break;
            case R.id.common_callback_image_id:
                // Back just closes this screen; onDestroy still runs and saves the current user's
                // login.
                LoginRegisteredActivity.this.finish();
                break;
            case R.id.registered_get_code_btn_id:
                Log.i(TAG, "onClick: 获取验证码");
                // Read untrimmed, so leading or trailing spaces reach isMobileNO and the request
                // URL as typed.
                phoneNumber = usernameEditText.getText().toString();
                if (Utils.isNetworkAvaliable(this)) {
                    if (Utils.isMobileNO(phoneNumber)) {
                        // The countdown starts before the request goes out, so the button is
                        // disabled even if the request later fails.
                        timeCount.start();
                        getIdentifyCode();
                    } else {
                        Utils.showToast(this, getString(R.string.enterNameError),Toast.LENGTH_LONG);
                    }
                } else {
                    Utils.showToast(this, getString(R.string.network_unavailable),Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Asks the server to send a code to phoneNumber; the number and a fixed path segment are
     * placed in the URL path.
     */
    public void getIdentifyCode() {
        String yzmUrl = Constants.HOST + Constants.SCOPE_ID + "/smartpenfs/" + phoneNumber +
                "/d3VoYW56aGlqdXRlY2g=";

        if (hashMap == null)
            hashMap = new ConcurrentHashMap<String, String>();
        hashMap.clear();
        hashMap.put("Accept","application/json");
        // This call passes 3245 as its request code.
        NetWorkConnectUtils.jsonFromServerAboutGet(this,yzmUrl, hashMap, baseHandler,
                0, 3245);

    }

    /**
     * Saves the current user's login as the number to prefill next time, then closes any open
     * progress dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Falls back to getCurUser when the global user is not yet set; if both are null, nothing
        // is saved.
        if (ApplicationResources.gCurUser == null)
            ApplicationResources.gCurUser = ApplicationResources.getCurUser(this);
        if (ApplicationResources.gCurUser != null)
            sharePreferencesUtils.save("before_user","phoneNumber",ApplicationResources.gCurUser.getLogin());
        if (myProcessDialog != null)
            myProcessDialog.closeDialog();
    }
    private void closeDialog(){
        if (myProcessDialog != null )
            myProcessDialog.closeDialog();
    }
    String phoneNumber;
    @Override
    public void toHandleMessage(Message msg) {
        // Runs for every message posted to baseHandler; msg.what selects the source, and for
        // network replies arg1 is the outcome flag and arg2 the HTTP status.
        switch (msg.what) {
            // While counting, the button shows the remaining text from msg.obj and stays disabled;
            // END_RUNNING restores its text and re-enables it.
            case MyCountTimer.IN_RUNNING:
                getCodeBtn.setText(msg.obj.toString());
                getCodeBtn.setEnabled(false);
                break;
            case MyCountTimer.END_RUNNING:
                getCodeBtn.setText(msg.obj.toString());
                getCodeBtn.setEnabled(true);
                break;
            case NetWorkConnectUtils.REQUEST_CODE_SEND_COMMON:
                int result = msg.arg1;
                int postResult = msg.arg2;
                // arg1 equal to 1 means a reply arrived; any other value only logs and closes the
                // dialog.
                if (result == 1){
                    switch (postResult){
                        case 200:
                            String responseMsg = msg.obj.toString();
                            try {
                                JSONObject jsonObject = new JSONObject(responseMsg);
                                // getString throws if "userId" is missing, which lands in the
                                // catch and closes the dialog.
                                String userId = jsonObject.getString("userId");
                                ApplicationResources.gCurUserId = userId;
                                if (userId != null) {
                                    //自动登录  记录手机号
                                    sharePreferencesUtils.save("before_user","auto_login",true);
                                    sharePreferencesUtils.save("before_user","phoneNumber",phoneNumber);
                                    Users users = new Users();
                                    users.setUserId(userId);
                                    // The new user gets the bundled default avatar, converted to
                                    // bytes, as its snapshot.
                                    users.setSnapshop(Utils.Bitmap2Bytes(BitmapFactory.decodeResource(getResources(),R.mipmap.touxiang)));
                                    users.setPassword(enterPassword);
                                    users.setLogin(phoneNumber);
                                    ApplicationResources.myDataBaseSQliteService.RegisterUser(users);

                                    // Inserts a group row typed "A0001", then reads it back by
                                    // that type to learn its generated id.
                                    ApplicationResources.myDataBaseSQliteService.AddGroupToTable("MAC_0001","A0001","用户信息",1);
                                    Group mGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable(
                                            "g_type=?",new String[]{"A0001"});
                                    int id = mGroup.getId();
                                    String tag ;
                                    // The group's g_id is built from that id, so a row id of 7
                                    // gives Constants.MAC + "_7"; this needs the insert above to
                                    // happen first.
                                    tag = Constants.MAC + "_" + id;
                                    ContentValues cv = new ContentValues();
                                    cv.put("g_id",tag);
                                    ApplicationResources.myDataBaseSQliteService.UpDataGroupToTable(cv,"g_type=?",new String[]{"A0001"});

                                    // Starts the upload only when the service is available;
                                    // otherwise registration still completes.
                                    if (ApplicationResources.getService() != null) {
                                        ApplicationResources.getService().UploadFileThread(this,ApplicationResources.gCurUser,3);
                                    }
                                    if (myProcessDialog != null)
                                        myProcessDialog.closeDialog();
                                    // Marks the user as logged in before opening MainActivity and
                                    // closing this screen, so the next screen starts signed in.
                                    ApplicationResources.onUserIsLogin();
                                    MainActivity.actionStart(this);
                                    LoginRegisteredActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                closeDialog();
                                e.printStackTrace();
                            }
                            break;
                        // Status 204 is treated as a wrong verification code.
                        case 204:
                            closeDialog();
                            Utils.showToast(this,getResources().getString(R.string.verification_code_error),Toast.LENGTH_LONG);
                            break;
                        // Status 500 is treated as an account error.
                        case 500:
                            closeDialog();
                            Utils.showToast(this,getResources().getString(R.string.account_error),Toast.LENGTH_LONG);
                            break;
                        // Any other status is only logged, and the dialog is closed.
                        default:
                            Log.e("TAG","postResult"+postResult);
                            closeDialog();
                            break;
                    }
                }else{
                    Log.e("TAG","result"+result);
                    closeDialog();
                }
                break;
            // Reply to the existence check sent by registeredLanding.
            case 3248:
                //判断用户是否已经存在
                int userCallResult = msg.arg1;
                int userCallCode = msg.arg2;

                if (userCallResult == 1){
                    switch (userCallCode){
                        case 200:
                            try {
                                String str = msg.obj.toString();
                                JSONObject mJSonObject = new JSONObject(str);
                                if (mJSonObject != null){
                                    String callMessage = mJSonObject.getString("message");
                                    Log.e("TAG","callMessage"+callMessage);
                                    // The server's "message" text is compared with localized
                                    // resource strings, so the match depends on those strings
                                    // equalling the server's wording exactly.
                                    if (callMessage.equals(getString(R.string.the_user_is_exist))){
                                        closeDialog();
                                        Utils.showToast(this,getResources().getString(R.string.user_existent_entry));
                                    } else if (callMessage.equals(getString(R.string.the_user_is_non_existent))){

                                        // Leaves the dialog open; the registration reply handled
                                        // above closes it.
                                        newUserForRegister();

                                    }
                                }else{
                                    Log.e("TAG","responseBody"+mJSonObject);
                                    closeDialog();
                                }
                            } catch (JSONException e) {
                                closeDialog();
                                e.printStackTrace();
                            }
                            break;
                        default:
                            Log.e("TAG","userCallCode"+userCallCode);
                            closeDialog();
                            break;
                    }
                }else{
                    Log.e("TAG","userCallResult"+userCallResult);
                    closeDialog();
                }
                break;
        }
    }
    /**
     * Created in initView on the main looper, so all messages reach toHandleMessage on the UI
     * thread, where touching views is allowed.
     */
    public BaseHandler baseHandler;

}
