/*
 * Shows one saved item, the current Classify held by ApplicationResources, as a screenshot image
 * when its input type is 1 or as text read from a .txt file when it is 2. A long press on the item
 * shows a checkbox and a bottom bar with email, share and delete actions. The isSelected flag and
 * the checkbox tag hold the selection between clicks. onResume, onPause and a tap on the main
 * layout each hide the checkbox and the bar and clear the flag. Email and share pass a one-element
 * list to EmailShareCommon, while delete always pops the back stack.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.EmailShareCommon;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClassifyFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = ClassifyFragment.class.getSimpleName();

    private View commonBottomLayout;
    private RelativeLayout sendEmailLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout deleteLayout;
    private LinearLayout upcomingLayout;
    private RelativeLayout mMainLayout;
    private ImageView upcomingCheckBox;
    private TextView upcomingTime;
    private ImageView upcomingcontentIcom;
    private TextView upcomingContentText;


    /**
     * Read once in onCreateView from the current Classify: 1 picks the icon layout and 2 the text
     * layout, and the same value later decides which content view initView binds and what onResume
     * loads into it.
     */
    private int viewType = 0;
    /**
     * Mirrors the checkbox state and gates the email, share and delete actions; it only becomes
     * true through the checkbox click handler.
     */
    private boolean isSelected = false;
    private BaseFragmentCallBack mFragmentCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement BaseFragmentCallBack, or this cast throws
        // ClassCastException.
        mFragmentCallBack = (BaseFragmentCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewType = ApplicationResources.getInstance().getCurClassify().getInputType();
        // Registers this fragment as the current one; onResume does this again so the value is
        // correct after returning from another screen.
        ApplicationResources.gCurFragment = this;
        View view = null;
        if (viewType == 1){
            view = inflater.inflate(R.layout.schedule_detail_icon_layout, container, false);
            initView(view);
        }else if (viewType == 2){
            view = inflater.inflate(R.layout.schedule_detail_text_layout, container, false);
            initView(view);
        }else {
            // For any other input type no layout of this class is inflated and initView is not
            // run.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationResources.gCurFragment = this;
        // Each resume reapplies the host header for this screen, because CreateScheduleFragment
        // sets a different function key and title state on the same activity.
        mFragmentCallBack.getMainActivity().isShowTitle(R.string.to_do_list, true);
        mFragmentCallBack.getMainActivity().isShowFunctionKey(false, true, R.mipmap.add_schedule_icon);
        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        mFragmentCallBack.getMainActivity().isShowXiaLa(false);


        // Selection mode is reset on resume, so a checked item from an earlier visit is not still
        // selected.
        isSelected = false;
        upcomingCheckBox.setVisibility(View.GONE);
        if (commonBottomLayout.getVisibility() != View.GONE) {
            commonBottomLayout.setVisibility(View.GONE);
        }

            // The time line joins create date and create time with one space.
            upcomingTime.setText(ApplicationResources.getInstance().getCurClassify().getCreateDate() + " " + ApplicationResources.getInstance().getCurClassify().getCreateTime());
            if (viewType == 1) {
                upcomingcontentIcom.setImageBitmap(Utils.Bytes2Bimap(ApplicationResources.getInstance().getCurClassify().getScreenShot()));
            } else if (viewType == 2) {
                // The file name prefix chooses the folder: "sch_0001" reads sch_0001.txt from the
                // schedule path, while "input_" names and names with neither prefix use the input
                // path.
                String fileName = ApplicationResources.getInstance().getCurClassify().getChildFileName().toString();
                String dirPath = Constants.getInputFilePath();
                if (fileName.startsWith("input_")){
                    dirPath = Constants.getInputFilePath();
                }else if (fileName.startsWith("sch_")){
                    dirPath = Constants.getScheduleFilePath();
                }

                File file = new File(dirPath,fileName + ".txt");
                String textStr = FileHelper.readTextFile(file);
                Log.i(TAG,"textStr = " + textStr);
                upcomingContentText.setText(""+textStr);
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing selection on pause as well as on resume keeps the bottom bar hidden whichever
        // way the user comes back.
        isSelected = false;
        upcomingCheckBox.setVisibility(View.GONE);
        if (commonBottomLayout.getVisibility() != View.GONE) {
            commonBottomLayout.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {

        mMainLayout = (RelativeLayout) view.findViewById(R.id.main_layout_id);
        // A tap on the background layout is the way to leave selection mode, handled in onClick.
        mMainLayout.setOnClickListener(this);

        commonBottomLayout = view.findViewById(R.id.upcoming_enents_common_bottom_id);

        sendEmailLayout = (RelativeLayout) view.findViewById(R.id.upcoming_enents_send_email_id);
        shareLayout = (RelativeLayout) view.findViewById(R.id.upcoming_enents_share_id);
        deleteLayout = (RelativeLayout) view.findViewById(R.id.upcoming_enents_delete_id);

        upcomingLayout = (LinearLayout) view.findViewById(R.id.upcoming_enents_item_id);
        upcomingCheckBox = (ImageView) view.findViewById(R.id.upcoming_events_checkBox);
        // The checkbox stays hidden until a long press, which also gives it the tag that the
        // checkbox click handler reads.
        upcomingCheckBox.setVisibility(View.GONE);
        upcomingTime = (TextView) view.findViewById(R.id.upcoming_enents_time_text);

        // Only the content view that matches viewType is looked up, so the other content field
        // stays null.
        if (viewType == 1) {
            upcomingcontentIcom = (ImageView) view.findViewById(R.id.upcoming_enents_Content_icon);
        }else if (viewType == 2) {
            upcomingContentText = (TextView) view.findViewById(R.id.upcoming_enents_Content_text);
        }


        if (commonBottomLayout.getVisibility() != View.GONE) {
            commonBottomLayout.setVisibility(View.GONE);
        }

        upcomingCheckBox.setOnClickListener(this);
        sendEmailLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);


        upcomingLayout.setOnLongClickListener(mLongClickListener);
    }

    /**
     * Enters selection mode: shows the checkbox as unchecked, sets its tag to the unchecked
     * drawable id, and shows the bottom bar without changing isSelected. Returning false reports
     * the long press as not consumed.
     */
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            upcomingCheckBox.setVisibility(View.VISIBLE);
            upcomingCheckBox.setImageResource(R.mipmap.ic_uncheck);
            upcomingCheckBox.setTag(R.mipmap.ic_uncheck);
            if (commonBottomLayout.getVisibility() != View.VISIBLE) {
                commonBottomLayout.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_layout_id:
                if (commonBottomLayout.getVisibility() != View.GONE) {
                    commonBottomLayout.setVisibility(View.GONE);
                }
                upcomingCheckBox.setVisibility(View.GONE);
                isSelected = false;
                break;
            case R.id.upcoming_enents_send_email_id:
                // Without a checked item the action ends here with a toast.
                if (!isSelected) {
                    Utils.showToast(getActivity(), getString(R.string.not_share_data), Toast.LENGTH_SHORT);
                    return;
                } else {
                    // The current Classify goes into a one-element list; initSendData takes the
                    // data, then InitPopupWindow is anchored at the clicked view with
                    // "onSendEmail" as the action name.
                    List<Classify> classifyInfoList = new ArrayList<>();
                    classifyInfoList.add(ApplicationResources.getInstance().getCurClassify());
                    EmailShareCommon.initSendData(classifyInfoList);
                    EmailShareCommon.InitPopupWindow(getActivity(), v, "onSendEmail");
                }

                break;
            case R.id.upcoming_enents_share_id:
                if (!isSelected) {
                    Utils.showToast(getActivity(), getString(R.string.not_share_data), Toast.LENGTH_SHORT);
                    return;
                } else {
                    List<Classify> classifyInfoList = new ArrayList<>();
                    classifyInfoList.add(ApplicationResources.getInstance().getCurClassify());
                    EmailShareCommon.initSendData(classifyInfoList);
                    // Same path as email; only the action name passed to the popup differs.
                    EmailShareCommon.InitPopupWindow(getActivity(), v, "onShare");
                }
                break;
            case R.id.upcoming_enents_delete_id:
                if (!isSelected) {
                    Utils.showToast(getActivity(), getString(R.string.not_share_data), Toast.LENGTH_SHORT);
                } else {
                    Utils.showToast(getActivity(), getString(R.string.not_database_added), Toast.LENGTH_SHORT);
                    Delete(ApplicationResources.getInstance().getCurClassify());
                }
                // Runs in both branches, so the delete button always leaves this screen.
                getFragmentManager().popBackStack();
                break;
            case R.id.upcoming_events_checkBox:

                // The tag holds the drawable id of the current check state
                int tag = (int) upcomingCheckBox.getTag();
                // Toggles between the two drawable ids and keeps image, tag and isSelected in
                // step; any other tag value leaves all three unchanged.
                switch (tag) {
                    case R.mipmap.ic_checked:
                        upcomingCheckBox.setImageResource(R.mipmap.ic_uncheck);
                        upcomingCheckBox.setTag(R.mipmap.ic_uncheck);
                        isSelected = false;
                        break;
                    case R.mipmap.ic_uncheck:
                        upcomingCheckBox.setImageResource(R.mipmap.ic_checked);
                        upcomingCheckBox.setTag(R.mipmap.ic_checked);
                        isSelected = true;
                        break;
                }
                break;
        }
    }

    private void Delete(Classify classify) {
    }
}
