/*
 * Shows the text recognized from handwriting strokes handed over through the static strokeList.
 * onCreate shows a progress dialog and starts a worker thread. That thread turns the strokes into
 * a coordinate string, calls the online OCR recognizer and posts the outcome to mHandler. mHandler
 * closes the dialog and shows either the text or a toast. Callers must set strokeList, and may set
 * languageType, before starting the activity. While it is on screen, the activity is the pen's
 * Bluetooth listener, and the first dot on a valid page opens the editor.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Strokes;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.MyProcessDialog;
import com.jaldazo.smartpen.t_one_zero_one.fragment.EditorBottomFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.MyThreadCallBack;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.F;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.obbelix.sdk.OCR;

import java.io.Serializable;

public class HandWritingRecognizeActivity extends BaseActivity implements MyThreadCallBack, BluetoothListener {
    public static final String TAG = HandWritingRecognizeActivity.class.getSimpleName();
    public static final String INTENT_KEY_PAGE_ID = "pageId";
    public static final String INTENT_KEY_STROKES_LIST = "strokeList";

    private ScrollView logLayout = null;
    private TextView handWritingTextV;
    MyProcessDialog myProcessDialog;


    private int currentPageId = -1;
    private Strokes[] currentPageStrokes = null;

    /**
     * Static hand-off from the caller; handWritingRecognize reads it directly whatever page id was
     * passed.
     */
    public static HandWritingRecognizeActivity.StrokeList strokeList = null;

    /**
     * OCR 服务的 Appid，须申请
     */
    public static final String APPLICATION_ID = "YOUR_APP_ID";

    /**
     * OCR 服务的 Appkey，须申请
     */
    public static final String APPLICATION_KEY = "YOUR_APP_KEY";


    /* 定义消息*/
    private static final int SUCCESS_MESSAGE = 1;
    private static final int ERROR_MESSAGE = 2;
    private static final String SUCCESS_FLAG = "success";

    /**
     * "chinese" selects "chi" and "English" selects "eng"; null or any other value also falls back
     * to "chi".
     */
    public static String languageType;

    /**
     * Built on the thread that creates the activity, so results posted from the worker are handled
     * on the UI thread. Every message closes the dialog. The error branch shows the
     * network-unavailable toast and ignores the error text carried in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 更新界面，把识别结果显示在文本框中
            String receiveMessage = (String) msg.obj;
            myProcessDialog.closeDialog();
            switch (msg.what) {
                case SUCCESS_MESSAGE:
                    showInfo(receiveMessage);
                    break;
                case ERROR_MESSAGE:
                    Utils.showToast(HandWritingRecognizeActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_LONG);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hand_writing_recognize);

        // Shown before the worker starts and closed only by mHandler, so every path through the
        // worker must post exactly one message.
        myProcessDialog = MyProcessDialog.initProcessDialog(this);
        myProcessDialog.show();
        initView();
        setDefaultBottomFragment("disabled");

        if (getIntent() != null) {
            currentPageId = getIntent().getIntExtra(INTENT_KEY_PAGE_ID, -1);
        }
        if (currentPageId != -1) {
            if (strokeList != null) {
                currentPageStrokes = strokeList.getStrokes();
                F.out("坐标:" + strokeList.getPointStr());
            }
        }
        // The OCR call blocks, so it runs off the UI thread. A "success" message posts the
        // recognized text. Any other message posts that message as an error. A null result or any
        // exception posts the recognize_error string.
        MyThread myThread = new MyThread(new Runnable() {
            @Override
            public void run() {
                try {
                    /*进入手写识别*/
                    OCR.RecognizeOutputDesc callBackToMeOutInfo = handWritingRecognize();
                    if (callBackToMeOutInfo != null) {
                        if (SUCCESS_FLAG.equals(callBackToMeOutInfo.message)) {
                            obtainMessageToTarget(callBackToMeOutInfo.recognize_result, SUCCESS_MESSAGE);
                        } else {
                            obtainMessageToTarget(callBackToMeOutInfo.message, ERROR_MESSAGE);
                        }
                    } else {
                        obtainMessageToTarget(getString(R.string.recognize_error), ERROR_MESSAGE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    obtainMessageToTarget(getString(R.string.recognize_error), ERROR_MESSAGE);
                }
            }
        });
        // setMyThreadCallBack is never called on this thread, so start() runs no callback here.
        myThread.start();
    }

    private void initView() {
        initializeCommonResource(this, this);
        isShowTitle(R.string.handwrit_ecognition, true);
        isShowFunctionKey(false, false, R.string.history);
        setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        handWritingTextV = findViewById(R.id.hand_writing_recognize);
        logLayout = findViewById(R.id.log_layout);
    }

    private void showInfo(String msg) {
        handWritingTextV.setText(msg);

        // Posted so the scroll runs after the new text has been laid out; otherwise fullScroll
        // would use the old content height.
        logLayout.post(new Runnable() {
            @Override
            public void run() {
                logLayout.fullScroll(ScrollView.FOCUS_DOWN);// 滚动界面显示到最下面
            }
        });
    }


    /*OCR手写识别*/
    public OCR.RecognizeOutputDesc handWritingRecognize() {
        OCR.RecognizeInputDesc inputParams = new OCR.RecognizeInputDesc();
        inputParams.appid = APPLICATION_ID;
        inputParams.appkey = APPLICATION_KEY;

        if ("chinese".equals(languageType)) {
            inputParams.type = "chi";
        } else if ("English".equals(languageType)) {
            inputParams.type = "eng";
        } else {
            inputParams.type = "chi";
        }
        // An empty coordinate string makes the substring below use index -1 and throw; the
        // worker's catch then reports recognize_error.
        inputParams.strokes = strokeList.getPointStr();
        F.out("--上传坐标--" + strokeList.getPointStr());
        F.out("--最后一个字符--" + strokeList.getPointStr().substring(strokeList.getPointStr().length() - 1, strokeList.getPointStr().length()));
        inputParams.timeout = 10000;
        OCR.RecognizeOutputDesc recognizeOutPutDesc = OCR.recognize_online_handwriting(inputParams);
        return recognizeOutPutDesc;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers as the pen listener on every resume and clears the navigation guard, so a
        // pen dot can open the editor again after returning here.
        ApplicationResources.gCurFragment = null;
        if (ApplicationResources.getService() != null) {
            ApplicationResources.getService().setBluetoothListener(this);
            isIntentToOidActivity = false;
            ApplicationResources.isPenJump = false;
        }
    }

    @Override
    public void callBack() {

    }

    public static class StrokeList implements Serializable {
        private Strokes[] strokes;

        /*获取笔画信息*/
        public Strokes[] getStrokes() {
            return this.strokes;
        }

        /***
         * 获取坐标字符串
         */
        public String getPointStr() {
            // Each point becomes "x y" with both coordinates multiplied by 100 and truncated to
            // int. Points from stroke_sp to stroke_ep inclusive are joined by commas, and strokes
            // are joined by semicolons. For example, points (0.12, 0.34) and (0.5, 0.6) give "12
            // 34,50 60". If setStrokes never stored an array, strokes is null and this throws.
            StringBuffer sb = new StringBuffer();
            for (int k = 0; k < strokes.length; k++) {
                Strokes s = strokes[k];
                if (s != null) {
                    for (int i = s.getStroke_sp(); i <= s.getStroke_ep(); i++) {
                        sb.append((int) (s.getBuf1_x().get(i) * 100)).append(" ").append((int) (s.getBuf1_y().get(i) * 100)).append(",");

                    }
                    // Drops the comma after the stroke's last point before the stroke separator is
                    // added.
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append(";");
                }
            }
            // Drops the final ";", unless nothing was appended at all.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        /**
         * Keeps only the non-null entries, in their original order, in an array sized to fit. Null
         * input, or input holding only nulls, leaves the previous array unchanged.
         */
        public void setStrokes(Strokes[] strokes) {
            if (strokes != null) {
                int csLength = 0;
                for (Strokes s : strokes) {
                    if (s != null) {
                        csLength++;
                    }
                }
                if (csLength != 0) {
                    this.strokes = new Strokes[csLength];
                    // 只保留非空的笔画
                    int i = 0;
                    for (Strokes s : strokes) {
                        if (s != null) {
                            this.strokes[i++] = s;
                        }
                    }
                }
            }
        }
    }

    /**
     * Guard so that only the first dot on a valid page launches the editor; onResume resets it.
     */
    public boolean isIntentToOidActivity = false;

    @Override
    public void onConnected() {

    }


    @Override
    public void onServiceDiscovered() {

    }

    @Override
    public void onDisConnected() {
    }

    /* 笔点回调，跳转到编辑界面*/
    @Override
    public void onCallBack(Dot dot) {
        int pageNO = dot.PageID;
        int bookID = dot.BookID;
        Log.i(TAG, "================ pageNO = " + pageNO + ", isIntentToOidActivity = " + isIntentToOidActivity);
        // A PageID of -1 means the dot carries no page, so it is ignored.
        if (pageNO != -1) {
            if (!isIntentToOidActivity) {
                Log.i(TAG, "================ MainActivity onCallBack ================");

                isIntentToOidActivity = true;

                Utils.GoDoEditActivity(bookID, pageNO, this, TAG);
            }
        }
    }

    /**
     * Called from the worker thread; the message is handled later by mHandler on the UI thread.
     */
    public void obtainMessageToTarget(String messageStr, int flag) {
        Message toSendMessage = mHandler.obtainMessage();
        toSendMessage.obj = messageStr;
        toSendMessage.what = flag;
        mHandler.sendMessage(toSendMessage);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        onCommonClickActions(v, this);
    }


    private void setDefaultBottomFragment(String keyValue) {
        EditorBottomFragment fragment = new EditorBottomFragment();
        Bundle bundle = new Bundle();
        // "insertPicFlag" is added only when the current function is "input"; gCurFuntion must be
        // non-null here or equals throws.
        if (ApplicationResources.gCurFuntion.equals("input")) {
            bundle.putString("insertPicFlag", "insert");
        }
        bundle.putString("keyValue", keyValue);
        fragment.setArguments(bundle);

        getFragmentManager().beginTransaction().replace(R.id.id_bottom_fragment_layout, fragment).commit();
    }

    /*定义线程*/
    public class MyThread extends Thread {

        MyThreadCallBack callBack;

        public void setMyThreadCallBack(MyThreadCallBack callBack) {
            this.callBack = callBack;
        }

        public MyThread(Runnable runnable) {
            super(runnable);
        }

        @Override
        public synchronized void start() {
            super.start();
            if (callBack != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.callBack();
                    }
                });
            }
        }
    }
}
