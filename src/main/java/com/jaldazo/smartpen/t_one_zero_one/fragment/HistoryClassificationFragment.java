/*
 * Shows the user-made folders (class_type rows equal to 1, read through ApplicationResources'
 * database service) in a list and lets the user open, create, rename or delete them. A long press
 * on a folder starts a selection mode. That mode shows the shared bottom bar, locks the
 * HistoryActivity pager and whole-file control, and registers a delete callback and a back
 * listener with whichever host activity holds the fragment; off() and its callers later undo this.
 * Creating and renaming share one EditTextDialog, with mClassDataType choosing the branch, while
 * deleting goes through an ExitWarningDialog. Each change is written to the database first, then
 * the in-memory list mDatas is patched and handed to the adapter. onResume reloads the whole list
 * from the database.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.ChildClassifyActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.ClassifyActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.HistoryActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.HistoryClassificationAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.EditTextDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:历史记录分类
 */

public class HistoryClassificationFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "HistoryClassificationFr";
    // 历史分类上下文
    private Context context;
    // 公共的底部
    private View mClassificationBottom;
    // 内容RecyclerView
    private RecyclerView mClassificationRecyclerView;
    // 内容适配器
    private HistoryClassificationAdapter mClassificationAdapter;
    // 重命名
    private RelativeLayout mRenaming;
    // 删除
    private RelativeLayout mDelete;
    //编辑时的提示框
    private EditTextDialog editTextDialog;
    //退出时的提示框
    private ExitWarningDialog exitWarningDialog;
    // 当前是新建文件夹
    private boolean mClassDataType;
    // 数据集合
    private List<ClassType> mDatas = new ArrayList<>();
    // 输入框
    private EditText mFolderName;
    // 输入框布局
    private RelativeLayout mFolderLayout;
    // 输入框title
    private TextView titleTvId;
    // 输入框提示信息
    private TextView mFolderErrors;
    // 编辑好的文件夹名称
    private String mEditName;
    // 添加线性布局管理器
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * 新建或重命名后数据处理的回调接口
     */
    private LeaveMyDialogListener editTextDialogListener = new LeaveMyDialogListener() {
        // OK reads the trimmed name and hands it to setFolderName, which creates a folder when
        // mClassDataType is true (set by the new-folder button) and renames when it is false (set
        // by a long press). The handler reads mFolderName and mFolderErrors, which exist only
        // after initViewDialog has run; both paths that show this dialog call it right after
        // show().
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_ed_dialog_ok:
                    mEditName = mFolderName.getText().toString().trim();
                    // A name made only of spaces trims to nothing and is rejected here. The dialog
                    // stays open with the error visible so the user can retype.
                    if (TextUtils.isEmpty(mEditName)) {
                        mFolderErrors.setVisibility(View.VISIBLE);
                        mFolderErrors.setText(getString(R.string.the_input_cannot_be_empty));
                    } else {
                        setFolderName(mClassDataType);
                    }
                    break;
                // Cancel runs off() in both create and rename modes; when no selection was active,
                // this only resets state that is already normal. off() does not touch the back
                // icon, so it is restored separately below.
                case R.id.bt_ed_dialog_off:
                    //  选中状态的显示消失
                    off();
                    //  返回图标显示恢复
                    if (getActivity() instanceof HistoryActivity) {
                        ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
                    } else if (getActivity() instanceof ClassifyActivity) {
                        // mFragmentCallBack is set only when the host is a ClassifyActivity, which
                        // this branch has just checked.
                        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    }
                    editTextDialog.dismiss();
                    Log.i(TAG, "onClick: 点击取消");
                    break;
            }
        }
    };
    /**
     * Assigned in onAttach only for a ClassifyActivity host. Every use in this class sits behind
     * an instanceof ClassifyActivity check, so it is never read for a HistoryActivity host.
     */
    private BaseFragmentCallBack mFragmentCallBack;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the dialogs in onCreate and the adapter and layout manager in
        // onViewCreated, both of which the framework calls after onAttach.
        this.context = context;
        if (getActivity() instanceof ClassifyActivity) {
            mFragmentCallBack = (BaseFragmentCallBack) context;
        }

    }

    /**
     * 提示弹出框回调
     */
    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View v) {
            // Confirm deletes every checked folder; mDeletes itself restores the icon, back
            // listener and normal list mode. Cancel additionally clears each item's selected flag
            // through setExitItem, which off() does not do.
            switch (v.getId()) {
                case R.id.bt_dialog_ok: //点击确认
                    mDeletes();
                    exitWarningDialog.dismiss();
                    Log.i(TAG, "onClick: 点击OK");
                    break;
                case R.id.bt_dialog_off: //点击取消
                    // 子项消失
                    off();
                    // 恢复所有数据项的可选状态
                    setExitItem();
                    //  返回图标显示恢复
                    if (getActivity() instanceof HistoryActivity) {
                        ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
                    } else if (getActivity() instanceof ClassifyActivity) {
                        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    }
                    exitWarningDialog.dismiss();
                    Log.i(TAG, "onClick: 点击取消");
                    break;
            }
        }
    };
    /**
     * Read from the host's intent in onCreateView and forwarded unchanged to ChildClassifyActivity
     * when a folder is opened.
     */
    private String intentFlag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both dialogs are built once per fragment and reused for every create, rename and delete.
        // Their button listeners are the fields above, so every press routes back into this
        // fragment.
        super.onCreate(savedInstanceState);
        //  新建或重命名文件夹对话框
        editTextDialog = new EditTextDialog(context, R.style.DialogStyle, editTextDialogListener);
        // 删除数据所用对话框
        exitWarningDialog = new ExitWarningDialog(context, R.style.DialogStyle, leaveMyDialogListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_classification_fragment, container, false);
        intentFlag = getActivity().getIntent().getStringExtra("intent_flag");
        // A host started without an "intent_flag" extra falls back to "browse_flag", so the child
        // activity always receives a non-null flag.
        if (intentFlag == null) {
            intentFlag = "browse_flag";
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //新建文件夹布局
        RelativeLayout mNewlyBuilt = (RelativeLayout) view.findViewById(R.id.history_newly_built_layout);
        // 初始化数据列表
        mClassificationRecyclerView = (RecyclerView) view.findViewById(R.id.history_classification_recyclerView);
        // 公共的底部
        mClassificationBottom = view.findViewById(R.id.history_classification_common_bottom_id);
        LinearLayout mLinearLayout = (LinearLayout) view.findViewById(R.id.history_chirography_linear_layout);
        // 获取数据库分类数据
        mDatas.clear();
        // Only rows with class_type 1 are listed here; onResume runs the same query again and
        // pushes the result to the adapter.
        mDatas = ApplicationResources.myDataBaseSQliteService.getClassType(
                "class_type=?"
                , new String[]{String.valueOf(1)});
        //适配器
        mClassificationAdapter = new HistoryClassificationAdapter(context, mDatas);
        //线性布局
        mLinearLayoutManager = new LinearLayoutManager(context);
        //设置加载数据从底部算起
        mLinearLayoutManager.setStackFromEnd(true);
        // reverseLayout places position 0 at the bottom edge and each later position above it, so
        // folders appended to mDatas appear above older ones.
        mLinearLayoutManager.setReverseLayout(true);
        //设置布局管理器
        mClassificationRecyclerView.setLayoutManager(mLinearLayoutManager);
        //设置适配器
        mClassificationRecyclerView.setAdapter(mClassificationAdapter);
        //重命名
        mRenaming = (RelativeLayout) view.findViewById(R.id.common_footer_renaming_id);
        // 删除
        mDelete = (RelativeLayout) view.findViewById(R.id.common_footer_Delete_id);
        Log.i(TAG, "onViewCreated: DataType = " + mClassificationAdapter.adapterDataType);
        // The new-folder row dispatches to this fragment's onClick, which opens the create dialog
        // only while the list is not in selection mode.
        mNewlyBuilt.setOnClickListener(this);
        mLinearLayout.setOnClickListener(this);
        //公共底部隐藏
        mClassificationBottom.setVisibility(View.GONE);
        //设置点击监听
        mClassificationAdapter.setOnItemClickListener(new OnItemOnClickListener() {
            @Override
            public void onItemOnClick(View itemView, int pos) {
                // The chosen ClassType is stored as the current class on the ApplicationResources
                // singleton before ChildClassifyActivity starts. A "relevance_flag" extra is
                // forwarded only when the host's own intent carries one.
                ApplicationResources.getInstance().setCurClassType(mDatas.get(pos));
                Relevance relevance = (Relevance) getActivity().getIntent().getSerializableExtra("relevance_flag");
                Intent mIntent = new Intent(getActivity(), ChildClassifyActivity.class);
                mIntent.putExtra("intent_flag", intentFlag);
                if (relevance != null) {
                    Log.i(TAG, "HistoryClassificationFr relevance = " + relevance.toString());
                    mIntent.putExtra("relevance_flag", relevance);
                }
                startActivity(mIntent);

            }

            @Override
            public void onItemLongOnClick(View itemView, int pos) {
                // Only long presses whose view id is the folder layout enter selection mode; any
                // other id is ignored.
                switch (itemView.getId()) {
                    case R.id.history_Folder_layout:
                        // 更改状态
                        mClassificationBottom.setVisibility(View.VISIBLE);
                        mClassificationAdapter.setLongClick(true);
                        // baseHistoryViewPager and wholeFile are static fields of HistoryActivity
                        // and are touched only when non-null. Paging and clicks stay disabled
                        // until off(), mDeletes, a successful rename or onPause re-enables them.
                        if (HistoryActivity.baseHistoryViewPager != null) {
                            HistoryActivity.baseHistoryViewPager.setPagingEnabled(false);
                        }
                        if (HistoryActivity.wholeFile != null) {
                            HistoryActivity.wholeFile.setClickable(false);
                        }
                        // Switches the shared dialog to rename mode, so a later OK in
                        // editTextDialogListener takes the rename branch of setFolderName.
                        mClassDataType = false;
                        // The pressed position is passed to the adapter, which presumably marks it
                        // as the first checked row.
                        mClassificationAdapter.setPosition(pos);
                        Log.i(TAG, "onItemLongOnClick: Activity = " + getActivity());
                        // Both branches register the same callback and back listener; for a
                        // ClassifyActivity host, the delete callback and icon go through
                        // mFragmentCallBack.getMainActivity(). The back listener and the
                        // interception flag are cleared again in off(), mDeletes, setFolderName's
                        // rename branch, onPause and onDetach.
                        if (getActivity() instanceof HistoryActivity) {//调用宿主的删除接口，更改宿主的图标和恢复图标
                            ((HistoryActivity) getActivity()).setDeleteCallBack(mDeleteCallBack);
                            //  实现宿主的返回按键事件监听，
                            ((HistoryActivity) getActivity()).setBackListener(mBackListener);
                            ((HistoryActivity) getActivity()).setBackImage(R.mipmap.exit_edit);
                            ((HistoryActivity) getActivity()).setInterception(true);
                            Log.i(TAG, "onItemLongOnClick: 注册监控器");
                        } else if (getActivity() instanceof ClassifyActivity) {
                            //调用宿主的删除接口，更改宿主的图标和恢复图标
                            mFragmentCallBack.getMainActivity().setDeleteCallBack(mDeleteCallBack);
                            //  实现宿主的返回按键事件监听，
                            ((ClassifyActivity) getActivity()).setBackListener(mBackListener);
                            mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.exit_edit, null);
                            ((ClassifyActivity) getActivity()).setInterception(true);
                        }
                        // 全选显示
                        mClassificationAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        //重命名按钮
        mRenaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: 重命名");
                // Renaming needs exactly one entry in the adapter's change list. More than one and
                // zero each show a different toast, and only a count of exactly one opens the
                // dialog.
                if (mClassificationAdapter.getChangeItemList().size() > 1) {
                    //提示重命名只能选择一个对象
                    Utils.showToast(getActivity(), getString(R.string.not_multiple_files_rename), Toast.LENGTH_SHORT);
                } else if (mClassificationAdapter.getChangeItemList().size() > 0) {
                    // initViewDialog runs after show(), so the dialog's views are looked up once
                    // it is displayed. The title is then set for rename mode; mClassDataType was
                    // already set to false by the long press.
                    editTextDialog.show();
                    //初始化提示框
                    initViewDialog();
                    mFolderLayout.setVisibility(View.VISIBLE);
                    titleTvId.setText(getString(R.string.rename));
                } else {
                    Utils.showToast(getActivity(), getString(R.string.at_least_change_one_data), Toast.LENGTH_SHORT);
                }

            }
        });
        //删除按钮
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除数据
                if (mClassificationAdapter.getChangeItemList().size() > 0) {
                    // The warning text is set on every show, after the dialog is displayed,
                    // because the same ExitWarningDialog instance is reused.
                    exitWarningDialog.show();
                    TextView contentTv = (TextView) exitWarningDialog.findViewById(R.id.tv_dialog_content);
                    contentTv.setText(getResources().getString(R.string.delete_alerts));
                } else {
                    Utils.showToast(getActivity(), getString(R.string.at_least_change_one_data), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "=============================HistoryClassificationFragment==========================");
        // 恢复为正常状态，隐藏公共底部
        mClassificationBottom.setVisibility(View.GONE);
        // 获取数据库分类数据
        mDatas.clear();
        mDatas = ApplicationResources.myDataBaseSQliteService.getClassType(
                "class_type=?"
                , new String[]{String.valueOf(1)});
        for (ClassType classType : mDatas) {
            Log.i(TAG, "classType = " + classType.toString());
        }
        // mDatas now refers to the list the query returned, and updateData gives that list to the
        // adapter so both work from the same rows.
        mClassificationAdapter.updateData(mDatas);
    }

    /**
     * item 都改为正常状态
     */
    private void setExitItem() {
        // Clears only the selected flag on each ClassType in mDatas. The adapter's check map and
        // change list are cleared separately by off(), mDeletes and onPause.
        for (int i = mDatas.size() - 1; i >= 0; i--) {
            mDatas.get(i).setSeleted(false);
        }
    }

    /**
     * mDataType true creates a folder through initData. False renames the checked row, reading
     * positions from the adapter's check map, which is keyed by adapter position.
     */
    private void setFolderName(boolean mDataType) {

        Log.i(TAG, "实际输入: mFolderName = " + mFolderName.getText().toString());
        Log.i(TAG, "显示: mFolderName = " + mEditName);
        if (mDataType) {
            //新建文件夹
            this.initData();
        } else {
            //重命名文件夹
            Map<Integer, Boolean> map = mClassificationAdapter.getCheckMap();
            int count = mClassificationAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                // Nothing in this loop removes rows, so while the adapter count stays the same the
                // offset is zero and index equals i. For example, count 5 and a check on position
                // 2 rename mDatas.get(2).
                int index = i - (count - mClassificationAdapter.getItemCount());
                // Entries missing from the map return null; the null test keeps the Boolean from
                // being unboxed when it is absent.
                if (map.get(i) != null && map.get(i)) {
                    // A name already used by another class_type 1 row is refused. Renaming a
                    // folder to its current name also counts as a duplicate, because that row
                    // matches the query.
                    if (!getNameBoolean(mEditName)) {
                        // 更改一条数据
                        mClassificationAdapter.getCheckMap().remove(i);
                        UpDataClassType(mDatas.get(index), mEditName);
                        mDatas.get(index).setClassName(mEditName);
                        // 恢复初始状态
                        mClassificationAdapter.setLongClick(false);
                        if (HistoryActivity.baseHistoryViewPager != null) {
                            HistoryActivity.baseHistoryViewPager.setPagingEnabled(true);
                        }
                        if (HistoryActivity.wholeFile != null) {
                            HistoryActivity.wholeFile.setClickable(true);
                        }
                        mClassificationAdapter.getChangeItemList().clear();
                        // Clearing the check map here means any later iteration finds null at its
                        // position and skips, so at most one rename happens per OK.
                        mClassificationAdapter.getCheckMap().clear();
                        mClassificationBottom.setVisibility(View.GONE);
                        mFolderName.setText("");
                        editTextDialog.dismiss();

                        if (getActivity() instanceof HistoryActivity) {
                            ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
                            ((HistoryActivity) getActivity()).setBackListener(null);
                            ((HistoryActivity) getActivity()).setInterception(false);
                        } else if (getActivity() instanceof ClassifyActivity) {
                            mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                            ((ClassifyActivity) getActivity()).setBackListener(null);
                            ((ClassifyActivity) getActivity()).setInterception(false);
                        }
                        // 更新列表
                        mClassificationAdapter.notifyDataSetChanged();
                    } else {
                        // 名称重复
                        mFolderErrors.setVisibility(View.VISIBLE);
                        // On a duplicate name, the dialog and selection mode stay open with the
                        // field emptied, so the user can try another name or cancel.
                        mFolderErrors.setText(getString(R.string.name_repeated));
                        mFolderName.setText("");
                        Log.i(TAG, "initData: 重命名名称--重复");
                    }
                }
            }
        }
    }


    /**
     * 重命名完成更新数据库
     *
     * @param classType 重命名数据
     * @param mEditName 重命名名称
     */
    private void UpDataClassType(ClassType classType, String mEditName) {
        // Only the class_name column changes, and the row is matched by its id, so the folder's
        // table name and customer id stay the same.
        ContentValues cv = new ContentValues();
        cv.put("class_name", mEditName);
        ApplicationResources.myDataBaseSQliteService.UpdataClassType(cv,
                "id=?",
                new String[]{String.valueOf(classType.getId())});
    }

    /**
     * 删除数据，更新数据库
     */
    private void mDeletes() {
        // count is taken once before any removal. Each removed row shifts later rows in mDatas
        // down by one, which the offset below accounts for.
        Map<Integer, Boolean> map = mClassificationAdapter.getCheckMap();
        int count = mClassificationAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // The index moves back by the number of rows already removed from mDatas (the adapter
            // keeps its own copy of the list until the end).
            int index = i - (count - mDatas.size());
            // A checked position is processed only if its map value is a non-null true. The worked
            // trace: with count 4 and checks on 1 and 3, i=1 gives index 1; after that removal
            // mDatas has 3 rows, so i=3 gives index 3-(4-3)=2, the row that was originally fourth.
            if (map.get(i) != null && map.get(i)) {
                mClassificationAdapter.getCheckMap().remove(i);
                // The row is read before it is removed, because its table name and id are needed
                // by all three database calls.
                ClassType classType = mDatas.get(index);
                // 更新数据库
                ApplicationResources.myDataBaseSQliteService.dropTable(classType.getClassTableName());
                ApplicationResources.myDataBaseSQliteService.DeleteClassType("id=?"
                        , new String[]{String.valueOf(classType.getId())});
                ApplicationResources.myDataBaseSQliteService.DeleteRelevanceFile("child_class_table=?"
                        , new String[]{classType.getClassTableName()});

                // Removes by object, not by index, so the offset stays correct for the next
                // checked position.
                mDatas.remove(classType);
            }
        }
        //恢复普通状态
        mClassificationAdapter.setLongClick(false);
        mClassificationAdapter.getChangeItemList().clear();
        mClassificationAdapter.getCheckMap().clear();
        if (HistoryActivity.baseHistoryViewPager != null) {
            HistoryActivity.baseHistoryViewPager.setPagingEnabled(true);
        }
        if (HistoryActivity.wholeFile != null) {
            HistoryActivity.wholeFile.setClickable(true);
        }
        mClassificationBottom.setVisibility(View.GONE);
//恢复活动状态
        if (getActivity() instanceof HistoryActivity) {
            ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
            ((HistoryActivity) getActivity()).setBackListener(null);
            ((HistoryActivity) getActivity()).setInterception(false);
        } else if (getActivity() instanceof ClassifyActivity) {
            mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
            ((ClassifyActivity) getActivity()).setBackListener(null);
            ((ClassifyActivity) getActivity()).setInterception(false);
        }
        // 更新列表
        mClassificationAdapter.updateData(mDatas);
    }

    /**
     * 提示框回调后的处理
     */
    private void initData() {
        // The new folder is inserted with only its name and class_type 1. It is then read back by
        // name to learn the id the database assigned; the lookup relies on getNameBoolean having
        // just ruled out another folder with this name.
        if (!getNameBoolean(mEditName)) {
            //新建文件夹
            List<ClassType> typeList = ApplicationResources.myDataBaseSQliteService.getClassTypeList();
            Log.e(TAG, "typeList==========" + typeList);
            List<Integer> idList = new ArrayList<>();
            for (ClassType classType : typeList) {
                idList.add(classType.getId());
            }
            ContentValues cv = new ContentValues();
            cv.put("class_name", mEditName);
            cv.put("class_type", 1);
            ApplicationResources.myDataBaseSQliteService.InsertClassTypeToTable(cv);
            ClassType classType = ApplicationResources.myDataBaseSQliteService
                    .getClassifyByTable(
                            "class_name=?"
                            , new String[]{mEditName});
            ContentValues contentValues = new ContentValues();
            // The customer id is derived from the new row's id and the table name from the
            // customer id, so these steps must follow the insert and the read-back.
            String customerID = Constants.getCustomerId(classType.getId());
            String className = Constants.getClassTableName(customerID);
            // The folder's own table is created before its name is written to the class_type row.
            ApplicationResources.myDataBaseSQliteService.createTable(Constants.getCreateClassTableString(className));//创建表
            contentValues.put("class_table_name", className);
            contentValues.put("customer_id", customerID);
            ApplicationResources.myDataBaseSQliteService.UpdataClassType(contentValues,
                    "id=?",
                    new String[]{String.valueOf(classType.getId())});

            // Read again so the ClassType added to mDatas carries the class_table_name and
            // customer_id just written, not the values from before the update.
            classType = ApplicationResources.myDataBaseSQliteService
                    .getClassifyByTable(
                            "class_name=?"
                            , new String[]{mEditName});
            Log.i(TAG, "classType = " + classType.toString());
            mDatas.add(classType);
            //滚动到最后一个item
            mClassificationRecyclerView.smoothScrollToPosition(mLinearLayoutManager.getItemCount());
            // 更新列表
            mClassificationAdapter.updateData(mDatas);
            // The input is cleared before dismissing, so the next time the shared dialog opens it
            // starts empty.
            mFolderName.setText("");
            editTextDialog.dismiss();
        } else {
            // 名称重复
            mFolderErrors.setVisibility(View.VISIBLE);
            mFolderErrors.setText(getString(R.string.name_repeated));
            mFolderName.setText("");
            Log.i(TAG, "initData: 新建分类名称--重复");
        }
    }

    /**
     * 输入文件夹名称框
     */
    private void initViewDialog() {
        // The EditTextDialog layout also holds title, password and email sections; these are
        // hidden so only the folder-name row remains. The name row itself is hidden here and made
        // visible again by each caller.
        TextView titleTv = (TextView) editTextDialog.findViewById(R.id.tv_dialog_title);
        //修改标题
        titleTvId = (TextView) editTextDialog.findViewById(R.id.tv_dialog_title_id);
        RelativeLayout enterModifyPassword = (RelativeLayout) editTextDialog.findViewById(R.id.edit_enter_modify_password_layout);
        RelativeLayout enterEmailLayout = (RelativeLayout) editTextDialog.findViewById(R.id.edit_enter_email_layout);
        //  文件名称输入条
        mFolderLayout = (RelativeLayout) editTextDialog.findViewById(R.id.edit_enter_newly_built_layout);
        mFolderName = (EditText) editTextDialog.findViewById(R.id.edit_enter_newly_built_tv);
        mFolderErrors = (TextView) editTextDialog.findViewById(R.id.edit_enter_newly_text_errors);
        titleTv.setVisibility(View.GONE);
        enterModifyPassword.setVisibility(View.GONE);
        enterEmailLayout.setVisibility(View.GONE);
        mFolderLayout.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the error line's space reserved, so showing an error
        // later does not resize the dialog.
        mFolderErrors.setVisibility(View.INVISIBLE);
        mFolderName.setHint(getString(R.string.import_file_name));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_newly_built_layout: // 新建文件夹
                // The create dialog opens only when the bottom bar is hidden, that is, outside
                // selection mode; a press during selection does nothing.
                if (mClassificationBottom.getVisibility() == View.GONE) {
                    mClassificationBottom.setVisibility(View.GONE);
                    editTextDialog.show();
                    //提示框
                    initViewDialog();
                    mFolderLayout.setVisibility(View.VISIBLE);
                    titleTvId.setText(getString(R.string.newly_built_classify));
                    //当前为新建文件夹
                    mClassDataType = true;
                }
                break;
        }
    }

    /**
     * Leaves selection mode: adapter long-click off, pager and whole-file control re-enabled,
     * bottom bar hidden, check state cleared, and host back handling released. It does not restore
     * the back icon or clear item flags; callers do that.
     */
    private void off() {
        //恢复普通状态
        mClassificationAdapter.setLongClick(false);
        if (HistoryActivity.baseHistoryViewPager != null) {
            HistoryActivity.baseHistoryViewPager.setPagingEnabled(true);
        }
        if (HistoryActivity.wholeFile != null) {
            HistoryActivity.wholeFile.setClickable(true);
        }
        mClassificationBottom.setVisibility(View.GONE);
        mClassificationAdapter.getCheckMap().clear();
        mClassificationAdapter.getChangeItemList().clear();

        if (getActivity() instanceof HistoryActivity) {
            ((HistoryActivity) getActivity()).setBackListener(null);
            ((HistoryActivity) getActivity()).setInterception(false);
        } else if (getActivity() instanceof ClassifyActivity) {
            ((ClassifyActivity) getActivity()).setBackListener(null);
            ((ClassifyActivity) getActivity()).setInterception(false);
        }
        // 更新列表
        mClassificationAdapter.notifyDataSetChanged();
    }

    /**
     * 判断名字是否重复
     */
    private boolean getNameBoolean(String editName) {
        // 命名重复的数据
        List<ClassType> allClassTypeList = ApplicationResources.myDataBaseSQliteService.getClassType(
                "class_type=? AND class_name=?",
                new String[]{String.valueOf(1)
                        , editName});
        // A null result and an empty result both mean the name is free; any matching class_type 1
        // row makes it a duplicate.
        if (allClassTypeList != null && allClassTypeList.size() > 0) {
            Log.i(TAG, "countRenaming: 名称已重复");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaving the screen always ends selection mode and resets the dialog mode to create, so
     * onResume starts from normal state.
     */
    @Override
    public void onPause() {
        super.onPause();
        mClassificationAdapter.setLongClick(false);
        mClassificationAdapter.getCheckMap().clear();
        mClassificationAdapter.getChangeItemList().clear();
        if (HistoryActivity.baseHistoryViewPager != null) {
            HistoryActivity.baseHistoryViewPager.setPagingEnabled(true);
        }
        if (HistoryActivity.wholeFile != null) {
            HistoryActivity.wholeFile.setClickable(true);
        }
        mClassDataType = true;
        setExitItem();
        if (getActivity() instanceof HistoryActivity) {
            ((HistoryActivity) getActivity()).setBackListener(null);
            ((HistoryActivity) getActivity()).setInterception(false);
            ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
        } else if (getActivity() instanceof ClassifyActivity) {
            mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
            ((ClassifyActivity) getActivity()).setBackListener(null);
            ((ClassifyActivity) getActivity()).setInterception(false);
        }
        mClassificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host's back listener and interception flag in case the fragment is detached
        // while still in selection mode.
        if (getActivity() instanceof HistoryActivity) {
            ((HistoryActivity) getActivity()).setBackListener(null);
            ((HistoryActivity) getActivity()).setInterception(false);
        } else if (getActivity() instanceof ClassifyActivity) {
            ((ClassifyActivity) getActivity()).setBackListener(null);
            ((ClassifyActivity) getActivity()).setInterception(false);
        }
    }

    /**
     * 删除文件夹的时候回调
     */
    private DeleteCallBack mDeleteCallBack = new DeleteCallBack() {
        // Runs the same reset as the back listener but without checking the adapter's mode:
        // restore the icon, clear item flags, then leave selection mode through off().
        @Override
        public void onDeleteCallBack() {
            //  返回图标显示恢复
            if (getActivity() instanceof HistoryActivity) {
                ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
            } else if (getActivity() instanceof ClassifyActivity) {
                mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
            }
            // 恢复所有数据项的可选状态
            setExitItem();
            //退出可选状态
            off();
        }
    };
    /**
     * 宿主的返回按键事件监听
     */
    private FragmentBackListener mBackListener = new FragmentBackListener() {
        @Override
        public void onBackForward() {
            // Acts only while the adapter is in long-click mode; otherwise the press falls through
            // and nothing here changes.
            if (mClassificationAdapter.isLongClick()) {
                Log.i(TAG, "onBackForward: 返回按键实现-----------");
                //  返回图标显示恢复
                if (getActivity() instanceof HistoryActivity) {
                    ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
                } else if (getActivity() instanceof ClassifyActivity) {
                    mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                }
                setExitItem();
                //退出可选状态
                off();
            }
        }
    };
}
