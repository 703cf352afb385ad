/*
 * Lets the user type a to-do text and saves it each time the screen pauses after an edit. The
 * first such save creates an input-data row and a classify row and keeps the stored classify in
 * savedClassify. Later saves update those rows instead and replace the schedule row. Every save
 * writes the full text to two .txt files, while the database keeps a summary of at most 50
 * characters. The TextWatcher sets isEditor, and resume and each pause clear it, so only a pause
 * that follows an edit saves anything.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.InputData;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;

public class CreateScheduleFragment extends Fragment{
    private static final String TAG = CreateScheduleFragment.class.getSimpleName();

    private EditText scheduleText;
    private BaseFragmentCallBack mFragmentCallBack;
    /**
     * Set by addInputTable; later pauses use it to find the same input row by child_file_name.
     */
    private String inputFileName;
    private boolean isEditor = false;
    /**
     * Null until the first save; it switches onPause between inserting new rows and updating the
     * existing ones.
     */
    private Classify savedClassify;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallBack = (BaseFragmentCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationResources.gCurFragment = this;

        View view = inflater.inflate(R.layout.create_schedule_layout, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationResources.gCurFragment = this;
        mFragmentCallBack.getMainActivity().isShowTitle(R.string.to_do_list, true);
        mFragmentCallBack.getMainActivity().isShowFunctionKey(true, false, R.string.add_finish);
        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        mFragmentCallBack.getMainActivity().isShowXiaLa(false);
        // Cleared on resume so coming back to the screen without typing does not save again.
        isEditor = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        String result = scheduleText.getText().toString();
        // The stored summary keeps at most the first 50 characters
        if (result.length() > 50) {
            textContext = result.substring(0, 50);
        } else {
            textContext = result;
        }
        // Saving needs both an edit since the last resume or pause and non-empty text; an edit
        // that empties the field ends in the toast below.
        if (isEditor && result.length() > 0) {
            if (savedClassify == null) {
                // The order matters: addInputTable sets the current InputData, whose id and child
                // file name addClassifyTable then reads.
                addInputTable(textContext);
                savedClassify = addClassifyTable(textContext);
            } else {
                // A later pause updates the to-do the first one saved instead of adding another.
                ContentValues cv = new ContentValues();
                cv.put("input_context", textContext);
                ApplicationResources.myDataBaseSQliteService.upDataInputData(cv, "child_file_name=?", new String[]{inputFileName});
                ApplicationResources.myDataBaseSQliteService.upDateClassifyInfo(ApplicationResources.getInstance().getCurClassType().getClassTableName(), savedClassify.getId(), cv);
                // The old schedule row is removed by the classify id so that addScheduleToTable
                // below can insert it again with the new text.
                ApplicationResources.myDataBaseSQliteService.DeleteSchedule("id=?", new String[]{String.valueOf(savedClassify.getId())});
            }
            // The schedule row reuses the classify id, which ties the two rows together.
            addScheduleToTable(savedClassify, textContext);
            try {
                // The input file, named by main file name, is deleted and rewritten, and the
                // schedule file, named by child file name, is written. A failure here is only
                // printed, and the database changes made above stay in place.
                File file = new File(Constants.getInputFilePath(), ApplicationResources.getInstance().getCurInputData().getMainFileName() + ".txt");
                FileHelper.delete(file);
                FileHelper.writeTextFile(file, result);

                File files = new File(Constants.getScheduleFilePath(), ApplicationResources.getInstance().getCurInputData().getChildFileName() + ".txt");
                FileHelper.writeTextFile(files, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.showToast(getActivity(), getString(R.string.not_content_entered), Toast.LENGTH_SHORT);
        }
        // Cleared after every pause, saved or not, so the next pause saves only after a new edit.
        isEditor = false;
    }

    private void initView(View v) {
        scheduleText = (EditText) v.findViewById(R.id.create_text_edit_id);
        scheduleText.addTextChangedListener(textWatcher);
    }

    private String textContext = null;
    /**
     * Any change, deletions included, marks the text as edited; the text itself is read only in
     * onPause.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            isEditor = true;
        }
    };


    /**
     * Builds the schedule row from the classify id and the current InputData, with input type 2
     * for typed text.
     */
    private void addScheduleToTable(Classify classify, String content) {
        Schedule mSchedule = new Schedule();
        mSchedule.setId(classify.getId());
        mSchedule.setInputType(2);
        mSchedule.setInputId(ApplicationResources.getInstance().getCurInputData().getId());
        mSchedule.setContext(content);
        mSchedule.setChildFileName(ApplicationResources.getInstance().getCurInputData().getChildFileName());
        mSchedule.setMainFileName(ApplicationResources.getInstance().getCurInputData().getMainFileName());
        ApplicationResources.myDataBaseSQliteService.InsertScheduleToTable(mSchedule);
    }

    private void addInputTable(String textContext) {
        // A placeholder row is inserted and read back as the last row to learn its generated id.
        // The customer id and file name are derived from that id and written into the row by id,
        // together with the summary. The current InputData is then reloaded by file name so it
        // holds the updated fields.
        ApplicationResources.myDataBaseSQliteService.InsertInputDataToTable(ApplicationResources.myDataBaseSQliteService.initInputData("test", "test", ""));
        InputData mInputData = ApplicationResources.myDataBaseSQliteService.getLastInputData();
        ApplicationResources.getInstance().setCurInputData(mInputData);
        inputFileName = Constants.getInputFileName(Constants.getCustomerId(mInputData.getId()));
        ContentValues cv = new ContentValues();
        cv.put("customer_id", Constants.getCustomerId(mInputData.getId()));
        cv.put("child_file_name", inputFileName);
        cv.put("main_file_name", inputFileName);
        cv.put("input_context", textContext);
        ApplicationResources.myDataBaseSQliteService.upDataInputData(cv, "id=?", new String[]{String.valueOf(ApplicationResources.getInstance().getCurInputData().getId())});
        ApplicationResources.getInstance().setCurInputData(ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(inputFileName));
        Log.i(TAG, "gCurInputData = " + ApplicationResources.getInstance().getCurInputData().toString());
    }

    /**
     * Inserts into the current class type's table and then reads the row back by input id and
     * child file name, since the in-memory object has no id and the caller needs the stored one.
     */
    private Classify addClassifyTable(String textContext) {
        Classify classify = new Classify();
        classify.setInputType(2);
        classify.setBookCustomerId(ApplicationResources.getCurBook().getCustomerId());
        classify.setInputID(ApplicationResources.getInstance().getCurInputData().getId());
        classify.setChildFileName(ApplicationResources.getInstance().getCurInputData().getChildFileName());
        classify.setPointTableName(ApplicationResources.getInstance().getCurInputData().getChildFileName());
        classify.setContext(textContext);
        classify.setOffLineFlag(0);
        ApplicationResources.myDataBaseSQliteService.InsertClassify(ApplicationResources.getInstance().getCurClassType().getClassTableName(), classify);
        Classify savedClassify = ApplicationResources.myDataBaseSQliteService.getClassifyFromTable(ApplicationResources.getInstance().getCurClassType().getClassTableName(), "input_id=? AND child_file_name=?", new String[]{String.valueOf(ApplicationResources.getInstance().getCurInputData().getId()), ApplicationResources.getInstance().getCurInputData().getChildFileName()});
        return savedClassify;
    }
}
