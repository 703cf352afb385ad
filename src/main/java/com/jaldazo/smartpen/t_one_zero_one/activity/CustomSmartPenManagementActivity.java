/*
 * Runs the smart pen management screen: it shows the connected pen's name and battery, lets the
 * user disconnect or switch pens, and downloads or deletes the handwriting stored offline on the
 * pen. During a download, each offline Dot arrives through mCallback and goes to ProcessEachDot.
 * That method scales the coordinates, creates any missing book, group, class, page and classify
 * rows through the SQLite service, and adds finished Strokes to the service's per-book hash maps.
 * Progress arrives on UpDataProressCallBack and pen replies on ReqPenDataCallBack, while
 * TimeOutThread watches the gap since the last dot. mHandler carries service commands and UI
 * resets onto the main thread, and most state is shared through ApplicationResources statics and
 * the service instance.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Group;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.bean.Strokes;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.DeleteProgessDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.DeleteWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.CommonCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DownOffLineDataCallback;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReqPenDataCallBack;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.service.BluetoothLEService;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the service's BluetoothListener once onResume registers it. Only onCallBack does work:
 * it opens the edit screen for live dots, and the three connection callbacks are left empty.
 */
public class CustomSmartPenManagementActivity extends BaseActivity implements BluetoothListener {
	private static final String TAG = CustomSmartPenManagementActivity.class.getSimpleName();
	
	private TextView mSmartPenName; // 智能笔
	private TextView mTvDialogPen; // 智能笔名
	private TextView mBatteryLevel; // 电池
	private TextView mTvDialogElectric; // 电量
	private LinearLayout registerLayout; // 注册和注销
	private LinearLayout smartpenTitleLayout; // 离线智能笔文件
	private TextView downloadOffLineView; 
	private RelativeLayout downloadOffLineLayout; // 下载离线智能笔文件
	private ImageView downloadOffLineImage; // 下载图标
	private Button deleteOffLineData; // 删除离线数据
	private TextView registerOrLogout; // 注册和注销
	private LinearLayout progressLinearLayout; // 滚动条和进度
	/**
	 * Counts move and up events in the current stroke. It resets to 0 when a stroke is stored on a
	 * new pen-down or on pen-up.
	 */
	public int mN;
	private ExitWarningDialog exitWarningDialog;
	private TextView progressTextView;
	/**
	 * These are the codes mHandler switches on, and they only need to differ from each other.
	 */
	private static final int MSG_REQPENNAME_FLAG = 0x8888880;
	private static final int MSG_INITUI_FLAG = 0x8888881;
	private static final int MSG_DELETE_OFF_LINE_DATA_FLAG = 0x8888882;
	private static final int MSG_UPDATAUI_FLAG = 0x8888883;
	private static final int MSG_TIMEOUT_FLAG = 0x8888884;
	private static final int MSG_QUERY_OFF_LINE_FLAG = 0x8888885;
	private static final int MSG_STOP_DOWN_LOAD_FLAG = 0x8888886;
	private LinearLayout mLayout;
	private TimeOutThread mTimeOutThread;
	/**
	 * Set true when a download starts. It is cleared on completion, on the pen's transfer-finished
	 * reply, on timeout, and in onPause and onDestroy. While it is true, back navigation is
	 * blocked, and TimeOutThread keeps polling only while it stays true.
	 */
	private boolean isDownLoadOffLine = false;
	private DeleteProgessDialog mProgressDialog;
	private  DeleteWarningDialog mWarningDialog;
	/**
	 * Holds "new_flag" when ProcessEachDot finds no page row for the dot's page and "old_flag"
	 * when it finds one. initData reads it to pick which page setup path to run.
	 */
	private String gCurIntentFlag;

	/**
	 * Handles the exit warning dialog built in onResume. Confirming marks the disconnect as
	 * manual, clears the connected flag, disconnects the service and greys out the pen details.
	 * Cancelling only closes the dialog.
	 */
	private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bt_dialog_ok:
				exitWarningDialog.dismiss();
				ApplicationResources.isManualDisconnect = true;
				ApplicationResources.isBluetoothConnected = false;
				ApplicationResources.getService().disconnect();
				setCommonComponentColor(getResources().getColor(R.color.color_not_available));
				downloadOffLineImage.setBackgroundResource(R.mipmap.bijilixianwenjian_icon);
				mTvDialogPen.setText(getString(R.string.unregister));
				mTvDialogElectric.setText("");
				registerOrLogout.setText(getString(R.string.register_smartpen));
				break;

			case R.id.bt_dialog_off:
				exitWarningDialog.dismiss();
				break;
			default:
			}
		}
	};
	/**
	 * An AsyncTask instance can run only once, so a fresh task from newDeleteTask is assigned to
	 * this field before each call to execute.
	 */
	private AsyncTask<Void, Void, Void> mAsyncTask = newDeleteTask();
	/**
	 * Builds the task that shows the deletion progress dialog in onPreExecute. Its background step
	 * does nothing, so the dialog stays up until the pen's delete reply (code 1179672) dismisses
	 * it and cancels the task.
	 */
	private AsyncTask<Void, Void, Void> newDeleteTask() {
		return new AsyncTask<Void, Void, Void>() {
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new DeleteProgessDialog(CustomSmartPenManagementActivity.this, R.style.loading_dialog);
			mProgressDialog.show();
		};

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		};
	};
	}
	/**
	 * Registered in onCreate via setReqPenDataCallBack, and it refreshes the battery text from
	 * ApplicationResources.mBattery each time it fires.
	 */
	private CommonCallBack mCommonCallBack=new CommonCallBack() {
		@Override
		public void OnCallBack() {	
			mTvDialogElectric.setText(ApplicationResources.mBattery + "%");
		}
	};
	/**
	 * Handles the delete confirmation dialog, and both buttons hide the delete button again.
	 * Confirming registers mReqPenDataCallBack so the pen's delete reply reaches this screen, then
	 * queues the delete command and starts a fresh progress task.
	 */
	private LeaveMyDialogListener mMyDialogListener = new LeaveMyDialogListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_dialog_ok:
				Log.i(TAG, "onClick: 清空实际的离线笔迹和通知消息");
				deleteOffLineData.setVisibility(View.INVISIBLE);
				mWarningDialog.dismiss();
				ApplicationResources.getService().setReqCallBack(mReqPenDataCallBack);
				// The delete command is sent from mHandler on the main thread 300 ms later, not
				// inline in this click.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DELETE_OFF_LINE_DATA_FLAG), 300);
				mAsyncTask = newDeleteTask();
				mAsyncTask.execute();
				break;
			case R.id.delete_dialog_off:
				deleteOffLineData.setVisibility(View.INVISIBLE);
				mWarningDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives numbered replies from the pen through the service. Only the three codes below are
	 * acted on, and any other code is ignored.
	 */
	private ReqPenDataCallBack mReqPenDataCallBack = new ReqPenDataCallBack() {
		
		@Override
		public void onDataCallBack(int reqestCode) {
			switch (reqestCode) {
			// offline data info reply
			case 1179667:
				// The offline notice text goes into noticeLists at most once, because of the
				// contains check. The stored "notification" value records whether the pen still
				// holds offline data.
				if (ApplicationResources.mPenOfflineDataList > 0) {
					Log.e(TAG, "onDataCallBack: REQPEN_OFFLINE_INFO_CODE 离线笔迹");
					if (!ApplicationResources.noticeLists.contains(getApplicationContext().getString(R.string.offline_handwriting_notice))) {
						ApplicationResources.noticeLists.add(getApplicationContext().getString(R.string.offline_handwriting_notice));
					}
					Constants.saveData(getApplicationContext(), "notification", "notification");
				} else {
					if (ApplicationResources.noticeLists.contains(getApplicationContext().getString(R.string.offline_handwriting_notice))) {
						ApplicationResources.noticeLists.remove(getApplicationContext().getString(R.string.offline_handwriting_notice));
					}
					Constants.saveData(getApplicationContext(), "notification", "");
				}			
				break;
			// offline data deleted on the pen
			case 1179672:
				// After the pen confirms deletion, the progress UI closes and the icon resets
				// through MSG_INITUI_FLAG. The stored notice clears, and the offline count drops
				// to 0, so the long-press and download paths now report that no data exists. TX
				// notifications are then re-enabled on the service.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (!mAsyncTask.isCancelled()) {
					mAsyncTask.cancel(true);
				}
				mHandler.sendMessage(mHandler.obtainMessage(MSG_INITUI_FLAG));
				Constants.saveData(getApplicationContext(), "notification", "");
				ApplicationResources.mPenOfflineDataList=0;
				ApplicationResources.getService().enableTXNotification();
				break;	
			// offline transfer finished
			case 1179670:
				// Setting the finished flag ends TimeOutThread's inner wait, and clearing
				// isDownLoadOffLine ends its outer loop.
				isDownLoadOffLinefinish = true;
				isDownLoadOffLine = false;
				break;
			default:
				break;
			}
		}
	};
	private boolean isDownLoadOffLinefinish = false;
	/**
	 * beforeTime is the time of the last offline dot, or of the download start. TimeOutThread
	 * subtracts it from afterTime to measure the gap.
	 */
	private long beforeTime = 0;
	private long afterTime = 0;
	/**
	 * The service calls this with the number of records received so far. The UI update is posted
	 * with runOnUiThread because the caller's thread is not guaranteed to be the main one.
	 */
	private UpDataProressCallBack mUpDataProressCallBack = new UpDataProressCallBack() {
		@Override
		public void onCallBack(final int count) {
			gCurCount = count;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A count above the pen's reported total is ignored. With a total of 0, a
					// count of 0 gives 0/0 = NaN, which casts to 0 and shows 0%.
					if (count <= ApplicationResources.mPenOfflineDataList) {
						// For example, 37 of 50 gives 0.74 and displays 74%, and 49 of 50 gives
						// 98%. The value reaches 100 when the count equals the total, such as 50
						// of 50.
						float progressValue = ((float)count / (float)ApplicationResources.mPenOfflineDataList);
						int value = (int)(progressValue * 100);
						// On completion, the animation stops and the icon returns to its enabled
						// state. The progress row hides after 1 s, and a delete command for the
						// pen's offline data is queued after 1 s with its progress dialog shown,
						// so a full download is followed by deletion on the pen.
						if (value == 100) {
							progressTextView.setText(getString(R.string.download_ok));
							isDownLoadOffLine = false;
							((AnimationDrawable)downloadOffLineImage.getBackground()).stop();
							downloadOffLineImage.setBackgroundResource(R.mipmap.bijilixianwenjian_enable_icon);
							downloadOffLineImage.setTag(R.mipmap.bijilixianwenjian_enable_icon);
							mHandler.removeMessages(MSG_UPDATAUI_FLAG);
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INITUI_FLAG), 1000);
							ApplicationResources.getService().setReqCallBack(mReqPenDataCallBack);
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DELETE_OFF_LINE_DATA_FLAG), 1000);
							mAsyncTask = newDeleteTask();
							mAsyncTask.execute();
						} else if (value < 100) {
							String info = getString(R.string.offline_downing_info) + value + "%";
							progressTextView.setText(info);
						}
					}
				}
			});
		}
	};
	/**
	 * Each offline dot restamps beforeTime, which keeps TimeOutThread from timing out while dots
	 * keep arriving. An exception thrown while processing a dot is logged here and does not reach
	 * the service's caller.
	 */
	private DownOffLineDataCallback mCallback = new DownOffLineDataCallback() {	
		@Override
		public void OffLineDataCallback(Dot dot) {
            beforeTime = System.currentTimeMillis();
            try {
				ProcessDots(dot);
			} catch (Exception e) {
				Log.e("error", e.toString());
			}
		}
	};
	/**
	 * This Handler is created during activity construction, so it binds to the main looper, and
	 * every case below runs on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REQPENNAME_FLAG:
				ApplicationResources.getService().ReqPenName();
				break;
			case MSG_INITUI_FLAG:
				downloadOffLineImage.setBackgroundResource(R.mipmap.bijilixianwenjian_icon);
				downloadOffLineImage.setTag(R.mipmap.bijilixianwenjian_icon);
				progressLinearLayout.setVisibility(View.GONE);
				break;
			case MSG_DELETE_OFF_LINE_DATA_FLAG:
				ApplicationResources.getService().WritePenOffLineDelet();
				break;
			case MSG_UPDATAUI_FLAG:
				UpDataDownUI();
				break;
			// On timeout, the download state is cleared, the animation stops, the progress row
			// hides and TX notifications are re-enabled. The cast relies on the icon still holding
			// the download animation set when the download started.
			case MSG_TIMEOUT_FLAG:
				String downLoadTimeOut = getString(R.string.download_time_out);
				progressTextView.setText(downLoadTimeOut);
				isDownLoadOffLine = false;
				((AnimationDrawable)downloadOffLineImage.getBackground()).stop();
				mHandler.removeMessages(MSG_UPDATAUI_FLAG);
				progressLinearLayout.setVisibility(View.GONE);
				ApplicationResources.getService().enableTXNotification();
				break;	
			case MSG_QUERY_OFF_LINE_FLAG:
				ApplicationResources.getService().ReqPenOffLineDataList();
				break;	
			default:
				break;
			}
		}
	};
	private int gCurCount = 0;
	/**
	 * Polls every 50 ms during a download. It ends silently once the finished flag or
	 * isDownLoadOffLine stops it. If more than 100000 ms pass since the last dot, it sets
	 * isTimeOut and posts MSG_TIMEOUT_FLAG.
	 */
	private class TimeOutThread extends Thread {
		private long mTimeOut;
		private int cTimes = 0;
		private boolean isTimeOut = false;
		public TimeOutThread() {}

		public void setTimeOut(long timeOut) {
			this.mTimeOut = timeOut;
		}
		@Override
		public void run() {
			super.run();
			while(!isTimeOut&&isDownLoadOffLine){
				afterTime = System.currentTimeMillis();
				mTimeOut = Math.abs(afterTime - beforeTime);
				// The inner loop waits until the gap reaches 100000 ms or the pen reports the
				// transfer finished. A gap of exactly 100000 ms leaves without a timeout, and the
				// outer loop measures again.
				while(mTimeOut < 100000 && !isDownLoadOffLinefinish){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					afterTime = System.currentTimeMillis();
					mTimeOut = Math.abs(afterTime - beforeTime);
				}
				if(mTimeOut > 100000){
					isTimeOut = true;
				}
			}
			if(isTimeOut){
				mHandler.sendMessage(mHandler.obtainMessage(MSG_TIMEOUT_FLAG));
			}
		}
	}

	/**
	 * These trackers are static, so they are shared by every instance of this activity. -1 means
	 * no current book, page or stroke-array index, and onPause resets the book and page to -1.
	 */
	private static int gCurPageID = -1;
	private static int gCurBookID = -1;
	private static int gCurIndex = -1;
	public boolean isIntentToOidActivity = false;
	private String gCurPageRecordTableName = null;
	/**
	 * Only the comparison with "Pen Up" matters. Any other value means a stroke was started and
	 * has not been closed by a pen-up.
	 */
	private String pen_status = "Pen Up";
	private float pointX,pointY;   // dot
	private int pointZ;
	private float savePointX,savePointY;
	private int savePointZ;
	private float mov_x,mov_y;
	private Strokes stroke = null;
	/**
	 * Index for the next point in stroke. It is 0 at the start of a stroke and wraps back at the
	 * 999 split.
	 */
	private int pointNumber = 0;
	
	private long tmpx, tmpy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationResources.activityList.add(this);
		setContentView(R.layout.dialog_smart_pen_management);
		mTimeOutThread = new TimeOutThread();
		intiView();
		mWarningDialog = new DeleteWarningDialog(this, R.style.DialogStyle, mMyDialogListener);
		setReqPenDataCallBack(mCommonCallBack);
	}
	/**
	 * Binds the views and shows the progress text at 0%. A tap on the outer layout or the title
	 * hides the delete button, while a long press on the title may reveal it.
	 */
	private void intiView(){
		mLayout = (LinearLayout) findViewById(R.id.smartpen_linearlayout_id);
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteOffLineData.setVisibility(View.INVISIBLE);
			}
		});
		mSmartPenName = (TextView) findViewById(R.id.dialog_smart_pen_name_id);
		mTvDialogPen = (TextView) findViewById(R.id.tv_dialog_smart_pen_value_id);
		mBatteryLevel = (TextView) findViewById(R.id.dialog_smart_electric);
		mTvDialogElectric = (TextView) findViewById(R.id.tv_dialog_smart_electric);
		registerLayout = (LinearLayout) findViewById(R.id.register_unregister_id);
		registerOrLogout = (TextView) findViewById(R.id.register_or_logout_id);
		smartpenTitleLayout = (LinearLayout) findViewById(R.id.smartpen_offline_title_layout);
		downloadOffLineLayout = (RelativeLayout) findViewById(R.id.offline_data_id);
		downloadOffLineView = (TextView) findViewById(R.id.smartpen_offline_title_id);
		downloadOffLineImage = (ImageView) findViewById(R.id.smartpen_offline_download_id);
		deleteOffLineData = (Button) findViewById(R.id.delete_off_line_data);
		deleteOffLineData.setVisibility(View.INVISIBLE);
		progressLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_2);
		progressTextView = (TextView) findViewById(R.id.progress_text_view);
		progressTextView.setText(getString(R.string.offline_downing_info) + "0%");
		progressLinearLayout.setVisibility(View.GONE);
		registerLayout.setOnClickListener(this);
		deleteOffLineData.setOnClickListener(this);
		mTvDialogPen.setText(ApplicationResources.mPenName);
		mTvDialogElectric.setText(ApplicationResources.mBattery+"%");
		initializeCommonResource(this, this);
		isShowTitle(R.string.smart_pen_management, true);
		isShowFunctionKey(false, false, R.string.history);
		setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
		
		smartpenTitleLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The checks run in order: data present while connected shows the delete button,
				// and no connection shows a toast. A count of exactly 0 while connected shows a
				// different toast, and a negative count while connected does nothing.
				if (ApplicationResources.mPenOfflineDataList > 0 && ApplicationResources.isBluetoothConnected) {
						deleteOffLineData.setVisibility(View.VISIBLE); 
					} else if (!ApplicationResources.isBluetoothConnected) {
						Utils.showToast(CustomSmartPenManagementActivity.this, getString(R.string.plase_connect_smart_pen));
					}
					else if (ApplicationResources.mPenOfflineDataList == 0) {
						Utils.showToast(CustomSmartPenManagementActivity.this, getString(R.string.no_exist_off_line));
					}
				return true;
			}
		});
			
		smartpenTitleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteOffLineData.setVisibility(View.INVISIBLE);
			}
		});
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		isDownLoadOffLine = false;
		if (ApplicationResources.getService() != null) {
			Log.i(TAG, "============saveData===========");
			ApplicationResources.getService().saveData(ApplicationResources.gCurPointTableName, gCurBookID, gCurPageID, true);
			gCurPageRecordTableName = null;
			gCurBookID = gCurPageID = -1;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
		isDownLoadOffLine = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		exitWarningDialog = new ExitWarningDialog(this, R.style.DialogStyle, leaveMyDialogListener);
		if (!ApplicationResources.isBluetoothConnected) {
			setCommonComponentColor(getResources().getColor(R.color.color_not_available));
			downloadOffLineImage.setBackgroundResource(R.mipmap.bijilixianwenjian_icon);
			downloadOffLineImage.setTag(R.mipmap.bijilixianwenjian_icon);
			mTvDialogPen.setText(getString(R.string.unregister));
			mTvDialogElectric.setText("");
			registerOrLogout.setText(getString(R.string.register_smartpen));
		} else {
			downloadOffLineLayout.setOnClickListener(this);
			if (ApplicationResources.getService() != null) {
				ApplicationResources.getService().setReqCallBack(mReqCallBack);
				ApplicationResources.getService().setBluetoothListener(this);
				isIntentToOidActivity = false;
				// The pen name request goes out through mHandler 300 ms after the callbacks above
				// are registered.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REQPENNAME_FLAG), 300);
			}
			setCommonComponentColor(getResources().getColor(R.color.color_available));
			// The icon's tag always mirrors its background resource, because onClick reads the tag
			// back to decide whether a download may start.
			if (ApplicationResources.mPenOfflineDataList > 0) {
				downloadOffLineImage.setBackgroundResource(R.mipmap.bijilixianwenjian_enable_icon);
				downloadOffLineImage.setTag(R.mipmap.bijilixianwenjian_enable_icon);
			} else {
				downloadOffLineImage.setBackgroundResource(R.mipmap.bijilixianwenjian_icon);
				downloadOffLineImage.setTag(R.mipmap.bijilixianwenjian_icon);
			}

			if(ApplicationResources.lastConnectBlt!=null){
				mTvDialogPen.setText(Utils.getMacAddressMsg(ApplicationResources.lastConnectBlt));
			}else {
				mTvDialogPen.setText(ApplicationResources.mPenName);					
			}
			mTvDialogElectric.setText(ApplicationResources.mBattery+"%");
			registerOrLogout.setText(getString(R.string.change_new_pen));
		}
		if (ApplicationResources.getService() != null) {
			ApplicationResources.getService().setBluetoothListener(this);
			isIntentToOidActivity = false;
			ApplicationResources.isPenJump=false;
		}
	}

	private void setCommonComponentColor(int color) {
		mSmartPenName.setTextColor(color);
		mTvDialogPen.setTextColor(color);
		mBatteryLevel.setTextColor(color);
		mTvDialogElectric.setTextColor(color);
		downloadOffLineView.setTextColor(color);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_back_image_layout:
			Log.i(TAG, "====================返回===================");
			if (isDownLoadOffLine) {
				Utils.showToast(this, getString(R.string.offline_downing), Toast.LENGTH_SHORT);
				return;
			}
			onCommonClickActions(v, this);
			break;
			
		case R.id.delete_off_line_data:
				mWarningDialog.show();
				TextView tv = (TextView) mWarningDialog.findViewById(R.id.delete_dialog_content);
				tv.setText(getResources().getString(R.string.delete_off_line_content));
			break;
			
		case R.id.offline_data_id:
			if (ApplicationResources.isBluetoothConnected) {
				if (ApplicationResources.mPenOfflineDataList > 0) {
					int ret = (int) downloadOffLineImage.getTag();
					if (ret == R.mipmap.bijilixianwenjian_enable_icon) {
						downloadOffLineImage.setBackgroundResource(R.drawable.anim_download_offline_handwriting);
						downloadOffLineImage.setTag(R.drawable.anim_download_offline_handwriting);
						((AnimationDrawable)downloadOffLineImage.getBackground()).start();
						// The flags and beforeTime are set before the thread starts, so its loop
						// sees an active download and measures from this moment. The callbacks are
						// registered before the transfer command, so the first dots and progress
						// reach this screen.
						isDownLoadOffLine = true;
						isDownLoadOffLinefinish = false;
						gCurCount = 0;
						// The service's static counter is reset to match the local counter of 0.
						BluetoothLEService.gCurCount = gCurCount;
						progressLinearLayout.setVisibility(View.VISIBLE);
						ApplicationResources.getService().initArrayData();
						ApplicationResources.getService().setDownOffLineDataCallback(mCallback);
						ApplicationResources.getService().setReqCallBack(mReqPenDataCallBack);
						ApplicationResources.getService().setUpDataProressCallBack(mUpDataProressCallBack);
						beforeTime = System.currentTimeMillis();
						// A Thread can be started only once, so a fresh thread is created for
						// each download.
						mTimeOutThread = new TimeOutThread();
						mTimeOutThread.start();
						ApplicationResources.getService().WritePenOffLineTransfer(true);
					} else if (ret == R.mipmap.bijilixianwenjian_icon) {
						Utils.showToast(this, getString(R.string.no_exist_off_line), Toast.LENGTH_SHORT);
					}
				} else {
					Utils.showToast(this, getString(R.string.no_exist_off_line), Toast.LENGTH_SHORT);
				}	
			} else {
				Utils.showToast(this, getString(R.string.smartpen_disconnect_cannot_download_offline), Toast.LENGTH_SHORT);
			}
			break;
			
		case R.id.register_unregister_id:
			showNewPenConnectPopupWindow();
			break;
			
		default:
			onCommonClickActions(v,this);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "====================返回===================");
			if (isDownLoadOffLine) {
				Utils.showToast(this, getString(R.string.offline_downing), Toast.LENGTH_SHORT);
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses the same percentage math as mUpDataProressCallBack, for example 20 of 40 gives 50%. At
	 * 100 it ends the download UI and resets gCurCount, but queues no delete command.
	 */
	private void UpDataDownUI() {
		if (gCurCount <= ApplicationResources.mPenOfflineDataList) {
			float progressValue = ((float)gCurCount / (float)ApplicationResources.mPenOfflineDataList);
			int value = (int)(progressValue * 100);
			String info = getString(R.string.offline_downing_info) + value + "%";
			progressTextView.setText(info);
			if (value == 100) {
				progressTextView.setText(getString(R.string.download_ok));
				isDownLoadOffLine = false;
				((AnimationDrawable)downloadOffLineImage.getBackground()).stop();
				mHandler.removeMessages(MSG_UPDATAUI_FLAG);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INITUI_FLAG), 1000);
				gCurCount = 0;
			}
		}
	}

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
	 * A live dot whose page is not -1 opens the edit screen for its book and page.
	 * isIntentToOidActivity keeps later dots from opening it again until onResume clears the flag.
	 */
	@Override
	public void onCallBack(Dot dot) {
		int pageNO = dot.PageID;
		int bookID = dot.BookID;
		Log.i(TAG, "================ pageNO = " + pageNO + ", isIntentToOidActivity = " + isIntentToOidActivity);
		if (pageNO != -1 && !isIntentToOidActivity) {
			Log.i(TAG, "================ MainActivity onCallBack ================");
			isIntentToOidActivity = true;
			Utils.GoDoEditActivity(bookID, pageNO, this, TAG);
		}
	}
    private void ProcessDots(Dot dot) {
        ProcessEachDot(dot);
    }
    
    /**
     * Turns one offline dot into stroke data. Dots with negative force are dropped, and only books
     * 0 and 21 are kept. A change of book sets up the database rows, and then the dot's
     * coordinates are mapped to the page. Force above 0 with a down or move type builds strokes,
     * while force 0 with an up type closes one. Any other combination is ignored.
     */
    private void ProcessEachDot(Dot dot) {
    	int counter = 0;
    	pointZ = dot.force;
        if ((pointZ < 0)&&(pointZ != 0)) {
			Log.i(TAG, "Counter="+counter+", Pressure="+pointZ+"  Cut!!!!!");
        } else {   
	        // Each coordinate is the integer part plus the fractional part divided by 100. For
	        // example, x = 120 and fx = 45 give 120.45.
	        tmpx = dot.x;
	        pointX = dot.fx;
	        pointX=(float)(pointX/100.0);
	        pointX = pointX + tmpx;
	        tmpy = dot.y;
	        pointY = dot.fy;
	        pointY=(float)(pointY/100.0);
	        pointY = pointY + tmpy;
	        // The saved copies hold the unscaled pen coordinates, and these are what the stroke
	        // buffers store. pointX and pointY are scaled below and feed only mov_x and mov_y.
	        savePointX=pointX;
	        savePointY=pointY;
	        savePointZ=pointZ;
	    	int bookID = dot.BookID;
	    	if (bookID==0||bookID==21) {
	    		
		    	// When the book changes, the previous page is flushed first if a book and page
		    	// were active. Then the book is looked up, or built with its group, name and class
		    	// records.
		    	if (bookID!=gCurBookID) {
					if ((gCurBookID != -1) && (gCurPageID != -1) && (ApplicationResources.getService() != null)) {
						ApplicationResources.getService().saveData(ApplicationResources.gCurPointTableName, gCurBookID, gCurPageID, true);
		            	gCurPageRecordTableName = null;
		            }
		    		Book book = ApplicationResources.myDataBaseSQliteService.IsBookExist(bookID);
		            ClassType classType;
		    		if (null == book) {
		    			String gCurName = getResources().getString(R.string.my_book);
		    			switch(bookID){
		    			case 0:
		    				// The display scale is set per book: 3 for book 0 and 4 for book 21.
		    				ApplicationResources.setDisplayScale(3);
		    				break;
		    			case 21:
		    				ApplicationResources.setDisplayScale(4);
		    				break;
		    			}
		    			String g_describe = "g_" + bookID;
		    			Group mGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_describe=?",new String[] {g_describe});
		    			// The group row is keyed by g_describe "g_" plus the book ID, for example
		    			// "g_21". When missing, it is inserted, its g_id is set from the new row's
		    			// id through Constants.getCustomerId, and it is read back.
		    			if (mGroup == null) {
							ApplicationResources.myDataBaseSQliteService.AddGroupToTable("MAC_0001", "B", g_describe, 1);
							String g_id = Constants.getCustomerId(ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_describe=?",new String[] {g_describe}).getId());
							ContentValues cv = new ContentValues();
							cv.put("g_id", g_id);
							ApplicationResources.myDataBaseSQliteService.UpDataGroupToTable(cv, "g_describe=?", new String[]{g_describe});
							mGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_describe=?",new String[] {g_describe});
						}
		    			Log.i(TAG, "mGroup = " + mGroup.toString());
						book = ApplicationResources.myDataBaseSQliteService.initBook(bookID, gCurName, bookID, 1, (int)ApplicationResources.A5_WIDTH, (int)ApplicationResources.A5_HEIGHT, "", "");
		    			ApplicationResources.myDataBaseSQliteService.InsertBooK(book);
		    			ApplicationResources.getInstance();
						// From here on, the book used is whatever ApplicationResources.getCurBook
						// returns after the insert, so its database id is available.
						book = ApplicationResources.getCurBook();
		    			// The display name takes the id minus 3 as its suffix, zero padded below
		    			// 10. For example, id 5 gives "02" and id 15 gives "12".
		    			int id = book.getId() - 3;
		    			if (id < 10) {
		    				book.setBookName(gCurName + "0" + id);
		    			} else {
		    				book.setBookName(gCurName + id);
		    			}
		    			book.setCustomerId(Constants.getCustomerId(book.getId()));
		    			book.setBookGroupId(Constants.getGroupID(mGroup.getGroupType(), mGroup.getGroupID()));
		    			ApplicationResources.myDataBaseSQliteService.upDateBookInfo(book, "id=?", new String[]{String.valueOf(book.getId())});
		    			book = ApplicationResources.myDataBaseSQliteService.getBookByID(book.getCustomerId());
		    			// A class record is added to the class table named from customer id
		    			// 200000. Its row is found by the book's id and then updated with its
		    			// customer id, the book's name and its own class table name.
		    			ApplicationResources.myDataBaseSQliteService.InsertClassRecord(Constants.getClassTableName(Constants.getCustomerId(200000)), gCurName, Constants.getCustomerId(0), 0);
		    			classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?", new String[]{String.valueOf(book.getId())});
		    			ContentValues cv = new ContentValues();
		    			cv.put("customer_id", Constants.getCustomerId(classType.getId()));
		    			cv.put("class_name", book.getBookName());
		    			cv.put("class_table_name", Constants.getClassTableName(Constants.getCustomerId(classType.getId())));
		    			ApplicationResources.myDataBaseSQliteService.UpdataClassType(cv, "id=?", new String[]{String.valueOf(classType.getId())});
		    			classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?", new String[]{String.valueOf(classType.getId())});
		    		} else {
		    			classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?", new String[]{String.valueOf(book.getId())});
		    		}
	        		Log.i(TAG, "gCurBook = " + book.toString());
	        		ApplicationResources.setCurBook(book);
		    		ApplicationResources.getInstance().setCurClassType(classType);
		    		Log.i(TAG, "gCurClassType = " + classType.toString());
		    		
		    		// The page table is keyed by the book's customer id and created if needed. The
		    		// dot's page decides whether initData takes the new-page path or the
		    		// existing-page path.
		    		ApplicationResources.gCurPageTableName = Constants.getPageTableName(book.getCustomerId());
		        	ApplicationResources.myDataBaseSQliteService.createTable(Constants.getCreatePageTableNameString(ApplicationResources.gCurPageTableName));
		    		Page page = ApplicationResources.myDataBaseSQliteService.getPageFromTableName(ApplicationResources.gCurPageTableName, "page_no=?", new String[]{String.valueOf(dot.PageID)});
		    		if (null == page) {
		    			gCurIntentFlag = "new_flag";
		    			gCurPageRecordTableName = null;
		    		} else {
		    			ApplicationResources.gCurPointTableName = page.getPointTableName();
		    			gCurIntentFlag = "old_flag";
		    			ApplicationResources.getInstance().setCurPage(page);
		    			Log.i(TAG, "gCurpage = " + ApplicationResources.getInstance().getCurPage().toString());
		    		}
		    		// Clearing the page and index makes the next pen-down run initData's page
		    		// setup for the new book.
		    		gCurPageID = -1;
		    		gCurIndex = -1;
					gCurBookID = bookID;
		    	}if (ApplicationResources.gXYDataFormat == 0) {
					pointX %= ApplicationResources.A5_OUT_WIDTH;
					pointY %= ApplicationResources.A5_OUT_HEIGHT;
					pointY += 0.2;
					pointX = pointX * ApplicationResources.BG_WIDTH / ApplicationResources.A5_WIDTH;
					pointY = pointY * ApplicationResources.BG_HEIGHT / ApplicationResources.A5_HEIGHT;
				} else {
					pointY -= ApplicationResources.ratio;
					pointX = pointX * ApplicationResources.BG_WIDTH / (ApplicationResources.A5_WIDTH / 1.3547F);
					pointY = pointY * ApplicationResources.BG_HEIGHT  / (ApplicationResources.A5_HEIGHT / 1.3758F);
				}
				pointX += ApplicationResources.A5_X_OFFSET;
				pointY += 2 * ApplicationResources.A5_Y_OFFSET;	
	        	if (pointZ > 0) {
					if (dot.type == Dot.DotType.PEN_DOWN) {
						// A pen-down arriving while a stroke is still open stores that stroke
						// first. The stroke goes at strokes[gCurIndex][count] in the book's
						// arrays, which are allocated as PAGENO by STROKENO when absent, and the
						// count goes up by one.
						if (!pen_status.equals("Pen Up")) {
			        		Strokes[][] strokes = ApplicationResources.getService().strokesHashMap.get(gCurBookID);
			        		int[] stroke_c = ApplicationResources.getService().strokeCountHashMap.get(gCurBookID);
			        		if(strokes == null){
			        			strokes = new Strokes[ApplicationResources.getService().PAGENO][ApplicationResources.getService().STROKENO];
			        		}
			        		if (stroke_c == null) {
			        			stroke_c = new int[ApplicationResources.getService().STROKENO];
							}
			        		strokes[gCurIndex][stroke_c[gCurIndex]] = stroke;
			        		stroke_c[gCurIndex]++;
			        		ApplicationResources.getService().strokesHashMap.put(gCurBookID, strokes);
			        		ApplicationResources.getService().strokeCountHashMap.put(gCurBookID, stroke_c);
							ApplicationResources.gCurPointCount++;
							mN=0;
							pointNumber = 0;
						}
						pen_status = "Pen Down";
						initData(dot.PageID, dot.BookID);
						// initFlag 1 marks a stroke in progress, so later moves append points
						// instead of starting a new stroke.
						initFlag = 1;
					} else if (dot.type == Dot.DotType.PEN_MOVE) {
						// A move with no preceding down, such as the first dot after a pen-up,
						// starts a stroke as if the pen had gone down.
						if (initFlag == 0) { 
							pen_status = "Pen Down";
							initData(dot.PageID, dot.BookID);
						} else {			
							pen_status = "Pen Move";
				    		mN++;
				    		mov_x=pointX;
				    		mov_y=pointY;
                            // Each move writes its point at pointNumber and moves the stroke's end
                            // index there, so stroke_ep always names the last stored point.
                            stroke.setBuf1_x(pointNumber, savePointX);
                            stroke.setBuf1_y(pointNumber, savePointY);
                            stroke.setBuf1_z(pointNumber, savePointZ);
				    		stroke.setRecordId("0");
				    		stroke.setRecordTimestamp(pointNumber, 0);
                            stroke.setStroke_ep(pointNumber);
	
                            //save data to Array when point number =999        				    		
				    		if(pointNumber == 999){
				    			//save points data
				        		Strokes[][] strokes = ApplicationResources.getService().strokesHashMap.get(gCurBookID);
				        		int[] stroke_c = ApplicationResources.getService().strokeCountHashMap.get(gCurBookID);
				        		if(strokes == null){
				        			strokes = new Strokes[ApplicationResources.getService().PAGENO][ApplicationResources.getService().STROKENO];
				        		}
				        		if(stroke_c == null){
				        			stroke_c = new int[ApplicationResources.getService().STROKENO];
				        		}
				        		strokes[gCurIndex][stroke_c[gCurIndex]] = stroke;
				        		stroke_c[gCurIndex]++;
				        		ApplicationResources.getService().strokesHashMap.put(gCurBookID, strokes);
				        		ApplicationResources.getService().strokeCountHashMap.put(gCurBookID, stroke_c);
								
								pointNumber = 0;
				        		if(stroke != null){
									stroke = null;
								}
								stroke = new Strokes();
								stroke.setPoint_c(pointNumber);
								stroke.setStroke_sp(pointNumber);
								stroke.setStroke_color(getResources().getColor(ApplicationResources.gColor));
								stroke.setStroke_width(ApplicationResources.gWidth);
                                stroke.setBuf1_x(pointNumber, savePointX);
                                stroke.setBuf1_y(pointNumber, savePointY);
                                stroke.setBuf1_z(pointNumber, savePointZ);
						        stroke.setRecordId("0");
						        stroke.setRecordTimestamp(pointNumber, 0);
                                stroke.setStroke_ep(pointNumber);
		
								mov_x=pointX;
								mov_y=pointY;
				    		}
							ApplicationResources.gCurPointCount++;
							pointNumber++;
						}
					}
				} else {
	        
					// The pen-up point closes the stroke and stores it in the book's arrays. If
					// either raw coordinate is 0, pointX and pointY fall back to the last move
					// position.
					if (dot.type == Dot.DotType.PEN_UP) {
						pen_status = "Pen Up";
						mN++;
						initFlag = 0;
						if((dot.x == 0) || (dot.y == 0)){
							pointX = mov_x;
							pointY = mov_y;
						}  
						//save data to Array when pen up    					
                        stroke.setBuf1_x(pointNumber, savePointX);
                        stroke.setBuf1_y(pointNumber, savePointY);
                        stroke.setBuf1_z(pointNumber, savePointZ);
				        stroke.setRecordId("0");
				        stroke.setRecordTimestamp(pointNumber, 0);
                        stroke.setStroke_ep(pointNumber);
		
				    		Strokes[][] strokes = ApplicationResources.getService().strokesHashMap.get(gCurBookID);
				    		int[] stroke_c = ApplicationResources.getService().strokeCountHashMap.get(gCurBookID);
				    		
				    		if(strokes == null){
				    			strokes = new Strokes[ApplicationResources.getService().PAGENO][ApplicationResources.getService().STROKENO];
				    		}
				    		if(stroke_c == null){
				    			stroke_c = new int[ApplicationResources.getService().STROKENO];
				    		}
				    		strokes[gCurIndex][stroke_c[gCurIndex]] = stroke;
				    		stroke_c[gCurIndex]++;
				    		ApplicationResources.getService().strokesHashMap.put(gCurBookID, strokes);
				    		ApplicationResources.getService().strokeCountHashMap.put(gCurBookID, stroke_c);
						ApplicationResources.gCurPointCount++;
							mN = 0;
							pointNumber = 0; 
						}
		
					}
	    	}
        }
    }
    /**
     * Stays 0 until a pen-down or an initial move starts a stroke, and goes back to 0 on pen-up.
     */
    private int initFlag = 0;
    /**
     * On a page change, it sets up the page's database records and updates the current book, page
     * and index. It then always starts a new Strokes whose first point is the saved dot, leaving
     * pointNumber at 1.
     */
    private void initData(int PageID, int bookID) {
    	if (PageID != gCurPageID) {
	    	// Runs for the first page after a book setup that found no page row. Pages are listed
	    	// 1-based in bookStatesInfoHashMap, for example PageID 0 is stored as 1. The page
	    	// background picked for the book is decoded and passed to initDefaultBook with true.
	    	if (gCurPageID == -1 && gCurIntentFlag.equals("new_flag")) {
	    		Log.i(TAG, "gCurIntentFlag = " + gCurIntentFlag);
	    		if (gCurIntentFlag.equals("new_flag")) {
	    			if (ApplicationResources.getService().bookStatesInfoHashMap == null) {
						ApplicationResources.getService().bookStatesInfoHashMap = new HashMap<Integer, List<Integer>>();
					}
	    			List<Integer> pageList = ApplicationResources.getService().bookStatesInfoHashMap.get(bookID);
	    			if (pageList == null || pageList.size() == 0) {
						List<Integer> pageList1 = new ArrayList<Integer>();
						pageList1.add(PageID + 1);
						ApplicationResources.getService().bookStatesInfoHashMap.put(bookID, pageList1);
					} else {
						if (!pageList.contains(PageID + 1)) {
							pageList.add(PageID + 1);
							ApplicationResources.getService().bookStatesInfoHashMap.put(bookID, pageList);
	                	}
					}
					int pageBackgroundID = 0;
                    if (bookID == 0) {
                        pageBackgroundID = ApplicationResources.getImageResource(PageID);
                    } else {
                        pageBackgroundID = ApplicationResources.getImageResource1(PageID);
                    }

                    byte[] gCurImageViewBackground = Utils.Bitmap2Bytes(readBitmap(this, pageBackgroundID));
					ApplicationResources.myDataBaseSQliteService.initDefaultBook(true, PageID, gCurImageViewBackground);
					addClassData(PageID);
	    		} else {
	    			addClassData(PageID); 
	    		}  		
	    	} else {
	    		// On a page change within the same book (or a book's first page that exists already),
	    		// the previous page is saved before the new page's points are loaded into the arrays. The loading happens only the first
	    		// time a page is listed for this book.
	    		if (ApplicationResources.getService() != null) {
					// This path decodes the background with default options and calls
					// initDefaultBook with false. Points are exported from the table into the
					// arrays only when the page is newly added to the book's list, so a page
					// already listed keeps its in-memory strokes.
					ApplicationResources.getService().saveData(ApplicationResources.gCurPointTableName, gCurBookID, gCurPageID, true);
	            	gCurPageRecordTableName = null;
	            }
	    		int pageBackgroundID = 0;
				if (gCurBookID == 0) {
					pageBackgroundID = ApplicationResources.getImageResource(PageID);
				} else {
					pageBackgroundID = ApplicationResources.getImageResource1(PageID);
				}
				byte[] gCurImageViewBackground = Utils.Bitmap2Bytes(BitmapFactory.decodeResource(getResources(), pageBackgroundID));
				ApplicationResources.myDataBaseSQliteService.initDefaultBook(false, PageID, gCurImageViewBackground);
				List<Integer> pageList = ApplicationResources.getService().bookStatesInfoHashMap.get(bookID);
				if (pageList == null || pageList.size() == 0) {
					List<Integer> pageList1 = new ArrayList<Integer>();
					pageList1.add(PageID + 1);
					ApplicationResources.getService().bookStatesInfoHashMap.put(bookID, pageList1);
					ApplicationResources.getService().ExportPointFromTableToArray(bookID, PageID, ApplicationResources.gCurPointTableName);
				} else {
					if (!pageList.contains(PageID + 1)) {
						List<Integer> pageList1 = ApplicationResources.getService().bookStatesInfoHashMap.get(bookID);
						pageList1.add(PageID + 1);
						ApplicationResources.getService().bookStatesInfoHashMap.put(bookID, pageList1);
						ApplicationResources.getService().ExportPointFromTableToArray(bookID, PageID, ApplicationResources.gCurPointTableName);
					} 
				}
				addClassData(PageID);
			}
			gCurBookID = bookID;
    		gCurPageID = PageID;
    		// gCurIndex follows the page ID, so this page's strokes go into row PageID of the
    		// book's stroke array.
    		gCurIndex = PageID;
    	}

		// When a stroke existed, pointNumber restarts at 0 so the new stroke's first point lands
		// at index 0.
		if(stroke != null){
			stroke = null;
			pointNumber = 0;
		}
		stroke = new Strokes();

		stroke.setPoint_c( pointNumber);
		stroke.setStroke_sp(pointNumber);
		stroke.setStroke_color( getResources().getColor(ApplicationResources.gColor));
		stroke.setStroke_width( ApplicationResources.gWidth);
		stroke.setBuf1_x(pointNumber, savePointX);
		stroke.setBuf1_y(pointNumber, savePointY);
		stroke.setBuf1_z(pointNumber, savePointZ);
		stroke.setRecordId("0");
		stroke.setRecordTimestamp(pointNumber, 0);
		stroke.setStroke_ep(pointNumber);

		pointNumber++;
		ApplicationResources.gCurPointCount++;
		mov_x=pointX;
		mov_y=pointY;
	}
	/**
	 * Decodes the raw resource with RGB_565, which uses 2 bytes per pixel instead of 4 for
	 * ARGB_8888 and has no alpha channel.
	 */
	public Bitmap readBitmap(Context context, int id) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(
                context.getResources().openRawResource(id), null, opt);
        return bitmap;
    }
	/**
	 * Makes sure the current class type's table has a classify row for this page. If not, it
	 * inserts one marked offline, with the page background as its screenshot. It then names and
	 * creates the record table from the class type id and classify id, writes that name back with
	 * the offline flag, and re-reads the row into ApplicationResources.
	 */
	private void addClassData(int pageID) {
		String classTableName = ApplicationResources.getInstance().getCurClassType().getClassTableName();
		ApplicationResources.myDataBaseSQliteService.createTable(Constants.getCreateClassTableString(classTableName));
		Classify penClassify = ApplicationResources.myDataBaseSQliteService.getClassifyFromTable(classTableName, "page_no=?", new String[] { String.valueOf(pageID)});
		if (null == penClassify) {
			penClassify = new Classify();
			penClassify.setInputType(1);
			penClassify.setContext("no keyboard input");
			penClassify.setPointTableName(ApplicationResources.gCurPointTableName);
			penClassify.setBookCustomerId(ApplicationResources.getCurBook().getCustomerId());
			penClassify.setPageGroupId(ApplicationResources.getInstance().getCurPage().getPageGroupId());
			int pageBackgroundID = 0;			

            if (gCurBookID == 0) {
                pageBackgroundID = ApplicationResources.getImageResource(pageID);
            } else {
                pageBackgroundID = ApplicationResources.getImageResource1(pageID);
            }
			byte[] gCurImageViewBackground = Utils.Bitmap2Bytes(BitmapFactory.decodeResource(getResources(), pageBackgroundID));
			penClassify.setScreenShot(gCurImageViewBackground);
			penClassify.setPageNO(pageID);
			penClassify.setOffLineFlag(1);
			ApplicationResources.myDataBaseSQliteService.InsertClassify(classTableName, penClassify);
			// The row is read back after the insert so its database id is available to build the
			// record table name.
			penClassify = ApplicationResources.myDataBaseSQliteService.getClassifyFromTable(classTableName, "page_no=?", new String[] { String.valueOf(pageID)});
		}
		gCurPageRecordTableName = Constants.getPageClassTableName(ApplicationResources.getInstance().getCurClassType().getId(), penClassify.getId());
		ApplicationResources.myDataBaseSQliteService.createTable(Constants.getCreateRecordTableString(gCurPageRecordTableName));
		ContentValues cv = new ContentValues();
		cv.put("record_table", gCurPageRecordTableName);
		cv.put("off_line_flag", Integer.valueOf(1));
		ApplicationResources.myDataBaseSQliteService.upDateClassifyInfo(classTableName, penClassify.getId(), cv);
		penClassify = ApplicationResources.myDataBaseSQliteService.getClassifyFromTable(classTableName, "page_no=?", new String[] { String.valueOf(pageID)});
		ApplicationResources.getInstance().setCurClassify(penClassify);
		Log.i(TAG, "================== gCurClassify = " + ApplicationResources.getInstance().getCurClassify().toString());
	}

	/**
	 * The pen-switch popup currently shown, if any. onDestroy dismisses it.
	 */
	PopupWindow popupWindow=null;
	/**
	 * Shows the pen-switch popup near the bottom centre, 500 pixels above the bottom edge. Cancel
	 * only dismisses it. Search disconnects the pen the same way the exit dialog does, opens
	 * RegisterActivity, and finishes this screen.
	 */
	private void showNewPenConnectPopupWindow(){

		View parent = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		View popView = getLayoutInflater().inflate(R.layout.pen_connect_toast,null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 500);
		Button cancel= (Button) popView.findViewById(R.id.new_pen_cancel);
		Button serch = (Button) popView.findViewById(R.id.new_pen_serch);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
			}
		});
		serch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationResources.isManualDisconnect = true;
				ApplicationResources.isBluetoothConnected = false;
				ApplicationResources.getService().disconnect();
				setCommonComponentColor(getResources().getColor(R.color.color_not_available));
				downloadOffLineImage.setBackgroundResource(R.mipmap.bijilixianwenjian_icon);
				mTvDialogPen.setText(getString(R.string.unregister));
				mTvDialogElectric.setText("");
				registerOrLogout.setText(getString(R.string.register_smartpen));
				startActivity(new Intent(CustomSmartPenManagementActivity.this, RegisterActivity.class));
				CustomSmartPenManagementActivity.this.finish();
			}
		});
	}
	/**
	 * Progress callback set on the service during a download. It reports how many offline records
	 * have arrived so far, and mUpDataProressCallBack implements it.
	 */
	public interface UpDataProressCallBack{
		public void onCallBack(int count);
	}
}
