/*
 * Shows the stored entries of the current class type as a bottom-anchored list and opens the
 * matching pen or keyboard screen when an entry is tapped. A long press enters a multi-choice
 * mode: it shows a footer bar with email, share, delete and select-all, hides the move button,
 * switches the host menu icon and turns on the activity's interception flag. Off, onPause, the
 * back listener, the delete callback and the share and email paths each take that mode back down.
 * The list is read from the database table named by the current class type in onViewCreated and
 * again in every onResume, and deletes write through to that table. When the activity was opened
 * to move a note, a move button inserts the globally current classify into this class's table and
 * stores a Relevance row that links the two.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.ChildClassifyActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.BusinessAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.EmailShareCommon;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChildClassFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ChildClassFragment.class.getSimpleName();
    /**
     * Set in onAttach from the host activity and used for toasts, the dialog and the layout
     * manager, so it is null until the fragment is attached.
     */
    private Context context;
    private BusinessAdapter mAdapter = null;
    private LinearLayoutManager mManager;
    private RecyclerView eventsRecycler;
    /**
     * Rows of the current class type's table; reassigned from the database in onViewCreated, in
     * onResume and after a move insert, and shrunk in place by countDatas.
     */
    public List<Classify> mClassifyList = null;
    /**
     * Static, so one value is shared by every instance of this fragment; the code here only ever
     * assigns it false.
     */
    private static boolean isMulChoice = false;
    private View commonBottomLayout;
    private View commonBottomView;
    private TextView commonAllText;
    private ImageView commonAllIcon;
    /**
     * Built once in onCreate and reused for every delete confirmation; its buttons report back
     * through leaveMyDialogListener.
     */
    private ExitWarningDialog exitWarningDialog;
    private BaseFragmentCallBack mFragmentCallBack;
    /**
     * The activity's "intent_flag" extra; onResume compares it with "class_flag" to decide whether
     * the move button is shown.
     */
    private String intentFlag = null;
    private Button moveDownBtn;
    /**
     * Holds what mAdapter.getCheckMap() returned in onViewCreated, keyed by adapter position with
     * true for checked rows; select-all writes it, and the delete, share and email loops read it.
     */
    private Map<Integer, Boolean> map;
    //删除标签回调
    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View v) {
            // OK deletes only when at least one row is checked and otherwise leaves the dialog
            // open with a toast; cancel leaves multi-choice mode with nothing deleted; both
            // restore the back-arrow menu icon.
            switch (v.getId()) {
                case R.id.bt_dialog_ok:
                    if (mAdapter.getCheckNumberList().size() > 0) {
                        countDatas();
                        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                        exitWarningDialog.dismiss();
                    } else {
                        Utils.showToast(context, getString(R.string.at_least_change_one_data));
                    }
                    break;
                case R.id.bt_dialog_off:
                    off();
                    mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    exitWarningDialog.dismiss();
                    break;

            }
        }
    };
    private DeleteCallBack mDeleteCallBack = new DeleteCallBack() {
        @Override
        public void onDeleteCallBack() {
            // Called by the host activity's delete action: restores the back arrow, clears every
            // item's selected flag, then leaves multi-choice mode.
            mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
            setExitItem();
            off();
        }
    };
    private FragmentBackListener mBackListener = new FragmentBackListener() {
        @Override
        public void onBackForward() {
            Log.e(TAG, " mAdapter.isLongClick() = " + mAdapter.isLongClick());
            // Acts only while the adapter is in long-click mode, so a back press then ends
            // multi-choice mode instead of doing anything further here.
            if (mAdapter.isLongClick()) {
                mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                setExitItem();
                off();
            }
        }
    };

    /**
     * The host activity must implement BaseFragmentCallBack, otherwise the cast throws
     * ClassCastException; elsewhere getActivity() is also cast to ChildClassifyActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        mFragmentCallBack = (BaseFragmentCallBack) activity;
    }

    /**
     * Runs after onAttach, so context is already set when the dialog is built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitWarningDialog = new ExitWarningDialog(context, R.style.DialogStyle, leaveMyDialogListener);
    }

    /**
     * Only inflates the layout and reads the intent flag; views are looked up in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.child_classfragment_layout, container, false);
        intentFlag = getActivity().getIntent().getStringExtra("intent_flag");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonBottomLayout = view.findViewById(R.id.meeting_minutes_common_bottom_id);
        commonBottomView = view.findViewById(R.id.meeting_minutes_view_id);
        initCommonBottom(view);

        eventsRecycler = view.findViewById(R.id.meeting_minutes_recyclerView);
        moveDownBtn = view.findViewById(R.id.move_down_btn_id);
        moveDownBtn.setOnClickListener(this);

        // The table name comes from the current class type held in ApplicationResources, which
        // must be set before this fragment shows.
        mClassifyList = ApplicationResources.myDataBaseSQliteService
                .getClassifyList(ApplicationResources.getInstance().getCurClassType().getClassTableName());
        mAdapter = new BusinessAdapter(getActivity(), mClassifyList);

        mManager = new LinearLayoutManager(context);
        // With reverse layout and stack-from-end together, position 0 is drawn at the bottom and
        // the list fills upward.
        mManager.setStackFromEnd(true); //从底部开始堆叠显示
        mManager.setReverseLayout(true);    //设置翻转排列
        eventsRecycler.setLayoutManager(mManager);
        eventsRecycler.setAdapter(mAdapter);
        // Read after the adapter is built, since the check map belongs to the adapter.
        map = mAdapter.getCheckMap();
        mAdapter.setOnItemClickListener(new OnItemOnClickListener() {
            @Override
            public void onItemOnClick(View view, int position) {
                // isMulChoice is false here, so a plain tap also clears the adapter's long-click
                // flag.
                mAdapter.setLongClick(isMulChoice);

                Log.i(TAG, "gCurClassType = " + ApplicationResources.getInstance().getCurClassType());

                // The tapped entry becomes the app-wide current classify, and its book is loaded
                // by the classify's book customer id, so the next screen reads both from
                // ApplicationResources.
                ApplicationResources.getInstance().setCurClassify(mClassifyList.get(position));
                Log.i(TAG, "==============gCurClassify = " + ApplicationResources.getInstance().getCurClassify().toString());

                ApplicationResources.setCurBook(ApplicationResources.myDataBaseSQliteService
                        .getBookByID(ApplicationResources.getInstance().getCurClassify().getBookCustomerId()));
                Log.i(TAG, "==============gCurBook = " + ApplicationResources.getCurBook().toString());

                // Marks the entry as an existing one, not a new creation, and sets the display
                // scale to 3 before either input screen opens.
                ApplicationResources.isNewCreate = false;
                ApplicationResources.setDisplayScale(3);
                Intent mIntent;
                // Input type 1 is pen input: the point table comes from the classify, the page
                // table from the book's customer id, and the current page is looked up from both.
                if (ApplicationResources.getInstance().getCurClassify().getInputType() == 1) {
                    ApplicationResources.gCurPointTableName = ApplicationResources.getInstance()
                            .getCurClassify().getPointTableName();
                    ApplicationResources.gCurPageTableName = Constants
                            .getPageTableName(ApplicationResources.getCurBook().getCustomerId());

                    Log.i(TAG, "==============gCurPageTableName = " + ApplicationResources.gCurPageTableName +
                            ", gCurPointTableName = " + ApplicationResources.gCurPointTableName);

                    ApplicationResources.getInstance().setCurPage(ApplicationResources.myDataBaseSQliteService
                            .getPageNOByPointTableName(ApplicationResources.gCurPageTableName,
                                    ApplicationResources.gCurPointTableName));

                    Log.i(TAG, "==============gCurPage = " + ApplicationResources.getInstance().getCurPage().toString());
                    mIntent = new Intent(getActivity(), SmartPenEnterActivity.class);

                } else if (ApplicationResources.getInstance().getCurClassify().getInputType() == 2) {
                    // Input type 2 is keyboard input; its stored input data is found by the
                    // classify's child file name.
                    ApplicationResources.gCurChildFileName = ApplicationResources.getInstance()
                            .getCurClassify().getChildFileName();
                    Log.i(TAG, "==============ggCurChildFileName = " + ApplicationResources.gCurPointTableName);

                    ApplicationResources.getInstance().setCurInputData(ApplicationResources.myDataBaseSQliteService
                            .getInputDataByChildFileName(ApplicationResources.gCurChildFileName));
                    Log.i(TAG, "==============gCurInputData = " + ApplicationResources.getInstance().getCurInputData());

                    mIntent = new Intent(getActivity(), KeyBoardEnterActivity.class);
                } else {
                    // Any other input type opens nothing, though the current classify and book
                    // have already been replaced.
                    return;
                }
                // "old_flag" tells the opened screen it is showing stored content.
                mIntent.putExtra("intent_flag", "old_flag");
                startActivity(mIntent);
            }

            @Override
            public void onItemLongOnClick(View view, int position) {
                // Long press enters multi-choice mode: the move button is hidden, the menu icon
                // becomes the exit-edit image, interception is switched on and the footer bar
                // appears.
                moveDownBtn.setVisibility(View.GONE);
                mAdapter.setLongClick(true);
                mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.exit_edit, null);
                ((ChildClassifyActivity) getActivity()).setInterception(true);
                commonBottomLayout.setVisibility(View.VISIBLE);
                commonBottomView.setVisibility(View.VISIBLE);

                // The pressed position is passed to the adapter, and a full refresh redraws every
                // row in long-click mode.
                mAdapter.setPosition(position);
                mAdapter.notifyDataSetChanged();
                Log.i(TAG, "onItemOnClick: 长按事件 DataType = ");
            }
        });

        // The adapter calls these to flip the select-all button between its "check all" and
        // "cancel" icon and label.
        mAdapter.setMyTextContent(new SetMyTextContent() {
            @Override
            public void setMyAllText() {
                commonAllIcon.setImageResource(R.mipmap.quanxuan);
                commonAllText.setText(getString(R.string.check_all));
            }

            @Override
            public void setMyCancelText() {
                commonAllIcon.setImageResource(R.mipmap.quxiaoquanxuan);
                commonAllText.setText(getString(R.string.cancel));
            }
        });

    }

    /**
     * Removes one row by id from the current class type's table; callers also remove the item from
     * mClassifyList.
     */
    private void DeleteClassify(Classify classify) {
        ApplicationResources.myDataBaseSQliteService
                .DeleteClassify(ApplicationResources.getInstance().getCurClassType().getClassTableName(), classify.getId());
    }

    /**
     * 删除标签
     */
    private void countDatas() {
        // Walks every adapter position while deleting checked rows from the database and from
        // mClassifyList. Example: 4 rows with 1 and 2 checked; at i=1 the position is 1 and row 1
        // goes, at i=2 the list has 3 items so the position is 2-(4-3)=1, which is the old row 2.
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // The position moves back by the number of rows already removed from mClassifyList
            // (the adapter keeps its own copy of the list until the end).
            int position = i - (count - mClassifyList.size());
            Log.i(TAG, "map = " + map);
            // A missing key counts as unchecked, so rows never touched in the map are skipped.
            if (map.get(i) != null && map.get(i)) {
                // The deleted row's key is dropped so the map no longer marks a position that is
                // gone.
                mAdapter.getCheckMap().remove(i);
                Classify classify = mClassifyList.get(position);
                DeleteClassify(classify);
                // Relevance rows that name this child entry are deleted together with the
                // classify row, so no link is left pointing at a deleted entry.
                ApplicationResources.myDataBaseSQliteService.DeleteRelevanceFile("child_class_id=? AND child_class_table=?", new String[]{String.valueOf(classify.getId()),
                        ApplicationResources.getInstance().getCurClassType().getClassTableName()});
                mClassifyList.remove(classify);
            }
        }

        // After deleting, the footer and move button are hidden and multi-choice mode ends; the
        // adapter then gets the shortened list.
        commonBottomLayout.setVisibility(View.GONE);
        commonBottomView.setVisibility(View.GONE);
        moveDownBtn.setVisibility(View.GONE);
        isMulChoice = false;
        mAdapter.getCheckNumberList().clear();
        mAdapter.updateData(mClassifyList);
    }

    /**
     * 退出多选模式
     */
    private void off() {
        // Leaves multi-choice mode without deleting: hides the footer and move button, clears the
        // checked list and check map, drops interception and redraws the unchanged list.
        Log.i(TAG, "off: ------");
        commonBottomLayout.setVisibility(View.GONE);
        commonBottomView.setVisibility(View.GONE);
        moveDownBtn.setVisibility(View.GONE);
        isMulChoice = false;
        ((ChildClassifyActivity) getActivity()).setInterception(false);
        mAdapter.setLongClick(isMulChoice);
        mAdapter.getCheckNumberList().clear();
        mAdapter.getCheckMap().clear();
        Log.i(TAG, "off: mAdapter.getCheckMap() = " + mAdapter.getCheckMap().size());
        mAdapter.updateData(mClassifyList);

    }

    /**
     * Looks up the footer buttons and the select-all label and icon, which the SetMyTextContent
     * callbacks change later.
     */
    private void initCommonBottom(View view) {
        RelativeLayout commonEmail = view.findViewById(R.id.common_footer_send_email_id);
        RelativeLayout commonShare = view.findViewById(R.id.common_footer_audio_share);
        RelativeLayout commonDelete = view.findViewById(R.id.common_footer_audio_delete);
        RelativeLayout commonAll = view.findViewById(R.id.common_footer_audio_all);
        RelativeLayout commonRenaming = view.findViewById(R.id.common_footer_audio_renaming);
        commonAllText = view.findViewById(R.id.common_footer_audio_all_text);
        commonAllIcon = view.findViewById(R.id.common_footer_audio_all_icon);

        // Email is shown and rename is hidden here; email, share, delete and select-all all go to
        // onClick.
        commonEmail.setVisibility(View.VISIBLE);
        commonRenaming.setVisibility(View.GONE);

        commonEmail.setOnClickListener(this);
        commonShare.setOnClickListener(this);
        commonDelete.setOnClickListener(this);
        commonAll.setOnClickListener(this);

    }

    /**
     * Runs on every return to this screen: it registers the fragment as the app's current
     * fragment, sets the host title and menu, and hooks the delete callback and back listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        ApplicationResources.gCurFragment = this;
        Log.i(TAG, "===================ChildClassFragment====================");
        mFragmentCallBack.getMainActivity().isShowTitle(R.string.to_do_list, true);
        mFragmentCallBack.getMainActivity().setTitleText(ApplicationResources.getInstance().getCurClassType().getClassName());
        mFragmentCallBack.getMainActivity().isShowFunctionKey(false, false, R.mipmap.add_schedule_icon);
        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        mFragmentCallBack.getMainActivity().setDeleteCallBack(mDeleteCallBack);
        ((ChildClassifyActivity) getActivity()).setBackListener(mBackListener);
        // The move button shows only when the activity was opened with "class_flag" and the global
        // moveFlag is "move"; a finished move resets moveFlag to "common", so it stays hidden
        // after that.
        if (intentFlag.equals("class_flag") && ApplicationResources.moveFlag.equals("move"))
            moveDownBtn.setVisibility(View.VISIBLE);
        else
            moveDownBtn.setVisibility(View.GONE);
        commonBottomLayout.setVisibility(View.GONE);
        commonBottomView.setVisibility(View.GONE);

        // Reloaded from the database so the list matches the table after coming back from another
        // screen.
        mClassifyList = ApplicationResources.myDataBaseSQliteService
                .getClassifyList(ApplicationResources.getInstance().getCurClassType().getClassTableName());
        mAdapter.updateData(mClassifyList);
    }

    /**
     * Leaving the screen drops multi-choice mode and every selection, so no stale checks or footer
     * remain on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        isMulChoice = false;
        mAdapter.setLongClick(isMulChoice);
        mAdapter.getCheckNumberList().clear();
        mAdapter.getCheckMap().clear();

        commonBottomLayout.setVisibility(View.GONE);
        commonBottomView.setVisibility(View.GONE);
        ((ChildClassifyActivity) getActivity()).setInterception(false);
        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);

        mAdapter.updateData(mClassifyList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static flag so a later instance starts out of multi-choice mode.
        isMulChoice = false;
    }

    /**
     * Routes the footer buttons and the move button; the footer actions act on rows checked in the
     * map, and the move button inserts the current classify into this class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_footer_audio_all: //全选标签
                // Toggle: when every row is already checked, a second press unchecks all;
                // otherwise all rows get checked. Example: 3 rows with 1 checked gives
                // checked-list size 1, not 3, so all three get marked, map keys 0..2 become true
                // and the checked list is rebuilt with 3 items.
                if (mAdapter.getCheckNumberList().size() == mClassifyList.size()) {//全选再次点击为取消
                    commonAllText.setText(getString(R.string.check_all));
                    for (int i = mClassifyList.size() - 1; i >= 0; i--) {
                        mClassifyList.get(i).setSeleted(false);
                        map.clear();
                        Log.i(TAG, "=====全选==取消== 选中 = " + mClassifyList.get(i).isSeleted());
                    }

                    mAdapter.getCheckNumberList().clear();


                } else {
                    commonAllText.setText(getString(R.string.cancel));
                    // The checked list is emptied before the loop so rows already in it are not
                    // added twice.
                    mAdapter.getCheckNumberList().clear();
                    for (int i = 0; i < mClassifyList.size(); i++) {
                        mClassifyList.get(i).setSeleted(true);
                        map.put(i, true);
                        mAdapter.getCheckNumberList().add(mClassifyList.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.common_footer_audio_delete: //删除标签
                // Constants.COUNT is a shared counter that the share and email paths reset to
                // zero; at zero a toast is shown instead of the dialog.
                if (Constants.COUNT == 0) {
                    Utils.showToast(context, getString(R.string.at_least_change_one_data));
                } else {
                    exitWarningDialog.show();
                    // The dialog's message view is looked up after show(), and its text is set to
                    // the delete prompt each time.
                    TextView contentTv = exitWarningDialog.findViewById(R.id.tv_dialog_content);
                    contentTv.setText(getResources().getString(R.string.delete_meeting));
                }
                break;
            case R.id.common_footer_audio_share://分享文件
                if (mAdapter.getCheckNumberList().size() > 0) {


                    // position equals i here because the adapter's item count does not change
                    // inside the loop; checked rows are gathered in ascending position order and
                    // their map keys are removed.
                    int count = mAdapter.getItemCount();
                    List<Classify> shareClassifyList = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        int position = i - (count - mAdapter.getItemCount());
                        if (map.get(i) != null && map.get(i)) {
                            mAdapter.getCheckMap().remove(i);
                            Classify classify = mClassifyList.get(position);
                            shareClassifyList.add(classify);
                        }
                    }

                    // The chosen items are handed to EmailShareCommon first, then a popup anchored
                    // to the pressed button is opened with the "onShare" action.
                    EmailShareCommon.initSendData(shareClassifyList);
                    EmailShareCommon.InitPopupWindow(getActivity(), v, "onShare");

                    commonBottomLayout.setVisibility(View.GONE);
                    commonBottomView.setVisibility(View.GONE);
                    moveDownBtn.setVisibility(View.GONE);
                    isMulChoice = false;
                    // Multi-choice mode ends right after the popup opens, and the shared counter
                    // returns to zero.
                    Constants.COUNT = 0;
                    mAdapter.setLongClick(isMulChoice);
                    mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);

                    mAdapter.updateData(mClassifyList);

                } else {
                    Utils.showToast(context, getString(R.string.at_least_change_one_data));
                }
                break;
            case R.id.common_footer_send_email_id://发送邮件
                // Same gathering as share, but the popup is opened with the "onSendEmail" action.
                if (mAdapter.getCheckNumberList().size() > 0) {
                    int count = mAdapter.getItemCount();
                    List<Classify> classifyList = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        int position = i - (count - mAdapter.getItemCount());
                        Log.i(TAG, "map = " + map);
                        if (map.get(i) != null && map.get(i)) {
                            mAdapter.getCheckMap().remove(i);
                            Classify classify = mClassifyList.get(position);
                            classifyList.add(classify);
                        }
                    }
                    EmailShareCommon.initSendData(classifyList);
                    EmailShareCommon.InitPopupWindow(getActivity(), v, "onSendEmail");
                    commonBottomLayout.setVisibility(View.GONE);
                    commonBottomView.setVisibility(View.GONE);
                    moveDownBtn.setVisibility(View.GONE);
                    isMulChoice = false;
                    Constants.COUNT = 0;
                    mAdapter.setLongClick(isMulChoice);
                    mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    mAdapter.updateData(mClassifyList);
                } else {
                    Utils.showToast(context, getString(R.string.at_least_change_one_data));
                }
                break;
            case R.id.move_down_btn_id://将当前标签移入此分类
                Classify mClassify;
                // Uses the app-wide current classify, meaning the note being moved, and the
                // current class type, meaning this folder.
                Classify gCurClassify = ApplicationResources.getInstance().getCurClassify();
                ClassType gCurClassType = ApplicationResources.getInstance().getCurClassType();

                // Pen entries (type 1) are matched in this class's table by point table name,
                // every other type by child file name, to test whether the note is already here.
                if (gCurClassify.getInputType() == 1) {
                    mClassify = ApplicationResources.myDataBaseSQliteService.getClassifyByPointTableName(gCurClassType.
                            getClassTableName(), gCurClassify.getPointTableName(), gCurClassify.getInputType());

                } else {
                    mClassify = ApplicationResources.myDataBaseSQliteService.getClassifyByPointTableName(gCurClassType.
                            getClassTableName(), gCurClassify.getChildFileName(), gCurClassify.getInputType());
                }

                // Only inserts when no match exists; a second press on the same note shows the
                // "already added" toast instead.
                if (mClassify == null) {
                    ApplicationResources.myDataBaseSQliteService.InsertClassify(gCurClassType.getClassTableName(), gCurClassify);
                    // The list is reloaded and the row looked up again so mClassify carries the id
                    // the database gave the new row.
                    mClassifyList = ApplicationResources.myDataBaseSQliteService.getClassifyList(gCurClassType.getClassTableName());
                    if (gCurClassify.getInputType() == 1) {
                        mClassify = ApplicationResources.myDataBaseSQliteService.getClassifyByPointTableName(gCurClassType.
                                getClassTableName(), gCurClassify.getPointTableName(), gCurClassify.getInputType());
                    } else {
                        mClassify = ApplicationResources.myDataBaseSQliteService.getClassifyByPointTableName(gCurClassType.
                                getClassTableName(), gCurClassify.getChildFileName(), gCurClassify.getInputType());
                    }
                    // The Relevance passed in the "relevance_flag" extra gets this class's table
                    // name and the new row id as its child side, then is stored as a one-item
                    // list.
                    Relevance relevance = (Relevance) getActivity().getIntent().getSerializableExtra("relevance_flag");
                    relevance.setChildClassTableName(gCurClassType.getClassTableName());
                    relevance.setChildClassID(mClassify.getId());
                    Log.i(TAG, TAG + " relevance = " + relevance.toString());

                    List<Relevance> relevanceList = new ArrayList<>();
                    relevanceList.add(relevance);
                    ApplicationResources.myDataBaseSQliteService.AddRelevanceToTable(relevanceList);
                    // Scrolls to the position equal to the item count read before updateData,
                    // which is where the new row lands once the refreshed list is shown.
                    moveToPosition(mAdapter.getItemCount());
                    mAdapter.updateData(mClassifyList);
                    moveDownBtn.setVisibility(View.GONE);
                    // Resetting moveFlag to "common" keeps the move button hidden on later
                    // resumes.
                    ApplicationResources.moveFlag = "common";
                } else {
                    Utils.showToast(context, getString(R.string.classify_has_been_added), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Scrolls so item n is shown: outside the visible range it jumps with scrollToPosition, and
     * inside it scrolls by the child's top offset. Example: first visible 3, last 8, n=5 gives
     * child index 2 and a scroll by that child's top.
     */
    private void moveToPosition(int n) {
        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        int firstItem = mManager.findFirstVisibleItemPosition();
        int lastItem = mManager.findLastVisibleItemPosition();
        //然后区分情况
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            eventsRecycler.scrollToPosition(n);
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = eventsRecycler.getChildAt(n - firstItem).getTop();
            // getChildAt takes an index among the attached children, so n is offset by the first
            // visible position.
            eventsRecycler.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            eventsRecycler.scrollToPosition(n);
        }
        Log.i(TAG, "smoothMoveToPosition: firstItem = " + firstItem + "\n lastItem = " + lastItem);
    }

    /**
     * Clears the selected flag on every item; the adapter's checked list and map are left for
     * off() to clear.
     */
    private void setExitItem() {
        for (int i = mClassifyList.size() - 1; i >= 0; i--) {
            mClassifyList.get(i).setSeleted(false);
            Log.i(TAG, "=====是否选中 = " + mClassifyList.get(i).isSeleted());
        }
    }

    /**
     * Also removes the back listener and drops the interception set by this fragment from the
     * activity, so the activity does not call into a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Opened to move a note: the note's own class becomes current again, so its later saves
        // do not go to this folder.
        Relevance relevance = (Relevance) getActivity().getIntent().getSerializableExtra("relevance_flag");
        // Without a "relevance_flag" extra, the current class type is left as it is.
        if (relevance != null) {
            ApplicationResources.getInstance().setCurClassType(ApplicationResources.myDataBaseSQliteService
                    .getClassifyByTable("class_table_name=?", new String[]{relevance.getMainClassTableName()}));
        }
        ((ChildClassifyActivity) getActivity()).setBackListener(null);
        ((ChildClassifyActivity) getActivity()).setInterception(false);
    }
}
