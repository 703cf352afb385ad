/*
 * Shows a background image in a CropImageView so the user can cut a region, with a popup of
 * cancel, continue and end buttons floating near the crop box. A touch down on the crop view hides
 * the popup, and a touch up builds a new one under the current crop box. Continue and end both
 * encode the crop into ApplicationResources.gCutResult, insert a Classify row, read it back, and
 * store a Schedule row with the same id. Continue then uses a screenshot of the view as the next
 * background and adds to heightOffset so the next popup sits lower. End pops the back stack and
 * opens BaseFragmentActivity with tag "UpcomingEventsFragment".
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.CropImageViewTouchListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReplayFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.ScreenShot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.view.CropImageView;

public class CutFragment extends Fragment {

	/**
	 * Host activity, cast in onAttach; onPause uses it to hide the main activity's popup.
	 */
	private ReplayFragmentCallBack mFragmentCallBack;
	private View mCommonView;
	private CropImageView mView;
	private int gImageViewLeft = 0;
	private int gImageViewTop = 0;
	/**
	 * Set in setViewDrawable as startY minus twice A5_Y_OFFSET, and added to the crop box top when
	 * the popup is placed.
	 */
	private int mHeight = 0;
	private int BG_WIDTH;
	private int BG_HEIGHT;
	private Bitmap mBitmap = null;
	/**
	 * Vertical shift that grows by each continue, is used once when the popup is placed, and is
	 * then reset to 0.
	 */
	private int heightOffset = 0;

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
		// Hides the main activity's popup and this one, so neither stays on screen after the
		// fragment leaves.
		mFragmentCallBack.getMainActivity().popupWindowHide();
		popupWindowHide();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCommonView = inflater.inflate(R.layout.cut_image,container, false);
		initView(mCommonView);
		// Arguments must be set before the fragment is shown; a missing key reads as 0.
		gImageViewLeft = getArguments().getInt("startX");
		gImageViewTop = getArguments().getInt("startY");
		
		BG_WIDTH = getArguments().getInt("gImageViewWidth");
		BG_HEIGHT = getArguments().getInt("gImageViewHeight");
		// The first cut starts from the shared current layout background.
		setViewDrawable(ApplicationResources.gCurLayoutBackground);
		mView.setOnTouchListener(mListener);
		return mCommonView;
	}

	private void setViewDrawable(byte[] background) {
		Bitmap bmp = Utils.Bytes2Bimap(background);
		Drawable drawable = new BitmapDrawable(bmp);
		// For example, startY 300 and an offset of 20 give mHeight 300 - 40 = 260.
		mHeight = gImageViewTop-ApplicationResources.A5_Y_OFFSET*2;
		mView.setDrawable(drawable, BG_WIDTH/2, 50);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Publishes this fragment as the current one in shared state.
		ApplicationResources.gCurFragment = this;
		// The popup is rebuilt on each resume because hiding it clears the field.
		initmPopupWindowView();
		// Measuring with unspecified specs gives the content's natural height before it is shown.
		popupWindow.getContentView().measure(0, 0);
		int height = popupWindow.getContentView().getMeasuredHeight()+40;
		Log.i("PenNote","=================="+gImageViewTop+", touchPointY = "+ApplicationResources.touchPointY+", height = "+height);
		Log.i("PenNote","=================="+(gImageViewTop+(int)ApplicationResources.touchPointY-height));
		// The offset is taken from the anchor's bottom edge: a measured height of 120 gives 160,
		// and with heightOffset 0 the popup drops 210 pixels below mView.
		popupWindow.showAsDropDown(mView,(int)ApplicationResources.touchPointX,height+50+heightOffset);
		// Resetting here keeps one continue's shift from being applied twice.
		heightOffset = 0;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		popupWindowHide();
		if(mBitmap!=null&&!mBitmap.isRecycled()){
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
				popupWindowShow(mView,false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Null whenever the popup is hidden, so each show has to build a new one first.
	 */
	private PopupWindow popupWindow = null;

	private void initmPopupWindowView() {

		View btnView = getActivity().getLayoutInflater().inflate(
				R.layout.cut_pop_dialog, null, false);
		// The width matches the background width passed in the arguments.
		popupWindow = new PopupWindow(btnView, BG_WIDTH, LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		Button cancel = (Button) btnView.findViewById(R.id.id_cancel_btn);
		Button continueBtn = (Button) btnView.findViewById(R.id.id_continue_btn);
		Button finish = (Button) btnView.findViewById(R.id.id_end_btn);
		
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowHide();
				// Cancel saves nothing and just leaves the fragment.
				getFragmentManager().popBackStack();
			}
		});
		continueBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowHide();
				// The same bytes fill both shot fields of the Classify and Schedule rows.
				ApplicationResources.gCutResult = Utils.Bitmap2Bytes(mView.getCropImage(2));
				Classify classify = addClassifyToTable(ApplicationResources.gCutResult);
				addScheduleToTable(classify,ApplicationResources.gCutResult);
				// A crop 200 pixels tall adds 210, and touchPointY moves down by the new total.
				heightOffset = heightOffset+(mView.getCurHeight()+10);
				Log.i("PenNote", "Height = "+mView.getCurHeight()+", heightOffset = "+heightOffset);
				ApplicationResources.touchPointY = ApplicationResources.touchPointY+heightOffset;
				// The current look of the view becomes the background for the next cut.
				byte[] mInitBackground = Utils.Bitmap2Bytes(ScreenShot.takeScreenShot(getActivity(),
						mView, 0, 0));
				setViewDrawable(mInitBackground);
				// The true flag places the popup using heightOffset plus 50 dp, then clears
				// heightOffset.
				popupWindowShow(mView,true);
			}
		});
		
		finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplicationResources.gCutResult = Utils.Bitmap2Bytes(mView.getCropImage(2));
				Classify classify = addClassifyToTable(ApplicationResources.gCutResult);
				addScheduleToTable(classify,ApplicationResources.gCutResult);
				
				// Pops this fragment off before starting the activity that shows the upcoming
				// events.
				getFragmentManager().popBackStack();
				Intent intents = new Intent(getActivity(),BaseFragmentActivity.class);
				String string = "UpcomingEventsFragment";
				intents.putExtra("tag", string);
		        startActivity(intents);
		        
			}
		});
	}
	
	/**
	 * Writes nothing when the Classify lookup returned null; the Schedule row reuses the Classify
	 * id, so the two rows stay linked.
	 */
	private void addScheduleToTable(Classify classifies, byte[] bit){
		
		if(classifies!=null){
			Schedule mSchedule = new Schedule(); 
			mSchedule.setId(classifies.getId());
			mSchedule.setInputType(1);
			mSchedule.setPointTableName(ApplicationResources.gCurPointTableName);
			mSchedule.setShotCut(bit);
			mSchedule.setScreenShot(bit);
			ApplicationResources.myDataBaseSQliteService.InsertScheduleToTable(mSchedule);
		}
	}
	
	/**
	 * Inserts into the table named for customer id 2, then queries it back by type 1 and the
	 * current point table name to get a row with its id, which may be null.
	 */
	private Classify addClassifyToTable(byte[] bit){
		Classify classify = new Classify();
		classify.setInputType(1);
		classify.setPointTableName(ApplicationResources.gCurPointTableName);
		classify.setBookCustomerId(ApplicationResources.getCurBook().getCustomerId());
		classify.setShotCut(bit);
		classify.setScreenShot(bit);
		classify.setOffLineFlag(0);
		String customerID = Constants.getClassTableName(Constants.getCustomerId(2));
		ApplicationResources.myDataBaseSQliteService.InsertClassify(customerID, classify);
		return ApplicationResources.myDataBaseSQliteService.getClassifyFromTable(customerID, "type=? AND point_table_name=?", new String[]{String.valueOf(1),ApplicationResources.gCurPointTableName});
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

	/**
	 * If the popup is showing, this call only dismisses it and keeps the field set; otherwise it
	 * builds and shows a new one.
	 */
	private void popupWindowShow(View view, boolean isContinue) {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			initmPopupWindowView();// 初始化PopupWindow的布局
			popupWindow.getContentView().measure(0, 0);
			int height = popupWindow.getContentView().getMeasuredHeight();
			if(isContinue){
				popupWindow.showAtLocation(view,
						Gravity.LEFT|Gravity.TOP, mView.getCurLeft(), (int) ((mHeight + mView.getCurTop())+heightOffset+Utils.dip2px(getActivity(), 50.0F)));
				heightOffset = 0;
			}else{
				// Puts the popup just under the crop box: mHeight 260, top 100 and height 80 give
				// y 440 when heightOffset is 0.
				popupWindow.showAtLocation(view,
						Gravity.LEFT|Gravity.TOP, mView.getCurLeft(), (int) (mHeight + mView.getCurTop()+mView.getCurHeight()+heightOffset));
			}
		}
	}

}
