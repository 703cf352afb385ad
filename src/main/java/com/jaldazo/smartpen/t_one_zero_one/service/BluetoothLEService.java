/*
 * Runs an Android bound service that keeps a Bluetooth LE link to a smart pen: it scans for or
 * connects directly to the last used pen address, enables notifications on three GATT services
 * (live dots, commands, offline data), writes framed command bytes and parses the framed replies
 * into static fields of ApplicationResources. onCharacteristicChanged routes each packet by
 * characteristic UUID: dot packets go to the shared PenCommAgent, whose TQLPenSignal callback
 * passes each decoded Dot to the listener or to the offline-download callback depending on the
 * isDownLoadOffLine flag set just before; command replies go to penNotifyCommand, which reports
 * some results through ReqPenDataCallBack codes. initialize has to run first, because connect and
 * scanning use the adapter it obtains. The remaining methods start background threads that save
 * strokes and snapshots through the database service, and wrap user info upload and download.
 */
package com.jaldazo.smartpen.t_one_zero_one.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.CustomSmartPenManagementActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.RegisterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Strokes;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DownOffLineDataCallback;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReqPenDataCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.TQLPenSignal;
import com.jaldazo.smartpen.t_one_zero_one.network.AsycUserInfo;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.PenCommAgent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.JSONObjectMaker;
import com.jaldazo.smartpen.t_one_zero_one.utils.ScreenShot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Clients bind through LocalBinder to get this instance and call it directly; results come back
 * mostly through the listener and callbacks set on it, with a few broadcast intents.
 */
public class BluetoothLEService extends Service {

	private final static String TAG = BluetoothLEService.class.getSimpleName();

	// ==============================================================
	private static final long SCAN_PERIOD = 10000;
	/**
	 * These mirror the BluetoothProfile values, so mConnectionState holds the same numbers the
	 * GATT callback reports as newState.
	 */
	private static final int STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;
	private static final int STATE_CONNECTING = BluetoothProfile.STATE_CONNECTING;
	private static final int STATE_CONNECTED = BluetoothProfile.STATE_CONNECTED;

	/**
	 * Broadcast action sent when a required GATT service or characteristic is missing in the
	 * enable and write methods below.
	 */
	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "DEVICE_DOES_NOT_SUPPORT_UART";

	public static final String STR_COMMAND_NOTIFY_CHAR_UUID = "";
	public static final String STR_COMMAND_SERVICE_UUID = "";
	public static final String STR_COMMAND_WRITE_CHAR_UUID = "";
	public static final String STR_OFFLINE_NOTIFY_CHAR_UUID = "";
	public static final String STR_OFFLINE_SERVICE_UUID = "";
	public static final String STR_OFFLINE_WRITE_CHAR_UUID = "";

	/**
	 * Intent actions sent by broadcastUpdate; in this class ACTION_GATT_SERVICES_DISCOVERED is
	 * sent when a scan finds the last connected address, and ACTION_DATA_AVAILABLE after a
	 * successful characteristic read.
	 */
	public final static String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
	/**
	 * Extra key for the raw characteristic bytes; broadcastUpdate attaches it only for the TX
	 * characteristic.
	 */
	public final static String EXTRA_DATA = "COM.EXAMPLE.SONIXBLESAMPLE.EXTRA_DATA";

	/**
	 * Standard Client Characteristic Configuration Descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it on a characteristic asks the pen to push notifications for that characteristic.
	 */
	public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Dot service: TX_CHAR_UUID delivers live dot packets to processDots, and RX_CHAR_UUID is the
	 * target of writeRXCharacteristic.
	 */
	public final static UUID RX_SERVICE_UUID = UUID.fromString("6a8f1000-3c2e-4d71-9b5a-1f0e5c7d2a01");
	public final static UUID RX_CHAR_UUID = UUID.fromString("6a8f1001-3c2e-4d71-9b5a-1f0e5c7d2a01");
	public final static UUID TX_CHAR_UUID = UUID.fromString("6a8f1002-3c2e-4d71-9b5a-1f0e5c7d2a01");

	/**
	 * Command service: frames are written to the write characteristic and replies arrive on the
	 * notify characteristic, where penNotifyCommand parses them.
	 */
	public final static UUID COMMAND_SERVICE_UUID = UUID.fromString("6a8f2000-3c2e-4d71-9b5a-1f0e5c7d2a01");

	public final static UUID COMMAND_WRITE_CHAR_UUID = UUID.fromString("6a8f2001-3c2e-4d71-9b5a-1f0e5c7d2a01");
	public final static UUID COMMAND_NOTIFY_CHAR_UUID = UUID.fromString("6a8f2002-3c2e-4d71-9b5a-1f0e5c7d2a01");

	/**
	 * Offline service: its notify characteristic streams stored dot packets during an offline
	 * download; each packet also advances gCurCount.
	 */
	public final static UUID OFFLINE_SERVICE_UUID = UUID.fromString("6a8f3000-3c2e-4d71-9b5a-1f0e5c7d2a01");
	public final static UUID OFFLINE_WRITE_CHAR_UUID = UUID.fromString("6a8f3001-3c2e-4d71-9b5a-1f0e5c7d2a01");
	public final static UUID OFFLINE_NOTIFY_CHAR_UUID = UUID.fromString("6a8f3002-3c2e-4d71-9b5a-1f0e5c7d2a01");

	public static int STROKENO = 31000;
	public static int PAGENO = 100;

	/**
	 * Incremented once per offline notification packet and passed to mUpDataProressCallBack as the
	 * progress value.
	 */
	public static int gCurCount = 0;

	/**
	 * This class never reads or adds entries to these maps; clearArrayData only swaps in empty
	 * ones.
	 */
	public HashMap<Integer, Strokes[][]> strokesHashMap = new HashMap<Integer, Strokes[][]>();
	public HashMap<Integer, int[]> strokeCountHashMap = new HashMap<Integer, int[]>();
	public HashMap<Integer, List<Integer>> bookStatesInfoHashMap = new HashMap<Integer, List<Integer>>();

	/**
	 * Behaves exactly like clearArrayData: afterwards all three maps are new and empty.
	 */
	public void initArrayData() {
		clearArrayData();
	}

	/**
	 * Assigns new map instances instead of clearing the old ones, so a caller that still holds a
	 * reference to an old map keeps its entries.
	 */
	public void clearArrayData() {
		strokesHashMap = null;
		strokeCountHashMap = null;
		bookStatesInfoHashMap = null;

		strokesHashMap = new HashMap<Integer, Strokes[][]>();
		strokeCountHashMap = new HashMap<Integer, int[]>();
		bookStatesInfoHashMap = new HashMap<Integer, List<Integer>>();
	}

	// ==============================================================
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * connect reuses mBluetoothGatt only when asked for this same address; close sets it to null
	 * so the next connect builds a new GATT client.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Set to STATE_CONNECTING by connect; the GATT callback does not update it.
	 */
	private int mConnectionState = STATE_DISCONNECTED;

	/**
	 * Receives connection events and live dots; the kind of listener also matters on disconnect,
	 * since a RegisterActivity listener suppresses the automatic reconnect.
	 */
	private BluetoothListener mListener = null;

	/**
	 * When the new listener is a RegisterActivity, initStatus cancels any pending scan timeout and
	 * stops the service's LE scan.
	 */
	public void setBluetoothListener(BluetoothListener listener) {

		mListener = listener;

		if (listener instanceof RegisterActivity) {
			initStatus();
		}
		if (listener instanceof RegisterActivity) {
			initStatus();
		}

	}

	/**
	 * Gets REQPEN_* codes for the name, battery and offline replies; when null, replies only
	 * update ApplicationResources.
	 */
	private ReqPenDataCallBack mReqCallBack = null;

	public void setReqCallBack(ReqPenDataCallBack callback) {
		mReqCallBack = callback;
	}

	/**
	 * Gets each decoded Dot while isDownLoadOffLine is true, that is, while offline packets are
	 * being processed.
	 */
	private DownOffLineDataCallback mReqOffLineDataCallBack = null;

	public void setDownOffLineDataCallback(DownOffLineDataCallback callback) {
		mReqOffLineDataCallBack = callback;
	}

	/**
	 * Called with the running gCurCount for every offline packet received.
	 */
	private CustomSmartPenManagementActivity.UpDataProressCallBack mUpDataProressCallBack = null;

	public void setUpDataProressCallBack(
			CustomSmartPenManagementActivity.UpDataProressCallBack callback) {
		this.mUpDataProressCallBack = callback;
	}

	// ==============================================================

	public final static int REQPEN_NAME_CODE = 73729;
	/**
	 * These are result codes for ReqPenDataCallBack.onDataCallBack; in this class only the name,
	 * battery, offline info, offline upload, offline end and offline delete codes are sent.
	 */
	public final static int REQPEN_NAME_STATUS_SUCCESS_CODE = 73730;
	public final static int REQPEN_NAME_STATUS_FAIL_CODE = 73731;

	public final static int REQPEN_TBMAC_CODE = 73732;
	public final static int REQPEN_FIRWWARE_CODE = 73733;
	public final static int REQPEN_BATTERY_CODE = 73734;

	public final static int REQPEN_TIME_CODE = 73735;
	public final static int REQPEN_TIME_STATUS_SUCCESS_CODE = 73736;
	public final static int REQPEN_TIME_STATUS_FAIL_CODE = 73737;

	public final static int REQPEN_AUTOOFFTIME_CODE = 1179664;
	public final static int REQPEN_AUTOOFFTIME_STATUS_SUCCESS_CODE = 1179665;
	public final static int REQPEN_AUTOOFFTIME_STATUS_FAIL_CODE = 1179666;

	public final static int REQPEN_OFFLINE_INFO_CODE = 1179667;
	public final static int REQPEN_OFFLINE_UPLOAD_STATUS_SUCCESS_CODE = 1179668;
	public final static int REQPEN_OFFLINE_UPLOAD_STATUS_FAIL_CODE = 1179669;

	public final static int REQPEN_OFFLINE_END_STATUS_SUCCESS_CODE = 1179670;
	public final static int REQPEN_OFFLINE_END_STATUS_FAIL_CODE = 1179671;

	public final static int REQPEN_OFFLINE_DELET_STATUS_SUCCESS_CODE = 1179672;
	public final static int REQPEN_OFFLINE_DELET_STATUS_FAIL_CODE = 1179673;

	// ========================= Pen commands ===============================
	private final static byte CMD_READ_NAME = ((byte) 0xA0);
	/**
	 * Command frames written to the command characteristic are [command byte, payload length,
	 * payload bytes]; each reply arrives on the notify characteristic with its own type byte in
	 * the same layout and is parsed by penNotifyCommand.
	 */
	private final static byte NOTIFY_NAME = ((byte) 0xA1);
	private final static byte CMD_WRITE_NAME = ((byte) 0xA2);
	private final static byte NOTIFY_NAME_STATUS = ((byte) 0xA3);

	private final static byte CMD_READ_MAC = ((byte) 0xA4);
	private final static byte NOTIFY_MAC = ((byte) 0xA5);

	private final static byte CMD_READ_FIRMWARE = ((byte) 0xA6);
	private final static byte NOTIFY_FIRMWARE = ((byte) 0xA7);

	private final static byte CMD_READ_BATTERY = ((byte) 0xA8);
	private final static byte NOTIFY_BATTERY = ((byte) 0xA9);

	private final static byte CMD_READ_TIME = ((byte) 0xAA);
	private final static byte NOTIFY_TIME = ((byte) 0xAB);
	private final static byte CMD_WRITE_TIME = ((byte) 0xAC);
	private final static byte NOTIFY_TIME_STATUS = ((byte) 0xAD);

	private final static byte CMD_READ_AUTOOFFTIME = ((byte) 0xB0);
	private final static byte NOTIFY_AUTOOFFTIME = ((byte) 0xB1);
	private final static byte CMD_WRITE_AUTOOFFTIME = ((byte) 0xB2);
	private final static byte NOTIFY_AUTOOFFTIME_STATUS = ((byte) 0xB3);

	private final static byte CMD_WRITE_FACTORYRESET = ((byte) 0xB4);
	private final static byte NOTIFY_FACTORYRESET_STATUS = ((byte) 0xB5);

	private final static byte CMD_READ_USEDMEM = ((byte) 0xB6);
	private final static byte NOTIFY_USEDMEM = ((byte) 0xB7);

	private final static byte CMD_READ_AUTOONMODE = ((byte) 0xB8);
	private final static byte NOTIFY_AUTOONMODE = ((byte) 0xB9);
	private final static byte CMD_WRITE_AUTOONMODE = ((byte) 0xBA);
	private final static byte NOTIFY_AUTOONMODE_STATUS = ((byte) 0xBB);

	private final static byte CMD_READ_BEEP = ((byte) 0xBC);
	private final static byte NOTIFY_BEEP = ((byte) 0xBD);
	private final static byte CMD_WRITE_BEEP = ((byte) 0xBE);
	private final static byte NOTIFY_BEEP_STATUS = ((byte) 0xBF);

	// OffLine State
	private final static byte CMD_OFFLINE_INFO = ((byte) 0xC0);
	private final static byte NOTIFY_OFFLINE_INFO = ((byte) 0xC1);

	private final static byte CMD_WRITE_OFFLINE_UPLOAD = ((byte) 0xC2);
	private final static byte NOTIFY_OFFLINE_UPLOAD_STATUS = ((byte) 0xC3);

	private final static byte NOTIFY_OFFLINE_END_STATUS = ((byte) 0xC5);
	private final static byte CMD_OFFLINE_COMFIRM = ((byte) 0xC6);
	private final static byte NOTIFY_OFFLINE_COMFIRM_STATUS = ((byte) 0xC7);

	private final static byte CMD_OFFLINE_DELET = ((byte) 0xC8);
	private final static byte NOTIFY_OFFLINE_DELET_STATUS = ((byte) 0xC9);

	private final static byte CMD_READ_SENSITIVITY = ((byte) 0xD0);
	private final static byte NOTIFY_SENSITIVITY = ((byte) 0xD1);
	private final static byte CMD_WRITE_SENSITIVITY = ((byte) 0xD2);
	private final static byte NOTIFY_SENSITIVITY_STATUS = ((byte) 0xD3);

	private final static byte CMD_READ_LED = ((byte) 0xD4);
	private final static byte NOTIFY_LED = ((byte) 0xD5);
	private final static byte CMD_WRITE_LED = ((byte) 0xD6);
	private final static byte NOTIFY_LED_STATUS = ((byte) 0xD7);

	/* BLE-Manager */

	private PenCommAgent bleManager = null;
	/**
	 * PenCommAgent calls this for each Dot it decodes. The dot goes to the offline callback or to
	 * mListener according to isDownLoadOffLine, which onCharacteristicChanged sets just before
	 * processDots. A dot is dropped when the matching receiver is null.
	 */
	private TQLPenSignal mPenSignalCallback = new TQLPenSignal() {

		@Override
		public void onReceiveDot(Dot dot) {
			if (isDownLoadOffLine) {
				if (bleManager != null && mReqOffLineDataCallBack != null) {
					mReqOffLineDataCallBack.OffLineDataCallback(dot);
				}
			} else {
				if (bleManager != null && mListener != null) {
					mListener.onCallBack(dot);
				}
			}
		}
	};

	// ================================================================
	private Handler mHandler = new Handler();
	/**
	 * Runs connect with the last connected address; it is posted with a 5000 ms delay after an
	 * unexpected disconnect and after a scan period ends.
	 */
	private Runnable mStartScanRunnable = new Runnable() {

		@Override
		public void run() {
			connect(ApplicationResources.lastConnectBlt);
		}
	};

	/**
	 * Ends a scan after SCAN_PERIOD (10000 ms) and then schedules a direct connect 5000 ms later,
	 * so a scan that never sees the pen still falls back to connecting by address.
	 */
	private Runnable mStopScanRunnable = new Runnable() {

		@Override
		public void run() {
			mHandler.removeCallbacks(mStopScanRunnable);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mHandler.postDelayed(mStartScanRunnable, 5000);
		}
	};

	/**
	 * True from scanLeDevice(true, ...) until a stop; scanLeDevice(false, ...) checks it before
	 * cancelling the pending timeout.
	 */
	public boolean mScanning = false;

	/**
	 * Ignores devices without a name. When the advertised address equals the last connected one,
	 * it stops this scan, broadcasts ACTION_GATT_SERVICES_DISCOVERED and cancels the scan timeout;
	 * it does not call connect itself.
	 */
	private LeScanCallback mLeScanCallback = new LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device.getName() != null) {
				if (ApplicationResources.lastConnectBlt != null) {
					if (ApplicationResources.lastConnectBlt.equals(device.getAddress())) {
						scanLeDevice(false, this);
						broadcastUpdate(BluetoothLEService.ACTION_GATT_SERVICES_DISCOVERED);
						initStatus();
					}
				}
			}
		}
	};

	/**
	 * onBind returns this binder, so a client in the same process gets the service object itself.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLEService getService() {
			return BluetoothLEService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// The listener is notified before service discovery starts; the boolean result of
			// discoverServices is only logged.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (mListener != null) {
					mListener.onConnected();
				}
				Log.i(TAG, "Connected to GATT server.");
				Log.i(TAG,
						"Attempting to start service discovery:"
								+ mBluetoothGatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server.");
				ApplicationResources.isBluetoothConnected = false;
				// The GATT is closed and a reconnect considered only when a listener is set. A
				// reconnect is scheduled for 5000 ms later unless the disconnect was manual or the
				// listener is a RegisterActivity; the manual flag is consumed by resetting it to
				// false.
				if (mListener != null) {
					mListener.onDisConnected();
					close();
					if (!ApplicationResources.isManualDisconnect) {
						if (!(mListener instanceof RegisterActivity)) {
							mHandler.postDelayed(mStartScanRunnable, 5000);
						}
					} else {
						ApplicationResources.isManualDisconnect = false;
					}
				}
				// Runs on every disconnect, with or without a listener, removing the status-bar
				// icon added after service discovery.
				ApplicationResources
						.deleteIconToStatusbar(getApplicationContext());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A successful discovery notifies the listener and shows the status-bar icon; any
			// other status is only logged.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (mListener != null) {
					mListener.onServiceDiscovered();
					ApplicationResources.addIconToStatusbar(getBaseContext(),
							R.mipmap.ic_launcher);
				}
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads broadcast nothing; successful ones broadcast ACTION_DATA_AVAILABLE,
			// carrying the value only for TX.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Live dot packets clear isDownLoadOffLine before processDots so their dots reach
			// mListener. This branch and the offline branch need bleManager, which initialize
			// sets.
			if (bleManager != null && TX_CHAR_UUID.equals(characteristic.getUuid())) {
				isDownLoadOffLine = false;
				bleManager.processDots(characteristic.getValue());
			} else if (COMMAND_NOTIFY_CHAR_UUID.equals(characteristic.getUuid())) {
				// Command replies are parsed even when bleManager is null, because
				// penNotifyCommand does not use it.
				penNotifyCommand(characteristic.getValue());
			} else if (bleManager != null
					&& OFFLINE_NOTIFY_CHAR_UUID.equals(characteristic.getUuid())) {
				// Offline packets advance the progress count and set isDownLoadOffLine before
				// processDots, so their dots reach the offline callback instead of the live
				// listener.
				gCurCount++;
				mUpDataProressCallBack.onCallBack(gCurCount);
				isDownLoadOffLine = true;
				bleManager.processDots(characteristic.getValue());
			} else {
				Log.i(TAG, "================== mListener == null ==================");
			}
		}
	};

	/**
	 * Shared by onCharacteristicChanged and mPenSignalCallback; it is set for each packet just
	 * before processDots, so the dot callback sees the kind of packet being processed.
	 */
	private boolean isDownLoadOffLine = false;

	/**
	 * Sends a bare intent with no extras.
	 */
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		// Only the TX value is attached; other characteristics broadcast the action without data.
		if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
		}

		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same LocalBinder instance.
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Release the GATT connection when the UI unbinds from the service.
		close();
		// Returns the default Service result, so a later bind goes through onBind again rather
		// than onRebind.
		return super.onUnbind(intent);
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Call once after the service starts and before connect or scanning. It attaches
	 * mPenSignalCallback to the shared PenCommAgent and then obtains the adapter, returning false
	 * when the manager or adapter is missing. The three typefaces are loaded into
	 * ApplicationResources only when Bluetooth setup succeeds.
	 */
	public boolean initialize() {
		// The signal listener is set before the adapter checks, so it stays attached even when
		// initialize returns false.
		bleManager = PenCommAgent.GetInstance();
		bleManager.setTQLPenSignalListener(mPenSignalCallback);

		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.i(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.i(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		ApplicationResources.zds = Typeface.createFromAsset(getAssets(),
				"fonts/fangzhengjingsong.TTF");
		ApplicationResources.wryh = Typeface.createFromAsset(getAssets(),
				"fonts/weiruanyahei.ttf");
		ApplicationResources.hwzs = Typeface.createFromAsset(getAssets(),
				"fonts/huawenzhongsong.ttf");

		return true;
	}

	/**
	 * Returns true when a connection attempt has started, not when the link is up; the result
	 * arrives later in mGattCallback.onConnectionStateChange.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.i(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		Log.i(TAG, "mBluetoothDeviceAddress = " + mBluetoothDeviceAddress
				+ ", address = " + address);
		// Same address with an open GATT handle: reconnect through it instead of creating a second
		// client.
		if (mBluetoothDeviceAddress != null
				&& address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			Log.i(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			if (mBluetoothGatt.connect()) {
				mConnectionState = STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}

		// A malformed address makes getRemoteDevice throw IllegalArgumentException, which reaches
		// the caller.
		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			Log.i(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Log.i(TAG, "Trying to create a new connection.");
		// Recorded after connectGatt so a later connect to the same address takes the reuse branch
		// above.
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_CONNECTING;
		return true;
	}

	/**
	 * Only asks the stack to drop the link; the handle stays open until onConnectionStateChange
	 * handles the disconnect, which calls close when a listener is set.
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	/**
	 * Clears the address first so a later connect creates a fresh GATT, then disconnects, releases
	 * the handle and stops scanning through initStatus. A second call does nothing because
	 * mBluetoothGatt is null by then.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			Log.i(TAG, "mBluetoothGatt closed");
			mBluetoothDeviceAddress = null;
			disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			initStatus();
		}
	}

	/**
	 * Returns immediately; the value arrives in onCharacteristicRead and is broadcast from there.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Turns on live dot notifications in two steps: setCharacteristicNotification so Android
	 * delivers changes locally, and the CCCD write so the pen starts sending them. Any missing
	 * piece logs, broadcasts DEVICE_DOES_NOT_SUPPORT_UART and stops.
	 */
	public void enableTXNotification() {
		if (mBluetoothGatt == null) {
			showMessage("mBluetoothGatt null" + mBluetoothGatt);
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		BluetoothGattService RxService = mBluetoothGatt
				.getService(RX_SERVICE_UUID);
		if (RxService == null) {
			showMessage("Rx service not found!");
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}

		BluetoothGattCharacteristic TxChar = RxService
				.getCharacteristic(TX_CHAR_UUID);
		if (TxChar == null) {
			showMessage("Tx charateristic not found!");
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		Log.w(TAG, "");
		mBluetoothGatt.setCharacteristicNotification(TxChar, true);

		// Enabled remote notification
		BluetoothGattDescriptor descriptor = TxChar
				.getDescriptor(CCCD);
		// Without a CCCD the local flag stays set, but nothing is written to the pen.
		if (descriptor != null) {
			descriptor
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			Log.w(TAG, "ENABLE_NOTIFICATION_VALUE:"
					+ BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Writes raw bytes to the dot service's RX characteristic; the boolean from
	 * writeCharacteristic only says whether the write was queued, and it is only logged.
	 */
	public void writeRXCharacteristic(byte[] value) {
		BluetoothGattService RxService = mBluetoothGatt
				.getService(RX_SERVICE_UUID);
		showMessage("mBluetoothGatt null" + mBluetoothGatt);
		if (RxService == null) {
			showMessage("Rx service not found!");
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		BluetoothGattCharacteristic RxChar = RxService
				.getCharacteristic(RX_CHAR_UUID);
		if (RxChar == null) {
			showMessage("Rx charateristic not found!");
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		RxChar.setValue(value);
		boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
		Log.w(TAG, "");
		Log.d(TAG, "write TXchar - status=" + status);
	}

	/**
	 * Same two steps as enableTXNotification, for the command reply characteristic; a null GATT is
	 * only logged, with no broadcast.
	 */
	public void enableCMDNotification() {
		if (mBluetoothGatt == null) {
			Log.i(TAG, "mBluetoothGatt == null");
			return;
		}
		BluetoothGattService CmdService = mBluetoothGatt
				.getService(COMMAND_SERVICE_UUID);
		if (CmdService == null) {
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		BluetoothGattCharacteristic CmdNotifyChar = CmdService
				.getCharacteristic(COMMAND_NOTIFY_CHAR_UUID);
		if (CmdNotifyChar == null) {
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(CmdNotifyChar, true);
		Log.w(TAG, Utils.getCurDate());

		// Enabled remote notification
		BluetoothGattDescriptor descriptor = CmdNotifyChar
				.getDescriptor(CCCD);
		descriptor
				.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		Log.w(TAG, "ENABLE_NOTIFICATION_VALUE:0000f101-0000-1000-8000-00805f9b34fb");
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * Writes one command frame. With a null GATT nothing is sent and nothing is broadcast, so the
	 * caller gets no sign of failure.
	 */
	public void writeCMDCharacteristic(byte[] value) {
		if (mBluetoothGatt != null) {
			Log.i(TAG, "mBluetoothGatt != null");
			BluetoothGattService CmdService = mBluetoothGatt
					.getService(COMMAND_SERVICE_UUID);
			if (CmdService == null) {
				Log.i(TAG, "CmdService == null");
				broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			} else {
				BluetoothGattCharacteristic CmdWriteChar = CmdService
						.getCharacteristic(COMMAND_WRITE_CHAR_UUID);
				if (CmdWriteChar == null) {
					Log.i(TAG, "CmdWriteChar == null");
					broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
				} else {
					CmdWriteChar.setValue(value);
					boolean status = mBluetoothGatt
							.writeCharacteristic(CmdWriteChar);
					Log.d(TAG, "write CmdWriteChar - status=" + status);
				}
			}
		} else {
			Log.i(TAG, "mBluetoothGatt == null");
		}
	}

	/**
	 * Enables the offline stream; called when an offline transfer is started and again when the
	 * pen reports that the start succeeded.
	 */
	public void enableOffLineNotification() {
		if (mBluetoothGatt == null) {
			Log.i(TAG, "mBluetoothGatt == null");
			return;
		}
		BluetoothGattService OffLineService = mBluetoothGatt
				.getService(OFFLINE_SERVICE_UUID);
		if (OffLineService == null) {
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		BluetoothGattCharacteristic OffLineNotifyChar = OffLineService
				.getCharacteristic(OFFLINE_NOTIFY_CHAR_UUID);
		if (OffLineNotifyChar == null) {
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(OffLineNotifyChar, true);

		// Enabled remote notification
		BluetoothGattDescriptor descriptor = OffLineNotifyChar
				.getDescriptor(CCCD);
		descriptor
				.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		Log.w(TAG, "ENABLE_NOTIFICATION_VALUE:0000f202-0000-1000-8000-00805f9b34fb");
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * Read requests send the command byte with a zero payload length. Like every command method
	 * below, it then calls enableCMDNotification so the reply reaches penNotifyCommand.
	 */
	public void ReqPenName() {
		byte[] cmd_data = {CMD_READ_NAME, 0};
		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * The frame is [CMD_WRITE_NAME, length, name bytes] in the default charset, for example "Pen1"
	 * gives 6 bytes with length 4; the length is cast to one byte. A success reply copies
	 * ApplicationResources.tmp_mPenName into mPenName, so that field must hold the new name before
	 * this call.
	 */
	public void WritePenName(String pen_name) {
		byte[] cmd_data;
		byte[] name;

		name = pen_name.getBytes();
		int len = name.length;
		cmd_data = new byte[(2 + name.length)];
		cmd_data[0] = CMD_WRITE_NAME;
		cmd_data[1] = (byte) name.length;
		System.arraycopy(name, 0, cmd_data, 2, len);
		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	public void ReqPenMac() {
		byte[] cmd_data = {CMD_READ_MAC, 0};
		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	public void ReqPenFirmware() {
		byte[] cmd_data = {CMD_READ_FIRMWARE, 0};
		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	public void ReqPenBattery() {
		byte[] cmd_data = {CMD_READ_BATTERY, 0};
		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	public void ReqPenTime() {
		byte[] cmd_data = {CMD_READ_TIME, 0};
		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * Sends the low 32 bits of rtc_time little-endian with length 4, for example 0x01020304 goes
	 * out as 04 03 02 01; higher bits are dropped. A success reply copies tmp_mTimer into mTimer.
	 */
	public void WritePenTime(long rtc_time) {
		byte[] cmd_data = {CMD_WRITE_TIME, 4, (byte) rtc_time, (byte) (rtc_time >> 8), (byte) (rtc_time >> 16), (byte) (rtc_time >> 24)};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	public void ReqPenAutoOffTime() {
		byte[] cmd_data = {CMD_READ_AUTOOFFTIME, 0};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * Sends the low 16 bits little-endian, for example 300 (0x012C) goes out as 2C 01. A success
	 * reply applies tmp_mPowerOffTime.
	 */
	public void WritePenAutoOffTime(int off_time) {
		byte[] cmd_data = {CMD_WRITE_AUTOOFFTIME, 2, (byte) off_time, (byte) (off_time >> 8)};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * penNotifyCommand recognizes the factory-reset status reply but takes no action on it.
	 */
	public void WritePenFactoryRst() {
		byte[] cmd_data = {CMD_WRITE_FACTORYRESET, 0};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	public void ReqPenUsedMem() {
		byte[] cmd_data = {CMD_READ_USEDMEM, 0};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	public void ReqPenAutoOnMode() {
		byte[] cmd_data = {CMD_READ_AUTOONMODE, 0};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * The payload is one byte, 1 for on and 0 for off; a success reply applies tmp_mPowerOnMode.
	 */
	public void WritePenAutoOnMode(boolean onoff) {
		byte[] cmd_data = new byte[3];

		cmd_data[0] = CMD_WRITE_AUTOONMODE;
		cmd_data[1] = 1;
		if (onoff) {
			cmd_data[2] = 1;
		} else {
			cmd_data[2] = 0;
		}

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	public void ReqPenBeep() {
		byte[] cmd_data = {CMD_READ_BEEP, 0};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * Same layout as the auto-on mode write; a success reply applies tmp_mBeep.
	 */
	public void WritePenBeep(boolean onoff) {
		byte[] cmd_data = new byte[3];

		cmd_data[0] = CMD_WRITE_BEEP;
		cmd_data[1] = 1;
		if (onoff) {
			cmd_data[2] = 1;
		} else {
			cmd_data[2] = 0;
		}

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	public void ReqPenSensitivity() {
		byte[] cmd_data = {CMD_READ_SENSITIVITY, 0};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * Only the low 8 bits of sensitivity are sent, for example 260 becomes 4; a success reply
	 * applies tmp_mPenSens.
	 */
	public void WritePenSensitivity(int sensitivity) {
		byte[] cmd_data = {CMD_WRITE_SENSITIVITY, 1, (byte) sensitivity};
		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	public void ReqPenLED() {
		byte[] cmd_data = {CMD_READ_LED, 0};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * Only the low 8 bits of val are sent; a success reply applies tmp_mPenLED.
	 */
	public void WritePenLED(int val) {
		byte[] cmd_data = {CMD_WRITE_LED, 1, (byte) val};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * The reply is decoded into mPenOfflineDataList and reported with REQPEN_OFFLINE_INFO_CODE.
	 */
	public void ReqPenOffLineDataList() {
		byte[] cmd_data = {CMD_OFFLINE_INFO, 0};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * The payload is 1 for true and 0 for false. With true, the offline characteristic is enabled
	 * so stored dot packets can arrive; with false, only command notifications are enabled again.
	 * The pen's status reply then drives the next step in penNotifyCommand.
	 */
	public void WritePenOffLineTransfer(boolean SS) {
		byte[] cmd_data = {CMD_WRITE_OFFLINE_UPLOAD, 1, (byte) (SS ? 1 : 0)};

		if (SS) {
			writeCMDCharacteristic(cmd_data);
			enableOffLineNotification();
		} else {
			writeCMDCharacteristic(cmd_data);
			enableCMDNotification();
		}
	}

	/**
	 * Sends [CMD_OFFLINE_COMFIRM, 1, 1 or 0]; the pen's status reply is only logged.
	 */
	public void WritePenOffLineConfirm(boolean SS) {
		byte[] cmd_data = {CMD_OFFLINE_COMFIRM, 1, (byte) (SS ? 1 : 0)};

		if (SS) {
			writeCMDCharacteristic(cmd_data);
		} else {
			writeCMDCharacteristic(cmd_data);
		}
		enableCMDNotification();
	}

	/**
	 * The status reply is reported with the REQPEN_OFFLINE_DELET success or fail code.
	 */
	public void WritePenOffLineDelet() {
		byte[] cmd_data = {CMD_OFFLINE_DELET, 0};

		writeCMDCharacteristic(cmd_data);
		enableCMDNotification();
	}

	/**
	 * Formats up to len bytes as two-digit lowercase hex. It returns null for null or empty input,
	 * clamps len to the array size and returns "" for len of zero or less. A colon follows only
	 * the first five bytes, so {0x0A,0x1B,0x2C,0x3D,0x4E,0x5F} gives "0a:1b:2c:3d:4e:5f".
	 */
	public String MacBytesToHexString(byte[] src, int len) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		if (len >= src.length) {
			len = src.length;
		}

		for (int i = 0; i < len; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
			if (i < 5) {
				stringBuilder.append(":");
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Only logs, at error level; nothing is shown to the user.
	 */
	private void showMessage(String msg) {

		Log.e(TAG, msg);

	}

	/**
	 * True when the packet is shorter than the bytes a handler will read, logging both sizes;
	 * handlers then break out instead of indexing past the end.
	 */
	private boolean isTruncated(byte[] data, int length) {
		if (data.length >= length) {
			return false;
		}
		Log.e(TAG, "Notification too short: " + data.length + " < " + length);
		return true;
	}

	/**
	 * Reads the declared payload length from byte 1 as unsigned (0 to 255) and checks that the
	 * packet holds 2 + len bytes; returns -1 when either check fails. For example {0xA1, 3,
	 * 'a','b','c'} gives 3, while {0xA1, 5, 'a'} gives -1.
	 */
	private int payloadLength(byte[] data) {
		if (isTruncated(data, 2)) {
			return -1;
		}
		int len = data[1] & 0xFF;
		return isTruncated(data, 2 + len) ? -1 : len;
	}

	/**
	 * Handles a notification received on the command characteristic.
	 */
	private void penNotifyCommand(byte[] data) {
		// Null or empty packets are ignored. Byte 0 selects the handler; fixed-size replies are
		// checked with isTruncated and variable-size ones with payloadLength, so a short packet is
		// logged and dropped.
		if (data == null || data.length == 0) {
			return;
		}
		byte type = data[0];
		int val_int;
		boolean val_bool;
		byte[] val;
		switch (type) {
		case NOTIFY_NAME:
			// The name bytes are decoded with the default charset before the callback is notified.
			int len = payloadLength(data);
			if (len < 0)
				break;
			byte[] val2 = new byte[len];
			System.arraycopy(data, 2, val2, 0, len);
			ApplicationResources.mPenName = new String(val2);
			Log.d(TAG, "" + ApplicationResources.mPenName);

			if (mReqCallBack != null)
				mReqCallBack.onDataCallBack(REQPEN_NAME_CODE);
			break;
		case NOTIFY_NAME_STATUS:
			if (isTruncated(data, 3))
				break;
			// Status replies treat byte 2 == 0 as success. Only then is the tmp_ value stored by
			// the caller copied into the live field, so a failure keeps the old value.
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			if (val_bool) {
				Log.d(TAG, "Write Pen Name Success");
				ApplicationResources.mPenName = ApplicationResources.tmp_mPenName;
				Log.d(TAG, "" + ApplicationResources.mPenName);
			} else {
				Log.e(TAG, "Write Pen Name Failure");
			}
			break;
		case NOTIFY_MAC:
			len = payloadLength(data);
			if (len < 0)
				break;
			val2 = new byte[len];
			System.arraycopy(data, 2, val2, 0, len);
			// The MAC string is built from exactly the declared payload bytes.
			ApplicationResources.mBTMac = MacBytesToHexString(val2, len);
			Log.d(TAG, "" + ApplicationResources.mBTMac);
			break;
		case NOTIFY_FIRMWARE:
			len = payloadLength(data);
			if (len < 0)
				break;
			val2 = new byte[len];
			System.arraycopy(data, 2, val2, 0, len);
			ApplicationResources.mFirmWare = new String(val2);
			Log.d(TAG, "PEN_FIRMWARE:" + ApplicationResources.mFirmWare);
			break;
		case NOTIFY_BATTERY:
			if (isTruncated(data, 4))
				break;

			// Byte 2 is read unsigned, so 0xFF gives 255; charging is true only when byte 3 is
			// exactly 1.
			ApplicationResources.mBattery = data[2] & 0xFF;
			ApplicationResources.mCharging = (data[3] == 1) ? true : false;
			Log.d(TAG, "PEN_BATTERY:" + ApplicationResources.mBattery
					+ " PEN_CHARGING:" + ApplicationResources.mCharging);

			if (mReqCallBack != null) {
				mReqCallBack.onDataCallBack(REQPEN_BATTERY_CODE);
			}
			break;
		case NOTIFY_TIME:
			if (isTruncated(data, 6))
				break;
			val = new byte[4];
			System.arraycopy(data, 2, val, 0, 4);
			// Rebuilds a little-endian 32-bit int from bytes 2 to 5, masking the lower three after
			// shifting to remove sign extension; bytes 04 03 02 01 give 0x01020304 (16909060).
			ApplicationResources.mTimer = (((val[1] << 8) & 0x0000FF00)
					| (val[0] & 0x000000FF) | ((val[2] << 16) & 0x00FF0000) | (val[3] << 24));
			Log.d(TAG, "" + ApplicationResources.mTimer);
			break;
		case NOTIFY_TIME_STATUS:
			if (isTruncated(data, 3))
				break;
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			if (val_bool) {
				Log.d(TAG, "Write Pen TIME Success");
				ApplicationResources.mTimer = ApplicationResources.tmp_mTimer;
			} else {
				Log.e(TAG, "Write Pen TIME Failure");
			}
			break;
		case NOTIFY_AUTOOFFTIME:
			if (isTruncated(data, 4))
				break;
			val = new byte[2];
			System.arraycopy(data, 2, val, 0, 2);
			// Little-endian 16-bit value, unsigned: bytes 2C 01 give 300.
			ApplicationResources.mPowerOffTime = ((val[1] << 8) & 0x0000FF00)
					| (val[0] & 0x000000FF);
			Log.d(TAG, "PEN_OFFTIME:" + ApplicationResources.mPowerOffTime);
			break;
		case NOTIFY_AUTOOFFTIME_STATUS:
			if (isTruncated(data, 3))
				break;
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			if (val_bool) {
				Log.d(TAG, "Write Pen AUTO OFF TIME Success");
				ApplicationResources.mPowerOffTime = ApplicationResources.tmp_mPowerOffTime;
			} else {
				Log.e(TAG, "Write Pen AUTO OFF TIME Failure");
			}
			break;
		case NOTIFY_FACTORYRESET_STATUS:
			break;
		case NOTIFY_USEDMEM:
			if (isTruncated(data, 3))
				break;
			// Read unsigned, so a stored byte of 0xC8 gives 200.
			val_int = data[2] & 0xFF;
			ApplicationResources.mUsedMem = val_int;
			Log.d(TAG, "" + ApplicationResources.mUsedMem);
			break;
		case NOTIFY_AUTOONMODE:
			if (isTruncated(data, 3))
				break;
			// Any value other than exactly 1 counts as off.
			ApplicationResources.mPowerOnMode = (data[2] == 1) ? true : false;
			Log.d(TAG, "PEN_AUTOONMODE:" + ApplicationResources.mPowerOnMode);
			break;
		case NOTIFY_AUTOONMODE_STATUS:
			if (isTruncated(data, 3))
				break;
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			if (val_bool) {
				Log.d(TAG, "Write Pen AUTO ON MODE Success");
				ApplicationResources.mPowerOnMode = ApplicationResources.tmp_mPowerOnMode;
			} else {
				Log.e(TAG, "Write Pen AUTO ON MODE Failure");
			}
			break;
		case NOTIFY_BEEP:
			if (isTruncated(data, 3))
				break;
			ApplicationResources.mBeep = (data[2] == 1) ? true : false;
			Log.d(TAG, "" + ApplicationResources.mBeep);
			break;
		case NOTIFY_BEEP_STATUS:
			if (isTruncated(data, 3))
				break;
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			if (val_bool) {
				Log.d(TAG, "Write Pen BEEP Success");
				ApplicationResources.mBeep = ApplicationResources.tmp_mBeep;
			} else {
				Log.e(TAG, "Write Pen BEEP Failure");
			}
			break;
		case NOTIFY_OFFLINE_INFO:
			if (isTruncated(data, 6))
				break;
			val = new byte[4];
			Log.i(TAG, "data:" + Utils.bytesToHexString(data));
			System.arraycopy(data, 2, val, 0, 4);
			// Decoded like NOTIFY_TIME, then integer-divided by 17, so the remainder is dropped:
			// 340 and 350 both give 20.
			ApplicationResources.mPenOfflineDataList = (((val[1] << 8) & 0x0000FF00)
					| (val[0] & 0x000000FF) | ((val[2] << 16) & 0x00FF0000) | (val[3] << 24));
			ApplicationResources.mPenOfflineDataList /= 17;
			Log.e(TAG, "PEN_OFFLINELIST:" + ApplicationResources.mPenOfflineDataList);

			if (mReqCallBack != null)
				mReqCallBack.onDataCallBack(REQPEN_OFFLINE_INFO_CODE);
			break;
		case NOTIFY_OFFLINE_UPLOAD_STATUS:
			if (isTruncated(data, 3))
				break;
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			/* Callback NOTIFY_RESPONSE */
			if (val_bool) {
				// On success the offline characteristic is switched on before reporting, so dot
				// packets are received. On failure live TX notifications are enabled again
				// instead.
				Log.d(TAG, "OFFLINE Start Success");
				enableOffLineNotification();
				if (mReqCallBack != null)
					mReqCallBack.onDataCallBack(REQPEN_OFFLINE_UPLOAD_STATUS_SUCCESS_CODE);
			} else {
				Log.e(TAG, "OFFLINE Start Failure");
				enableTXNotification();
				if (mReqCallBack != null)
					mReqCallBack.onDataCallBack(REQPEN_OFFLINE_UPLOAD_STATUS_FAIL_CODE);
			}
			break;
		case NOTIFY_OFFLINE_END_STATUS:
			if (isTruncated(data, 3))
				break;
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			/* Callback NOTIFY_RESPONSE */
			if (val_bool) {
				// Only reports to mReqCallBack; notification settings stay as they are.
				Log.e(TAG, "OFFLINE Transfer END");
				if (mReqCallBack != null)
					mReqCallBack.onDataCallBack(REQPEN_OFFLINE_END_STATUS_SUCCESS_CODE);
			} else {
				Log.e(TAG, "OFFLINE Transfer Failure");
				if (mReqCallBack != null)
					mReqCallBack.onDataCallBack(REQPEN_OFFLINE_END_STATUS_FAIL_CODE);
			}
			break;
		case NOTIFY_OFFLINE_COMFIRM_STATUS:
			if (isTruncated(data, 3))
				break;
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			// The confirm result is only logged; no callback is notified.
			if (val_bool) {
				Log.d(TAG, "OFFLINE confirm Success");
			} else {
				Log.e(TAG, "OFFLINE confirm Failure");
			}
			break;
		case NOTIFY_OFFLINE_DELET_STATUS:
			if (isTruncated(data, 3))
				break;
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			/* Callback NOTIFY_RESPONSE */
			if (val_bool) {
				// The delete result is passed to mReqCallBack as a success or fail code.
				Log.e(TAG, "OFFLINE DELET DATA Success");
				if (mReqCallBack != null)
					mReqCallBack.onDataCallBack(REQPEN_OFFLINE_DELET_STATUS_SUCCESS_CODE);
			} else {
				Log.e(TAG, "OFFLINE DELET DATA Failure");
				if (mReqCallBack != null)
					mReqCallBack.onDataCallBack(REQPEN_OFFLINE_DELET_STATUS_FAIL_CODE);
			}
			break;
		case NOTIFY_SENSITIVITY:
			if (isTruncated(data, 3))
				break;
			// Read unsigned, from 0 to 255.
			val_int = data[2] & 0xFF;
			ApplicationResources.mPenSens = val_int;
			Log.d(TAG, "PEN_SENSITIVITY:" + ApplicationResources.mPenSens);
			break;
		case NOTIFY_SENSITIVITY_STATUS:
			if (isTruncated(data, 3))
				break;
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			if (val_bool) {
				Log.d(TAG, "Write Pen SENSITIVITY Success");
				ApplicationResources.mPenSens = ApplicationResources.tmp_mPenSens;
			} else {
				Log.e(TAG, "Write Pen SENSITIVITY Failure");
			}
			break;
		case NOTIFY_LED:
			if (isTruncated(data, 3))
				break;
			val_int = data[2] & 0xFF;
			ApplicationResources.mPenLED = val_int;
			Log.d(TAG, "" + ApplicationResources.mPenLED);
			break;
		case NOTIFY_LED_STATUS:
			if (isTruncated(data, 3))
				break;
			if (data[2] == 0)
				val_bool = true;
			else
				val_bool = false;

			if (val_bool) {
				Log.d(TAG, "Write Pen LED Success");
				ApplicationResources.mPenLED = ApplicationResources.tmp_mPenLED;
			} else {
				Log.e(TAG, "Write Pen LED Failure");
			}
			break;
		default:
			// Unknown reply types are logged with an empty message and otherwise ignored.
			Log.e(TAG, "");
			break;
		}
	}

	/**
	 * Returns null before connect or after close; the list is only meaningful after
	 * onServicesDiscovered.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;

		return mBluetoothGatt.getServices();
	}

	/**
	 * The database call runs synchronously on the caller's thread; a null table name does nothing.
	 */
	public void ExportPointFromTableToArray(int gCurBookID, int index,
			String pointTable) {
		if (pointTable == null)
			return;

		ApplicationResources.myDataBaseSQliteService.getPointListFromTable(
				gCurBookID, index, pointTable);

	}

	/**
	 * Start cancels a pending reconnect, schedules mStopScanRunnable after SCAN_PERIOD and starts
	 * scanning with the given callback. Stop cancels that timeout if a scan was marked running,
	 * then stops the given callback. Android matches stopLeScan by callback object, so the stop
	 * must pass the same one as the start.
	 */
	public void scanLeDevice(boolean enable, final LeScanCallback mLeScanCallback) {
		// Stops scanning after a pre-defined scan period.
		if (enable) {
			mHandler.removeCallbacks(mStartScanRunnable);
			mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			if (mScanning == true) {
				mHandler.removeCallbacks(mStopScanRunnable);
				mHandler.removeCallbacks(mStopScanRunnable);
				mScanning = false;
			}
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Cancels the scan timeout and stops the service's own scan callback, but leaves a pending
	 * mStartScanRunnable in place, so a scheduled reconnect still runs. It needs mBluetoothAdapter
	 * from initialize.
	 */
	public void initStatus() {
		mHandler.removeCallbacks(mStopScanRunnable);
		mHandler.removeCallbacks(mStopScanRunnable);
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	/**
	 * Skips a null table name and index -1, then writes on a new thread, so the method returns
	 * before the data is stored and separate calls may finish in any order.
	 */
	public void saveData(final String pointTableName, final int gCurBookID,
			final int index, final boolean isDeleteTable) {
		Log.i(TAG, "pointTableName = " + pointTableName + ", index = " + index);
		if (pointTableName == null)
			return;

		if (index == -1)
			return;

		new Thread(new Runnable() {

			@Override
			public void run() {
				ApplicationResources.myDataBaseSQliteService.saveDataToPoint(
						pointTableName, gCurBookID, index, isDeleteTable);
			}
		}).start();

	}

	/**
	 * On one background thread: saves the full screenshot under the point table name, updates the
	 * page screenshot and refreshes the current page, then for a classify updates its screenshot
	 * and copies both images to linked classes in share_link_table.
	 */
	public void saveAndUpdata(final Bitmap shotCutBitmap,
			final Bitmap screenShotBitmap, final String pointTableName,
			final String pageTableName, final Page page,
			final Classify classify, final ClassType classType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (pointTableName != null) {
					try {
						ScreenShot.saveMyBitmap(screenShotBitmap,
								pointTableName);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				// The current page is replaced from this background thread with the row read back
				// by point table name.
				if (pageTableName != null && page != null) {

					Utils.UpDataPageScreenshot(pageTableName, page.getId(),
							pointTableName, shotCutBitmap, null);
					Page gCurPage = ApplicationResources.myDataBaseSQliteService
							.getPageNOByPointTableName(pageTableName,
									page.getPointTableName());
					ApplicationResources.getInstance().setCurPage(gCurPage);
				}

				// classType must be set whenever classify is, because its table name is used to
				// address the class row.
				if (classify != null) {
					Utils.UpDataPageScreenshot(classType.getClassTableName(),
							classify.getId(), pointTableName, shotCutBitmap,
							screenShotBitmap);

					List<Relevance> childRelevanceList = ApplicationResources.myDataBaseSQliteService
							.getRelevanceList(
									"share_link_table",
									"child_class_id=? AND child_class_table=?",
									new String[] {
											String.valueOf(classify.getId()),
											classType.getClassTableName() });

					// Both bitmaps are encoded once as PNG, which is lossless, so the quality
					// argument does not change the bytes; the same ContentValues is then reused
					// for every linked class.
					ContentValues contentValues = new ContentValues();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					shotCutBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					contentValues.put(
							"shot_cut",
							baos.toByteArray());

					ByteArrayOutputStream baoss = new ByteArrayOutputStream();
					screenShotBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							baoss);
					contentValues.put(
							"screen_shot",
							baoss.toByteArray());

					// Propagate the new snapshots to every class linked to this one.
					if (childRelevanceList != null
							&& childRelevanceList.size() > 0) {
						// When this class is the child in some links, each main class is updated,
						// then every child of that main class; that child list includes this
						// class, so its row is written again.
						for (Relevance r : childRelevanceList) {

							List<Relevance> mainRelevanceList = ApplicationResources.myDataBaseSQliteService
									.getRelevanceList(
											"share_link_table",
											"main_class_id=? AND main_class_table=?",
											new String[] {
													String.valueOf(r
															.getMainClassID()),
													r.getMainClassTableName() });

							ApplicationResources.myDataBaseSQliteService
									.upDateClassifyInfo(
											r.getMainClassTableName(),
											r.getMainClassID(), contentValues);

							if (mainRelevanceList != null
									&& mainRelevanceList.size() > 0) {
								for (Relevance relevance : mainRelevanceList) {

									ApplicationResources.myDataBaseSQliteService
											.upDateClassifyInfo(
													relevance
															.getChildClassTableName(),
													relevance.getChildClassID(),
													contentValues);
								}
							}

						}
					} else {

						// With no parent links the class is treated as a main class, and each of
						// its children receives the new images.
						List<Relevance> mainRelevanceList = ApplicationResources.myDataBaseSQliteService
								.getRelevanceList(
										"share_link_table",
										"main_class_id=? AND main_class_table=?",
										new String[] {
												String.valueOf(classify.getId()),
												classType.getClassTableName() });
						if (mainRelevanceList != null
								&& mainRelevanceList.size() > 0) {
							for (Relevance r : mainRelevanceList) {
								ApplicationResources.myDataBaseSQliteService
										.upDateClassifyInfo(r
												.getChildClassTableName(), r
												.getChildClassID(),
												contentValues);
							}
						}
					}

				}

			}
		}).start();
	}

	/**
	 * A stroke value of -1 means nothing to delete; otherwise the delete runs on a new thread and
	 * the method returns at once.
	 */
	public void DeleteStroke(final String pointTableName, final int strokes) {
		if (strokes == -1)
			return;
		new Thread(new Runnable() {

			@Override
			public void run() {
				ApplicationResources.myDataBaseSQliteService
						.ClearDateFromTableName(pointTableName, strokes);
			}
		}).start();
	}

	/**
	 * Holds the instance from the most recent upload; each call replaces it.
	 */
	private AsycUserInfo uploadAsycUserInfo = null;

	/**
	 * Runs on the caller's thread up to the upload call: the user's snapshot bytes are decoded to
	 * a bitmap and saved under the user's snapshot path, makeUserJSONObject is called with the
	 * context and user, then a new AsycUserInfo starts UpdateUserInfo with typeKey.
	 */
	public void UploadFileThread(Context context, Users users, int typeKey) {
		String path = Constants.getUserSnapshopFilePath(users.getUserId());
		String name = Constants.getUserSnapshopFileName();
		FileHelper.savePictureToDataPath(Utils.Bytes2Bimap(users.getSnapshop()),
				path, name);

		JSONObjectMaker jsonObjectMaker = new JSONObjectMaker();
		jsonObjectMaker.makeUserJSONObject(context, users);

		uploadAsycUserInfo = new AsycUserInfo(context);
		uploadAsycUserInfo.UpdateUserInfo(typeKey);

	}

	private AsycUserInfo dowloadsycUserInfo = null;

	/**
	 * Creates a fresh AsycUserInfo for each call and requests the user's info with the given name
	 * and password.
	 */
	public void DowloadFileThread(Context context, String userName,
			String password) {
		dowloadsycUserInfo = new AsycUserInfo(context);

		dowloadsycUserInfo.getUserInfoAbout(context, userName, password);
	}
}
