/*
 * Runs the login screen, which is also the launch point. On first launch it turns Wi-Fi on and
 * hands off to the guide. Otherwise it prefills the last phone number and requests storage
 * permission. Only after the permission is granted does checkSkip either auto-login from the local
 * database or show the form. userLogin validates the input, then either checks the password of a
 * locally stored user or posts the credentials to the server. The reply comes back on the main
 * looper through toHandleMessage, which saves the token, user and group records, starts a file
 * download and opens MainActivity.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.jaldazo.smartpen.t_one_zero_one.utils.SharePreferencesUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharedPreferencesUtil;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.view.LinearLayoutView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LinearLayoutView.KeyBordStateListener
		,BaseHandler.BaseHandlerInterface,View.OnClickListener {

	private static final String TAG = LoginActivity.class.getSimpleName();
	private static final String APPID = "YOUR_QQ_APP_ID";
	private RelativeLayout thirdPartyLayout,logoLayout11;
	private LinearLayoutView resizeLayout;
	private ImageView logoLayout,backgroundLayout;
	private EditText usernameEditText,enterPasswordEditText;
	private SharePreferencesUtils sharePreferencesUtils;
	private Button WechatLogin,QQLogin;
	private String userName,enterPassword;
	MyProcessDialog myProcessDialog;
	BaseHandler baseHandler;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationResources.activityList.add(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is stored globally. keyboardSettings later scales the logo from mHeight.
		ApplicationResources.mWidth = dm.widthPixels;
		ApplicationResources.mHeight = dm.heightPixels;

		// The preference defaults to true, so a fresh install goes to the guide and this activity
		// finishes without ever setting a layout.
		boolean isFirstOpen = SharedPreferencesUtil.getBoolean(LoginActivity.this, "first_open", true);
		if(isFirstOpen){
			setWifiEnable(LoginActivity.this, true);//设置开机无线状态为开
			GuideActivity.actionStart(this);
			finish();
		}else{
			sharePreferencesUtils = new SharePreferencesUtils(LoginActivity.this);
			// The phone number is written on each successful login below, and is used to prefill
			// the form and for auto-login.
			userName = sharePreferencesUtils.getFrom("before_user","phoneNumber");

			// The rest of startup continues in the permission callback, so checkSkip and
			// setContentView run only after the grant.
			checkSDPermissions();//判断读写SD权限
		}
	}
	public void setWifiEnable(Context context,boolean state){
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiManager.setWifiEnabled(state);
	}
	private void checkSkip(){
		// auto_login is saved as true on every successful login. If the saved number still matches
		// a local user, MainActivity opens and no form is shown. Otherwise a toast appears and the
		// form is built.
		if (sharePreferencesUtils.getBoolean("before_user", "auto_login")) {
			if (!userName.isEmpty()){
				ApplicationResources.gCurUser = ApplicationResources.myDataBaseSQliteService.getUserInfo("login_name=?", new String[]{userName});
				if (ApplicationResources.gCurUser != null) {
					MainActivity.actionStart(this);
					finish();
					return;
				} else {
					Utils.showToast(LoginActivity.this, getResources().getString(R.string.user_not_found));
				}
			}
		}
		// The layout is set only on this path, so initView and keyboardSettings must follow it.
		setContentView(R.layout.activity_login_layout);
		initView();
		keyboardSettings();
	}
	private void initView(){
		Button loginButton = (Button) findViewById(R.id.login_Landing);
		Button registeredNow = (Button) findViewById(R.id.login_registered_now);
		Button forgotPassword = (Button) findViewById(R.id.login_forgot_password);
		Button QQLogin = (Button) findViewById(R.id.qq_login_id);

		usernameEditText = (EditText) findViewById(R.id.user_name_id);
		enterPasswordEditText = (EditText) findViewById(R.id.login_enter_password);
		usernameEditText.setText(userName);
		// Places the cursor after the prefilled number, ready for further typing.
		Selection.setSelection(usernameEditText.getText(), usernameEditText.length());//将光标移动到最后面的索引
		loginButton.setOnClickListener(this);
		registeredNow.setOnClickListener(this);
		forgotPassword.setOnClickListener(this);
		QQLogin.setOnClickListener(this);
	}

	//判断用户输入的手机号或者密码是否正确
	public void userLogin(){
		userName = usernameEditText.getText().toString();
		enterPassword = enterPasswordEditText.getText().toString();

		if(userName != null && !userName.isEmpty() && userName.length() >= 1){
			// The helper returns a message rather than a boolean. Only the exact
			// "password_format_correct" text counts as valid, and any other string is shown as the
			// error.
			String enterPasswordmsg = Utils.isPassWordFormat(enterPassword);
			if(!enterPasswordmsg.equals(getResources().getString(R.string.password_format_correct))){
				Utils.showToast(LoginActivity.this,enterPasswordmsg);
			}else
			{
				if(Utils.isMobileNO(userName)){
					if(Utils.isNetworkAvaliable(LoginActivity.this)){
						// A local record decides the path. An unknown number goes to the server,
						// while a known number has its password compared locally. The network must
						// still be available in both cases.
						ApplicationResources.gCurUser = ApplicationResources.myDataBaseSQliteService.getUserInfo("login_name=?", new String[]{userName});
						if(ApplicationResources.gCurUser == null) {
							HideSoftKeyboard();
							myProcessDialog = MyProcessDialog.initProcessDialog(this);
							myProcessDialog.show();
							//发送登录请求
							if(baseHandler == null){
								baseHandler = new BaseHandler(this, Looper.getMainLooper());
							}
							if(sharePreferencesUtils == null){
								sharePreferencesUtils = new SharePreferencesUtils(this);
							}
							JSONObject loginToServer;
							try {
								loginToServer = new JSONObject();
								loginToServer.put("username",userName);
								loginToServer.put("password",enterPassword);
								// The request runs asynchronously. The progress dialog stays open
								// until toHandleMessage closes it on every outcome.
								NetWorkConnectUtils.postJsonDataWithoutParams(this, Constants.REQUEST_USER_URL, loginToServer.toString(),baseHandler);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							if (!ApplicationResources.gCurUser.getPassword().equals(enterPassword)) {
								Utils.showToast(LoginActivity.this, getResources().getString(R.string.password_error));
							} else {
								// Saving these keys makes the next launch skip the form via
								// checkSkip.
								sharePreferencesUtils.save("before_user", "auto_login", true);
								sharePreferencesUtils.save("before_user", "phoneNumber", userName);
								ApplicationResources.onUserIsLogin();

								MainActivity.actionStart(this);
								finish();
							}
						}
					}else{
						Utils.showToast(LoginActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_LONG);
					}
				}else{
					Utils.showToast(LoginActivity.this, getResources().getString(R.string.phone_error));
				}
			}
		}else {
			Utils.showToast(LoginActivity.this, getResources().getString(R.string.phone_not_empty));
		}
	}
	private void keyboardSettings() {
		resizeLayout = (LinearLayoutView) findViewById(R.id.login_root_layout);
		logoLayout = (ImageView)findViewById(R.id.login_layout_logo);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)logoLayout.getLayoutParams(); //取控件当前的布局参数
		// Logo height is 420/1280 of the screen height. On a screen 1920 pixels high this gives
		// 630 pixels.
		linearParams.height = (int)(ApplicationResources.mHeight * 420f/1280f);
		logoLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

		thirdPartyLayout = (RelativeLayout) findViewById(R.id.login_layout_third_party);
		backgroundLayout = (ImageView) findViewById(R.id.login_background_11);
		logoLayout11 = (RelativeLayout) findViewById(R.id.login_layout_logo_11);
		resizeLayout.setKeyBordStateListener(this);
	}

	@Override
	public void stateChange(int state) {
		// The layout view reports the state. In state 0 the logo and third-party row show and the
		// alternate background hides. State 1 reverses this. logoLayout11 stays visible in both
		// states.
		switch (state) {
			case 0:
				logoLayout.setVisibility(View.VISIBLE);
				thirdPartyLayout.setVisibility(View.VISIBLE);
				backgroundLayout.setVisibility(View.GONE);
				logoLayout11.setVisibility(View.VISIBLE);
				break;
			case 1:
				logoLayout.setVisibility(View.GONE);
				thirdPartyLayout.setVisibility(View.GONE);
				backgroundLayout.setVisibility(View.VISIBLE);
				logoLayout11.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.login_Landing:
				userLogin();
				break;
			case R.id.login_registered_now:
				LoginRegisteredActivity.actionStart(LoginActivity.this);
				break;
			case R.id.login_forgot_password:
				// Passes the number last typed, or the prefilled one if no login was attempted.
				ForgotPasswordActivity.actionStart(LoginActivity.this,userName);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void toHandleMessage(Message msg) {
		switch (msg.what){
			case NetWorkConnectUtils.REQUEST_CODE_SEND_COMMON:
				// arg1 equal to 1 marks a delivered reply; arg2 is compared with HTTP statuses 200
				// and 401.
				int responseResult = msg.arg1;
				int responseCode = msg.arg2;
				if(1 == responseResult){
					try {
						if(responseCode == 200){
							String responseObject = msg.obj.toString();
							JSONObject responseBody = new JSONObject(responseObject);
							// getString throws when a key is absent. The catch below then closes
							// the dialog and shows the network toast.
							String token = responseBody.getString("tokenId");
							ApplicationResources.gCurUserId = responseBody.getString("userId");
							//用户注册并存储token
							sharePreferencesUtils.save(userName, "tokenTimeOut", System.currentTimeMillis());
							sharePreferencesUtils.save(userName, "lastToken", token);
							sharePreferencesUtils.save("before_user", "auto_login", true);
							sharePreferencesUtils.save("before_user", "phoneNumber", userName);

							// The entered password is stored locally so that later logins for this
							// number take the offline branch in userLogin.
							Users users = new Users();
							users.setUserId(ApplicationResources.gCurUserId);
							users.setLogin(userName);
							users.setPassword(enterPassword);
							users.setSnapshop(Utils.Bitmap2Bytes(BitmapFactory.decodeResource(getResources(), R.mipmap.touxiang)));

							//将用户信息保存到数据库中
							ApplicationResources.myDataBaseSQliteService.RegisterUser(users);
							Log.i(TAG, "gCurUser = " + ApplicationResources.gCurUser.toString());

							Group userGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_type=?",
								new String[]{"A0001"});
							// The "A0001" group is created only once. After insertion its g_id is
							// rewritten to Constants.MAC, an underscore and the new row id (row 3
							// gives a suffix of _3). The row is then read again so userGroup
							// carries that id.
							if(userGroup == null){
								ApplicationResources.myDataBaseSQliteService.AddGroupToTable("MAC_0001",
									"A0001", "\u7528\u6237\u4fe1\u606f", 1);
								userGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_type=?",
									new String[]{"A0001"});
								String g_id = Constants.MAC + "_" + userGroup.getId();
								ContentValues cv = new ContentValues();
								cv.put("g_id", g_id);
								ApplicationResources.myDataBaseSQliteService.UpDataGroupToTable(cv, "g_type=?",
									new String[]{"A0001"});
								userGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_type=?",
									new String[]{"A0001"});
							}
							Log.i(TAG, "userGroup = " + userGroup.toString());

							// The download starts only when the Bluetooth service exists. The
							// login succeeds either way.
							if(ApplicationResources.getService() != null){
								ApplicationResources.getService().DowloadFileThread(this, userName, null);
							}

							closeDialog();
							ApplicationResources.onUserIsLogin();
							MainActivity.actionStart(LoginActivity.this);
							finish();
						}else if (responseCode == 401){
							closeDialog();
							Utils.showToast(this,getResources().getString(R.string.account_password_error),Toast.LENGTH_LONG);
						}else {
							closeDialog();
							Utils.showToast(this,getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG);
						}
					} catch(Exception e){
						// Any failure while parsing or writing, not only JSON errors, ends in the
						// same network toast.
						closeDialog();
						Utils.showToast(this,getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG);
						e.printStackTrace();
					}
				}else {
					closeDialog();
					Utils.showToast(this,getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG);
				}
				break;
		}
	}

	/**
	 * 隐藏软件盘
	 */
	private void HideSoftKeyboard() {
		// peekDecorView returns null before the window is built, in which case there is nothing to
		// hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void  checkSDPermissions(){
		checkPermission(new BaseActivity.CheckPermListener(){

			@Override
			public void superPermission() {
				// Other code can read this global flag to know the grant happened.
				Constants.PER_STORAGE = true;
				checkSkip();
			}

			@Override
			public void deniedPermission() {
				//权限被拒绝
				Log.i(TAG, "deniedPermission: 退出");
				Utils.showToast(LoginActivity.this,R.string.Permission_setting_SD, Toast.LENGTH_SHORT);
				// Without storage access the app does not continue.
				finish();
			}

		},R.string.Permission_setting_SD, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private void closeDialog() {
		// The dialog exists only once a server request has started, so early failures find it
		// null.
		if (myProcessDialog != null) {
			myProcessDialog.closeDialog();
		}
	}
}
