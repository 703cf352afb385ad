/*
 * Shows the details of the schedule currently held by ApplicationResources, either as a screenshot
 * bitmap (input type 1) or as text read from a file (input type 2). A long press on the item
 * enters a selection mode: the checkbox appears checked, the email/share/delete bar is shown, the
 * host's menu icon changes and a back listener plus interception are installed on the host
 * activity. That mode ends on a back press, through mDeleteCallBack, on dialog cancel, or in
 * onPause, and each exit clears the flags and hides the checkbox and bar. Deleting goes through
 * ExitWarningDialog, removes files and database rows, then pops the back stack or finishes the
 * activity depending on ApplicationResources.scheduleType. onAttach must run first because every
 * later step uses the context and callbacks it caches.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.ChildScheduleActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ChildScheduleCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBackBaseFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.EmailShareCommon;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.utils.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScheduleFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = ScheduleFragment.class.getSimpleName();
    private View commonBottomLayout;
    private LinearLayout upcomingLayout;
    private RelativeLayout mMainLayout;
    private RelativeLayout sendEmailLayout, shareLayout, deleteLayout;
    private ChildScheduleCallBack childScheduleCallBack;
    private BaseFragmentCallBack mFragmentCallBack;
    private FragmentCallBackBaseFragment fragmentCallBackBaseFragment;
    private ImageView upcomingCheckBox;
    private TextView upcomingTime, upcomingContentText;
    private ImageView upcomingcontentIcom;
    private ExitWarningDialog exitWarningDialog;
    /**
     * 1 selects the icon layout, 2 the text layout; it is set in onCreateView and decides which
     * content view onResume fills.
     */
    private int viewType = 0;
    /**
     * True while the current schedule counts as checked; the email, share and delete actions only
     * act when it is set.
     */
    private boolean isSelected = false;
    /**
     * Set by a long press and cleared on every exit from selection mode; item taps toggle the
     * checkbox only while it is true.
     */
    private boolean isLongClick = false;
    /**
     * The host activity from onAttach; the instanceof checks on it decide which of the two
     * activity callbacks is used.
     */
    private Context mContext;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
        Log.i(TAG, "onAttach: mContext = "+mContext);
        // The cast throws ClassCastException if the host does not implement BaseFragmentCallBack;
        // a host that is neither activity type leaves both other callbacks null, and later code
        // reaches them only behind the same instanceof checks.
        mFragmentCallBack = (BaseFragmentCallBack) context;
        if (mContext instanceof ChildScheduleActivity){
            childScheduleCallBack = (ChildScheduleCallBack)context;
        }else if (mContext instanceof BaseFragmentActivity){
            fragmentCallBackBaseFragment = (FragmentCallBackBaseFragment)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog per fragment instance, reused for every delete confirmation; its buttons
        // report to leaveMyDialogListener.
        exitWarningDialog = new ExitWarningDialog(mContext, R.style.DialogStyle, leaveMyDialogListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Read each time the view is built, so the layout always matches whichever schedule is
        // current at that moment.
        viewType = ApplicationResources.getInstance().getCurSchedule().getInputType();
        ApplicationResources.gCurFragment = this;
        int layout;
        switch (viewType) {
            case 1:
                layout = R.layout.schedule_detail_icon_layout;
                break;
            case 2:
                layout = R.layout.schedule_detail_text_layout;
                break;
            default:
                // For any other input type no layout from this class is inflated and initView is
                // not run.
                return super.onCreateView(inflater, container, savedInstanceState);
        }
        final View view = inflater.inflate(layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationResources.gCurFragment = this;
        // The host title, function key and menu icon are set again on every resume, so they
        // reflect this screen after returning from another.
        mFragmentCallBack.getMainActivity().isShowTitle(R.string.to_do_details, true);
        mFragmentCallBack.getMainActivity().isShowFunctionKey(false, true, R.mipmap.add_schedule_icon);
        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        mFragmentCallBack.getMainActivity().isShowXiaLa(false);
        // Every resume starts outside selection mode with the checkbox hidden.
        isSelected = false;
        upcomingCheckBox.setVisibility(View.GONE);
        if (commonBottomLayout.getVisibility() != View.GONE) {
            commonBottomLayout.setVisibility(View.GONE);
        }
        // Shown as create date and create time joined by one space.
        upcomingTime.setText(ApplicationResources.getInstance().getCurSchedule().getCreateData() + " " + ApplicationResources.getInstance().getCurSchedule().getCreateTime());
        if (viewType == 1) {
            upcomingcontentIcom.setImageBitmap(Utils.Bytes2Bimap(ApplicationResources.getInstance().getCurSchedule().getScreenShot()));
        }else if (viewType == 2) {
            // The directory is picked by file-name prefix: "input_" and any unknown prefix read
            // from the input path, "sch_" from the schedule path; e.g. "sch_7" reads sch_7.txt in
            // the schedule directory.
            String fileName= ApplicationResources.getInstance().getCurSchedule().getChildFileName().toString();
            String saveDir = Constants.getInputFilePath();
            if (fileName.startsWith("input_")){
                saveDir = Constants.getInputFilePath();
            }else if (fileName.startsWith("sch_")){
                saveDir = Constants.getScheduleFilePath();
            }
            File file = new File(saveDir,fileName+".txt");
            String textStr = FileHelper.readTextFile(file);
            Log.i(TAG, "textStr = "+textStr);
            // The file text is passed through XmlParser.getXmlString and parsed as HTML; appending
            // "" turns the Spanned result into its toString(), so plain text is what gets
            // displayed.
            upcomingContentText.setText(Html.fromHtml(XmlParser.getXmlString(textStr))+"");
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen ends selection mode and removes this fragment's back listener and
        // interception from the host, so back presses are not routed here while paused.
        super.onPause();
        isSelected = false;
        isLongClick = false;
        if (mContext instanceof ChildScheduleActivity){
            childScheduleCallBack.getChildScheduleActivity().setBackListener(null);
            childScheduleCallBack.getChildScheduleActivity().setInterception(false);
        }else if (mContext instanceof BaseFragmentActivity){
            fragmentCallBackBaseFragment.getBaseFragmentActivity().setBackListener(null);
            fragmentCallBackBaseFragment.getBaseFragmentActivity().setInterception(false);
        }
        upcomingCheckBox.setVisibility(View.GONE);
        if (commonBottomLayout.getVisibility() != View.GONE) {
            commonBottomLayout.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        mMainLayout = (RelativeLayout) view.findViewById(R.id.main_layout_id);
        // A tap on the background leaves the checkbox and bar hidden (see onClick).
        mMainLayout.setOnClickListener(this);

        commonBottomLayout = view.findViewById(R.id.upcoming_enents_common_bottom_id);
        sendEmailLayout = (RelativeLayout) view.findViewById(R.id.upcoming_enents_send_email_id);
        shareLayout = (RelativeLayout) view.findViewById(R.id.upcoming_enents_share_id);
        deleteLayout = (RelativeLayout) view.findViewById(R.id.upcoming_enents_delete_id);
        upcomingLayout = (LinearLayout) view.findViewById(R.id.upcoming_enents_item_id);
        upcomingCheckBox = (ImageView) view.findViewById(R.id.upcoming_events_checkBox);
        upcomingCheckBox.setVisibility(View.GONE);
        upcomingTime = (TextView) view.findViewById(R.id.upcoming_enents_time_text);
        if (viewType == 1) {
            upcomingcontentIcom = (ImageView) view.findViewById(R.id.upcoming_enents_Content_icon);
        } else if (viewType == 2){
            upcomingContentText = (TextView) view.findViewById(R.id.upcoming_enents_Content_text);
            // Scales against a 720-pixel-wide reference: at mWidth 1080, width = 24 * 1080 / 720 =
            // 36 and font = 18; at 720 the font is 12; setTextSize reads it as sp.
            int width = (int)(24 * ApplicationResources.mWidth / 720.0f);
            int font = width/2;
            upcomingContentText.setTextSize(font);
        }
        if (commonBottomLayout.getVisibility() != View.GONE) {
            commonBottomLayout.setVisibility(View.GONE);
        }
        upcomingCheckBox.setOnClickListener(this);
        sendEmailLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        upcomingLayout.setOnClickListener(this);
        // The long press is the only way into selection mode.
        upcomingLayout.setOnLongClickListener(mLongClickListener);
    }
    /**
     * Handles the delete confirmation: OK deletes and leaves the screen, the other button cancels
     * and exits selection mode.
     */
    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_dialog_ok:
                    // Files and rows are removed before navigating away, while getCurSchedule
                    // still returns the schedule shown here.
                    Delete(ApplicationResources.getInstance().getCurSchedule());
                    // SCHEDULE returns to the previous fragment, ALLFILE closes the whole
                    // activity; any other type stays on this screen.
                    if (ApplicationResources.scheduleType == ApplicationResources.ScheduleType.SCHEDULE){
                        getFragmentManager().popBackStack();
                    }else if (ApplicationResources.scheduleType == ApplicationResources.ScheduleType.ALLFILE){
                        getActivity().finish();
                    }

                    isLongClick = false;
                    mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    exitWarningDialog.dismiss();
                    Log.i(TAG, "onClick: 点击OK");

                    break;
                case R.id.bt_dialog_off:
                    upcomingCheckBox.setVisibility(View.GONE);
                    // Image and tag are reset together because onClick reads the tag, not the
                    // image, to decide the toggle direction.
                    upcomingCheckBox.setImageResource(R.mipmap.ic_uncheck);
                    upcomingCheckBox.setTag(R.mipmap.ic_uncheck);
                    isLongClick = false;
                    isSelected = false;
                    if (commonBottomLayout.getVisibility() != View.GONE) {
                        commonBottomLayout.setVisibility(View.GONE);
                    }
                    // Puts the ordinary back-arrow icon back in place of the exit-edit icon set by
                    // the long press.
                    mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    exitWarningDialog.dismiss();
                    Log.i(TAG, "onClick: 点击取消");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_layout_id:
                // Tapping the background hides the bar and checkbox and clears the selection.
                if (commonBottomLayout.getVisibility() != View.GONE) {
                    commonBottomLayout.setVisibility(View.GONE);
                }
                upcomingCheckBox.setVisibility(View.GONE);
                isSelected = false;
                break;
            case R.id.upcoming_enents_delete_id:
                if (isSelected) {
                    // The text is set after show() because a Dialog builds its content view on its
                    // first show, so tv_dialog_content can be looked up from then on.
                    exitWarningDialog.show();
                    TextView contentTv = (TextView) exitWarningDialog.findViewById(R.id.tv_dialog_content);
                    contentTv.setText(getResources().getString(R.string.delete_meeting));
                    break;
                } else {
                    Utils.showToast(getActivity(), getString(R.string.selecting_data), Toast.LENGTH_SHORT);
                    break;
                }
            case R.id.upcoming_enents_item_id:
                if (isLongClick){
                    // The tag holds the mipmap id last assigned; the long press always sets one
                    // before isLongClick becomes true. E.g. after a long press the tag is
                    // ic_checked; one tap makes it ic_uncheck with isSelected false, a second tap
                    // checks it again.
                    int id = (int) upcomingCheckBox.getTag();
                    switch (id) {
                        case R.mipmap.ic_uncheck:
                            upcomingCheckBox.setImageResource(R.mipmap.ic_checked);
                            upcomingCheckBox.setTag(R.mipmap.ic_checked);
                            isSelected = true;
                            break;
                        case R.mipmap.ic_checked:
                            upcomingCheckBox.setImageResource(R.mipmap.ic_uncheck);
                            upcomingCheckBox.setTag(R.mipmap.ic_uncheck);
                            isSelected = false;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.upcoming_enents_send_email_id:
                if (isSelected) {
                    // EmailShareCommon receives a one-element list holding the current schedule,
                    // then opens its popup anchored at the tapped view with the "onSendEmail"
                    // action.
                    List<Schedule> scheduleList = new ArrayList<>();
                    scheduleList.add(ApplicationResources.getInstance().getCurSchedule());
                    EmailShareCommon.initScheduleData(scheduleList);
                    EmailShareCommon.InitPopupWindow(getActivity(), v, "onSendEmail");
                } else {
                    Utils.showToast(getActivity(), getString(R.string.selecting_data), Toast.LENGTH_SHORT);
                }
                // Cleared whether or not anything was sent, so further item taps stop toggling the
                // checkbox even though the bar may stay visible.
                isLongClick = false;
                break;
            case R.id.upcoming_enents_share_id:
                if (isSelected) {
                    List<Schedule> scheduleList = new ArrayList<>();
                    scheduleList.add(ApplicationResources.getInstance().getCurSchedule());
                    EmailShareCommon.initScheduleData(scheduleList);
                    // Same flow as email, with the "onShare" action and its own toast when nothing
                    // is selected.
                    EmailShareCommon.InitPopupWindow(getActivity(), v, "onShare");
                } else {
                    Utils.showToast(getActivity(), getString(R.string.not_share_data), Toast.LENGTH_SHORT);
                }
                isLongClick = false;
                break;
            default:
                break;
        }

    }

    /**
     * For text schedules (type 2) the backing files go first: if child and main names match, both
     * the schedule-directory and input-directory files are deleted, otherwise only the child file
     * in the schedule directory; then the input-data rows with both names are removed.
     */
    private void Delete(Schedule schedule){
        if (schedule.getInputType() == 2){
            String childFileName = schedule.getChildFileName();
            String mainFileName = schedule.getMainFileName();
            if (childFileName.equals(mainFileName)){
                File file = new File(Constants.getScheduleFilePath(), childFileName + ".txt");
                FileHelper.delete(file);

                File file1 = new File(Constants.getInputFilePath(), mainFileName + ".txt");
                FileHelper.delete(file1);
            }else {
                File file = new File(Constants.getScheduleFilePath(), childFileName + ".txt");
                FileHelper.delete(file);
            }
            // The placeholders bind in order, main file name first and child file name second.
            ApplicationResources.myDataBaseSQliteService.DeleteInputData("main_file_name=? AND child_file_name=?", new String[]{mainFileName, childFileName});
        }
        // Every schedule, whatever its input type, is removed from both tables: "table_name" and
        // the class table for customer id 2.
        ApplicationResources.myDataBaseSQliteService.DeleteSchedule("table_name", schedule);
        ApplicationResources.myDataBaseSQliteService.DeleteSchedule(Constants.getClassTableName(Constants.getCustomerId(2)), schedule);
    }
    /**
     * Enters selection mode with the checkbox already checked so the bottom-bar actions work at
     * once; returning true consumes the long press so no click follows it.
     */
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            upcomingCheckBox.setVisibility(View.VISIBLE);
            upcomingCheckBox.setImageResource(R.mipmap.ic_checked);
            upcomingCheckBox.setTag(R.mipmap.ic_checked);
            isSelected = true;
            isLongClick = true;
            if (commonBottomLayout.getVisibility() != View.VISIBLE) {
                commonBottomLayout.setVisibility(View.VISIBLE);
            }
            // The menu shows the exit-edit icon and mDeleteCallBack is handed to the main activity
            // alongside it.
            mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.exit_edit, null);
            mFragmentCallBack.getMainActivity().setDeleteCallBack(mDeleteCallBack);
            // The back listener is registered on whichever host type is present, so the host can
            // pass back presses to mBackListener.
            if (mContext instanceof ChildScheduleActivity){
                childScheduleCallBack.getChildScheduleActivity().setBackListener(mBackListener);
            }else if (mContext instanceof BaseFragmentActivity){
                fragmentCallBackBaseFragment.getBaseFragmentActivity().setBackListener(mBackListener);
            }

            // Interception is switched on for the same host; onPause, onDetach and the two exit
            // callbacks switch it off again.
            if (mContext instanceof ChildScheduleActivity){
                childScheduleCallBack.getChildScheduleActivity().setInterception(true);
                Log.i(TAG, "onLongClick: ChildScheduleActivity");
            }else if (mContext instanceof BaseFragmentActivity){
                fragmentCallBackBaseFragment.getBaseFragmentActivity().setInterception(true);
                Log.i(TAG, "onLongClick: BaseFragmentActivity");
            }
            return true;
        }
    };

    /**
     * Leaves selection mode without deleting anything: it detaches from the host, restores the
     * back arrow, clears both flags and hides the checkbox and bar.
     */
    private DeleteCallBack mDeleteCallBack = new DeleteCallBack() {
        @Override
        public void onDeleteCallBack() {
            // Casts getActivity() rather than using the cached callbacks; both refer to the host
            // here because mContext is that activity.
            if (mContext instanceof ChildScheduleActivity){
                ((ChildScheduleActivity)getActivity()).setBackListener(null);
                ((ChildScheduleActivity)getActivity()).setInterception(false);
            }else if (mContext instanceof BaseFragmentActivity){
                ((BaseFragmentActivity)getActivity()).setBackListener(null);
                ((BaseFragmentActivity)getActivity()).setInterception(false);
            }
            // Restoring the arrow icon matches the state outside selection mode set in onResume.
            mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
            isSelected = false;
            isLongClick = false;
            upcomingCheckBox.setVisibility(View.GONE);
            commonBottomLayout.setVisibility(View.GONE);
        }
    };
    // 返回监控
    private FragmentBackListener mBackListener= new FragmentBackListener() {
        @Override
        public void onBackForward() {
            Log.i(TAG, "onBackForward: -----返回键监控---");
            // The listener is removed from the host first so later back presses no longer reach
            // this fragment.
            if (isLongClick){
                if (mContext instanceof ChildScheduleActivity){
                    ((ChildScheduleActivity)getActivity()).setBackListener(null);
                    ((ChildScheduleActivity)getActivity()).setInterception(false);
                }else if (mContext instanceof BaseFragmentActivity){
                    ((BaseFragmentActivity)getActivity()).setBackListener(null);
                    ((BaseFragmentActivity)getActivity()).setInterception(false);
                }
                mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                isSelected = false;
                isLongClick = false;
                upcomingCheckBox.setVisibility(View.GONE);
                commonBottomLayout.setVisibility(View.GONE);
            }

        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host's back listener and interception again when the fragment leaves the
        // activity, mirroring onPause.
        if (mContext instanceof ChildScheduleActivity){
            childScheduleCallBack.getChildScheduleActivity().setBackListener(null);
            childScheduleCallBack.getChildScheduleActivity().setInterception(false);
        }else if (mContext instanceof BaseFragmentActivity){
            fragmentCallBackBaseFragment.getBaseFragmentActivity().setBackListener(null);
            fragmentCallBackBaseFragment.getBaseFragmentActivity().setInterception(false);
        }
    }

}
