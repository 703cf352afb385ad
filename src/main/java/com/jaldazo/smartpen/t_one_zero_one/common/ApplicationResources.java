/*
 * Keeps process-wide state in static fields: the signed-in user, the current page and point table
 * names, pen settings, display geometry, fonts and the list of open activities. onCreate sets up
 * crash handling, the Evernote singleton session and the SQLite DAO, loads stored pen colour,
 * width and speed, and binds the Bluetooth LE service and the file upload service. Those service
 * connections publish the bound services and fire any registered callback. The current user, class
 * type and book are not kept in memory: their keys are stored in "before_user" preferences and
 * looked up in the database on each request, so initSql must have run first. Lookup helpers map
 * integers to image resources and typefaces, and a lifecycle counter tracks how many activities
 * are started.
 */
package com.jaldazo.smartpen.t_one_zero_one.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evernote.client.android.EvernoteSession;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.InputData;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.bean.Share;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.fragment.GeneralFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ServerBindSucceedCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.UserIsExistCallBack;
import com.jaldazo.smartpen.t_one_zero_one.mysql.DatabaseManager;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteOpenHelper;
import com.jaldazo.smartpen.t_one_zero_one.network.AsycFileService;
import com.jaldazo.smartpen.t_one_zero_one.service.BluetoothLEService;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.CrashToolUtil;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharePreferencesUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.TextFontHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ApplicationResources extends Application {
	public static final String TAG = "PenNote";
	/**
	 * Assigned the application context in onCreate. getContext and the static preference-based
	 * getters see null before that.
	 */
	private static Context context;
	/**
	 * Only getInstance assigns this, constructing it with new; onCreate never stores the
	 * system-created object here, so the instance fields reached through getInstance are separate
	 * from that object's.
	 */
	private static ApplicationResources instance = null;
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	/**
	 * Used only by initEvernote when building the session singleton, together with the two
	 * consumer constants above and the flag below.
	 */
	private static final EvernoteSession.EvernoteService EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION;
	private static final boolean SUPPORT_APP_LINKED_NOTEBOOKS = true;

	/**
	 * setDisplayScale sets this to 0 for type 1 and to 1 for types 2 to 4; any other type leaves
	 * the previous value.
	 */
	public static int gXYDataFormat = 1;
	public static float mWidth = 0;
	public static float mHeight = 0;

	public static boolean isManualDisconnect = false;
	public static boolean isBluetoothConnected = false;
	public static String lastConnectBlt = null;
	
	public static float touchPointX = 0;
	public static float touchPointY = 0;
	
    /**
     * Mutable maps shared by every caller through static access; each entry is keyed by a string
     * and holds one float.
     */
    public static HashMap<String, Float> startPoint = new HashMap<String, Float>();
    public static HashMap<String, Float> stopPoint = new HashMap<String, Float>();
    
    public static int gCurPointCount = 0;
	
	public static Users gCurUser;
	public static String gCurUserId;
	public static String gCurPageTableName;
	public static String gCurPointTableName;
	public static String gCurChildFileName;
	public static byte[] gCurLayoutBackground;
	public static byte[] gCurImageViewBackground;
	public static byte[] gCutResult;	
	public static byte []gTempBackground;
	public static byte []gInitBackground;
	/**
	 * Null until initSql runs from onCreate. getCurUser, getCurBook and getCurClassType
	 * dereference it without a check.
	 */
	public static MySQLiteCommonDao myDataBaseSQliteService = null;
	/**
	 * Absolute path of the app's internal files directory with a trailing separator, so callers
	 * can append a file name directly.
	 */
	public static String phoneCommonPath = null;
	public static String gCurFuntion = "back";

	public static boolean isPenJump = false;
	public static boolean isClick = false;
	public static boolean isNewCreate = true;
	public static String moveFlag = "common";

	public static float insertPicWidth = 240;
	public static float insertPointX = 0;
	public static float insertPointY = 0;
	public static float gCurImageViewStartPointY = 0;
	
	public static boolean isWipe = false;
	public static boolean isRecordStart = false;
	public static boolean isRecordRunning = false;
	
	public static int gInsertRecordPageID = 9526;
	public static int gInsertPicturePageID = 9527;
	
	public static boolean isSure = false;
	public static String tempName = "";

	/**
	 * Default pen colour resource id. onCreate replaces it with the value stored under "gColor",
	 * which is parsed as an int.
	 */
	public static int gColor = R.color.colorblack;
	public static int gWidth = 12;
	public static int gSpeed = 40;
	

	/**
	 * Default sizes, overwritten together by initTextSizeByPx once mWidth and mHeight are known.
	 */
	public static int gTextSize = 15;
	public static int smallTextSize = 13;
	public static int middleTextSize = 17;
	public static int bigTextSize = 19;
	
	public static int offset = 0;
	public static int headHeight = 0;

	public static String smallTextSizeStates = "small";
	public static String middleTextSizeStates = "middle";
	public static String bigTextSizeStates = "big";
	
	public static ScheduleType scheduleType = ScheduleType.SCHEDULE;

	public static int gTextFont = 1;
	public static int gLanguageType = 1;
	public static int gTextColor = R.color.colorblack;
    public static float ratio = 0;
	
	/**
	 * Stay zero until setDisplayScale is called with type 1 to 4. BG_WIDTH, BG_HEIGHT and the two
	 * offsets below are not set anywhere in this class.
	 */
	public static float A5_WIDTH = 0;
	public static float A5_HEIGHT = 0;

    public static int A5_OUT_WIDTH = 0;
    public static int A5_OUT_HEIGHT = 0;
    public static int A5_X_OFFSET = 0;
    public static int A5_Y_OFFSET = 0;
    public static int BG_WIDTH = 0;
    public static int BG_HEIGHT = 0;

    public static Fragment gCurFragment;
    public static Fragment gCurCenterFragment;
	public static GeneralFragment gCurGeneralFragment;

	/**
	 * Instance state, reached through an ApplicationResources object rather than statically.
	 * initCommonObject clears only some of it.
	 */
	private Book gCurBook;
	private Classify gCurClassify;
	private Schedule gCurSchedule;
	private Share gCurShare;
	private Page gCurPage;
	private InputData gCurInputData;

	/**
	 * Reads the customer id saved by setCurClassType from "before_user" preferences and queries
	 * the classify table by customer_id, so every call hits the database.
	 */
	public ClassType getCurClassType() {
		SharePreferencesUtils sp = new SharePreferencesUtils(context);
		String customerID = sp.getFrom("before_user", "classTypeID");

		return myDataBaseSQliteService.getClassifyByTable("customer_id=?", new String[] {customerID });
	}

	/**
	 * Persists only the customer id, not the object. A null argument throws NullPointerException
	 * at getCustomerId.
	 */
	public void setCurClassType(ClassType curClassType) {	
		SharePreferencesUtils sp = new SharePreferencesUtils(context);
		sp.save("before_user", "classTypeID", curClassType.getCustomerId());
	}

	/**
	 * Plain accessors over the instance fields; they neither read nor write preferences.
	 */
	public Classify getCurClassify() {
		return gCurClassify;
	}

	public void setCurClassify(Classify curClassify) {
		gCurClassify = curClassify;
	}

	public Schedule getCurSchedule() {
		return gCurSchedule;
	}

	public void setCurSchedule(Schedule curSchedule) {
		gCurSchedule = curSchedule;
	}

	public Share getCurShare() {
		return gCurShare;
	}

	public void setCurShare(Share curShare) {
		gCurShare = curShare;
	}

	public Page getCurPage() {
		return gCurPage;
	}

	public void setCurPage(Page curPage) {
		gCurPage = curPage;
	}

	public InputData getCurInputData() {
		return gCurInputData;
	}

	public void setCurInputData(InputData curInputData) {
		gCurInputData = curInputData;
	}

	/**
	 * Looks up the login name saved by setCurUser under the "phoneNumber" key. The result comes
	 * fresh from the database on every call.
	 */
	public static Users getCurUser(Context context) {
		SharePreferencesUtils sp = new SharePreferencesUtils(context);
		String userName = sp.getFrom("before_user", "phoneNumber");
		return myDataBaseSQliteService.getUserInfo("login_name=?", new String[] { userName });
	}

	/**
	 * The same "phoneNumber" key is checked by fileUpLoadConnection to decide whether to fire the
	 * auto-login callback.
	 */
	public static void setCurUser(Context context,String userName) {

		SharePreferencesUtils sp = new SharePreferencesUtils(context);
		sp.save("before_user", "phoneNumber", userName);	

	}
	
	/**
	 * Reads the saved book number and asks the DAO for that book. It uses the static context, so
	 * it needs onCreate to have run.
	 */
	public static Book getCurBook()
	{
		SharePreferencesUtils sp = new SharePreferencesUtils(getContext());
		int bookNo = sp.getInt("before_user", "bookNo");		
		return myDataBaseSQliteService.IsBookExist(bookNo);	
	}
	
	public static void setCurBook(Book book)
	{
		// A null book is stored as -1, which getCurBook then passes straight to IsBookExist.
		int bookID = -1;
		if(book != null)
			bookID = book.getBookNO();
			
		SharePreferencesUtils sp = new SharePreferencesUtils(getContext());
		sp.saveInt("before_user", "bookNo", bookID);	
	}


	/**
	 * Resets only the table names and the new-create flag; user, fragments and pen state are left
	 * as they are.
	 */
	public static void initCommonParameter() {
		gCurPageTableName = null;
		gCurPointTableName = null;

		isNewCreate = true;
	}

	/**
	 * Clears classify, page and input data but keeps gCurBook, gCurSchedule and gCurShare.
	 */
	public void initCommonObject() {
		gCurClassify = null;
		gCurPage = null;
		gCurInputData = null;
	}

	/**
	 * Derives every size from one rate. For example, if adjustFontSize returns 22, then small is
	 * 15, middle and gTextSize are 19, big is 21 and offset is 0.
	 */
	public static void initTextSizeByPx()
	{
		int rate = TextFontHelper.adjustFontSize((int)mWidth, (int)mHeight);

		Log.i(TAG, "rate = " + rate);

		smallTextSize = rate - 7;
		// A chained assignment, so gTextSize always equals the middle size after this call.
		gTextSize = middleTextSize = rate - 3;
		bigTextSize = rate - 1;
		offset = rate - 22;

	}

	/**
	 * scheduleType starts at SCHEDULE.
	 */
	public enum ScheduleType {SCHEDULE, ALLFILE };

	/**
	 * Keys 0 to 4 and 21 have their own images. Every other key, including 5 to 20 and negatives,
	 * falls to the default wodebijiben1, while key 0 returns the initial value.
	 */
	public static int getBookBackgroundResoucesID(int key)
	{
		int resouceID = R.mipmap.wodebijiben_aixue1;
		switch (key)
		{
			case 0:
				resouceID = R.mipmap.wodebijiben_aixue1;
				break;
			case 1:
				resouceID = R.mipmap.wodebijiben1;
				break;
			case 2:
				resouceID = R.mipmap.wodebijiben2;
				break;
			case 3:
				resouceID = R.mipmap.wodebijiben3; 
				break;	
			case 4:
				resouceID = R.mipmap.my_book;
				break;
			
			case 21:
				resouceID = R.mipmap.wodebijiben_xiaolanben;			
				break;
				
			default:
				resouceID = R.mipmap.wodebijiben1;
		}
		return resouceID;
	}

	/**
	 * Each known type sets both the float size and the integer output size. For type 4 the two
	 * differ: 154.4 by 217.4 against 114 by 158. An unknown type changes nothing and only logs the
	 * current values.
	 */
	public static void setDisplayScale(int type )
	{
    	switch (type)
    	{
    	    case 1:
        		A5_WIDTH = 110.0f;
        		A5_HEIGHT = 153.0f;
        		
        		A5_OUT_WIDTH = 110;          		
        	    A5_OUT_HEIGHT = 154;
        	    
        		gXYDataFormat = 0;		
    	    	break;
    	    case 2:
        		A5_WIDTH = 210.0f;
        		A5_HEIGHT = 297.0f;
        		
        		A5_OUT_WIDTH = 210;
				A5_OUT_HEIGHT = 297;

    			gXYDataFormat = 1;
    	        break;
    	    case 3:
        		A5_WIDTH = 181.0f;
        		A5_HEIGHT = 256.0f;
        		
        		A5_OUT_WIDTH = 181;
        		A5_OUT_HEIGHT = 256;
    			
    			gXYDataFormat = 1;
    	        break;
    	    case 4:
				A5_WIDTH = 154.4f;
				A5_HEIGHT = 217.4f;

				A5_OUT_WIDTH = 114;
				A5_OUT_HEIGHT = 158;

				gXYDataFormat = 1;
				break;
    	    default:
    	    	break;
    	}
    	
		Log.i(TAG, "=============== A5_WIDTH = " + A5_WIDTH + ", A5_HEIGHT = " + A5_HEIGHT);
	}

	/**
	 * Pen state fields with defaults shown here. They keep these values until other code updates
	 * them.
	 */
	public static String mPenName = "SmartPen";
	public static String mFirmWare = "B736_OID1-V10000";
	public static String mBTMac = "00:00:00:00:00:2F";
	public static int mBattery = 100;
	public static boolean mCharging = false;
	public static int mUsedMem = 0;
	public static boolean mBeep = true;
	public static boolean mPowerOnMode = true;
	public static int mPowerOffTime = 20;
	public static long mTimer = 0;
	public static int mPenSens = 0;
	public static int mPenOfflineDataList = 0;
	public static int mPenLED = 0;

	/**
	 * tmp_ counterparts of the pen settings above. They start at false, 0 or null rather than at
	 * those defaults.
	 */
	public static boolean tmp_mBeep = false;
	public static boolean tmp_mPowerOnMode = false;
	public static int tmp_mPowerOffTime = 0;
	public static long tmp_mTimer = 0;
	public static int tmp_mPenSens = 0;
	public static int tmp_mPenLED = 0;
	public static String tmp_mPenName = null;


	public static boolean isOnPause = false;
	
	public static boolean isWrite = false;
	public static boolean isClearData = true;
	
	public static boolean isCurrentRunningForeground = true;

	/**
	 * Cancels the status bar notification, finishes every non-null activity in activityList, then
	 * calls restartPackage and System.exit(0), so nothing after this call runs in the process.
	 */
	public static void exitClient(Context context) {
		Log.d(TAG, "----- exitClient -----");
		deleteIconToStatusbar(context);

		// Iterates by index over the shared list. Null slots are skipped rather than removed, and
		// the list itself is not cleared.
		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.get(i) != null) {
				activityList.get(i).finish();
			}
		}

		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		am.restartPackage(context.getPackageName());
		System.exit(0);
	}

	public final static String Item = "item";

	public static List<String> noticeLists = new ArrayList<String>();

	/**
	 * Returns null until onServiceConnected has run, and again after onServiceDisconnected.
	 */
	public static BluetoothLEService getService() {
		return mService;
	}

	public static void setService(BluetoothLEService service) {
		ApplicationResources.mService = service;
	}
	
	/**
	 * Only one callback is kept, and a new one replaces the old. It fires once, from
	 * onServiceConnected, so one registered after binding completes is not called for that
	 * connection.
	 */
	public static void setServerBindSucceedCallBack(ServerBindSucceedCallBack callback) {
		ApplicationResources.mCallBack = callback;
	}

	public static BluetoothLEService mService = null;
	public static ServerBindSucceedCallBack mCallBack = null;
	/**
	 * Casts the binder to BluetoothLEService.LocalBinder and publishes the service statically. If
	 * initialize returns false it logs and calls onTerminate, which unbinds both services, but it
	 * still logs success and calls mCallBack afterwards.
	 */
	public final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((BluetoothLEService.LocalBinder) rawBinder).getService();
			ApplicationResources.setService(mService);

			if (!mService.initialize()) {
				Log.i(TAG, "Unable to initialize Bluetooth");
				onTerminate();
			}
			Log.i(TAG, "bind server ok!");
			if (mCallBack != null) {
				mCallBack.onCallBack();
			}
		}

		// Clears the same static field that setService wrote. Callers holding the reference from
		// getService keep it.
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	/**
	 * Null unless assigned elsewhere, so getTypeface can return null even for a valid font type.
	 */
	public static Typeface zds = null;
	public static Typeface wryh = null;
	public static Typeface hwzs = null;

	// 通过字体的值传回对应的字体，也就是为界面显示使用
	public static Typeface getTypeface(int fontType) {
		Typeface f = null;
		// Types 1, 2 and 3 map to zds, wryh and hwzs. Any other value returns null.
		switch (fontType) {
		case 1:
			f = zds;
			break;
		case 2:
			f = wryh;
			break;
		case 3:
			f = hwzs;
			break;
		default:
			break;
		}

		return f;
	}

	/**
	 * Order matters: context is stored before anything that calls getContext, and initSql runs
	 * before the service bindings, whose connection callbacks later read preferences and may
	 * trigger the login callback.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		CrashToolUtil.init(this);

		Log.d(TAG, "==================================================onCreate");

		context = getApplicationContext();

		initEvernote();
		initSql();

		// Built once here, so phoneCommonPath is null for any code that runs before onCreate.
		phoneCommonPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
		
		//bind bluetooth server
		Intent gattServiceIntent = new Intent(this, BluetoothLEService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. mServiceConnection receives
		// the binder asynchronously, after onCreate returns.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

		// bind file upload service
		Intent gattFileService = new Intent(this, AsycFileService.class);
		bindService(gattFileService, fileUpLoadConnection, BIND_AUTO_CREATE);

		// Null when no device address has been stored under "last_connect_mac".
		lastConnectBlt = Constants.getData(this, "last_connect_mac", null);
		// Each setting is stored as a string and falls back to the current default. A stored value
		// that is not an integer makes parseInt throw NumberFormatException during onCreate.
		gColor = Integer.parseInt(Constants.getData(this, "gColor", String.valueOf(ApplicationResources.gColor)));
		gWidth = Integer.parseInt(Constants.getData(this, "gWidth", String.valueOf(ApplicationResources.gWidth)));
		gSpeed = Integer.parseInt(Constants.getData(this, "gSpeed", String.valueOf(ApplicationResources.gSpeed)));

		// Hooks the activity counter below into every activity's lifecycle.
		ApplicationResources.this.registerActivityLifecycleCallbacks(mCallback);

		// Listens for the close-system-dialogs broadcast and Bluetooth adapter state changes for
		// as long as the process lives.
		InnerRecevier innerReceiver = new InnerRecevier();
		// 动态注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(innerReceiver, intentFilter);
	}

	@Override
	public void onTerminate() {
		Log.d(TAG, "==================================================onTerminate");
		super.onTerminate();
		// Unbinds both connections bound in onCreate. mServiceConnection also reaches this when
		// Bluetooth initialization fails.
		unbindService(mServiceConnection);
		unbindService(fileUpLoadConnection);
	}

	// 初始化数据库
	public void initSql() {
		// DatabaseManager gets its helper before the DAO is constructed, and both use the
		// application context.
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getApplicationContext());	
		DatabaseManager.initializeInstance(mySQLiteOpenHelper);
		myDataBaseSQliteService = new MySQLiteCommonDao(getApplicationContext());
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Posts an ongoing, non-clearable notification under id 4608, using i as the small icon
	 * resource. Calling it again replaces the same notification rather than adding another.
	 */
	public static void addIconToStatusbar(Context context, int i) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentText(context.getString(R.string.pen_connected)).setContentTitle(context.getString(R.string.app_name)).setSmallIcon(i);

		Notification mNotification = mBuilder.build();
		// Together these flags keep the notification in place when the user clears the shade,
		// until deleteIconToStatusbar cancels it.
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;// 点击后不消失
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		mNM.notify(4608, mNotification);
	}

	public static void deleteIconToStatusbar(Context context) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Must use the same id as addIconToStatusbar.
		mNM.cancel(4608);// 删除通知栏
	}

	/**
	 * Builds the Evernote session as a singleton with Simplified Chinese locale and authentication
	 * forced into the third-party app. It runs once per onCreate.
	 */
	private void initEvernote() {
		// Set up the Evernote singleton session manager.
		new EvernoteSession.Builder(this).setEvernoteService(EVERNOTE_SERVICE).setSupportAppLinkedNotebooks(SUPPORT_APP_LINKED_NOTEBOOKS)
				.setForceAuthenticationInThirdPartyApp(true).setLocale(Locale.SIMPLIFIED_CHINESE)
				.build(CONSUMER_KEY, CONSUMER_SECRET).asSingleton();
	}

	/**
	 * Lazy and unsynchronized: the first caller creates the object, and later callers get that
	 * same one.
	 */
	public static ApplicationResources getInstance() {
		if (instance == null) {
			instance = new ApplicationResources();
		}
		return instance;
	}

	/**
	 * Maps a zero-based page index 0 to 63 to a one-based image name. For example, pageID 9
	 * returns p10. Anything outside that range returns p01, the same as index 0.
	 */
	public static int getImageResource(int pageID) {
		int resourceID;

		switch (pageID) {
		case 0:
			resourceID = R.mipmap.p01;
			break;

		case 1:
			resourceID = R.mipmap.p02;
			break;

		case 2:
			resourceID = R.mipmap.p03;
			break;

		case 3:
			resourceID = R.mipmap.p04;
			break;

		case 4:
			resourceID = R.mipmap.p05;
			break;

		case 5:
			resourceID = R.mipmap.p06;
			break;

		case 6:
			resourceID = R.mipmap.p07;
			break;

		case 7:
			resourceID = R.mipmap.p08;
			break;

		case 8:
			resourceID = R.mipmap.p09;
			break;

		case 9:
			resourceID = R.mipmap.p10;
			break;

		case 10:
			resourceID = R.mipmap.p11;
			break;

		case 11:
			resourceID = R.mipmap.p12;
			break;

		case 12:
			resourceID = R.mipmap.p13;
			break;

		case 13:
			resourceID = R.mipmap.p14;
			break;

		case 14:
			resourceID = R.mipmap.p15;
			break;

		case 15:
			resourceID = R.mipmap.p16;
			break;

		case 16:
			resourceID = R.mipmap.p17;
			break;

		case 17:
			resourceID = R.mipmap.p18;
			break;

		case 18:
			resourceID = R.mipmap.p19;
			break;

		case 19:
			resourceID = R.mipmap.p20;
			break;

		case 20:
			resourceID = R.mipmap.p21;
			break;

		case 21:
			resourceID = R.mipmap.p22;
			break;

		case 22:
			resourceID = R.mipmap.p23;
			break;

		case 23:
			resourceID = R.mipmap.p24;
			break;

		case 24:
			resourceID = R.mipmap.p25;
			break;

		case 25:
			resourceID = R.mipmap.p26;
			break;

		case 26:
			resourceID = R.mipmap.p27;
			break;

		case 27:
			resourceID = R.mipmap.p28;
			break;

		case 28:
			resourceID = R.mipmap.p29;
			break;

		case 29:
			resourceID = R.mipmap.p30;
			break;

		case 30:
			resourceID = R.mipmap.p31;
			break;

		case 31:
			resourceID = R.mipmap.p32;
			break;

		case 32:
			resourceID = R.mipmap.p33;
			break;

		case 33:
			resourceID = R.mipmap.p34;
			break;

		case 34:
			resourceID = R.mipmap.p35;
			break;

		case 35:
			resourceID = R.mipmap.p36;
			break;

		case 36:
			resourceID = R.mipmap.p37;
			break;

		case 37:
			resourceID = R.mipmap.p38;
			break;

		case 38:
			resourceID = R.mipmap.p39;
			break;

		case 39:
			resourceID = R.mipmap.p40;
			break;

		case 40:
			resourceID = R.mipmap.p41;
			break;

		case 41:
			resourceID = R.mipmap.p42;
			break;

		case 42:
			resourceID = R.mipmap.p43;
			break;

		case 43:
			resourceID = R.mipmap.p44;
			break;

		case 44:
			resourceID = R.mipmap.p45;
			break;

		case 45:
			resourceID = R.mipmap.p46;
			break;

		case 46:
			resourceID = R.mipmap.p47;
			break;

		case 47:
			resourceID = R.mipmap.p48;
			break;

		case 48:
			resourceID = R.mipmap.p49;
			break;

		case 49:
			resourceID = R.mipmap.p50;
			break;

		case 50:
			resourceID = R.mipmap.p51;
			break;

		case 51:
			resourceID = R.mipmap.p52;
			break;

		case 52:
			resourceID = R.mipmap.p53;
			break;

		case 53:
			resourceID = R.mipmap.p54;
			break;

		case 54:
			resourceID = R.mipmap.p55;
			break;

		case 55:
			resourceID = R.mipmap.p56;
			break;

		case 56:
			resourceID = R.mipmap.p57;
			break;

		case 57:
			resourceID = R.mipmap.p58;
			break;

		case 58:
			resourceID = R.mipmap.p59;
			break;

		case 59:
			resourceID = R.mipmap.p60;
			break;

		case 60:
			resourceID = R.mipmap.p61;
			break;

		case 61:
			resourceID = R.mipmap.p62;
			break;

		case 62:
			resourceID = R.mipmap.p63;
			break;

		case 63:
			resourceID = R.mipmap.p64;
			break;

		default:
			resourceID = R.mipmap.p01;
			break;

		}

		return resourceID;
	}

	/**
	 * Maps index 0 to 95 to the image with the same number, such as 42 to page42. Out-of-range
	 * values return page00, the same as index 0.
	 */
	public static int getImageResource1(int pageID) {
		int resourceID;

		switch (pageID) {
		case 0:
			resourceID = R.mipmap.page00;
			break;

		case 1:
			resourceID = R.mipmap.page01;
			break;

		case 2:
			resourceID = R.mipmap.page02;
			break;

		case 3:
			resourceID = R.mipmap.page03;
			break;

		case 4:
			resourceID = R.mipmap.page04;
			break;

		case 5:
			resourceID = R.mipmap.page05;
			break;

		case 6:
			resourceID = R.mipmap.page06;
			break;

		case 7:
			resourceID = R.mipmap.page07;
			break;

		case 8:
			resourceID = R.mipmap.page08;
			break;

		case 9:
			resourceID = R.mipmap.page09;
			break;

		case 10:
			resourceID = R.mipmap.page10;
			break;

		case 11:
			resourceID = R.mipmap.page11;
			break;

		case 12:
			resourceID = R.mipmap.page12;
			break;

		case 13:
			resourceID = R.mipmap.page13;
			break;

		case 14:
			resourceID = R.mipmap.page14;
			break;

		case 15:
			resourceID = R.mipmap.page15;
			break;

		case 16:
			resourceID = R.mipmap.page16;
			break;

		case 17:
			resourceID = R.mipmap.page17;
			break;

		case 18:
			resourceID = R.mipmap.page18;
			break;

		case 19:
			resourceID = R.mipmap.page19;
			break;

		case 20:
			resourceID = R.mipmap.page20;
			break;

		case 21:
			resourceID = R.mipmap.page21;
			break;

		case 22:
			resourceID = R.mipmap.page22;
			break;

		case 23:
			resourceID = R.mipmap.page23;
			break;

		case 24:
			resourceID = R.mipmap.page24;
			break;

		case 25:
			resourceID = R.mipmap.page25;
			break;

		case 26:
			resourceID = R.mipmap.page26;
			break;

		case 27:
			resourceID = R.mipmap.page27;
			break;

		case 28:
			resourceID = R.mipmap.page28;
			break;

		case 29:
			resourceID = R.mipmap.page29;
			break;

		case 30:
			resourceID = R.mipmap.page30;
			break;

		case 31:
			resourceID = R.mipmap.page31;
			break;

		case 32:
			resourceID = R.mipmap.page32;
			break;

		case 33:
			resourceID = R.mipmap.page33;
			break;

		case 34:
			resourceID = R.mipmap.page34;
			break;

		case 35:
			resourceID = R.mipmap.page35;
			break;

		case 36:
			resourceID = R.mipmap.page36;
			break;

		case 37:
			resourceID = R.mipmap.page37;
			break;

		case 38:
			resourceID = R.mipmap.page38;
			break;

		case 39:
			resourceID = R.mipmap.page39;
			break;

		case 40:
			resourceID = R.mipmap.page40;
			break;

		case 41:
			resourceID = R.mipmap.page41;
			break;

		case 42:
			resourceID = R.mipmap.page42;
			break;

		case 43:
			resourceID = R.mipmap.page43;
			break;

		case 44:
			resourceID = R.mipmap.page44;
			break;

		case 45:
			resourceID = R.mipmap.page45;
			break;

		case 46:
			resourceID = R.mipmap.page46;
			break;

		case 47:
			resourceID = R.mipmap.page47;
			break;

		case 48:
			resourceID = R.mipmap.page48;
			break;

		case 49:
			resourceID = R.mipmap.page49;
			break;

		case 50:
			resourceID = R.mipmap.page50;
			break;

		case 51:
			resourceID = R.mipmap.page51;
			break;

		case 52:
			resourceID = R.mipmap.page52;
			break;

		case 53:
			resourceID = R.mipmap.page53;
			break;

		case 54:
			resourceID = R.mipmap.page54;
			break;

		case 55:
			resourceID = R.mipmap.page55;
			break;

		case 56:
			resourceID = R.mipmap.page56;
			break;

		case 57:
			resourceID = R.mipmap.page57;
			break;

		case 58:
			resourceID = R.mipmap.page58;
			break;

		case 59:
			resourceID = R.mipmap.page59;
			break;

		case 60:
			resourceID = R.mipmap.page60;
			break;

		case 61:
			resourceID = R.mipmap.page61;
			break;

		case 62:
			resourceID = R.mipmap.page62;
			break;

		case 63:
			resourceID = R.mipmap.page63;
			break;

		case 64:
			resourceID = R.mipmap.page64;
			break;

		case 65:
			resourceID = R.mipmap.page65;
			break;

		case 66:
			resourceID = R.mipmap.page66;
			break;

		case 67:
			resourceID = R.mipmap.page67;
			break;

		case 68:
			resourceID = R.mipmap.page68;
			break;

		case 69:
			resourceID = R.mipmap.page69;
			break;

		case 70:
			resourceID = R.mipmap.page70;
			break;

		case 71:
			resourceID = R.mipmap.page71;
			break;

		case 72:
			resourceID = R.mipmap.page72;
			break;

		case 73:
			resourceID = R.mipmap.page73;
			break;

		case 74:
			resourceID = R.mipmap.page74;
			break;

		case 75:
			resourceID = R.mipmap.page75;
			break;

		case 76:
			resourceID = R.mipmap.page76;
			break;

		case 77:
			resourceID = R.mipmap.page77;
			break;

		case 78:
			resourceID = R.mipmap.page78;
			break;

		case 79:
			resourceID = R.mipmap.page79;
			break;

		case 80:
			resourceID = R.mipmap.page80;
			break;

		case 81:
			resourceID = R.mipmap.page81;
			break;

		case 82:
			resourceID = R.mipmap.page82;
			break;

		case 83:
			resourceID = R.mipmap.page83;
			break;

		case 84:
			resourceID = R.mipmap.page84;
			break;

		case 85:
			resourceID = R.mipmap.page85;
			break;

		case 86:
			resourceID = R.mipmap.page86;
			break;

		case 87:
			resourceID = R.mipmap.page87;
			break;

		case 88:
			resourceID = R.mipmap.page88;
			break;

		case 89:
			resourceID = R.mipmap.page89;
			break;

		case 90:
			resourceID = R.mipmap.page90;
			break;

		case 91:
			resourceID = R.mipmap.page91;
			break;

		case 92:
			resourceID = R.mipmap.page92;
			break;

		case 93:
			resourceID = R.mipmap.page93;
			break;

		case 94:
			resourceID = R.mipmap.page94;
			break;

		case 95:
			resourceID = R.mipmap.page95;
			break;

		default:
			resourceID = R.mipmap.page00;
			break;

		}

		return resourceID;
	}

	/**
	 * Read by exitClient to finish every activity; entries are added and removed by other code.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	private AsycFileService asycFileService = null;

	/**
	 * When the upload service connects, starts it, then fires the login callback if auto-login is
	 * enabled and a phone number has been saved.
	 */
	private final ServiceConnection fileUpLoadConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			asycFileService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			asycFileService = ((AsycFileService.MyBinder) service).getService();
			asycFileService.start();
			SharePreferencesUtils sp = new SharePreferencesUtils(
					ApplicationResources.this.getApplicationContext()
			);
			// Both conditions read "before_user" preferences: the auto_login flag and the same
			// phoneNumber key that setCurUser writes.
			if (sp.getBoolean("before_user", "auto_login") &&
					!sp.getFrom("before_user", "phoneNumber").isEmpty()) {
				ApplicationResources.onUserIsLogin();
			}
		}
	};

	/**
	 * A single slot. setUserIsLoginCallBack overwrites any earlier callback.
	 */
	private static UserIsExistCallBack userIsExistCallBack;

	public static void setUserIsLoginCallBack(UserIsExistCallBack userIsLoginCallBack) {
		userIsExistCallBack = userIsLoginCallBack;
	}

	/**
	 * Does nothing if no callback is registered, so a callback set after the upload service
	 * connects misses that auto-login notification.
	 */
	public static void onUserIsLogin() {
		if (userIsExistCallBack != null) {
			userIsExistCallBack.onUserIsLoginCallback();
		}
	}

	/**
	 * Number of activities started but not yet stopped. Only the lifecycle callbacks below change
	 * it.
	 */
	public int count = 0;
	/**
	 * Counts started activities. On the step from 0 to 1 it sets isCurrentRunningForeground to
	 * true; when the count falls back to 0 it only logs and does not reset the flag. For example,
	 * start A (1), start B (2), stop A (1), stop B (0).
	 */
	private ActivityLifecycleCallbacks mCallback = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i("viclee", activity + "onActivityStopped");
            count--;
            if (count == 0) {
                Log.i("viclee", ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
            }

        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i("viclee", activity + "onActivityStarted");
            // The check comes before the increment, so only the first started activity counts as
            // the move to the foreground.
            if (count == 0) {
                isCurrentRunningForeground = true;
                Log.i("viclee", ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
            }
            count++;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i("viclee", activity + "onActivitySaveInstanceState");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.i("viclee", activity + "onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i("viclee", activity + "onActivityPaused");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i("viclee", activity + "onActivityDestroyed");

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i("viclee", activity + "onActivityCreated");

        }
    };
}
