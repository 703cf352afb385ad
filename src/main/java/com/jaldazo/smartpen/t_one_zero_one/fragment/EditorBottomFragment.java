/*
 * Drives a bottom bar made of three rows that swap with each other: a function row (send email,
 * share, classify), an ensure/cancel row for inserting, and an ensure/cancel row for adding a
 * postil. onAttach stores the host through one of two callback interfaces, chosen by whether it is
 * a KeyBoardEnterActivity or a SmartPenEnterActivity, and clicks on the function row reach the
 * host's main activity through whichever callback was stored. onCreateView reads the mode strings
 * from the fragment arguments. onResume uses them to pick which row shows and whether the function
 * row looks enabled. For a SmartPenEnterActivity host, onResume also registers the dialog
 * listener, and the ensure/cancel buttons report the choice back through the main activity's
 * callbacks before returning to the function row.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DialogClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.KeyboardEnterFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReplayFragmentCallBack;

public class EditorBottomFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach only when the host is a KeyBoardEnterActivity and stays null otherwise, so
     * every use sits behind that same instanceof test.
     */
    private KeyboardEnterFragmentCallBack keyboardEnterFragmentCallBack;
    /**
     * Set in onAttach only when the host is a SmartPenEnterActivity; onResume and all the button
     * handlers reach it only after that same instanceof check.
     */
    private ReplayFragmentCallBack mFragmentCallBack;
    private Context mContext;
    private Button addPostilEnsureBtn;
    private Button addPostilCancelBtn;
    private TextView cancelBtn;
    private TextView ensureBtn;
    /**
     * Ensure/cancel row for inserting, shown by onResume only when the mode is disabled,
     * insertPicFlag is insert and the current function is input, or when the dialog listener gets
     * false.
     */
    private LinearLayout gCurBtnLayout;
    /**
     * Function row holding the send email, share and classify cells.
     */
    private LinearLayout gCurLayout;
    /**
     * Ensure/cancel row for adding a postil, shown only for the addRemark flag.
     */
    private LinearLayout gCurAddPostilLayout;
    /**
     * 用来控制底部栏的显示和隐藏
     */
    private String ret = "enabled";
    /**
     * Always overwritten in onCreateView, where a missing argument gives doNotInsert rather than
     * this initial value.
     */
    private String insertPic = "insert";
    private RelativeLayout sendEmail;
    private ImageView sendEmailImageView;
    private TextView sendEmailTextView;
    private RelativeLayout share;
    private ImageView shareImageView;
    private TextView shareTextView;
    private RelativeLayout classify;
    private ImageView classifyImageView;
    private TextView classfyTextView;

    /**
     * Registered with the SmartPen main activity in onResume. When called with true it returns to
     * the enabled function row, and with false it shows the insert ensure/cancel row instead.
     * Either way the postil row is hidden, so exactly one row stays visible.
     */
    private DialogClickListener dialogClickListener = new DialogClickListener() {
        @Override
        public void OnCancelCallBack(boolean isCancel) {
            if (isCancel) {
                gCurAddPostilLayout.setVisibility(View.GONE);
                gCurBtnLayout.setVisibility(View.GONE);
                gCurLayout.setVisibility(View.VISIBLE);
                setEnabled();
            } else {
                gCurAddPostilLayout.setVisibility(View.GONE);
                gCurBtnLayout.setVisibility(View.VISIBLE);
                gCurLayout.setVisibility(View.GONE);
            }
        }
    };


    /**
     * The host is kept as mContext and cast to the callback interface that matches its activity
     * class. A host of any other class leaves both callbacks null, and the clicks that would use
     * them then do nothing. A failed cast is rethrown as a ClassCastException naming the host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        try {
            if (mContext instanceof KeyBoardEnterActivity) {
                keyboardEnterFragmentCallBack = (KeyboardEnterFragmentCallBack) activity;
            } else if(mContext instanceof SmartPenEnterActivity){
                mFragmentCallBack = (ReplayFragmentCallBack) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Inflates common_footer_layout and reads both mode strings before initView binds the views.
     * getArguments() must return a Bundle here, because no null check comes before the getString
     * calls. Missing keys fall back to enabled and doNotInsert.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_footer_layout, container, false);
        ret = getArguments().getString("keyValue", "enabled");
        insertPic = getArguments().getString("insertPicFlag", "doNotInsert");
        initView(view);
        return view;
    }

    /**
     * Re-applies the row visibility from ret and insertPic on each resume. Neither value changes
     * after onCreateView, so this undoes whatever row the buttons left showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("TAG","editor===onResume============");
        if (mContext instanceof KeyBoardEnterActivity) {

        } else if(mContext instanceof SmartPenEnterActivity){
            // Done on every resume, so the main activity's dialog listener is this fragment's one
            // each time it returns to the foreground.
            mFragmentCallBack.getMainActivity().setDialogClickListener(dialogClickListener);
        }
        // A ret value other than enabled or disabled matches neither branch and leaves the rows as
        // inflated.
        if (ret.equals("enabled")) {
            gCurAddPostilLayout.setVisibility(View.GONE);
            gCurLayout.setVisibility(View.VISIBLE);
            if (gCurBtnLayout.getVisibility() != View.GONE) {
                gCurBtnLayout.setVisibility(View.GONE);
            }
            setEnabled();
        } else if (ret.equals("disabled")) {
            // Example: keyValue disabled, insertPicFlag insert and gCurFuntion input show only the
            // insert ensure/cancel row. The same flags with any other gCurFuntion fall to the last
            // branch and show the function row greyed out.
            if (insertPic.equals("insert") && ApplicationResources.gCurFuntion.equals("input")) {
                gCurAddPostilLayout.setVisibility(View.GONE);
                gCurBtnLayout.setVisibility(View.VISIBLE);
                gCurLayout.setVisibility(View.GONE);
            } else if (insertPic.equals("addRemark")) {
                Log.i("insertPic", "===================================insertPic = " + insertPic);
                gCurBtnLayout.setVisibility(View.GONE);
                gCurLayout.setVisibility(View.GONE);
                if (gCurAddPostilLayout.getVisibility() != View.VISIBLE) {
                    Log.i("insertPic", "===================================insertPic = " + insertPic);
                    gCurAddPostilLayout.setVisibility(View.VISIBLE);
                }
            }else{
                gCurAddPostilLayout.setVisibility(View.GONE);
                gCurLayout.setVisibility(View.VISIBLE);
                if (gCurBtnLayout.getVisibility() != View.GONE) {
                    gCurBtnLayout.setVisibility(View.GONE);
                }
                setDisabled();
            }
        }
    }

    /**
     * Binds every view before onResume runs, because onResume and all the listeners use these
     * fields without null checks. The function row's click listeners are not attached here;
     * setEnabled attaches them.
     */
    private void initView(View view) {
        sendEmail = (RelativeLayout) view.findViewById(R.id.send_email_id);
        sendEmailImageView = (ImageView) view.findViewById(R.id.email_icon_id);
        sendEmailTextView = (TextView) view.findViewById(R.id.email_text_id);
        share = (RelativeLayout) view.findViewById(R.id.share_id);
        shareImageView = (ImageView) view.findViewById(R.id.share_icon_id);
        shareTextView = (TextView) view.findViewById(R.id.share_text_id);
        classify = (RelativeLayout) view.findViewById(R.id.classify_id);
        classifyImageView = (ImageView) view.findViewById(R.id.classify_icon_id);
        classfyTextView = (TextView) view.findViewById(R.id.classify_text_id);
        ensureBtn = (TextView) view.findViewById(R.id.ensure_btn_id);
        cancelBtn = (TextView) view.findViewById(R.id.cancel_btn_id);
        gCurBtnLayout = (LinearLayout) view.findViewById(R.id.btn_linearLayout_id);
        gCurLayout = (LinearLayout) view.findViewById(R.id.funtion_linearLayout);
        gCurAddPostilLayout = (LinearLayout) view.findViewById(R.id.add_postil_linearLayout_id);
        // Ensure on the insert row returns to the function row, tells a SmartPen host true through
        // its main activity, sets the shared ApplicationResources.isSure flag and re-enables the
        // function row.
        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gCurBtnLayout.setVisibility(View.GONE);
                gCurLayout.setVisibility(View.VISIBLE);
                if(mContext instanceof KeyBoardEnterActivity){

                }else if(mContext instanceof SmartPenEnterActivity){
                    mFragmentCallBack.getMainActivity().mEnsureInsertCallBack.onEnsureInsertCallBack(true);
                }
                if (gCurBtnLayout.getVisibility() != View.GONE) {
                    gCurBtnLayout.setVisibility(View.GONE);
                }
                ApplicationResources.isSure = true;
                setEnabled();
            }
        });

        // Cancel mirrors ensure but reports false and leaves ApplicationResources.isSure as it
        // was.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gCurBtnLayout.setVisibility(View.GONE);
                gCurLayout.setVisibility(View.VISIBLE);
                if(mContext instanceof KeyBoardEnterActivity){

                }else if(mContext instanceof SmartPenEnterActivity){
                    mFragmentCallBack.getMainActivity().mEnsureInsertCallBack.onEnsureInsertCallBack(false);
                }
                if (gCurBtnLayout.getVisibility() != View.GONE) {
                    gCurBtnLayout.setVisibility(View.GONE);
                }
                setEnabled();
            }
        });

        addPostilEnsureBtn = (Button) view.findViewById(R.id.add_postil_ensure_btn_id);
        addPostilCancelBtn = (Button) view.findViewById(R.id.add_postil_cancel_btn_id);
        // Postil ensure hides both ensure/cancel rows, shows the function row and then reports
        // true to a SmartPen host. Unlike the insert buttons it does not call setEnabled, so the
        // icons keep the state onResume gave them.
        addPostilEnsureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gCurBtnLayout.setVisibility(View.GONE);
                gCurAddPostilLayout.setVisibility(View.GONE);
                if (gCurLayout.getVisibility() != View.VISIBLE) {
                    gCurLayout.setVisibility(View.VISIBLE);
                }
                if(mContext instanceof KeyBoardEnterActivity){

                }else if(mContext instanceof SmartPenEnterActivity){
                    mFragmentCallBack.getMainActivity().mEnsureAddPostilCallBack.onEnsureAddPostilCallBack(true);
                }
            }
        });
        // Postil cancel takes the same steps but reports false.
        addPostilCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "取消执行了");
                gCurBtnLayout.setVisibility(View.GONE);
                gCurAddPostilLayout.setVisibility(View.GONE);
                if (gCurLayout.getVisibility() != View.VISIBLE) {
                    gCurLayout.setVisibility(View.VISIBLE);
                }
                if(mContext instanceof KeyBoardEnterActivity){

                }else if(mContext instanceof SmartPenEnterActivity){
                    mFragmentCallBack.getMainActivity().mEnsureAddPostilCallBack.onEnsureAddPostilCallBack(false);
                }
            }
        });
    }

    /**
     * Swaps in the greyed icons and the defaultColor1 text colour; it changes only appearance and
     * attaches no listeners.
     */
    private void setDisabled() {
        //设置图标
        sendEmailImageView.setImageResource(R.mipmap.fasongyoujian_zhihuitai);
        sendEmailTextView.setTextColor(getResources().getColor(R.color.defaultColor1));
        shareImageView.setImageResource(R.mipmap.fenxiang_zhihuitai);
        shareTextView.setTextColor(getResources().getColor(R.color.defaultColor1));
        classifyImageView.setImageResource(R.mipmap.fenlei_zhihuitai);
        classfyTextView.setTextColor(getResources().getColor(R.color.defaultColor1));
    }

    /**
     * Restores the normal icons and the colorTextCommon text, then makes this fragment the click
     * listener for the three function cells. Repeated calls only replace that same listener.
     */
    private void setEnabled() {
        //设置图标
        sendEmailImageView.setImageResource(R.mipmap.fasongyoujian);
        sendEmailTextView.setTextColor(getResources().getColor(R.color.colorTextCommon));
        shareImageView.setImageResource(R.mipmap.fenxiang);
        shareTextView.setTextColor(getResources().getColor(R.color.colorTextCommon));
        classifyImageView.setImageResource(R.mipmap.fenlei);
        classfyTextView.setTextColor(getResources().getColor(R.color.colorTextCommon));
        //设置监听
        sendEmail.setOnClickListener(this);
        share.setOnClickListener(this);
        classify.setOnClickListener(this);
    }

    /**
     * Routes each function cell to the main activity's mBottomListenerCallBack through whichever
     * host callback onAttach stored, so a host of neither activity class gets no call. Send email
     * and share pass the clicked view along, while classify passes nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classify_id:
                if (mContext instanceof KeyBoardEnterActivity) {
                    keyboardEnterFragmentCallBack.getMainActivity().mBottomListenerCallBack.onClass();
                } else if (mContext instanceof SmartPenEnterActivity) {
                    mFragmentCallBack.getMainActivity().mBottomListenerCallBack.onClass();
                }
                break;

            case R.id.send_email_id:
                if (mContext instanceof KeyBoardEnterActivity) {
                    keyboardEnterFragmentCallBack.getMainActivity().mBottomListenerCallBack.onSendEmail(v);
                } else if (mContext instanceof SmartPenEnterActivity) {
                    mFragmentCallBack.getMainActivity().mBottomListenerCallBack.onSendEmail(v);
                }
                break;
            case R.id.share_id:
                if (mContext instanceof KeyBoardEnterActivity) {
                    keyboardEnterFragmentCallBack.getMainActivity().mBottomListenerCallBack.onShare(v);
                } else if (mContext instanceof SmartPenEnterActivity) {
                    mFragmentCallBack.getMainActivity().mBottomListenerCallBack.onShare(v);
                }
            // share_id reaches this label by falling through, with no further effect.
            default:
                break;
        }
    }

}
