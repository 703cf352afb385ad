/*
 * Shows the image passed in the "icon" argument in a CropImageView set to "delete" mode, with a
 * popup of wipe and cancel buttons. The fragment registers itself as the current center fragment,
 * both in ApplicationResources and on the main activity. Touch down hides the popup, and touch up
 * shows a new one above the crop box, saving the box's top-left corner as the shared touch point.
 * Wipe marks the main activity as edited, calls getCropImage(1), sets ApplicationResources.isWipe
 * to true and pops the back stack. Cancel sets isWipe to false and pops the back stack.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.CropImageViewTouchListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReplayFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.view.CropImageView;

public class DeleteFragment extends Fragment {

	private ReplayFragmentCallBack mFragmentCallBack;
	private CropImageView mView;
	private int gImageViewLeft = 0;
	private int gImageViewTop = 0;
	private int BG_WIDTH;
	private int BG_HEIGHT;
	private Bitmap mBitmap = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {  
            // A host that does not implement ReplayFragmentCallBack fails here at attach time
            // rather than at first use.
            mFragmentCallBack = (ReplayFragmentCallBack) activity;  
        } catch (ClassCastException e) {  
            throw new ClassCastException(activity.toString()  
                    + " must implement OnHeadlineSelectedListener");  
        } 
	}

	@Override
	public void onPause() {
		super.onPause();
		popupWindowHide();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cut_image, container, false);
		initView(view);
		// Registered on the shared resources here and on the main activity again in onResume.
		ApplicationResources.gCurCenterFragment = this;
		gImageViewLeft = getArguments().getInt("startX");
		gImageViewTop = getArguments().getInt("startY");
		BG_WIDTH = getArguments().getInt("gImageViewWidth");
		BG_HEIGHT = getArguments().getInt("gImageViewHeight");
		byte[] bit = getArguments().getByteArray("icon");
		Bitmap bmp = Utils.Bytes2Bimap(bit);
		Drawable drawable = new BitmapDrawable(bmp);
		mView.setFlag("delete");
		// The "delete" flag is set before the drawable is given to the view.
		mView.setDrawable(drawable,50,20);
		mView.setOnTouchListener(mListener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mFragmentCallBack.getMainActivity().gCurCenterFragment = this;
		// A popup that is already showing is left as it is; otherwise a new one is built.
		if (popupWindow != null && popupWindow.isShowing()) {

		} else {
			initmPopupWindowView();
			popupWindow.getContentView().measure(0, 0);
			int height = popupWindow.getContentView().getMeasuredHeight()+50;
			Log.i("PenNote","gImageViewTop ="+gImageViewTop+"，gImageViewLeft = "+gImageViewLeft+", touchPointY = "+ApplicationResources.touchPointY+", height = "+height);
			// Puts the popup above the touch point: startY 100, touchPointY 400 and a measured
			// height of 80 give height 130 and y 370.
			popupWindow.showAtLocation(mView,Gravity.LEFT|Gravity.TOP, (int)ApplicationResources.touchPointX,gImageViewTop+(int)ApplicationResources.touchPointY-height);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		popupWindowHide();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	private void initView(View view) {
		mView = (CropImageView) view.findViewById(R.id.cropimage);
	}

	private CropImageViewTouchListener mListener = new CropImageViewTouchListener() {

		@Override
		public void onTouchEvent(MotionEvent e) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				popupWindowHide();
				break;
			case MotionEvent.ACTION_UP:
				popupWindowShow(mView);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Null whenever the popup is hidden.
	 */
	private PopupWindow popupWindow = null;

	private void initmPopupWindowView() {

		View btnView = getActivity().getLayoutInflater().inflate(
				R.layout.delete_pop_dialog, null, false);
		popupWindow = new PopupWindow(btnView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		Button wipe_btn = (Button) btnView.findViewById(R.id.wipe_btn);
		Button cancel_btn = (Button) btnView.findViewById(R.id.cancel_btn);
		wipe_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFragmentCallBack.getMainActivity().isEditor = true;
				// The return value is not kept here.
				mView.getCropImage(1);
				ApplicationResources.isWipe = true;
				 FragmentManager fm = getFragmentManager();
				 // The popup is not dismissed here; onPause hides it when the fragment leaves.
				 fm.popBackStack();
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the wipe flag so a cancel is not taken as a wipe.
				ApplicationResources.isWipe = false;
				popupWindowHide();
				FragmentManager fm = getFragmentManager();
				fm.popBackStack();
			}
		});
	}

	/**
	 * Clearing the field makes the next show build a new popup.
	 */
	public void popupWindowHide() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	private void popupWindowShow(View view) {
		Log.i("PenNote","==============================");
		// If the popup is showing, this call only dismisses it and keeps the field set.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			initmPopupWindowView();// 初始化PopupWindow的布局
			popupWindow.getContentView().measure(0, 0);
			int height = popupWindow.getContentView().getMeasuredHeight()+50;
			// Saves the crop box's top-left corner as the shared touch point, so a later onResume
			// places the popup from there.
			ApplicationResources.touchPointX = mView.getCurLeft();
			ApplicationResources.touchPointY = mView.getCurTop();
			// y is the crop box top plus startY minus the padded height, which puts the popup
			// above the box.
			popupWindow.showAtLocation(view,
					Gravity.LEFT|Gravity.TOP, mView.getCurLeft(), (int) (mView.getCurTop()+gImageViewTop-height));
		}
	}

}
