/*
 * Shows meeting-minutes templates one at a time and lets the user page through them, open the
 * current one in SmartPenEnterActivity, or import the first page of a PDF as the displayed image.
 * The arrow buttons move mPosition through meetingMinutesList and swap the image together with its
 * tag. Import runs showFileChooser, then onActivityResult, which stores the picked Uri in mData1,
 * shows a blocking dialog and starts a worker thread running runnable. The worker renders the page
 * through pdfToImage, saves the bitmap through Utils, dismisses the dialog and posts IMAGE to
 * handler, which reads the bitmap back and shows it with the file name.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBackBaseFragment;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.core.codec.CodecPage;
import org.vudroid.pdfdroid.codec.PdfContext;

public class MeetingTemplateViewFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "TemplateView";
    /**
     * Host activity cast in onAttach; onResume uses it to set up the title bar and menu of the
     * surrounding screen.
     */
    private FragmentCallBackBaseFragment mFragmentCallBack;
    private TextView templateNameTv;
    private ImageView templateImageView;
    private Button templatePreviousBtn;
    private Button templateNextBtn;
    private List<Integer> meetingMinutesList;
    /**
     * Index into meetingMinutesList of the template currently shown; only the arrow handlers
     * change it, and only after a bounds check.
     */
    private int mPosition = 0;
    /**
     * Uri picked in the file chooser, written in onActivityResult and read by runnable on the
     * worker thread.
     */
    private Uri mData1;
    private String mFileName;
    /**
     * Created by showDialog on the UI thread and dismissed by runnable once conversion finishes.
     */
    private Dialog mDialog;
    private Context context;
    private Utils utils;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int FLAG_CHOOSE_PDF = 1;
    /**
     * Message.what that runnable sends to handler when the converted bitmap is ready.
     */
    private static final int IMAGE = 3;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // Both context and the callback come from here, so every method that uses them relies
            // on the fragment being attached first.
            mFragmentCallBack = (FragmentCallBackBaseFragment) context;
            this.context = context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list holds drawable resource ids, not images; it currently has one entry, so both
        // arrows reach an end after one step.
        meetingMinutesList = new ArrayList<Integer>(Arrays.asList(R.mipmap.h_001));
        utils = new Utils();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_template_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        templateNameTv = (TextView) view.findViewById(R.id.template_name_tv);
        templateImageView = (ImageView) view.findViewById(R.id.template_image_view);
        templatePreviousBtn = (Button) view.findViewById(R.id.template_previous_btn);
        templateNextBtn = (Button) view.findViewById(R.id.template_next_btn);
        Button templateImportBtn = (Button) view.findViewById(R.id.template_import_btn);
        Button templatePrintBtn = (Button) view.findViewById(R.id.template_print_btn);
        // The tag mirrors the shown resource id because the image-click handler reads it back with
        // getTag to know which template to open.
        templateImageView.setImageResource(meetingMinutesList.get(mPosition));
        templateImageView.setTag(meetingMinutesList.get(mPosition));
        String str = "001";
        templateNameTv.setText(str);
        templateNameTv.setOnClickListener(this);
        templateImageView.setOnClickListener(this);
        templatePreviousBtn.setOnClickListener(this);
        templateNextBtn.setOnClickListener(this);
        templateImportBtn.setOnClickListener(this);
        templatePrintBtn.setOnClickListener(this);
    }

    //控制前一页按钮状态
    private void initTemplatePreviousBtn() {
        templatePreviousBtn.setEnabled(false);
        templatePreviousBtn.setBackground(context.getResources().getDrawable(R.mipmap.jiantou_zuo));
    }

    //控制后一页按钮状态
    private void initTemplateNextBtn() {
        // With the single built-in template the else branch runs and the next arrow starts
        // disabled.
        if (meetingMinutesList.size() > 2) {
            templatePreviousBtn.setEnabled(true);
            templatePreviousBtn.setBackground(context.getResources().getDrawable(R.drawable.sel_template_left_button));
        } else {
            templateNextBtn.setEnabled(false);
            templateNextBtn.setBackground(context.getResources().getDrawable(R.mipmap.jiantou_you));
        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        int tag;
        switch (v.getId()) {
            case R.id.template_image_view:
                // Global drawing parameters and the current class type are set before launching,
                // so SmartPenEnterActivity finds them already in place.
                ApplicationResources.setDisplayScale(2);
                ApplicationResources.initCommonParameter();
                String class_table_name = Constants.getClassTableName(Constants.getCustomerId(3));
                final String whereClause = "class_table_name=?";
                final String[] whereArgs = {class_table_name};
                ApplicationResources.getInstance()
                        .setCurClassType(ApplicationResources.myDataBaseSQliteService.
                                getClassifyByTable(whereClause, whereArgs));
                // Unboxes the Integer tag set in onViewCreated or by the arrows; the handler swaps
                // in a PDF bitmap without changing the tag, so the resource id is still sent after
                // an import.
                tag = (int) templateImageView.getTag();
                mIntent = new Intent(getActivity(), SmartPenEnterActivity.class);
                mIntent.putExtra("resouceTag", tag);
                mIntent.putExtra("intent_flag", "new_flag");
                startActivity(mIntent);
                break;
            case R.id.template_previous_btn://模版前一页按钮事件
                // Going back always re-enables the next arrow, since moving left leaves at least
                // one item to the right. At position 0 the index becomes -1, so the toast shows
                // and the previous arrow turns off.
                int mPosition1 = mPosition - 1;
                templateNextBtn.setEnabled(true);
                templateNextBtn.setBackground(context.getResources()
                        .getDrawable(R.drawable.sel_template_right_button));
                if (mPosition1 >= 0 && mPosition1 < meetingMinutesList.size()) {
                    templateImageView.setImageResource(meetingMinutesList.get(mPosition1));
                    templateImageView.setTag(meetingMinutesList.get(mPosition1));
                    mPosition = mPosition1;
                } else {
                    Utils.showToast(context, getString(R.string.no_more));
                    templatePreviousBtn.setEnabled(false);
                    templatePreviousBtn.setBackground(context.getResources().getDrawable(R.mipmap.jiantou_zuo));
                }
                break;
            case R.id.template_next_btn:
                // Mirror of the previous-button case: with one template, 0 + 1 = 1 is not below
                // size 1, so the toast shows and the next arrow is disabled.
                int mPosition2 = mPosition + 1;
                templatePreviousBtn.setEnabled(true);
                templatePreviousBtn.setBackground(context.getResources().getDrawable(R.drawable.sel_template_left_button));
                if (mPosition2 < meetingMinutesList.size() && mPosition2 >= 0) {
                    templateImageView.setImageResource(meetingMinutesList.get(mPosition2));
                    templateImageView.setTag(meetingMinutesList.get(mPosition2));
                    mPosition = mPosition2;
                } else {
                    Utils.showToast(context, getString(R.string.no_more));
                    templateNextBtn.setEnabled(false);
                    templateNextBtn.setBackground(context.getResources().getDrawable(R.mipmap.jiantou_you));
                }
                break;
            case R.id.template_import_btn:
                showFileChooser();
                break;
            case R.id.template_print_btn:
                Utils.showToast(getActivity(), getString(R.string.not_added), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: resultCode = " + resultCode);
        switch (requestCode) {
            case FLAG_CHOOSE_PDF:
                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled pick leaves resultCode other than RESULT_OK, so nothing is
                    // converted and mData1 keeps its old value.
                    mData1 = data.getData();
                    showDialog(getString(R.string.import_file));
                    Thread thread = new Thread(runnable);
                    // Daemon status keeps this worker from holding the process open.
                    thread.setDaemon(true);
                    thread.start();
                    String str = mData1.getPath().toString();
                    // The name comes from the Uri path, e.g. a path ending in /docs/minutes.pdf
                    // gives minutes.pdf, which handler later puts in templateNameTv.
                    mFileName = getFileName(str);
                }
                break;
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Preparing a Looper on this worker thread lets pdfToImage show its error Toast from
            // here, since a Toast needs a thread with a Looper.
            Looper.prepare();
            pdfToImage(mData1);
            mDialog.dismiss();
            Message msg = new Message();
            msg.what = IMAGE;
            handler.sendMessage(msg);
            Looper.loop();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGE:
                    // Reads back the bitmap that pdfToImage stored through saveBitmapToSP; when
                    // none is found the current template and name stay unchanged.
                    Bitmap bitmap = utils.getBitmapFromSP(context);
                    Log.i(TAG, "onResume: bitmap = " + bitmap);
                    if (bitmap != null) {
                        templateImageView.setImageBitmap(bitmap);
                        templateNameTv.setText(mFileName);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mFragmentCallBack.getBaseFragmentActivity().isShowTitle(R.string.meeting_minutes, true);
        mFragmentCallBack.getBaseFragmentActivity().isShowFunctionKey(false, false, R.string.meeting_minutes);
        mFragmentCallBack.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        mFragmentCallBack.getBaseFragmentActivity().isShowXiaLa(false);
        // Runs on every resume, so the arrow states are reset to their initial look each time the
        // fragment returns to the front.
        initTemplatePreviousBtn();
        initTemplateNextBtn();
    }

    //打开文件管理器
    private void showFileChooser() {
        Intent intent = new Intent();
        // GET_CONTENT with the PDF MIME type and the openable category asks for a document that
        // can be opened as a stream; the result comes back to onActivityResult under
        // FLAG_CHOOSE_PDF.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_upload_file)), FLAG_CHOOSE_PDF);
        } catch (ActivityNotFoundException e) {
            Utils.showToast(context, getString(R.string.install_file_manager));
        }
    }

    /**
     * 把PDF 转换成图像，保存到本地
     */

    private void pdfToImage(Uri pdfUri) {
        DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
        decodeService.setContentResolver(context.getContentResolver());
        Log.i(TAG, "pdfToImage: pdfUri.getPath() = " + pdfUri.getPath());
        Bitmap bitmap = null;
        try {
            // The picked Uri is passed as is, so the decoder resolves it through the content
            // resolver set above.
            decodeService.open(pdfUri);
            int pageCount = decodeService.getPageCount();
            // only the first page is rendered
            if (pageCount >= 1)
                pageCount = 1;
            for (int i = 0; i < pageCount; i++) {
                CodecPage page = decodeService.getPage(i);
                // The unit rectangle selects the whole page for rendering.
                RectF rect = new RectF(0, 0, 1, 1);
                // fit the page into the screen size and render it
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Taking the smaller of the two scale factors keeps the aspect ratio while fitting
                // both screen sides. For a 1080x1920 screen and a 612x792 page, 1080/612 ≈ 1.765
                // and 1920/792 ≈ 2.424, so the ratio is 1.765 and the bitmap is 1080x1397.
                double ratio = Math.min((double) dm.widthPixels / (double) page.getWidth(),
                        (double) dm.heightPixels / (double) page.getHeight());
                int with = (int) (page.getWidth() * ratio);
                int height = (int) (page.getHeight() * ratio);
                bitmap = page.renderBitmap(with, height, rect);
                // Each rendered page is also written to external storage under a name built from
                // its index, here image0.png.
                File file = new File(Environment.getExternalStorageDirectory(), "image" + i + ".png");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                Log.i(TAG, "pdfToImage: bitmap = " + bitmap);
                out.close();
            }
            // Only the last rendered bitmap is saved, which with the one-page cap is the first
            // page.
            utils.saveBitmapToSP(context, bitmap);
        } catch (Exception e) {
            // Any failure in opening, rendering or writing ends here, so nothing is saved for
            // handler to pick up.
            Utils.showToast(context, R.string.toast_pdf_error, Toast.LENGTH_SHORT);
        }
    }

    //显示加载对话框

    private void showDialog(String titleString) {
        ViewGroup mRoot = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.pdf_custom_dialog, null);
        mRoot.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog = new Dialog(context);
        mDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mRoot);
        // Not cancelable, so the dialog stays up until runnable dismisses it after conversion.
        mDialog.setCancelable(false);
        TextView mTitle = (TextView) mDialog.findViewById(R.id.pdf_dialog_title);
        LinearLayout mLoadMore = (LinearLayout) mDialog
                .findViewById(R.id.load_more);
        LinearLayout mScanPdf = (LinearLayout) mDialog
                .findViewById(R.id.pdf_dialog_scan_pdf);
        LinearLayout mScan = (LinearLayout) mDialog
                .findViewById(R.id.pdf_dialog_scan);
        mTitle.setText(titleString);
        // The shared dialog layout has several sections; only the loading section is shown here
        // and the two scan sections are hidden.
        mLoadMore.setVisibility(View.VISIBLE);
        mScanPdf.setVisibility(View.GONE);
        mScan.setVisibility(View.GONE);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
    }

    /**
     * @return the part of the path after the last '/'
     */
    public static String getFileName(String pathandname) {
        String filename = "";
        // Since filename starts empty, this branch always runs. lastIndexOf returns -1 when there
        // is no slash, so the +1 makes the substring start at 0 and the whole input is returned.
        if (filename == null || "".equals(filename)) {
            filename = pathandname.substring(pathandname.lastIndexOf("/") + 1);
        }
        return filename;
    }
}
