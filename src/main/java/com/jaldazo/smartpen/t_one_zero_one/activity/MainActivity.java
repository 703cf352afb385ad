/*
 * Runs the home screen for a Bluetooth pen. On creation it records the screen size, turns on Wi-Fi
 * and Bluetooth, and shows the home fragment. It then either shows a dialog when no earlier pen
 * address is stored, or starts connecting to the last pen. If the shared service is not bound yet,
 * the connection waits on a bind callback instead. After services are discovered, it asks the pen
 * for its offline data list and arms a timeout. The data reply or the timeout then finishes the
 * connection: it sets the shared connected flag, saves the address, notifies baseHandler and
 * enables TX notification. Connection state, the offline count and the notice list live in
 * ApplicationResources, and a "notification" preference decides whether the offline-handwriting
 * banner appears.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.fragment.BottomFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.GeneralFragment;
import com.jaldazo.smartpen.t_one_zero_one.fragment.HomeView;
import com.jaldazo.smartpen.t_one_zero_one.fragment.MyOwnView;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReqPenDataCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ServerBindSucceedCallBack;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.ScreenListener;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

/**
 * Implements the bottom-menu, fragment and Bluetooth listener interfaces, so fragments and the
 * shared service call straight into this activity.
 */
public class MainActivity extends BaseActivity implements BottomFragment.Callbacks
        , FragmentCallBack, BluetoothListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Guard so only the first pen dot with a valid page opens the edit screen. onResume resets it,
     * but only when the service exists.
     */
    public boolean isIntentToOidActivity = false;
    private RelativeLayout mHandwritingLayout;
    private ImageView mHandwritingClose;

    /**
     * Set to true on every onCreate; this class never clears it.
     */
    public boolean isFirstRunning = false;

    /**
     * Begun with mListener in onCreate and unregistered in onDestroy, so the broadcast
     * registration lasts exactly as long as the activity.
     */
    public ScreenListener screenListener = null;

    /**
     * All three callbacks are empty, so screen on, screen off and unlock events change nothing in
     * this activity.
     */
    private ScreenListener.ScreenStateListener mListener = new ScreenListener.ScreenStateListener() {
        @Override
        public void onScreenOn() {

        }

        @Override
        public void onScreenOff() {

        }

        @Override
        public void onUserPresent() {

        }
    };

    /**
     * 绑定服务成功之后的回调
     **/
    private ServerBindSucceedCallBack mServerBindSucceedCallBack = new ServerBindSucceedCallBack() {
        // Runs when the service binds after onCreate found it missing, and repeats onCreate's
        // branch: connect if the shared flag says disconnected, otherwise just show the connected
        // icon.
        @Override
        public void onCallBack() {
            // 通讯服务成功绑定上
            ApplicationResources.getService().disconnect();
            /** 是否已连接 */
            if (ApplicationResources.isBluetoothConnected == false) {
                if (ApplicationResources.getService() != null)
                    ApplicationResources.getService().setBluetoothListener(MainActivity.this);
                startConnectBlt();
            } else {
                isShowTitle(R.mipmap.home_icon_connected, false);
            }
            ApplicationResources.getService().setBluetoothListener(MainActivity.this);
        }
    };

    /**
     * 获取笔的离线数据报文回调接口
     */
    private ReqPenDataCallBack mReqPenDataCallBack = new ReqPenDataCallBack() {
        @Override
        public void onDataCallBack(int reqestCode) {
            // Only the single reply code below is acted on; any other request code falls through
            // and does nothing.
            switch (reqestCode) {
                // A positive offline count adds the notice once (the contains check stops
                // duplicates), stores it in the database, sets the preference and broadcasts. A
                // count of 0 removes the notice and clears the preference, so the banner stays
                // hidden.
                case 1179667://离线数据列表返回
                    /* 添加标识用来告知笔服务是否有离线手写字 */
                    if (ApplicationResources.mPenOfflineDataList > 0) {
                        // 添加标识
                        if (!ApplicationResources.noticeLists.contains(getApplicationContext().getString(R.string.offline_handwriting_notice)))
                            ApplicationResources.noticeLists.add(getApplicationContext().getString(R.string.offline_handwriting_notice));
                        // The database insert runs on every positive reply, even when the
                        // in-memory list already held the notice.
                        ApplicationResources.myDataBaseSQliteService.AddMessageToTable(
                                getApplicationContext().getString(R.string.offline_handwriting_notice));
                        Constants.saveData(getApplicationContext(), "notification", "notification");
                        broadcastUpdate("ACTION_NOTICE_UPDATA");// 发送通知更新广播
                    } else {
                        // 没有离线手写字，删除对应的通知条目
                        if (ApplicationResources.noticeLists.contains(getApplicationContext().getString(R.string.offline_handwriting_notice)))
                            ApplicationResources.noticeLists.remove(getApplicationContext().getString(R.string.offline_handwriting_notice));
                        Constants.saveData(getApplicationContext(), "notification", "");
                    }
                    // The pending timeout is removed before the OK message is sent, so the
                    // completion steps do not run a second time 10 s after discovery.
                    mHandler.removeMessages(MSG_OFF_LINE_TIMEOUT);
                    mHandler.sendEmptyMessage(MSG_OFF_LINE_OK);
                    break;
            }
        }
    };

    /**
     * Message codes handled by mHandler alongside the request code posted from
     * onServiceDiscovered.
     */
    private static final int MSG_OFF_LINE_OK = 0x9530;
    private static final int MSG_OFF_LINE_TIMEOUT = 0x9529;
    /**
     * Built with the no-argument constructor on the thread that creates the activity, so
     * handleMessage runs on the main thread and may change views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted 500 ms after service discovery. The reply comes back asynchronously
                // through mReqPenDataCallBack, not through this handler.
                case 2097155://获取笔的离线数据报文
                    ApplicationResources.getService().ReqPenOffLineDataList();
                    break;
                // The banner shows only if the preference equals "notification" and the count is
                // above zero. For example, a reply with count 3 sets the preference and makes the
                // banner visible; a count of 0 leaves the banner as it was.
                case MSG_OFF_LINE_OK://离线手写处理完毕
                    /* 添加标识用来告知页面是否有离线手写字，并显示
                     * ApplicationResources.mPenOfflineDataList:返回离线字数 */
                    if (Constants.getData(getApplicationContext(), "notification", "")
                            .equals("notification")) {
                        if (ApplicationResources.mPenOfflineDataList > 0) {
                            mHandwritingLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // The pen counts as connected only here, after the offline check, not when
                    // onConnected fires.
                    ApplicationResources.isBluetoothConnected = true;
                    /** 缓存连接设备信息 */
                    Constants.saveData(MainActivity.this, "last_connect_mac",
                            ApplicationResources.lastConnectBlt);
                    // Both completion paths send this same code to baseHandler and stop
                    // timeRunnable, both of which come from the base class.
                    baseHandler.sendEmptyMessage(131072);
                    baseHandler.removeCallbacks(timeRunnable);
                    // 连接成功之后做的处理
                    ApplicationResources.getService().enableTXNotification();
                    break;
                // Runs 10 s after discovery unless a data reply or a disconnect removes it first.
                // It does the same completion steps as the OK case but never shows the banner.
                case MSG_OFF_LINE_TIMEOUT://离线手写处理超时
                    Log.i(TAG, "=================MSG_OFF_LINE_TIMEOUT==============");
                    /* 添加标识用来告知笔服务是否有离线手写字 */
                    ApplicationResources.isBluetoothConnected = true;
                    /** 缓存连接设备信息 */
                    Constants.saveData(MainActivity.this, "last_connect_mac",
                            ApplicationResources.lastConnectBlt);
                    baseHandler.sendEmptyMessage(131072);
                    baseHandler.removeCallbacks(timeRunnable);
                    // 连接成功之后做的处理
                    ApplicationResources.getService().enableTXNotification();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Builds an explicit intent with no extras or flags and starts it from the given context.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFirstRunning = true;
        // Adds this instance to the activity list shared through ApplicationResources.
        ApplicationResources.activityList.add(this);
        setContentView(R.layout.activity_main);
        // 计算像素
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The pixel size is stored in shared fields before text sizes are computed a few lines
        // below.
        ApplicationResources.mWidth = dm.widthPixels;
        ApplicationResources.mHeight = dm.heightPixels;

        // 创建一个屏幕监听实例
        screenListener = new ScreenListener(this);
        //  注册监听广播
        screenListener.begin(mListener);

        // 计算字体大小
        ApplicationResources.initTextSizeByPx();
        // 获取mac
        initMac(this);

        // 初始化公共资源
        initializeCommonResource(MainActivity.this, this);
        // Function key and menu are set here and set again in onResume, where the menu uses a
        // different icon.
        isShowFunctionKey(true, false, R.string.history);
        setMenuBackground(true, R.mipmap.home_icon_connected, null);

        initView();

        // 打开蓝牙
        if (openBluetooth()) {
            // The home fragment, the connection attempt and the sync scheduling all happen only
            // when openBluetooth returns true; without BLE support the screen is left empty.
            onItemSelected(R.id.fragment_bottom_home);
            // A null last address means no pen has been connected before, so a dialog is shown
            // instead of a connection attempt.
            if (ApplicationResources.lastConnectBlt == null) {
                useDialog(R.layout.dialog_text_popup);
            } else {
                // 启动连接
                if (ApplicationResources.getService() != null) {
                    if (ApplicationResources.isBluetoothConnected == false) {
                        if (ApplicationResources.getService() != null)
                            ApplicationResources.getService().setBluetoothListener(this);
                        startConnectBlt();
                    } else {
                        isShowTitle(R.mipmap.home_icon_connected, false);
                    }
                    // 设置接口
                    ApplicationResources.getService().setBluetoothListener(this);
                } else {
                    // 设置监听，如果服务还没有绑定上通过这个监听器进行处理
                    ApplicationResources.setServerBindSucceedCallBack(mServerBindSucceedCallBack);
                }
            }

            // 判断是否要启动重复广播
            if (!Utils.isNetworkAvaliable(this)) {
                // Repeating tasks run only when the network is up and the Evernote session is
                // logged in; offline or logged out, they are cancelled.
                Utils.cancelRepeatTasks(this);
            } else {
                if(EvernoteSession.getInstance().isLoggedIn()) {
                    Log.i(TAG, "onCreate: 启动同步笔记的重复广播");
                    // Starts the repeating tasks with the values 1000 and 66000.
                    Utils.setRepeatTasks(this, 1000, 66000);
                } else {
                    Utils.cancelRepeatTasks(this);
                }
            }
        }
    }

    /**
     * Turns Wi-Fi on if it is off, then reads the local MAC address into the shared Constants.MAC.
     */
    private void initMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // 如果wifi没有打开则打开wifi服务
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        Constants.MAC = Utils.getLocalMacAddress();
        Log.i(TAG, "mac = " + Constants.MAC);
    }

    /**
     * Finds the banner views, wires the close and tap actions, and starts with the banner hidden.
     */
    private void initView() {
        mHandwritingLayout = (RelativeLayout) findViewById(R.id.offline_handwriting_notice_layout);
        mHandwritingClose = (ImageView) findViewById(R.id.offline_handwriting_notice_close);

        //关掉手写字提示
        mHandwritingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the preference keeps onResume and the OK message from showing the
                // banner again until a later offline reply sets it.
                Constants.saveData(getApplicationContext(), "notification", "");
                mHandwritingLayout.setVisibility(View.GONE);
            }
        });

        // 如果点击提示布局跳转到智能笔管理界面
        mHandwritingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner opens the pen management screen with smartpenStatus set to
                // true.
                Intent intent = new Intent(MainActivity.this,
                        CustomSmartPenManagementActivity.class);
                intent.putExtra("smartpenStatus", true);
                startActivity(intent);
            }
        });

        // 首先不显示
        mHandwritingLayout.setVisibility(View.GONE);
    }

    /**
     * Public so other code can toggle the banner; initView must have run first, or
     * mHandwritingLayout is null.
     */
    public void HideHandWritingLayout(boolean isHide) {
        if (isHide) {
            mHandwritingLayout.setVisibility(View.GONE);
        } else {
            mHandwritingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so permissions are checked again after
        // returning from settings.
        checkPermissions(); //每次启动都会去检查权限
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "============MainActivity onResume==============");
        // 初始化公共资源
        initializeCommonResource(MainActivity.this, this);
        isShowFunctionKey(true, false, R.string.history);
        setMenuBackground(true, R.mipmap.caidan, null);

        Log.i(TAG, "isBluetoothConnected = " + ApplicationResources.isBluetoothConnected);
        // The title icon follows the shared connection flag. The banner is updated only in the
        // connected branch; when disconnected it keeps its current visibility.
        if (ApplicationResources.isBluetoothConnected == false) {
            isShowTitle(R.mipmap.home_icon_disconnected, false);
        } else {
            isShowTitle(R.mipmap.home_icon_connected, false);

            String notification = Constants.getData(getApplicationContext(), "notification", "");
            Log.i(TAG, "notification = " + notification + ", mPenOfflineDataList = " + ApplicationResources.mPenOfflineDataList);
            // Same test as MSG_OFF_LINE_OK, but here a failed test also hides the banner.
            if (notification.equals("notification") && ApplicationResources.mPenOfflineDataList > 0) {
                Log.i(TAG, "============MainActivity onResume==============");
                mHandwritingLayout.setVisibility(View.VISIBLE);
            } else {
                mHandwritingLayout.setVisibility(View.GONE);
            }
        }

        // Takes the Bluetooth listener back so pen events reach this screen again. It also resets
        // the dot guard and the shared jump flag.
        if (ApplicationResources.getService() != null) {
            ApplicationResources.getService().setBluetoothListener(this);
            isIntentToOidActivity = false;
            ApplicationResources.isPenJump = false;
        }
    }

    /**
     * 底部菜单回调
     */
    @Override
    public void onItemSelected(int item) {
        // Each selection builds a new GeneralFragment with the menu id under "item" and replaces
        // the container's content without adding to the back stack.
        Bundle arguments = new Bundle();
        arguments.putInt("item", item);
        GeneralFragment generalFragment = new GeneralFragment();
        generalFragment.setArguments(arguments);
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().replace(R.id.main_detail_FrameLayout, generalFragment).commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the service's buffered data and disconnects, then resets the manual-disconnect
        // flag.
        if (ApplicationResources.getService() != null) {
            ApplicationResources.getService().clearArrayData();
            ApplicationResources.getService().disconnect();
            ApplicationResources.isManualDisconnect = false;
        }

        // unRegister监听
        screenListener.unregisterListener();

        // Clears the cache with false as the second argument.
        FileHelper.ClearCache(this, false);   // 清缓存

        // Clearing the preference means the next launch shows no banner until a fresh offline
        // reply sets it again.
        Constants.saveData(getApplicationContext(), "notification", "");
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Passes clicks to the base class's shared click handling with this activity as context.
        onCommonClickActions(v, MainActivity.this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (getSupportFragmentManager().getBackStackEntryCount() == -1) {
                if (ApplicationResources.gCurGeneralFragment instanceof MyOwnView) {
                    Log.i(TAG, "onKeyDown: ====MyOwnView====");
                    getSupportFragmentManager().popBackStack();
                } else {
                    Log.i(TAG, "onKeyDown:  == else == ");
                    ApplicationResources.exitClient(this);
                }
            } else if (ApplicationResources.gCurGeneralFragment instanceof HomeView) {
                Log.i(TAG, "onKeyDown:  == else HomeView == ");
                ApplicationResources.exitClient(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 打开手机蓝牙，如果不支持蓝牙返回false
     **/
    public boolean openBluetooth() {
        // 检测当前手机是不是支持Ble蓝牙设备，不支持则谈提示信息
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Returns false when the device lacks the BLE feature or has no adapter. Otherwise it
            // asks the adapter to enable and returns true at once, without waiting for Bluetooth
            // to finish turning on.
            Toast.makeText(getApplicationContext(), "BLE is not supported, Bluetooth open fail!", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            final BluetoothManager mBluetoothManager = (BluetoothManager) MainActivity.this.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
            // 获取BluetoothAdapter
            if (mBluetoothAdapter == null) {
                Toast.makeText(getApplicationContext(), "BLE is not supported", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // 如果蓝牙没有打开，则直接打开
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
            }

            return true;
        }
    }

    /**
     * Inflates the given layout without a parent and shows it in a centered, title-less dialog
     * with a transparent background; this class never dismisses the dialog.
     */
    private void useDialog(int nId) {
        ViewGroup parent = null;
        // 指明布局的容器，用View来接收，以便调用findViewById()方法，就可以根据id找到布局文件中的控件了。
        View passwordView = LayoutInflater.from(MainActivity.this).inflate(nId, parent);
        passwordView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final Dialog dialog = new Dialog(this);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Window features must be requested before the content view is set, so this call has to
        // stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无title
        dialog.setContentView(passwordView);

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }


    /**
     * Activity对应的接口实现。
     */
    @Override
    public MainActivity getMainActivity() {
        // Lets fragments reach this activity through the FragmentCallBack interface.
        return this;
    }

    /**
     * 蓝牙开始连接
     **/
    @Override
    public void onConnected() {
        // Only logs; the connected flag is set later, once the offline check completes.
        Log.i(TAG, "================ MainActivity onConnected ================");
    }

    /**
     * 蓝牙断开连接
     **/
    @Override
    public void onDisConnected() {
        // Mark the pen as disconnected, stop timeRunnable and drop the pending offline-list
        // timeout, then notify baseHandler so shared UI can update.
        Log.i(TAG, "================ MainActivity onDisConnected ================");
        ApplicationResources.isBluetoothConnected = false;
        // Dropping the timeout stops a pen that disconnected within 10 s of discovery from being
        // marked connected again.
        mHandler.removeMessages(MSG_OFF_LINE_TIMEOUT);
        baseHandler.removeCallbacks(timeRunnable);
        baseHandler.sendEmptyMessage(131080);
    }

    /**
     * 发现了蓝牙服务
     **/
    @Override
    public void onServiceDiscovered() {
        // Resets the offline count so a count from an earlier connection cannot show the banner.
        // It registers the reply callback before the request is posted, then queues the list
        // request at 500 ms and the timeout at 10 s.
        Log.i(TAG, "================ MainActivity onServiceDiscovered ================");
        // 设置全局变量
        ApplicationResources.mPenOfflineDataList = 0;
        /** 笔数据报文监听 */
        ApplicationResources.getService().setReqCallBack(mReqPenDataCallBack);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(2097155), 500);
        mHandler.sendEmptyMessageDelayed(MSG_OFF_LINE_TIMEOUT, 10000);
    }

    /**
     * Sends a broadcast carrying only the action string, with no extras.
     */
    private void broadcastUpdate(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }


    @Override
    public void onCallBack(Dot value) {
        // Dots whose PageID is -1 are ignored. The first valid dot, for example book 5 page 12,
        // calls GoDoEditActivity(5, 12, ...) and sets the guard, so later dots do nothing until
        // onResume clears it.
        int pageNO = value.PageID;
        int bookID = value.BookID;
        if (pageNO != -1) {
            if (!isIntentToOidActivity) {
                isIntentToOidActivity = true;
                Utils.GoDoEditActivity(bookID, pageNO, MainActivity.this, TAG);
            }
        }
    }

    /**
     * 在onStart方法中完成权限检查
     */
    public void checkPermissions() {
        // Requests audio, phone-state and coarse-location permissions through the base class. On a
        // grant the three flags are set to true; on a denial it only logs, and the flags are never
        // set back to false here.
        Log.i(TAG, "checkPermissions: 获取权限方法调用");

        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                //有权限，处理业务
                Constants.PER_LOCATION = true;
                Constants.PER_AUDIO = true;
                Constants.PER_STATE = true;
            }

            @Override
            public void deniedPermission() {
                Log.i(TAG, "deniedPermission: ");
            }
        }, R.string.Permission_setting,
                Manifest.permission.RECORD_AUDIO,   // 录音权限
                Manifest.permission.READ_PHONE_STATE,   // 获取设备信息权限
                Manifest.permission.ACCESS_COARSE_LOCATION  // 获取模糊定位权限
        );
    }

}
