/*
 * Runs the bottom control bar of a replay screen: a play/pause button, a speed button and a seek
 * bar. All playback state lives on the host activity, which is reached through the
 * ReplayFragmentCallBack that the attaching activity must implement. That state is the flags
 * isShowPause and isRunning, plus seekbarProgress. Each play/stop change reports the new
 * isShowPause to the activity's replayCallBack. onCreateView gives the activity a progress
 * runnable, a message handler and a stop callback, so the activity can push updates back into this
 * bar.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReplayFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.StopReplayCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

public class ReplayBottomFragment extends Fragment implements View.OnClickListener {

	private final static String TAG = ReplayBottomFragment.class.getSimpleName();
	private LinearLayout playBtn, multiple;
	private ImageView replayBtn, multipleIcon;
	private SeekBar mSeerBar;
	private ReplayFragmentCallBack mFragmentCallBack;
	
	/**
	 * Static, so the chosen speed step outlives this fragment instance. onClick cycles it through
	 * 1 to 5.
	 */
	private static int switchCaseId = 1; /* playback speed step */

	public Handler seekBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2097156: /* replay reached the last point */
				// Clears the touch flag and then puts the button back in its play state through
				// UpDataPlayOrPause.
				mFragmentCallBack.getMainActivity().isTouchSeekBar = false;
				UpDataPlayOrPause();
				break;
			case 2097157: /* toggle playback if currently paused-state shown */
				// Only toggles while isShowPause is true, so PressListener always takes its
				// PlayStop branch here.
				if (mFragmentCallBack.getMainActivity().isShowPause)
					PressListener();
				break;
			}
		}
	};

	/**
	 * 更新播放暂停状态
	 */
	public void UpDataPlayOrPause() {
		// Progress is reset only when the replay is not running, so a stopped replay starts again
		// from zero.
		if (!mFragmentCallBack.getMainActivity().isRunning) {
			mFragmentCallBack.getMainActivity().seekbarProgress = 0;
		}
		mFragmentCallBack.getMainActivity().isShowPause = false;
		replayBtn.setImageResource(R.mipmap.kaishi_bai);
		// Sends the now-false isShowPause to the activity so playback halts.
		mFragmentCallBack.getMainActivity().replayCallBack
				.onReplayCallBack(mFragmentCallBack.getMainActivity().isShowPause);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// onCreateView and every later method dereference mFragmentCallBack, so the attaching
			// activity must implement the interface. Otherwise the cast fails and is rethrown with
			// a message.
			mFragmentCallBack = (ReplayFragmentCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.replay_layout, container, false);
		initView(view);
		if (!mFragmentCallBack.getMainActivity().isRunning) {
			mFragmentCallBack.getMainActivity().seekbarProgress = 0;
			mSeerBar.setProgress(mFragmentCallBack.getMainActivity().seekbarProgress);
			replayBtn.setImageResource(R.mipmap.kaishi_bai);
		} else {
			mFragmentCallBack.getMainActivity().isShowPause = false;
		}
		Log.i(TAG, "point Count = " + ApplicationResources.gCurPointCount);
		// The maximum equals the current point count, so one unit of progress stands for one
		// replayed point.
		mSeerBar.setMax(ApplicationResources.gCurPointCount);
		mFragmentCallBack.getMainActivity().setUpdateSeekBarRunnable(updateSeekbarRunnable);
		mFragmentCallBack.getMainActivity().setBaseHandler(seekBarHandler);
		mFragmentCallBack.getMainActivity().setCenterCallBack(mStopReplayCallBack);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		/**
		 * 10->4X, 20->3X, 30->2X, 40->1X, 播放快慢
		 */
		switch (ApplicationResources.gSpeed) {
		case 10:
			multipleIcon.setImageResource(R.mipmap.page_btn_4x);
			break;
		case 20:
			multipleIcon.setImageResource(R.mipmap.page_btn_3x);
			break;
		case 30:
			multipleIcon.setImageResource(R.mipmap.page_btn_2x);
			break;
		case 40:
			multipleIcon.setImageResource(R.mipmap.page_btn_1x);
			break;
		// Any other gSpeed value leaves the icon as it was inflated from the layout.
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// isRunning is cleared so the next onCreateView resets progress. PlayStop then switches
		// isShowPause back to false and notifies the activity.
		mFragmentCallBack.getMainActivity().isShowPause = true;
		mFragmentCallBack.getMainActivity().isRunning = false;
		PlayStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View view) {
		playBtn = (LinearLayout) view.findViewById(R.id.play_btn_id);
		replayBtn = (ImageView) view.findViewById(R.id.id_replay_icon);
		mSeerBar = (SeekBar) view.findViewById(R.id.seekBar);
		mSeerBar.setOnSeekBarChangeListener(mFragmentCallBack.getMainActivity().mSeekBarChangeListener);
		multiple = (LinearLayout) view.findViewById(R.id.multiple_id);
		multipleIcon = (ImageView) view.findViewById(R.id.id_page_btn_icon);

		playBtn.setOnClickListener(this);
		multiple.setOnClickListener(this);
	}

	public void PressListener() {
		// isShowPause true means the pause icon is showing, that is, playback is active. False
		// starts playback, true stops it.
		if (!mFragmentCallBack.getMainActivity().isShowPause) {
			Log.i(TAG, "=================PlayStart===============");
			PlayStart();
		} else {
			Log.i(TAG, "=================PlayStop===============");
			PlayStop();
		}
	}

	/* Start Playback */
	public void PlayStart() {
		replayBtn.setImageResource(R.mipmap.zanting);
		mFragmentCallBack.getMainActivity().isShowPause = true;
		mFragmentCallBack.getMainActivity().replayCallBack
				.onReplayCallBack(mFragmentCallBack.getMainActivity().isShowPause);
	}

	/* Stop Playback */
	public void PlayStop() {
		replayBtn.setImageResource(R.mipmap.kaishi_bai);
		mFragmentCallBack.getMainActivity().isShowPause = false;
		if (mFragmentCallBack.getMainActivity().replayCallBack != null) {
			mFragmentCallBack.getMainActivity().replayCallBack
					.onReplayCallBack(mFragmentCallBack.getMainActivity().isShowPause);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.multiple_id: /* Multiple */
			// Steps 5 and 1 both fall to the default case at 1X (gSpeed 40). Starting from 4X
			// (step 4), one press gives step 5 at 1X, the next gives step 1 at 1X again, and a
			// third gives step 2 at 2X.
			switchCaseId = (switchCaseId >= 5 ? 1 : switchCaseId + 1);
			switch (switchCaseId) {
			default:
				multipleIcon.setImageResource(R.mipmap.page_btn_1x);
				ApplicationResources.gSpeed = 40;
				break;
			case 2:
				multipleIcon.setImageResource(R.mipmap.page_btn_2x);
				ApplicationResources.gSpeed = 30;
				break;
			case 3:
				multipleIcon.setImageResource(R.mipmap.page_btn_3x);
				ApplicationResources.gSpeed = 20;
				break;
			case 4:
				multipleIcon.setImageResource(R.mipmap.page_btn_4x);
				ApplicationResources.gSpeed = 10;
				break;
			}
			// Saves the chosen speed as a string under the key "gSpeed", so it survives past this
			// screen.
			Constants.saveData(getActivity(), "gSpeed", String.valueOf(ApplicationResources.gSpeed));
			break;
		case R.id.play_btn_id: /* Click Play or Stop */
			PressListener();
			break;
		}
	}

	public Runnable updateSeekbarRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "seekbarProgress = " + mFragmentCallBack.getMainActivity().seekbarProgress);
			// The activity posts this runnable. It copies the activity's seekbarProgress into the
			// bar and computes nothing itself.
			mSeerBar.setProgress(mFragmentCallBack.getMainActivity().seekbarProgress); /* Set SeekBar Progress. */
		}
	};

	private StopReplayCallBack mStopReplayCallBack = new StopReplayCallBack(){

		@Override
		public void onStopReplay() {
			// A stop raised by the activity reuses UpDataPlayOrPause, so the icon and flags match
			// a natural end of replay.
			UpDataPlayOrPause();
		}
		
	};
}
