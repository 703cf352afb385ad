/*
 * Runs the pen pairing screen: it turns Bluetooth on if needed, asks for location access, scans
 * BLE advertisements and lists devices whose advertising data carries a fixed manufacturer header.
 * The user picks a device and then moves through screens chosen by the current text of a single
 * button. Starting a connection hands the chosen address to the shared service from
 * ApplicationResources and starts a one-second timeout counter. The service reports back through
 * the BluetoothListener methods, and a main-thread Handler turns those events, the delayed
 * offline-list request and its fallback timer into UI changes. Success is shown either when the
 * offline-list reply arrives or when the 10-second fallback fires.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.adapter.BluetAdapter;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReqPenDataCallBack;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the service as its BluetoothListener in onResume, so connection events reach
 * onConnected, onDisConnected, onServiceDiscovered and onCallBack.
 */
public class RegisterActivity extends AppCompatActivity implements  View.OnClickListener, BluetoothListener {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * True from the start of a scan until mRunnable or an explicit stop ends it;
     * scanLeDevice(false) removes the pending stop runnable only while this is set.
     */
    public boolean mScanning = false;
    private ListView view_layout = null;
    private ImageView backBtnView;
    private TextView registerStepView;
    private TextView registerMsgView;
    private ImageView registerImageView;
    private TextView registerBtnView;
    private LinearLayout mBackLayout;
    private LinearLayout gCurLayout2;
    private RelativeLayout gCurLayout1;
    private Button finishBtn;
    private TextView smartPenMacAddress;
    private ExitWarningDialog exitWarningDialog;
    private LeaveMyDialogListener leaveMyDialogListener;

    /**
     * Seconds counted by the connection timeout runnable; reset to 0 each time a connection is
     * started.
     */
    private int recLen = 0;
    /**
     * 当前选中的笔的蓝牙地址
     */
    private static String gCurBluetoothMac = null;

    /**
     * What-codes handled by mHandler; the handler also reacts to two bare numeric codes, one of
     * them sent from onServiceDiscovered.
     */
    private final static int MSG_CONNECTED_UPDATAUI = 0x9526;
    private final static int MSG_DISCONNECTED_UPDATAUI = 0x9527;
    private static final int MSG_LISTVIEW_UPDATAUI = 0x9528;
    private static final int MSG_OFF_LINE_TIMEOUT = 0x9529;

    /**
     * Holds the addresses of devices already listed, not their names, and is used only to avoid
     * adding the same device twice.
     */
    private List<String> bluetoothName = new ArrayList<String>();
    /**
     * Devices shown in the list, in discovery order; the list adapter reads this same list, so it
     * is changed only on the main thread and followed by notifyDataSetChanged.
     */
    private List<BluetoothDevice> bluetoothList = new ArrayList<BluetoothDevice>();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Milliseconds a scan runs before mRunnable stops it.
     */
    private static final long SCAN_PERIOD = 10000;
    private LinearLayout bluetooth_list_layout;
    private BluetAdapter mAdapter = null;
    /**
     * Separate request codes for the two location permissions; onRequestPermissionsResult treats
     * both the same way.
     */
    private int REQUEST_CODE_ACCESS_COARSE_LOCATION = 0x0001;
    private int REQUEST_CODE_ACCESS_FINE_LOCATION = 0x0002;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 0x0003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this activity to the app-wide activity list kept in ApplicationResources.
        ApplicationResources.activityList.add(this);
        // Buttons of the location warning dialog: cancel only closes it, while OK closes it and
        // opens the system location settings, whose result comes back in onActivityResult.
        leaveMyDialogListener = new LeaveMyDialogListener(){
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_dialog_off:
                        exitWarningDialog.dismiss();
                        break;
                    case R.id.bt_dialog_ok://打开定位设置
                        exitWarningDialog.dismiss();
                        setLocationService();
                        break;
                }
            }
        };
        setContentView(R.layout.register_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        // Setup continues only when Bluetooth LE is available. With location off the warning
        // dialog is shown, but a scan starts at once in both cases, before any permission result;
        // if Bluetooth was just switched on, the broadcast receiver starts the scan again once the
        // adapter is on.
        if (openBluetooth()) {
            if(isLocationEnable(this)){
                CheckPermission();
            }else{
                exitWarningDialog = new ExitWarningDialog(this, R.style.DialogStyle, leaveMyDialogListener);
                exitWarningDialog.show();
                // Replaces the dialog's content text with the location message.
                TextView contentTv = (TextView) exitWarningDialog.findViewById(R.id.tv_dialog_content);
                contentTv.setText(getResources().getString(R.string.local_permition));
            }
            scanLeDevice(true, mLeScanCallback);
        }
    }

    /**
     * Requests coarse and fine location separately, each with its own request code, so up to two
     * permission results can arrive; below API 23 nothing is asked. A toast comes first when the
     * platform reports that a rationale should be shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void CheckPermission(){
        if  (Build.VERSION.SDK_INT>=23) { //Android6.0动态申请权限
            //判断是否有定位权限
            if  (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if  (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)){
                    Utils.showToast(this,getResources().getString(R.string.Permission_setting_location),Toast.LENGTH_SHORT);
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_COARSE_LOCATION);
            }
            if  (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if  (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                    Utils.showToast(this,getResources().getString(R.string.Permission_setting_location),Toast.LENGTH_SHORT);
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * Location counts as on when either the network or the GPS provider is enabled; for example,
     * GPS off and network on returns true.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGpsEnable2 = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGpsEnable || isGpsEnable2;
    }

    /**
     * Opens the system location settings for a result, which onActivityResult matches by
     * REQUEST_CODE_LOCATION_SETTINGS.
     */
    private void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For either location request a new scan starts whether or not the permission was granted;
        // other request codes go to the superclass.
        if  (requestCode == REQUEST_CODE_ACCESS_COARSE_LOCATION || requestCode == REQUEST_CODE_ACCESS_FINE_LOCATION) {
            if  (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
            }
            scanLeDevice(true, mLeScanCallback);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from location settings, permissions are checked if location is now on, and
        // their result restarts the scan; if it is still off, the scan restarts directly.
        if(requestCode == REQUEST_CODE_LOCATION_SETTINGS){
            if(isLocationEnable(this)){
                CheckPermission();
            }else{
                scanLeDevice(true, mLeScanCallback);
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Icon that toggles the hint popup; its screen position is stored once, after the first
     * layout.
     */
    private LinearLayout blueToastImage;


    private void initView() {
        gCurLayout1 = (RelativeLayout) findViewById(R.id.register_layout1);
        backBtnView = (ImageView) findViewById(R.id.register_common_back_image);
        mBackLayout = (LinearLayout) findViewById(R.id.common_back_image_layout);
        registerStepView = (TextView) findViewById(R.id.register_common_title_tv);
        registerMsgView = (TextView) findViewById(R.id.register_msg_id);
        registerImageView = (ImageView) findViewById(R.id.register_image_id);
        registerBtnView = (TextView) findViewById(R.id.register_button_id);

        gCurLayout2 = (LinearLayout) findViewById(R.id.register_layout2);
        smartPenMacAddress = (TextView) findViewById(R.id.smartpen_name_id);
        finishBtn = (Button) findViewById(R.id.register_finish_id);


        mBackLayout.setOnClickListener(this);
        registerBtnView.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        bluetooth_list_layout = (LinearLayout) findViewById(R.id.linearlayout_bluetooth_list_id);
        // The list panel's margins scale with screen height against a 1280-high reference. With
        // mHeight 1920 the bottom margin is 1920*140/1280 = 210 px, the top margin is 120 px, and
        // each side is 1920*50/720 = 133 px after truncation.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bluetooth_list_layout.getLayoutParams();
        layoutParams.bottomMargin = (int) (ApplicationResources.mHeight * 140f / 1280);
        layoutParams.topMargin = (int) (ApplicationResources.mHeight * 80f / 1280);
        layoutParams.rightMargin = layoutParams.leftMargin = (int) (ApplicationResources.mHeight *50f / 720);
        bluetooth_list_layout.setLayoutParams(layoutParams);
        view_layout = (ListView)findViewById(R.id.bluetooth_list);
        blueToastImage = (LinearLayout)findViewById(R.id.bluetooth_toast_image);

        // The adapter wraps bluetoothList itself, so additions to that list appear after
        // notifyDataSetChanged.
        mAdapter = new BluetAdapter(this, bluetoothList);
        view_layout.setAdapter(mAdapter);
        // Choosing a device stops the scan and keeps its address both in the static field and in
        // ApplicationResources.lastConnectBlt. It then hides the list and re-enables the main
        // button so the start-connect step can run.
        view_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // scanLeDevice(false) stops the scan as well, and also clears the pending
                // scan-stop runnable and mScanning.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                scanLeDevice(false, mLeScanCallback);
                // position indexes bluetoothList because the adapter was built on that list.
                gCurBluetoothMac = bluetoothList.get(position).getAddress();
                ApplicationResources.lastConnectBlt = gCurBluetoothMac;
                Log.i(TAG, "gCurBluetoothMac = " + gCurBluetoothMac);
                Log.i(TAG, "MAC = " + Utils.getMacAddressMsg(gCurBluetoothMac));
                if (bluetooth_list_layout.getVisibility() != View.GONE) {
                    bluetooth_list_layout.setVisibility(View.GONE);
                    registerBtnView.setEnabled(true);
                }
            }
        });

        // Runs once after the first layout pass and then removes itself; it records the icon's
        // on-screen pixel position for useDialog.
        ViewTreeObserver vao = blueToastImage.getViewTreeObserver();
        vao.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                blueToastImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                blueToastImage.getLocationOnScreen(location);
                gImageViewStartPointX = location[0];
                gImageViewStartPointY = location[1];
                Log.i(TAG, "gImageViewStartPointX = " + gImageViewStartPointX + ", gImageViewStartPointY = " + gImageViewStartPointY);
            }

        });

        // Toggles the popup. Each time it opens, a new PopupWindow is built and shown below the
        // icon, shifted 5 px left and 10 px up.
        blueToastImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initmPopupWindowView();
                    popupwindow.showAsDropDown(blueToastImage, -5, -10);
                }
            }
        });
        // The device list starts hidden; the next-step action opens it.
        bluetooth_list_layout.setVisibility(View.GONE);
    }

    /**
     * Called on every resume, so returning to this screen always restarts at the first step.
     */
    private void setDefaultDisplay() {
        setFirstStepDisplay();
    }

    /**
     * Shows the first panel, hides the success panel and the back control, and sets the button
     * text to next_step, which onClick uses to pick the next action.
     */
    private void setFirstStepDisplay() {
        if (gCurLayout1.getVisibility() != View.VISIBLE) {
            gCurLayout1.setVisibility(View.VISIBLE);
        }
        if (gCurLayout2.getVisibility() != View.GONE) {
            gCurLayout2.setVisibility(View.GONE);
        }
        if(mBackLayout.getVisibility() != View.INVISIBLE){
            mBackLayout.setVisibility(View.INVISIBLE);
        }
        registerStepView.setText(getString(R.string.first_step));
        registerMsgView.setText(getString(R.string.first_step_msg));
        if (registerImageView.getVisibility() != View.VISIBLE) {
            registerImageView.setVisibility(View.VISIBLE);
        }
        registerImageView.setImageResource(R.mipmap.zhuceshoubi);
        registerBtnView.setText(getString(R.string.next_step));
    }

    /**
     * Sets the button text to start_connect, which selects the connect branch of
     * setCurrentDisplay.
     */
    private void setSecondStepDisplay() {
        mBackLayout.setVisibility(View.INVISIBLE);
        registerStepView.setText(getString(R.string.second_step));
        registerMsgView.setText(getString(R.string.second_step_msg));
        registerImageView.setImageResource(R.mipmap.zhinengbilianjieshoujibi);
        registerBtnView.setText(getString(R.string.start_connect));
        Log.i(TAG, "registerBtnView = " + registerBtnView.getText());
    }

    /**
     * Shows the back control and hides the image; the button becomes reconnect, which leads back
     * to the first step.
     */
    private void setConnectFailDisplay() {
        mBackLayout.setVisibility(View.VISIBLE);
        registerStepView.setText(getString(R.string.connect_fail));
        registerMsgView.setText(getString(R.string.connect_fail_msg));
        if (registerImageView.getVisibility() != View.GONE) {
            registerImageView.setVisibility(View.GONE);
        }
        registerBtnView.setText(getString(R.string.reconnect));
    }

    /**
     * Switches to the success panel and shows the connected address as formatted by
     * Utils.getMacAddressMsg. The address is written only when the panel turns visible, so
     * repeated calls change nothing.
     */
    private void setConnectSuccessedDisplay() {
        if (gCurLayout1.getVisibility() != View.GONE) {
            gCurLayout1.setVisibility(View.GONE);
        }
        if (gCurLayout2.getVisibility() != View.VISIBLE) {
            gCurLayout2.setVisibility(View.VISIBLE);
            smartPenMacAddress.setText(Utils.getMacAddressMsg(ApplicationResources.lastConnectBlt));
        }
    }

    /**
     * Picks the step by comparing the button's current text with string resources, so the texts
     * set by the display methods act as the state: next_step, start_connect, stop and reconnect.
     * The view argument is not read.
     */
    private void setCurrentDisplay(View view, String action) {
        // The next step shows the second screen and toggles the device list; hiding the list also
        // re-enables the button.
        if (action.equals(getString(R.string.next_step))) {
            setSecondStepDisplay();
            if (bluetooth_list_layout.getVisibility() != View.GONE) {
                bluetooth_list_layout.setVisibility(View.GONE);
                registerBtnView.setEnabled(true);
            } else {
                bluetooth_list_layout.setVisibility(View.VISIBLE);
            }
        } else if (action.equals(getString(R.string.start_connect))) {
            // A connection needs a chosen address. The static field keeps it for as long as the
            // process lives, so an address picked on an earlier instance of this activity can
            // still be used.
            if(gCurBluetoothMac != null){
                ApplicationResources.lastConnectBlt = gCurBluetoothMac;
                // While connecting, the button shows stop and the timeout counter restarts from 0
                // with its first tick one second later. Scanning then stops and the service is
                // asked to connect; success or failure comes back through the listener methods.
                registerBtnView.setText(getString(R.string.stop));
                recLen = 0;
                mHandler.postDelayed(runnable, 1000);
                scanLeDevice(false, mLeScanCallback);
                ApplicationResources.getService().connect(ApplicationResources.lastConnectBlt);
            }else{
                // With no address chosen, a toast asks for a pen and the device list is shown
                // again.
                Utils.showToast(this,getResources().getString(R.string.bluetooth_toast),Toast.LENGTH_SHORT);
                if(!mScanning){
                }
                bluetooth_list_layout.setVisibility(View.VISIBLE);
            }
        } else if (action.equals(getString(R.string.stop))) {
            // Stop cancels the timeout counter, shows the failure screen and tells the service to
            // disconnect.
            mHandler.removeCallbacks(runnable);
            setConnectFailDisplay();
            ApplicationResources.getService().disconnect();
        } else if (action.equals(getString(R.string.reconnect))) {
            setFirstStepDisplay();
        }
    }

    // 连接超时计时，超过12秒显示连接失败
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Ticks once a second. The first run comes one second after connecting, with recLen 1,
            // and the run that makes recLen 13, about 13 seconds in, shows the failure screen and
            // stops. MSG_OFF_LINE_TIMEOUT and onDisConnected remove it sooner.
            recLen++;
            if (recLen > 12) {
                mHandler.removeCallbacks(this);
                setConnectFailDisplay();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }

    };

    private PopupWindow popupwindow;

    /**
     * Each call builds a new wrap-content popup from popup_imply and replaces the field.
     */
    public void initmPopupWindowView() {
        // 获取自定义布局文件的视图
        View customView = getLayoutInflater().inflate(R.layout.popup_imply,
                null, false);
        // 创建PopupWindow实例
        popupwindow = new PopupWindow(customView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.setOutsideTouchable(true);
    }

    /**
     * Screen pixel position of the hint icon, set once by the layout listener in initView and read
     * by useDialog.
     */
    private int gImageViewStartPointX;
    private int gImageViewStartPointY;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and finish both close the activity.
            case R.id.common_back_image_layout:
                finish();
                break;
            case R.id.register_button_id:
                // The main button does nothing while the device list is visible; otherwise its
                // action is taken from its current text.
                if (bluetooth_list_layout.getVisibility() != View.VISIBLE) {
                    String action = registerBtnView.getText().toString();
                    setCurrentDisplay(v, action);
                }
                break;

            case R.id.register_finish_id:
                finish();

                break;
            default:
                break;

        }
    }

    /**
     * 开启蓝牙
     */
    public boolean openBluetooth() {
        // Returns false when the device lacks the Bluetooth LE feature or has no adapter, and
        // onCreate then skips permissions and scanning. Otherwise mBluetoothAdapter is set and
        // true is returned.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Utils.showToast(this, "BLE is not supported, Bluetooth open fail!", Toast.LENGTH_SHORT);
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Utils.showToast(this, "BLE is not supported", Toast.LENGTH_SHORT);
            } else {
                // Bluetooth is switched on without asking the user; the method still returns true
                // at once, before the adapter has finished turning on, so the scan is started
                // again when it is on.
                if (!mBluetoothAdapter.isEnabled()) {
                    // The receiver is registered before enable() so that the STATE_ON broadcast is
                    // not missed; isWaitingForBluetooth records that it is still registered.
                    registerReceiver(mBluetoothOnReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                    isWaitingForBluetooth = true;
                    mBluetoothAdapter.enable();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True while mBluetoothOnReceiver is registered; onDestroy unregisters it only then, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean isWaitingForBluetooth = false;

    private BroadcastReceiver mBluetoothOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores every state but STATE_ON, such as STATE_TURNING_ON. On STATE_ON it
            // unregisters itself, clears the flag and starts the scan again.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                unregisterReceiver(this);
                isWaitingForBluetooth = false;
                scanLeDevice(true, mLeScanCallback);
            }
        }
    };

    /**
     * 扫描蓝牙笔设备
     *
     * @param enable
     */
    public void scanLeDevice(final boolean enable, BluetoothAdapter.LeScanCallback mLeScanCallback) {
        // Every call, whether it starts or stops a scan, first resets the service's status through
        // initStatus when the service exists.
        if (ApplicationResources.getService() != null) {
            ApplicationResources.getService().initStatus();
        }
        if (enable) {
            // Starting posts mRunnable to stop the scan after SCAN_PERIOD, 10 s; each start posts
            // another one.
            mHandler.postDelayed(mRunnable, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // Stopping removes the pending stop only when mScanning is set, then stops the scan in
            // either case.
            if (mScanning) {
                mHandler.removeCallbacks(mRunnable);
                mScanning = false;
            }
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Time limit for a scan: clears mScanning and stops the scan using the activity's own callback
     * field.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so every message and posted
     * runnable runs there and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CONNECTED_UPDATAUI:
                    Log.i(TAG, "================== upDateUI ==================");
                    setConnectSuccessedDisplay();
                    break;
                case MSG_DISCONNECTED_UPDATAUI:
                    // On disconnect the service is also told to disconnect, and the failure screen
                    // is shown.
                    ApplicationResources.getService().disconnect();
                    setConnectFailDisplay();
                    break;

                case MSG_LISTVIEW_UPDATAUI:
                    // An extra list refresh, sent 500 ms after each new device.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    break;

                case MSG_OFF_LINE_TIMEOUT:
                    // Marks the pen connected, saves its address under last_connect_mac, shows the
                    // success screen, stops the timeout counter and turns on TX notifications on
                    // the service. It arrives either 10 s after service discovery or at once when
                    // the offline-list reply comes.
                    ApplicationResources.isBluetoothConnected = true;
                    Constants.saveData(RegisterActivity.this, "last_connect_mac", ApplicationResources.lastConnectBlt);
                    mHandler.sendEmptyMessage(MSG_CONNECTED_UPDATAUI);
                    mHandler.removeCallbacks(runnable);
                    ApplicationResources.getService().enableTXNotification();
                    break;
                // These two codes call ReqPenBattery and ReqPenOffLineDataList on the service.
                case 2097154:
                    ApplicationResources.getService().ReqPenBattery();
                    break;
                case 2097155:
                    ApplicationResources.getService().ReqPenOffLineDataList();
                    break;
            }
        }
    };


    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            // Only records that pass isToneSmartPen and carry a device name are listed, and each
            // address is listed once.
            if (isToneSmartPen(scanRecord)) {
                if (device.getName() != null && !bluetoothName.contains(device.getAddress())) {
                    Log.i(TAG, "================== deviceMac ==================" + device.getAddress() + ", name = " + device.getName());
                    // The address is recorded at once in the callback, so a repeat advertisement
                    // that arrives before the UI update still finds it.
                    bluetoothName.add(device.getAddress());
                    // This callback may run off the main thread, so the list the adapter shows is
                    // changed and notified on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothList.add(device);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    mHandler.sendEmptyMessageDelayed(MSG_LISTVIEW_UPDATAUI, 500);
                }
            }
        }
    };


    /**
     * Uppercase hex digits indexed by nibble value.
     */
    private static final byte[] hex = "0123456789ABCDEF".getBytes();

    /**
     * Turns each byte into two uppercase hex digits, high nibble first. 0x3A gives "3A", and -1
     * gives "FF" because the shift keeps the sign but & 0x0f keeps only four bits. An empty array
     * gives an empty string.
     */
    public static String Bytes2HexString(byte[] b) {
        byte[] buff = new byte[2 * b.length];
        for (int i = 0; i < b.length; i++) {
            buff[2 * i] = hex[(b[i] >> 4) & 0x0f];
            buff[2 * i + 1] = hex[b[i] & 0x0f];
        }
        return new String(buff);
    }

    // 跳过前两个广播数据段，检查第三段是否为厂商数据且以"1234"开头
    private boolean isToneSmartPen(byte[] scanRecord) {
        // Reads the record as length-prefixed structures whose length byte counts the bytes after
        // it, so each structure spans length + 1 bytes. Example: scanRecord[0] = 2 gives offset 3,
        // and scanRecord[3] = 3 gives offset 7. The record must then hold at least 13 bytes,
        // enough for the length byte, the type byte and the four header bytes checked next.
        String scamString = Bytes2HexString(scanRecord);
        int offset = 0;
        int firstLength = (scanRecord[0] & 0xff) + 1;
        offset += firstLength;
        // Guards the read of the second length byte at index firstLength.
        if (scanRecord.length <= firstLength) {
            return false;
        }
        int secondLength = (scanRecord[firstLength] & 0xff) + 1;
        offset += secondLength;
        if (scanRecord.length < offset + 6) {
            return false;
        }

        if ((scanRecord[offset] & 0xff) == 0x11) {
            // toHexString of the masked byte gives lowercase text, so a type byte of 0xFF yields
            // "ff".
            String stmp = Integer.toHexString(scanRecord[offset + 1] & 0xff);
            if (stmp.equals("ff") || stmp.equals("FF")) {
                byte[] header = new byte[4];
                header[0] = scanRecord[offset + 2];
                header[1] = scanRecord[offset + 3];
                header[2] = scanRecord[offset + 4];
                header[3] = scanRecord[offset + 5];
                // The four bytes after the type byte are compared, as hex text, with a fixed
                // header.
                String tHeader = Bytes2HexString(header);
                if (tHeader.equals("31323334")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onConnected() {
        // Only logs; the success screen waits for MSG_OFF_LINE_TIMEOUT after service discovery.
        Log.i(TAG, "================== onConnected ==================");
    }

    @Override
    public void onDisConnected() {
        // UI work goes through mHandler. The timeout counter and any pending MSG_OFF_LINE_TIMEOUT
        // are dropped so that a late success cannot follow the failure.
        ApplicationResources.isBluetoothConnected = false;
        mHandler.sendEmptyMessage(MSG_DISCONNECTED_UPDATAUI);
        mHandler.removeCallbacks(runnable);
        mHandler.removeMessages(MSG_OFF_LINE_TIMEOUT);
        Log.i(TAG, "================== onDisConnected ==================");
    }

    @Override
    public void onServiceDiscovered() {
        // Resets the offline count, registers mReqPenDataCallBack for replies and asks for the
        // offline data list 400 ms later. It also schedules MSG_OFF_LINE_TIMEOUT at 10 s as a
        // fallback for when no reply comes.
        ApplicationResources.mPenOfflineDataList = 0;
        ApplicationResources.getService().setReqCallBack(mReqPenDataCallBack);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(2097155), 400);
        mHandler.sendEmptyMessageDelayed(MSG_OFF_LINE_TIMEOUT, 10000);
    }

    private ReqPenDataCallBack mReqPenDataCallBack = new ReqPenDataCallBack() {
        @Override
        public void onDataCallBack(int reqestCode) {
            // Only reply code 1179667 is handled. When ApplicationResources.mPenOfflineDataList is
            // above 0, the offline-handwriting notice is added once to the shared list, stored in
            // the database, flagged in saved data and announced with an ACTION_NOTICE_UPDATA
            // broadcast; otherwise the notice and the flag are cleared.
            if(reqestCode == 1179667){
                if (ApplicationResources.mPenOfflineDataList > 0) {
                    if(!ApplicationResources.noticeLists.contains(getApplicationContext().getString(R.string.offline_handwriting_notice))){
                        ApplicationResources.noticeLists.add(getApplicationContext().getString(R.string.offline_handwriting_notice));
                    }
                    // The database row is added on every such reply, even when the list already
                    // holds the notice.
                    ApplicationResources.myDataBaseSQliteService.AddMessageToTable(getApplicationContext().getString(R.string.offline_handwriting_notice));
                    Constants.saveData(getApplicationContext(), "notification", "notification");
                    broadcastUpdate("ACTION_NOTICE_UPDATA");
                }else{
                    if(ApplicationResources.noticeLists.contains(getApplicationContext().getString(R.string.offline_handwriting_notice))){
                        ApplicationResources.noticeLists.remove(getApplicationContext().getString(R.string.offline_handwriting_notice));
                    }
                    Constants.saveData(getApplicationContext(), "notification", "");
                }
                // Any pending fallback is replaced by an immediate MSG_OFF_LINE_TIMEOUT, so
                // success shows as soon as the reply arrives.
                mHandler.removeMessages(MSG_OFF_LINE_TIMEOUT);
                mHandler.sendEmptyMessage(MSG_OFF_LINE_TIMEOUT);
            }
        }
    };

    /**
     * Sends an implicit broadcast whose action is the given string, with no extras.
     */
    private void broadcastUpdate(final String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Dots from the pen are ignored on this screen.
     */
    @Override
    public void onCallBack(Dot dot) {

    }

    @Override
    public void onResume() {
        // Every resume resets the screen to the first step and registers this activity as the
        // service's listener again, which connection events need in order to reach it.
        super.onResume();
        setDefaultDisplay();
        setCallBackListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan and drops pending handler work so nothing touches the views after
        // destroy. Without an adapter no scan was started.
        if (mBluetoothAdapter != null) {
            scanLeDevice(false, mLeScanCallback);
        }
        if (isWaitingForBluetooth) {
            unregisterReceiver(mBluetoothOnReceiver);
        }
        // Pending list refreshes and the connection timeout counter are removed.
        mHandler.removeMessages(MSG_LISTVIEW_UPDATAUI);
        mHandler.removeCallbacks(runnable);
        if(bluetooth_list_layout.getVisibility() == View.VISIBLE){
            bluetooth_list_layout.setVisibility(View.VISIBLE);
        }

    }

    private void setCallBackListener() {
        // Skipped while the service does not exist yet; in that case no events reach this screen
        // until a later resume finds the service.
        if (ApplicationResources.getService() != null) {
            ApplicationResources.getService().setBluetoothListener(this);
        }
    }

    private void useDialog(int layout) {
        // Shows the given layout in a transparent, untitled, undimmed dialog placed from the
        // stored icon position converted from pixels to dip: x is the negated horizontal value and
        // y the vertical one.
        ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(layout, null);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Dialog dialog = new Dialog(this);
        // lp is taken before the content is set and written back with setAttributes just before
        // show.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        int width = Utils.px2dip(this, gImageViewStartPointX);
        int height = Utils.px2dip(this, gImageViewStartPointY);
        Log.i(TAG, "width = " + width + "， height = " + height);
        lp.x = -width;
        lp.y = height;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

}
