/*
 * Shows one saved share in detail. The input type of the share held by ApplicationResources
 * decides whether a screenshot layout or a text layout is inflated. onResume then fills in the
 * creation date and time, plus either the screenshot bitmap or text read from a .txt file. A long
 * click on the item reveals a check box and a bottom action bar; tapping the check box toggles
 * isSelected. The delete button removes the share from the database only while it is selected,
 * then closes the host activity. The current share must be set before this fragment is created,
 * because onCreateView reads its input type.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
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
import com.jaldazo.smartpen.t_one_zero_one.bean.Share;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBackBaseFragment;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.utils.XmlParser;

import java.io.File;

public class ShareFilesDetailsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ScheduleFragment.class.getSimpleName();
    private RelativeLayout mMainLayout;
    private View commonBottomLayout;
    private LinearLayout upcomingLayout;
    private ImageView upcomingCheckBox;
    private TextView upcomingTime;
    private ImageView upcomingcontentIcom;
    private TextView upcomingContentText;
    private RelativeLayout sendEmailLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout deleteLayout;

    /**
     * True only while the check box shows its checked image; the delete button acts on the
     * database only when this is set.
     */
    private boolean isSelected = false;
    /**
     * Cached once in onCreateView and reused by initView and onResume to decide which content view
     * exists.
     */
    private int viewType = 0;

    private FragmentCallBackBaseFragment mFragmentCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement FragmentCallBackBaseFragment because onResume uses it to set
            // the title bar, so a host of another type fails here at attach time.
            mFragmentCallBack = (FragmentCallBackBaseFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewType = ApplicationResources.getInstance().getCurShare().getInputType();

        ApplicationResources.gCurFragment = this;
        // 1: screenshot share, 2: text share
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.schedule_detail_icon_layout, container, false);
            initView(view);
            return view;
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.schedule_detail_text_layout, container, false);
            initView(view);
            return view;
        } else {
            // Any other input type falls back to the base Fragment's view and initView is not run.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    private void initView(View item) {
        mMainLayout = (RelativeLayout) item.findViewById(R.id.main_layout_id);

        mMainLayout.setOnClickListener(this);
        commonBottomLayout = item.findViewById(R.id.upcoming_enents_common_bottom_id);
        sendEmailLayout = (RelativeLayout) item.findViewById(R.id.upcoming_enents_send_email_id);
        shareLayout = (RelativeLayout) item.findViewById(R.id.upcoming_enents_share_id);
        deleteLayout = (RelativeLayout) item.findViewById(R.id.upcoming_enents_delete_id);
        upcomingLayout = (LinearLayout) item.findViewById(R.id.upcoming_enents_item_id);
        upcomingCheckBox = (ImageView) item.findViewById(R.id.upcoming_events_checkBox);

        // The check box starts hidden; only the long-click listener makes it visible and sets the
        // tag that onClick later reads.
        upcomingCheckBox.setVisibility(View.GONE);
        upcomingTime = (TextView) item.findViewById(R.id.upcoming_enents_time_text);

        // Only the content view matching viewType is looked up, so the other field stays null;
        // onResume branches on viewType the same way before touching either.
        if (viewType == 1) {
            upcomingcontentIcom = (ImageView) item.findViewById(R.id.upcoming_enents_Content_icon);
        } else if (viewType == 2) {
            upcomingContentText = (TextView) item.findViewById(R.id.upcoming_enents_Content_text);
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

    // Long click shows the check box and the bottom action bar
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            upcomingCheckBox.setVisibility(View.VISIBLE);
            upcomingCheckBox.setImageResource(R.mipmap.ic_uncheck);
            // The tag mirrors the image resource id so onClick can tell the two check states
            // apart; every long click resets it to unchecked.
            upcomingCheckBox.setTag(R.mipmap.ic_uncheck);
            if (commonBottomLayout.getVisibility() != View.VISIBLE) {
                commonBottomLayout.setVisibility(View.VISIBLE);
            }
            // Returning false leaves the long click unconsumed.
            return false;
        }

    };

    @Override
    public void onResume() {
        super.onResume();

        mFragmentCallBack.getBaseFragmentActivity().isShowTitle(R.string.Share_details, true);
        mFragmentCallBack.getBaseFragmentActivity().isShowFunctionKey(false, false, R.mipmap.dian_xuanze);
        mFragmentCallBack.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);

        // Email and share are hidden on every resume, so of the three bottom actions only delete
        // stays visible.
        sendEmailLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);

        // Each resume starts outside selection mode, with nothing selected and the check box and
        // bottom bar hidden.
        isSelected = false;
        upcomingCheckBox.setVisibility(View.GONE);
        if (commonBottomLayout.getVisibility() != View.GONE) {
            commonBottomLayout.setVisibility(View.GONE);
        }

        upcomingTime.setText(ApplicationResources.getInstance().getCurShare().getCreateData() + " "
                + ApplicationResources.getInstance().getCurShare().getCreateTime());
        if (viewType == 1) {
            // For screenshot shares the stored byte array is turned into a bitmap by
            // Utils.Bytes2Bimap.
            upcomingcontentIcom.setImageBitmap(Utils.Bytes2Bimap(
                    ApplicationResources.getInstance().getCurShare().getScreenShot()));
        } else if (viewType == 2) {
            String fileName = ApplicationResources.getInstance().getCurShare().getChildFileName().toString();
            // The directory follows the file name prefix: "input_" and any unknown prefix use the
            // input path, and "sch_" uses the schedule path; for example, a child file named sch_A
            // is read as sch_A.txt from the schedule path.
            String path = Constants.getInputFilePath();
            if (fileName.startsWith("input_")) {
                path = Constants.getInputFilePath();
            } else if (fileName.startsWith("sch_")) {
                path = Constants.getScheduleFilePath();
            }
            final File file = new File(path, fileName + ".txt");
            String textStr = FileHelper.readTextFile(file);


            Log.i(TAG, "textStr = " + textStr);
            // A null or empty read leaves the text view as it was; otherwise the text goes through
            // XmlParser.getXmlString and is rendered as HTML.
            if (null != textStr && !textStr.isEmpty()) {
                upcomingContentText.setText(Html.fromHtml(
                        XmlParser.getXmlString(textStr)
                ));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_layout_id:
                // Tapping the main layout leaves selection mode and drops any selection.
                if (commonBottomLayout.getVisibility() != View.GONE) {
                    commonBottomLayout.setVisibility(View.GONE);
                }
                upcomingCheckBox.setVisibility(View.GONE);
                isSelected = false;
                break;
            case R.id.upcoming_enents_delete_id:
                // With the check box unchecked, only a toast is shown; in both cases the activity
                // is finished afterwards, leaving the details screen.
                if (!isSelected) {
                    Utils.showToast(getActivity(), getString(R.string.not_share_data), Toast.LENGTH_SHORT);
                } else {
                    Delete(ApplicationResources.getInstance().getCurShare());
                }
                getActivity().finish();
                break;
            case R.id.upcoming_events_checkBox:
                // The tag is set by the long-click listener before the check box can become
                // visible, so it holds one of the two image ids here.
                int status = (int) upcomingCheckBox.getTag();
                switch (status) {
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

    /**
     * Removes the share row and then the relevance rows whose child_class_id is this share's id
     * and whose child_class_table is share_table.
     */
    private void Delete(Share share) {
        ApplicationResources.myDataBaseSQliteService.DeleteShareFile(share);
        ApplicationResources.myDataBaseSQliteService.DeleteRelevanceFile("child_class_id=? AND child_class_table=?",
                new String[]{String.valueOf(share.getId()), "share_table"});
    }
}
