/*
 * Shows the stored audio recordings in a list, plays one when it is tapped, and lets the user
 * select recordings to delete or rename. The records come from the app-wide database service and
 * are shared with AudioFilesAdapter; the adapter's check map and checked list hold the current
 * selection. A long press enters multi-choice mode: it shows the edit footer, sets the menu icon
 * to X and turns on the host activity's interception. Delete and rename go through two dialogs
 * built in onCreate. Leaving the mode through cancel, back, the activity's delete callback or
 * onPause clears the adapter selection and each record's selected flag.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.AudioFilesAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.EditTextDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBackBaseFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 音频文件列表
 */

public class AudioFilesFragment extends Fragment {

    private static final String TAG = "AudioFilesFragment";
    /**
     * Host activity cast in onAttach; every change to the title, menu icon and callbacks goes
     * through its getBaseFragmentActivity().
     */
    private FragmentCallBackBaseFragment mFragmentCallBackBaseFragment;
    private RecyclerView mAudioRecycler;
    /**
     * Records loaded from the database; positions in this list are the keys of the check map and
     * the positions passed to the click callbacks.
     */
    private List<Record> records;
    private LinearLayoutManager mLinearLayoutManager;
    private AudioFilesAdapter mAudioFilesAdapter;
    /**
     * Footer holding the share, delete, select-all and rename buttons; it is visible only while
     * the adapter is in multi-choice mode.
     */
    private View editLayout;
    private RelativeLayout mAudioShare, mAudioDelete, mAudioAll, mAudioRenaming;
    private ImageView mAudioAllIcon;
    private TextView mAudioAllText, mFolderErrors, titleTvId, titleTv;
    private Context context;
    /**
     * Both dialogs are built once in onCreate and reused each time they are shown.
     */
    private EditTextDialog editTextDialog;
    private ExitWarningDialog exitWarningDialog;
    /**
     * The same map object the adapter returns from getCheckMap(). Keys are list positions and a
     * true value means that row is checked.
     */
    private Map<Integer, Boolean> map;
    /**
     * Trimmed text taken from the rename dialog when OK is pressed; renamingDatas and the
     * duplicate check read it.
     */
    private String mEditName;
    /**
     * Looked up again by initViewDialog each time the rename dialog opens, so it is null until the
     * first rename.
     */
    private EditText mFolderName;
    private RelativeLayout mFolderLayout;
    /**
     * Container for the playback fragment; it is shown when a row is played and hidden when edit
     * mode starts.
     */
    private FrameLayout mAudioBottomFrame;

    /**
     * The cast throws ClassCastException if the host does not implement
     * FragmentCallBackBaseFragment. Storing the context here makes it available to the dialogs
     * built in onCreate, which runs afterwards.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 使用此方法获取上下文
        mFragmentCallBackBaseFragment = (FragmentCallBackBaseFragment) activity;
        context = activity;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        //初始化Dialog
        editTextDialog = new EditTextDialog(context, R.style.DialogStyle, editTextDialogListener);
        exitWarningDialog = new ExitWarningDialog(context, R.style.DialogStyle, leaveMyDialogListener);
    }

    /**
     * Registers this instance as the global current fragment each time its view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.audio_files_fragment, container, false);
        ApplicationResources.gCurFragment = this;
        return view;

    }

    /**
     * The order matters: views are found first, then records are loaded, then the adapter is built
     * on that list, and only after that can the adapter's check map be fetched.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        initData();
        mAudioFilesAdapter = new AudioFilesAdapter(context, records);
        mLinearLayoutManager = new LinearLayoutManager(context);
        //从底部开始
        mLinearLayoutManager.setStackFromEnd(true);
        //默认颠倒
        mLinearLayoutManager.setReverseLayout(true);
        // With setReverseLayout the rows appear in reverse order of records, so the last record is
        // drawn first.
        mAudioRecycler.setLayoutManager(mLinearLayoutManager);
        mAudioRecycler.setAdapter(mAudioFilesAdapter);
        //选中的数据放到Map
        map = mAudioFilesAdapter.getCheckMap();
        //点击回调
        mAudioFilesAdapter.setOnItemClickListener(new OnItemOnClickListener() {
            // Only the play control reacts: it shows the bottom frame, sets the global
            // current-function marker and replaces the frame's contents with a new
            // RecordBottomFragment. That fragment receives the record's save name under the
            // "playFileName" key.
            @Override
            public void onItemOnClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.audio_files_play_id:
                        if (mAudioBottomFrame.getVisibility() != View.VISIBLE) {
                            mAudioBottomFrame.setVisibility(View.VISIBLE);
                        }
                        ApplicationResources.gCurFuntion = "playrecord";
                        // 获取点击的 save name
                        String playFileName = records.get(position).getSaveName();
                        Log.i(TAG, "playFileName = " + playFileName);
                        Utils.showToast(getActivity(), getString(R.string.play_audio_files), Toast.LENGTH_SHORT);
                        // 1. 创建 RecordBottomFragment 实例
                        RecordBottomFragment recordBottomFragment = new RecordBottomFragment();
                        // 2. 创建要传输到 RecordBottomFragment 的 Bundle
                        Bundle bundle = new Bundle();
                        // 通过一个 Key-Value 标签给 Bundle 放入一个 String 类型的 Value
                        bundle.putString("playFileName", playFileName);
                        // 通过某个 Fragment 的 setArguments(Bundle bundle) 方法
                        // 将这个 Bundle 对象传递给这个 Fragment
                        recordBottomFragment.setArguments(bundle);
                        // 3. 获取 FragmentManager 用于管理 Fragment
                        // 4. 开启一个 FragmentTransaction 来处理 Fragment 事务
                        getFragmentManager().beginTransaction()
                                // 将 RecordBottomFragment 放入 R.id.audio_bottom_frame 容器中
                                .replace(R.id.audio_bottom_frame, recordBottomFragment)
                                // 5. 提交事务
                                .commit();
                        break;
                }
            }

            // A long press on a row enters multi-choice mode. It hides the player and stops any
            // replay through the activity's callback, shows the edit footer, sets the menu icon to
            // X and turns on interception. It then passes the pressed position to the adapter
            // before redrawing.
            @Override
            public void onItemLongOnClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.audio_files_relative_layout:
                        if (mAudioBottomFrame.getVisibility() != View.GONE) {
                            mAudioBottomFrame.setVisibility(View.GONE);
                        }
                        // The stop-replay callback may be unset, so the call is skipped when it is
                        // null.
                        if (mFragmentCallBackBaseFragment.getBaseFragmentActivity().mStopReplayCallBack != null) {
                            mFragmentCallBackBaseFragment.getBaseFragmentActivity().mStopReplayCallBack.onStopReplay();
                        }
                        editLayout.setVisibility(View.VISIBLE);
                        //设置底部图标为X
                        mFragmentCallBackBaseFragment.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.exit_edit, null);
                        mAudioFilesAdapter.setMulChoice(true);
                        //拦截动作
                        ((BaseFragmentActivity) getActivity()).setInterception(true);
                        mAudioFilesAdapter.setPosition(position);
                        mAudioFilesAdapter.notifyDataSetChanged();
                        break;
                }

            }
        });

        // The adapter calls these two methods to switch the select-all button between its "check
        // all" and "cancel" looks.
        mAudioFilesAdapter.setMyTextContent(new SetMyTextContent() {
            //不全选
            @Override
            public void setMyAllText() {
                mAudioAllIcon.setImageResource(R.mipmap.quanxuan);
                mAudioAllText.setText(getString(R.string.check_all));
            }

            //全选
            @Override
            public void setMyCancelText() {
                mAudioAllIcon.setImageResource(R.mipmap.quxiaoquanxuan);
                mAudioAllText.setText(getString(R.string.cancel));
            }
        });
        //隐藏分享按钮
        mAudioShare.setVisibility(View.GONE);
        //全选按钮点击事件
        mAudioAll.setOnClickListener(new View.OnClickListener() {
            // Works as a toggle. If the checked count equals the record count, everything is
            // unchecked. For example, with 3 records and 3 checked, the map, the flags and the
            // list are all cleared. Otherwise every row is checked, so with 1 of 3 checked the
            // list ends up holding all 3 records.
            @Override
            public void onClick(View v) {
                //判断选中数量和数据数量相等？全不选：全选
                if (mAudioFilesAdapter.getCheckNumberList().size() == records.size()) {
                    mAudioAllText.setText(getString(R.string.check_all));
                    //全不选
                    for (int i = records.size() - 1; i >= 0; i--) {
                        records.get(i).setSeleted(false);
                        map.clear();
                    }
                    // The checked list is cleared once after the loop, so it matches the emptied
                    // map.
                    mAudioFilesAdapter.getCheckNumberList().clear();
                } else {
                    mAudioAllText.setText(getString(R.string.cancel));
                    //全选
                    mAudioFilesAdapter.getCheckNumberList().clear();
                    // The list was cleared just before this loop, so records that were already
                    // checked are not added a second time.
                    for (int i = 0; i < records.size(); i++) {
                        records.get(i).setSeleted(true);
                        map.put(i, true);
                        mAudioFilesAdapter.getCheckNumberList().add(records.get(i));
                    }
                }
                // Redraws the rows from the updated selected flags.
                mAudioFilesAdapter.updateData(records);
            }
        });
        //删除按钮的点击
        mAudioDelete.setOnClickListener(new View.OnClickListener() {
            // Needs at least one checked record. The dialog's content text is set after show(),
            // which reuses the same warning dialog for this message.
            @Override
            public void onClick(View v) {
                //判断选中数据的数量
                if (mAudioFilesAdapter.getCheckNumberList().size() <= 0) {
                    Utils.showToast(getActivity(), getString(R.string.at_least_change_one_data), Toast.LENGTH_SHORT);
                } else {
                    exitWarningDialog.show();
                    TextView contentTv = (TextView) exitWarningDialog.findViewById(R.id.tv_dialog_content);
                    contentTv.setText(getResources().getString(R.string.delete_audio));
                }
            }
        });
        //重命名
        mAudioRenaming.setOnClickListener(new View.OnClickListener() {
            // Rename needs exactly one checked record. More than one and none each show their own
            // toast, and only a single selection opens the dialog.
            @Override
            public void onClick(View v) {
                //判断选中数据的数量
                if (mAudioFilesAdapter.getCheckNumberList().size() > 1) {
                    Utils.showToast(getActivity(), getString(R.string.not_multiple_files_rename), Toast.LENGTH_SHORT);
                } else if (mAudioFilesAdapter.getCheckNumberList().size() <= 0) {
                    Utils.showToast(getActivity(), getString(R.string.at_least_change_one_data), Toast.LENGTH_SHORT);
                } else {
                    editTextDialog.show();
                    // initViewDialog hides every section of the shared dialog, and the next line
                    // shows only the name section again.
                    initViewDialog();
                    mFolderLayout.setVisibility(View.VISIBLE);
                    mFolderName.setHint(R.string.audio_name_hint);
                    titleTvId.setText(getString(R.string.rename));
                }
            }
        });

    }


    /**
     * Finds the list, the footer buttons and the player frame in the inflated layout; this must
     * run before any of those fields are used.
     */
    private void init(View view) {
        mAudioRecycler = (RecyclerView) view.findViewById(R.id.audio_files_recycler);
        editLayout = view.findViewById(R.id.audio_files_edit_layout);
        mAudioShare = (RelativeLayout) view.findViewById(R.id.common_footer_audio_share);
        mAudioDelete = (RelativeLayout) view.findViewById(R.id.common_footer_audio_delete);
        mAudioAll = (RelativeLayout) view.findViewById(R.id.common_footer_audio_all);
        mAudioRenaming = (RelativeLayout) view.findViewById(R.id.common_footer_audio_renaming);
        mAudioAllIcon = (ImageView) view.findViewById(R.id.common_footer_audio_all_icon);
        mAudioAllText = (TextView) view.findViewById(R.id.common_footer_audio_all_text);
        mAudioBottomFrame = (FrameLayout) view.findViewById(R.id.audio_bottom_frame);
    }

    /**
     * Fills records from the database. onViewCreated calls this before it builds the adapter on
     * the list.
     */
    private void initData() {
        records = ApplicationResources.myDataBaseSQliteService.getRecordFromTable();
    }

    //EditTextDialog
    private void initViewDialog() {
        // The EditTextDialog layout has several sections (password, email, name). Every one is
        // hidden here, and the error text is set INVISIBLE so it still takes its space in the
        // layout.
        titleTv = (TextView) editTextDialog.findViewById(R.id.tv_dialog_title);
        titleTvId = (TextView) editTextDialog.findViewById(R.id.tv_dialog_title_id);
        RelativeLayout enterModifyPassword = (RelativeLayout) editTextDialog.findViewById(R.id.edit_enter_modify_password_layout);
        RelativeLayout enterEmailLayout = (RelativeLayout) editTextDialog.findViewById(R.id.edit_enter_email_layout);
        mFolderLayout = (RelativeLayout) editTextDialog.findViewById(R.id.edit_enter_newly_built_layout);
        mFolderName = (EditText) editTextDialog.findViewById(R.id.edit_enter_newly_built_tv);
        mFolderErrors = (TextView) editTextDialog.findViewById(R.id.edit_enter_newly_text_errors);
        titleTv.setVisibility(View.GONE);
        enterModifyPassword.setVisibility(View.GONE);
        enterEmailLayout.setVisibility(View.GONE);
        mFolderLayout.setVisibility(View.GONE);
        mFolderErrors.setVisibility(View.INVISIBLE);
    }

    //ExitWarningDialog
    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
        // OK runs the delete, and countDatas itself dismisses the dialog. Cancel leaves edit mode
        // without deleting anything.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_dialog_ok:
                    //删除逻辑
                    Utils.showToast(context, getString(R.string.delete));
                    countDatas();
                    Log.i(TAG, "delete: 点击OK");
                    break;
                case R.id.bt_dialog_off:
                    // off() clears the adapter's selection, and setExitItem clears each record's
                    // own selected flag; both are needed for the rows to redraw unchecked.
                    off();
                    setExitItem();
                    //设置底部图标为返回箭头
                    mFragmentCallBackBaseFragment.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    exitWarningDialog.dismiss();
                    Log.i(TAG, "delete: 点击取消");
                    break;
            }
        }
    };

    //EditTextDialog
    private LeaveMyDialogListener editTextDialogListener = new LeaveMyDialogListener() {
        // OK with an empty name shows an error and keeps the dialog open. Cancel clears the input,
        // leaves edit mode and dismisses the dialog.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_ed_dialog_ok:
                    //重命名
                    mEditName = mFolderName.getText().toString().trim();
                    if (TextUtils.isEmpty(mEditName)) {
                        mFolderErrors.setVisibility(View.VISIBLE);
                        mFolderErrors.setText(getString(R.string.the_input_cannot_be_empty));
                    } else {
                        renamingDatas();
                    }
                    break;
                case R.id.bt_ed_dialog_off:
                    //取消
                    Log.i(TAG, "renaming: 点击取消");
                    off();
                    mFolderName.setText("");
                    //设置底部图标为返回箭头
                    mFragmentCallBackBaseFragment.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    editTextDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 删除逻辑
     */
    private void countDatas() {
        //获得Item的数量
        int count = mAudioFilesAdapter.getItemCount();
        //循环删除
        for (int i = 0; i < count; i++) {
            //已删除的数量，用于换算当前下标
            int offset = count - mAudioFilesAdapter.getItemCount();
            // Each removal makes the adapter shorter, so the offset is the number of rows already
            // deleted and converts the original index i into the current position. For example,
            // with count 5 and rows 1 and 3 checked: at i=1 the offset is 0 and position 1 is
            // removed. At i=3 the offset is 1, so position 2 is removed, which is the record that
            // started at index 3.
            int position = i - offset;
            Log.i(TAG, "map = " + map);
            // Unchecked rows may have no entry, so the null test guards the unboxing on the next
            // line; the map is keyed by original indices, not shifted positions.
            if (map.get(i) != null) {
                if (map.get(i)) {
                    mAudioFilesAdapter.getCheckMap().remove(i);
                    Record record = records.get(position);
                    // Removes the record's row from record_table by id and its rows in its child
                    // table by save name, then deletes its .amr file from the record directory.
                    ApplicationResources.myDataBaseSQliteService.DeleteRecord("record_table",
                            "id=?", new String[]{String.valueOf(record.getId())});
                    ApplicationResources.myDataBaseSQliteService.DeleteRecord(record.getChildRecordTableName(),
                            "record_file_name=?", new String[]{record.getSaveName()});
                    File file = new File(Constants.getRecordFilePath(),record.getSaveName()+".amr");
                    FileHelper.delete(file);
                    records.remove(record);
                    // Updating the adapter here lowers getItemCount(), which the next iteration's
                    // offset depends on.
                    mAudioFilesAdapter.updateData(records);
                }
            }
        }
        // After the loop, edit mode is left: the dialog is dismissed, interception is turned off,
        // the menu arrow comes back and the footer is hidden. The selection map and list are then
        // emptied.
        exitWarningDialog.dismiss();
        ((BaseFragmentActivity) getActivity()).setInterception(false);
        //设置底部图标为返回箭头
        mFragmentCallBackBaseFragment.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        editLayout.setVisibility(View.GONE);
        mAudioFilesAdapter.setMulChoice(false);
        mAudioFilesAdapter.getCheckMap().clear();
        mAudioFilesAdapter.getCheckNumberList().clear();
    }

    /**
     * EditTextDialog 重命名
     */
    private void renamingDatas() {
        //获得Item的数量
        int count = mAudioFilesAdapter.getItemCount();
        // Uses the same shrinking-offset loop as countDatas, although the rename button only opens
        // the dialog with exactly one record checked.
        for (int i = 0; i < count; i++) {
            int offset = count - mAudioFilesAdapter.getItemCount();
            int position = i - offset;
            Log.i(TAG, "map = " + map);
            if (map.get(i) != null) {
                if (map.get(i)) {
                    //名称重复？
                    if (!getNameBoolean(mEditName)) {
                        // The new name is checked against every stored show name, including the
                        // chosen record's current one, so renaming a record to its own name is
                        // reported as a duplicate.
                        mAudioFilesAdapter.getCheckMap().remove(i);
                        Log.i(TAG, "countDatas: ------renaming-----22--------");
                        // The new show name is set in memory, then written as record_show_name to
                        // both record_table and the record's child table, matching by the record
                        // id.
                        records.get(position).setShowName(mEditName);
                        //更新数据库
                        Record mRecord = records.get(position);
                        ContentValues cv = new ContentValues();
                        cv.put("record_show_name", mEditName);
                        ApplicationResources.myDataBaseSQliteService.UpDataRecordInfo("record_table", cv,
                                "id=?", new String[]{String.valueOf(mRecord.getId())});
                        ApplicationResources.myDataBaseSQliteService.UpDataRecordInfo(mRecord.getChildRecordTableName(), cv,
                                "id=?", new String[]{String.valueOf(mRecord.getId())});
                        //Dialog 初始化
                        mFolderName.setText("");
                        // On success the dialog closes and the fragment fully leaves edit mode, in
                        // the same way as after a delete.
                        editTextDialog.dismiss();
                        editLayout.setVisibility(View.GONE);
                        mAudioFilesAdapter.setMulChoice(false);
                        //清空选中唯一的Map
                        mAudioFilesAdapter.getCheckMap().clear();
                        //清空 选中的List
                        mAudioFilesAdapter.getCheckNumberList().clear();
                        ((BaseFragmentActivity) getActivity()).setInterception(false);
                        //设置底部图标为返回箭头
                        mFragmentCallBackBaseFragment.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                        mAudioFilesAdapter.updateData(records);
                        Log.i(TAG, "countDatas: 重命名-成功");
                    } else {
                        // On a duplicate the error is shown and the input cleared. The dialog, the
                        // selection and edit mode stay as they were, so the user can try another
                        // name.
                        mFolderErrors.setVisibility(View.VISIBLE);
                        mFolderErrors.setText(getString(R.string.name_repeated));
                        mFolderName.setText("");
                        Log.i(TAG, "countDatas: 重命名-重复");
                    }
                }
            }
        }
    }

    /**
     * 查询名称是否重复
     */
    private boolean getNameBoolean(String editName) {
        // Reloads records from the database into the shared field before scanning. It returns true
        // at the first stored show name exactly equal to editName; the match is case-sensitive,
        // and only the typed name has been trimmed.
        records = ApplicationResources.myDataBaseSQliteService.getRecordFromTable();
        boolean repeated;
        for (Iterator<Record> iter = records.iterator(); iter.hasNext(); ) {
            Record record = iter.next();
            System.out.println(record.getShowName());
            //判断重命名的名称 和数据库中是否存在
            if (editName.equals(record.getShowName())) {
                Log.i(TAG, "countRenaming: 名称已重复");
                repeated = true;
                return repeated;
            }
        }
        repeated = false;
        return repeated;
    }

    /**
     * 重置状态为编辑前
     */
    private void off() {
        // Resets to the state before editing: the footer is hidden, multi-choice and interception
        // are off, and the checked list and map are emptied. It does not touch the records'
        // selected flags, so callers pair it with setExitItem.
        editLayout.setVisibility(View.GONE);
        //设置非编辑模式
        mAudioFilesAdapter.setMulChoice(false);
        ((BaseFragmentActivity) getActivity()).setInterception(false);
        mAudioFilesAdapter.getCheckNumberList().clear();
        mAudioFilesAdapter.getCheckMap().clear();
        mAudioFilesAdapter.notifyDataSetChanged();
    }

    /**
     * 列表中所有记录置为未选中
     */

    private void setExitItem() {
        // Clears the selected flag on each record; the adapter only redraws when a later notify or
        // update call is made.
        for (int i = records.size() - 1; i >= 0; i--) {
            records.get(i).setSeleted(false);
            Log.i(TAG, "=====是否选中 = " + records.get(i).isSeleted());
        }
    }

    /**
     * On each resume, sets the title, hides the function key, restores the back-arrow icon and
     * registers the delete and back callbacks. It then reloads records from the database into the
     * adapter and hides the edit footer, so the screen always reopens outside edit mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        mFragmentCallBackBaseFragment.getBaseFragmentActivity().isShowTitle(R.string.audio_files, true);
        mFragmentCallBackBaseFragment.getBaseFragmentActivity().isShowFunctionKey(false, false, R.mipmap.dian_xuanze);
        //设置底部图标为返回箭头
        mFragmentCallBackBaseFragment.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        //设置监听到的删除回调
        mFragmentCallBackBaseFragment.getBaseFragmentActivity().setDeleteCallBack(mDeleteCallBack);
        //返回键监听回调
        ((BaseFragmentActivity) getActivity()).setBackListener(mBackListener);
        //更新数据
        records = ApplicationResources.myDataBaseSQliteService.getRecordFromTable();
        mAudioFilesAdapter.updateData(records);
        //隐藏编辑界面
        editLayout.setVisibility(View.GONE);
    }

    /**
     * 监听到的删除回调
     */
    private DeleteCallBack mDeleteCallBack = new DeleteCallBack() {
        // Invoked through the activity's delete callback. It restores the back arrow and clears
        // both kinds of selection state.
        @Override
        public void onDeleteCallBack() {
            mFragmentCallBackBaseFragment.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
            //初始化原来数据
            setExitItem();
            off();
        }
    };

    /**
     * 返回键监听回调
     */
    private FragmentBackListener mBackListener = new FragmentBackListener() {
        // Acts only while multi-choice mode is on, in which case it leaves edit mode; otherwise
        // the back press is ignored here.
        @Override
        public void onBackForward() {
            Log.e(TAG, " mAudioFilesAdapter.isMulChoice() = " + mAudioFilesAdapter.isMulChoice());
            if (mAudioFilesAdapter.isMulChoice()) {
                mFragmentCallBackBaseFragment.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                //初始化原来数据
                setExitItem();
                off();
            }
        }
    };


    /**
     * Leaving the screen drops any selection in progress: multi-choice and interception are turned
     * off, all checks are cleared and the rows are redrawn.
     */
    @Override
    public void onPause() {
        super.onPause();
        mAudioFilesAdapter.setMulChoice(false);
        mAudioFilesAdapter.getCheckNumberList().clear();
        mAudioFilesAdapter.getCheckMap().clear();
        ((BaseFragmentActivity) getActivity()).setInterception(false);
        //设置底部图标为返回箭头
        mFragmentCallBackBaseFragment.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        setExitItem();
        mAudioFilesAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the back listener and turns interception off, so the activity no longer sends back
     * presses to this fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((BaseFragmentActivity) getActivity()).setBackListener(null);
        ((BaseFragmentActivity) getActivity()).setInterception(false);
    }
}
