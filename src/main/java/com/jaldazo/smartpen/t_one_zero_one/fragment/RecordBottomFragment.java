/*
 * A single button that records microphone audio to AMR files, or plays one file back, depending on
 * ApplicationResources.gCurFuntion. The button's label text is the state: onClick compares it with
 * the start, stop, play and continue strings and changes it as the state moves on. While
 * recording, a Timer counts seconds on its own thread and the handler redraws the time text.
 * During playback, mRunnable reads the player position every second. Start, stop, pause and
 * completion events are passed to whichever host callback onAttach picked.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBackBaseFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.KeyboardEnterFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReplayFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.StopReplayCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RecordBottomFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = RecordBottomFragment.class.getSimpleName();
	private Context mContext;
	private LinearLayout startLayout;
	private ImageView startImage;
	private TextView startText;
	private TextView timeText;
	/**
	 * Both stay null when idle. Every new recording or playback releases the previous object
	 * first.
	 */
	private MediaPlayer mMediaPlayer = null; // 播放器
	private MediaRecorder mRecorder = null; // 录音
	private Timer timer;
	private ReplayFragmentCallBack mFragmentCallBack;
	private KeyboardEnterFragmentCallBack keyboardEnterFragmentCallBack;
	private boolean isPausePlay = false;
	private String playFileName = null;
	private Handler mHandler = new Handler();
	/**
	 * Set right after mRecorder.start(). stopRecord measures against it to reject recordings that
	 * are too short.
	 */
	private long limitTime = 0;// 录音开始时间
	private long endTime = 0;//录音结束时间
	/**
	 * The timer task advances these three counters on the Timer thread, and the handler reads them
	 * on the main thread to draw the time.
	 */
	private int second = 0; // 录音秒数
	private int minute = 0; // 录音分钟
	private int hour = 0; // 录音小时
	private String fileName = null;
	private String path = "";
	/**
	 * A timestamp string from Utils.getTime(). It is the file's base name and is passed to the
	 * host callbacks.
	 */
	private String  saveName;
	/**
	 * onAttach sets at most one of the three callback fields, based on the host type, and the
	 * others stay null.
	 */
	private FragmentCallBackBaseFragment mBaseFragmentCallBack = null;

	/**
	 * Passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private int PERMISSIONS_REQUEST_FOR_AUDIO = 10000;
	// 时间变化控制
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored and any message redraws the time. For example, hour
			// 1, minute 2, second 3 is shown as "01:02:03".
			timeText.setText(String.format("%1$02d:%2$02d:%3$02d", hour, minute,
					second));
			super.handleMessage(msg);
		}
	};

	// 播放回访,时间变化控制
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Posted by updateSeekBar, then every second. Nothing happens once the player has been
			// released and set to null.
			if (mMediaPlayer!=null){
				// For example, 75,000 ms gives hour 0, minute 1 and second 75 - 60 = 15, which is
				// shown as "00:01:15".
				int mCurrentPosition = mMediaPlayer.getCurrentPosition();// 得到当前的播放位置
				long hour = TimeUnit.MILLISECONDS.toHours(mCurrentPosition);
				long minute = TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition);
				long second = TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition) -
						TimeUnit.MINUTES.toSeconds(minute);
				timeText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		mContext = context;
		try {
			// Later code checks mContext's type before using a callback, so it only calls the
			// field that was set here.
			if(context instanceof KeyBoardEnterActivity){
				keyboardEnterFragmentCallBack = (KeyboardEnterFragmentCallBack) context;
			}else if( context instanceof SmartPenEnterActivity){
				mFragmentCallBack = (ReplayFragmentCallBack) context;
			}else if( context instanceof BaseFragmentActivity){
				mBaseFragmentCallBack = (FragmentCallBackBaseFragment) context;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.record_layout, container, false);
		initView(view);
		path = Constants.getRecordFilePath();
		// In play mode the fragment's arguments must contain "playFileName". For example, "abc"
		// becomes path + "/abc.amr".
		if(ApplicationResources.gCurFuntion.equals("playrecord")){
			playFileName = path + "/" + getArguments().getString("playFileName")
					+ ".amr";
		}
		return view;
	}

	private void initView(View view) {

		startLayout = view.findViewById(R.id.startLay_id);
		startImage = view.findViewById(R.id.id_record_icon);
		startText = view.findViewById(R.id.id_start_text_id);
		timeText = view.findViewById(R.id.id_time_text);

		startLayout.setOnClickListener(this);
		// In play mode the label starts as "play", so the first click takes the playback branch in
		// onClick.
		if(ApplicationResources.gCurFuntion.equals("playrecord")){
			startImage.setImageResource(R.mipmap.bofang);
			startText.setText(getString(R.string.play));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only BaseFragmentActivity hosts register mStopPlayCallBack, so the host can pause
		// playback.
		if(null != mBaseFragmentCallBack){
			mBaseFragmentCallBack.getBaseFragmentActivity().setStopPlayCallBack(mStopPlayCallBack);
		}
	}

	@TargetApi(23)
	private void permissionForM(){
		// Both permissions must already be granted. If not, both are requested, and recording
		// continues in onRequestPermissionsResult.
		if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.RECORD_AUDIO ) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
				){
			if(ApplicationResources.getInstance().getCurClassify()!=null){
				List<Record> mRecordList = ApplicationResources.myDataBaseSQliteService.getRecordFromTable(ApplicationResources.getInstance().getCurClassify().getRecordTableName());
				// Recordings are capped at three per classify. For example, three rows in the
				// current classify's record table show a toast and no recording starts. With no
				// current classify there is no cap.
				if(mRecordList.size() >= 3){
					Utils.showToast(getActivity(), getString(R.string.three_recordings), Toast.LENGTH_SHORT);
					return;
				}
			}
			startRecord();
			recordTime();
		}else{
			ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSIONS_REQUEST_FOR_AUDIO);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == PERMISSIONS_REQUEST_FOR_AUDIO){
			// Only the first result, for RECORD_AUDIO, is checked. After that the same cap check
			// runs as in permissionForM.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if(ApplicationResources.getInstance().getCurClassify()!=null){
					List<Record> mRecordList = ApplicationResources.myDataBaseSQliteService.getRecordFromTable(ApplicationResources.getInstance().getCurClassify().getRecordTableName());
					if(mRecordList.size() >= 3){
						Utils.showToast(getActivity(), getString(R.string.three_recordings), Toast.LENGTH_SHORT);
						return;
					}
				}
				startRecord();
				recordTime();
			}
		}else{
			// Any other request code is passed to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startLay_id:

			// The visible label decides the action, so each branch must set the label that the
			// next click expects.
			String gCurText = startText.getText().toString();
			if (gCurText.equals(getString(R.string.start))) {
				// Recording is refused unless external storage is mounted.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getActivity(), getString(R.string.sd_state_anomaly), Toast.LENGTH_LONG).show();
					break;
				}
				if (Build.VERSION.SDK_INT >= 23) {
					// Android 6.0 及以上需动态申请权限
					permissionForM();
				} else {
					if(ApplicationResources.getInstance().getCurClassify()!=null){
						List<Record> mRecordList = ApplicationResources.myDataBaseSQliteService.getRecordFromTable(ApplicationResources.getInstance().getCurClassify().getRecordTableName());
						if(mRecordList.size() >= 3){
							Utils.showToast(getActivity(), getString(R.string.three_recordings), Toast.LENGTH_SHORT);
							break;
						}
					}
					startRecord();
					// 开始计时
					recordTime();
				}

			} else if (gCurText.equals(getString(R.string.stop))) {
				// 点击的结束录音
				if (null != mRecorder) {

					String timeTextStr = getSaveTime();
					if(mContext instanceof KeyBoardEnterActivity){
						// The arguments are evaluated left to right, so getSaveTime runs before
						// stopRecord() stops the recorder. Then initDataAndUI resets the counter
						// to zero.
						keyboardEnterFragmentCallBack.getMainActivity().mRecordStopCallBack.onStopRecord(saveName,timeTextStr,stopRecord());
					}else if( mContext instanceof SmartPenEnterActivity){
						mFragmentCallBack.getMainActivity().mRecordStopCallBack.onStopRecord(saveName,timeTextStr,stopRecord());
					}
					initDataAndUI();
				}
				// The same Stop label also means "pause playback". The label becomes play_continue
				// so the next click resumes.
				if (mMediaPlayer != null) {
					mMediaPlayer.pause();
					isPausePlay = true;
					startText.setText(getString(R.string.play_continue));
					startImage.setImageResource(R.mipmap.bofang);
					if( mContext instanceof SmartPenEnterActivity){
						mFragmentCallBack.getMainActivity().mRecordPlayCallBack.onPauseCallBack();
					}
				}

			} else if (gCurText.equals(getString(R.string.play))) {
				// 点击的播放录音
				playRecord();

			} else if (gCurText.equals(getString(R.string.play_continue))) {
				// 点击的继续播放
				resumePlaying();
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 获得录音保存时间
	 * @return timeTextStr
     */
	private String getSaveTime() {
		String timeTextStr ;
		// Returns whichever is larger: the time shown on screen, or endTime minus limitTime. Both
		// values go through Utils in "HH:mm:ss" form.
		long runTime = Utils.TimeToLong(timeText.getText().toString(),"HH:mm:ss");// timeText上面显示的时间
		// endTime is written only by stopRecord, and callers run stopRecord after this method.
		long differenceTime = endTime - limitTime;
		if (runTime >= differenceTime){
			timeTextStr = Utils.LongToTime(runTime, "HH:mm:ss");
		}else {
			timeTextStr = Utils.LongToTime(differenceTime,"HH:mm:ss");
		}
		return timeTextStr;
	}

	/***
	 * 初始化数据
	 */
	private void initDataAndUI() {
		hour = 0;
		second = 0;
		minute = 0;
		// Zeroing the counters and then sending a message redraws the time as "00:00:00".
		handler.sendMessage(handler.obtainMessage());
	}
	

	@Override
	public void onPause() {
		Log.i(TAG, "============= " + TAG + " onPause=============");
		// On pause, a running recording is stopped and reported to the host the same way as a Stop
		// click.
		if (null != mRecorder) {
			if ( null != mRecorder) {

				String timeTextStr = getSaveTime();
				if(mContext instanceof KeyBoardEnterActivity){
					keyboardEnterFragmentCallBack.getMainActivity().mRecordStopCallBack.onStopRecord(saveName,timeTextStr,stopRecord());
				}else if( mContext instanceof SmartPenEnterActivity){
					mFragmentCallBack.getMainActivity().mRecordStopCallBack.onStopRecord(saveName,timeTextStr,stopRecord());
				}
				initDataAndUI();
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
				isPausePlay = true;
				startText.setText(getString(R.string.play_continue));
				startImage.setImageResource(R.mipmap.bofang);
				if( mContext instanceof SmartPenEnterActivity){
					mFragmentCallBack.getMainActivity().mRecordPlayCallBack.onPauseCallBack();
				}
			}
		}
		// Playback is paused on every onPause and the label is set to play_continue.
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			isPausePlay = true;
			startText.setText(getString(R.string.play_continue));
			startImage.setImageResource(R.mipmap.bofang);
			if( mContext instanceof SmartPenEnterActivity){
				mFragmentCallBack.getMainActivity().mRecordPlayCallBack.onPauseCallBack();
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		
		// Releases the recorder, the player and the timer. Once mMediaPlayer is null, mRunnable
		// stops posting itself again.
		if (null != mRecorder) {
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(null != timer){
			timer.cancel();
		}

		super.onDestroy();
	}

	private void resumePlaying() {
		startImage.setImageResource(R.mipmap.tingzhi);
		startText.setText(getString(R.string.stop));
		// Any pending tick is removed first, so only one once-per-second ticker runs. This method
		// is reached only through the play_continue label, which is set only when a player exists
		// and has been paused.
		mHandler.removeCallbacks(mRunnable);
			mMediaPlayer.start();
			updateSeekBar();
			if( mContext instanceof SmartPenEnterActivity){
				mFragmentCallBack.getMainActivity().mRecordPlayCallBack.onResumePlaying();
			}

	}
	
	private void startRecord() {
		// A leftover recorder is stopped and released before a new one is created.
		if (null != mRecorder) {
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}

		startText.setText(getString(R.string.stop));
		startImage.setImageResource(R.mipmap.tingzhi);
		path = Constants.getRecordFilePath();
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		 // The name is a fresh timestamp, and any file that already has that name is deleted
		 // before recording.
		 saveName = Utils.getTime();
		fileName = path + "/" + saveName + ".amr";

		File recordFile = new File(fileName);
		if (recordFile.exists()) {
			recordFile.delete();
		}

		mRecorder = new MediaRecorder();
		// MediaRecorder requires this order: source, output format, encoder and output file, then
		// prepare, then start.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(fileName);
		try {
			mRecorder.prepare();

		} catch (Exception e) {
			// If prepare fails, the label goes back to start, and the recorder is released and set
			// to null so the start block below is skipped.
			Toast.makeText(getActivity(), getString(R.string.record_init_fail_info), Toast.LENGTH_LONG)
					.show();

			startText.setText(getString(R.string.start));
			startImage.setImageResource(R.mipmap.kaishi);

			mRecorder.release();
			mRecorder = null;
		}

		if (null != mRecorder) {
			mRecorder.start();
			// Taken right after start(), so the 1100 ms check in stopRecord counts from the real
			// start.
			limitTime = System.currentTimeMillis();
			if( mContext instanceof SmartPenEnterActivity){
				mFragmentCallBack.getMainActivity().mStartRecordCallBack.OnStartReCord(saveName);
			}
			else if(mContext instanceof KeyBoardEnterActivity){
				keyboardEnterFragmentCallBack.getMainActivity().mStartRecordCallBack.OnStartReCord(saveName);
			}
		}
	}
	
	private boolean stopRecord() {
		boolean recordStates = true;
		// For example, pressing Stop 800 ms after starting gives 800 < 1100, so a toast is shown
		// and false is returned. The recorder is still stopped and released.
		if (System.currentTimeMillis() - limitTime < 1100) {
			Toast.makeText(getActivity(), getString(R.string.record_fail_info), Toast.LENGTH_SHORT).show();
			recordStates = false;
		}

		if (null != mRecorder) {
			try {
				// MediaRecorder.stop() throws a RuntimeException when no valid audio was captured.
				// That is reported as a failed recording.
				mRecorder.stop();
			} catch (RuntimeException e) {
				recordStates = false;
			}
			endTime = System.currentTimeMillis();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		startText.setText(getString(R.string.start));
		startImage.setImageResource(R.mipmap.kaishi);

		// The timer was created by recordTime, which every caller runs right after startRecord.
		timer.cancel();
		return recordStates;
	}

	private void playRecord() {
		// A previous player is released before a new one is built.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						// 播放结束时回调
						mMediaPlayer.release();
						mMediaPlayer = null;
						if( mContext instanceof SmartPenEnterActivity){
							mFragmentCallBack.getMainActivity().mRecordPlayCallBack.onPlayEndCallBack();
						}

						startImage.setImageResource(R.mipmap.bofang);
						startText.setText(getString(R.string.play));
					}
				});

		try {
			Log.i("TAG", "====== play = " + playFileName);
			mMediaPlayer.setDataSource(playFileName);
			// prepare() is synchronous. A bad path or unreadable file throws here and is handled
			// in the catch block.
			mMediaPlayer.prepare();
			

			startImage.setImageResource(R.mipmap.tingzhi);
			startText.setText(getString(R.string.stop));
			// The position ticker is posted before start(). It runs on the main thread, so its
			// first tick comes after this method returns.
			updateSeekBar();
			mMediaPlayer.start();

			if( mContext instanceof SmartPenEnterActivity){
				mFragmentCallBack.getMainActivity().mRecordPlayCallBack.onPlayCallBack();
			}
			
		} catch (Exception e) {

			// On failure, any partly set-up player is released and the button is put back into the
			// play state.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			Toast.makeText(getActivity(), getString(R.string.play_fail_info), Toast.LENGTH_LONG)
					.show();
			startImage.setImageResource(R.mipmap.bofang);
			startText.setText(getString(R.string.play));
		}
	}

	private void recordTime() {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// For example, second 59 becomes 0 on the next tick and minute goes up by one.
				// Minute 59 rolls into hour the same way.
				second++;
				if (second >= 60) {
					second = 0;
					minute++;
					if (minute >= 60) {
						minute = 0;
						hour++;
					}
				}
				// The TimerTask runs on the Timer's own thread, so the TextView is updated through
				// the main-thread handler.
				handler.sendEmptyMessage(1);
			}
		};
		timer = new Timer();
		// The first tick comes after 1 s and then every 1 s after that. Each call creates a new
		// Timer that stopRecord cancels.
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * 更新页面
	 */
	private void updateSeekBar() {
		// Runs mRunnable once on the main thread. After that it posts itself every second while a
		// player exists.
		mHandler.post(mRunnable);
	}

	/**
	 * Registered in onResume for BaseFragmentActivity hosts. It pauses any playback and switches
	 * the label to play_continue without calling the host callbacks.
	 */
	private StopReplayCallBack mStopPlayCallBack = new StopReplayCallBack() {
		@Override
		public void onStopReplay() {
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
				isPausePlay = true;
				startText.setText(getString(R.string.play_continue));
				startImage.setImageResource(R.mipmap.bofang);
			}
		}
	};

}
