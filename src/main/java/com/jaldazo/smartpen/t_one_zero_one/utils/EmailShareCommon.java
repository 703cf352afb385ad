/*
 * Offers the user's notes, recordings and course schedule entries to a mail app, a share target or
 * the WeChat timeline, and records each send in the database. Callers first load one data source
 * with initSendData, initRecordData or initScheduleData, and optionally initRelevanceData. They
 * then call InitPopupWindow with "onSendEmail" or "onShare" to show a list of apps. The user's
 * pick arrives in mEmailSendCallBack, which turns the loaded items into image and text URIs or a
 * WeChat request. Every piece of state is static, so the lists, the context and the popups are
 * shared by all callers until the next init call or selection replaces them.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.AppInfo;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.bean.Share;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.common.SetEmailClass;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.EmailSendCallBack;
import com.jaldazo.smartpen.t_one_zero_one.view.SendPopupWindow;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EmailShareCommon {
    private final static String TAG = EmailShareCommon.class.getSimpleName();
    /**
     * Activity from the latest InitPopupWindow call; the callback uses it to start intents, build
     * the second popup and show toasts.
     */
    private static Context mContext;
    /**
     * Anchor view from the latest InitPopupWindow call; the second share popup is shown against
     * it.
     */
    private static View mPopupWindow;
    /**
     * First-level popup. While it is non-null, InitPopupWindow shows it again rather than building
     * a new one with the current flag and lists; the callback and onCancelCallBack reset it to
     * null.
     */
    private static SendPopupWindow mSendPopupWindow;
    private static String weiBo = "com.sina.weibo";
    private static String qq = "com.tencent.mobileqq";
    /**
     * Package checked with Utils.checkApkExist before the WeChat timeline entry is offered.
     */
    private static String weiXin = "com.tencent.mm";
    /**
     * Apps listed in the mail popup; the callback indexes it with the selected position.
     */
    private static List<AppInfo> emailAppInfoList = new ArrayList<>();
    /**
     * Full list of share targets, filled only when the "more" entry is picked; once
     * defaultShareAppInfos has been cleared, later positions index into this list.
     */
    private static List<AppInfo> shareAppInfoList = new ArrayList<>();
    /**
     * First-level share list, laid out as the label-matched apps, then an optional WeChat timeline
     * entry, then a "more" entry last. For 3 matched apps plus WeChat, the size is 5: position 4
     * is "more" and position 3 is WeChat.
     */
    private static List<AppInfo> defaultShareAppInfos = new ArrayList<>();
    /**
     * Note items to send; the callback checks this list before records and schedules.
     */
    private static List<Classify> mClassifyList = null;
    private static List<Record> shareRecordList = null;
    private static List<Schedule> scheduleList = null;
    /**
     * Either "onSendEmail" or "onShare" once InitPopupWindow has run; it picks both the popup
     * contents and the branch taken in the callback.
     */
    private static String sendFlag = "common";
    /**
     * Link rows from initRelevanceData; AddShareToLinkTable fills in the share row for each link
     * whose main id matches a sent item.
     */
    private static List<Relevance> relevanceList = null;

    /**
     * Keeps only the share targets whose package name contains "gm" or whose activity class name
     * contains "mail", and wraps each one with its label and icon. Returns null when getShareApps
     * yields null, and an empty list when nothing matches.
     */
    public static List<AppInfo> getEmailAppList(Context context) {
        List<AppInfo> emailAppInfos = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = getShareApps(context);
        if (resolveInfos == null) {
            emailAppInfos = null;
        } else {
            for (ResolveInfo aResolveInfos : resolveInfos) {
                ActivityInfo activityInfo = aResolveInfos.activityInfo;
                if (activityInfo.packageName.contains("gm") || activityInfo.name.contains("mail")) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppPkgName(aResolveInfos.activityInfo.packageName);
                    appInfo.setAppLauncherClassName(aResolveInfos.activityInfo.name);
                    appInfo.setAppName(aResolveInfos.loadLabel(packageManager).toString());
                    appInfo.setAppIcon(aResolveInfos.loadIcon(packageManager));

                    emailAppInfos.add(appInfo);
                }
            }
        }
        return emailAppInfos;
    }

    /**
     * Sends only the first Classify item, so the list must be non-empty. When the item has input
     * type 1, its screenshot is stored in MediaStore and attached by URI. A stored e-mail of "-1"
     * opens the SetEmailClass dialog instead of sending anything.
     */
    public static void setSendEmail(Context context, AppInfo emailAppInfo, List<Classify> mClassifyList) {
        String email = null;
        // The current user is loaded once and cached in ApplicationResources, so later sends skip
        // the lookup.
        if (ApplicationResources.gCurUser == null) {
            ApplicationResources.gCurUser = ApplicationResources.getCurUser(context);
        }
        email = ApplicationResources.gCurUser.getEmail();
        if (email.equals("-1")) {
            SetEmailClass setEmailClass = new SetEmailClass(context);
            setEmailClass.showDialog();
            setEmailClass.initViewDialog();
        } else {
            //调用系统发邮件
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (mClassifyList.get(0).getInputType() == 1) {
                intent.setType("image/*");
                intent.setType("message/rfc882");
                String urlString = MediaStore.Images.Media.insertImage(context.getContentResolver()
                        , Utils.Bytes2Bimap(mClassifyList.get(0).getScreenShot()), null, null);
                Log.i(TAG, "urlString = " + urlString);
                Uri uri = Uri.parse(urlString);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            // The chosen app's activity is set as an explicit component, so it opens directly with
            // no chooser; the user's own address goes into EXTRA_EMAIL.
            intent.setComponent(new ComponentName(emailAppInfo.getAppPkgName(), emailAppInfo.getAppLauncherClassName()));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.note_share));
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.sharing_screenshot));
            context.startActivity(intent);
        }
    }

    /**
     * Asks the package manager for every activity that accepts ACTION_SEND of any MIME type in the
     * default category. Both app-list builders start from this result.
     */
    public static List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> resolveInfos = new ArrayList<>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.setType("*/*");
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resolveInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        return resolveInfos;
    }

    /**
     * Builds AppInfo entries for every share target. With listNum 1 it returns all of them; with
     * any other value it returns only those whose label equals one of four string resources.
     * Returns null when getShareApps yields null.
     */
    public static List<AppInfo> getShareAppList(Context context, int listNum) {
        List<AppInfo> shareAppInfos = new ArrayList<>();
        // This local list hides the static field of the same name; the static one is filled only
        // in InitPopupWindow.
        List<AppInfo> defaultShareAppInfos = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = getShareApps(context);
        if (resolveInfos == null) {
            shareAppInfos = null;
        } else {
            for (ResolveInfo aResolveInfos : resolveInfos) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppPkgName(aResolveInfos.activityInfo.packageName);
                appInfo.setAppLauncherClassName(aResolveInfos.activityInfo.name);
                appInfo.setAppName(aResolveInfos.loadLabel(packageManager).toString());
                appInfo.setAppIcon(aResolveInfos.loadIcon(packageManager));
                String categoryStr = aResolveInfos.loadLabel(packageManager).toString();
                // The match is on the visible label and not on the package, so it depends on the
                // labels the installed apps report in the current locale.
                if (categoryStr.equals(context.getString(R.string.microblog)) || categoryStr.equals(context.getString(R.string.send_friend)) || categoryStr.equals(context.getString(R.string.send_friends)) || categoryStr.equals(context.getString(R.string.send_circle_of_friends))) {
                    defaultShareAppInfos.add(appInfo);
                }
                shareAppInfos.add(appInfo);
            }
            if (listNum != 1) {
                shareAppInfos = defaultShareAppInfos;
            }
        }
        return shareAppInfos;
    }

    /**
     * Stores the link rows that AddShareToLinkTable later updates; no other data list is cleared
     * here.
     */
    public static void initRelevanceData(List<Relevance> relevanceList) {
        EmailShareCommon.relevanceList = relevanceList;
    }

    /**
     * Leaves shareRecordList as it is, but the callback checks mClassifyList first, so a non-empty
     * note list still takes priority.
     */
    public static void initSendData(List<Classify> classifyList) {
        EmailShareCommon.mClassifyList = classifyList;
        EmailShareCommon.scheduleList = null;
    }

    public static void initRecordData(List<Record> recordList) {
        EmailShareCommon.shareRecordList = recordList;
        EmailShareCommon.mClassifyList = null;
        EmailShareCommon.scheduleList = null;
    }

    public static void initScheduleData(List<Schedule> scheduleList) {
        EmailShareCommon.scheduleList = scheduleList;
        EmailShareCommon.mClassifyList = null;
        EmailShareCommon.shareRecordList = null;
    }

    /**
     * Saves the flag, context and anchor, builds the first popup if none exists yet, and then
     * shows it at the bottom centre of the anchor. Returns normally without showing anything new
     * to select until the user picks an entry, which reaches mEmailSendCallBack.
     */
    public static void InitPopupWindow(Activity context, View popupWindow, String flag) {
        EmailShareCommon.sendFlag = flag;
        EmailShareCommon.mContext = context;
        EmailShareCommon.mPopupWindow = popupWindow;
        if (mSendPopupWindow == null) {
            // The mail list is rebuilt from the installed apps each time a new popup is created,
            // so its positions match what the popup shows.
            if (sendFlag.equals("onSendEmail")) {
                emailAppInfoList = getEmailAppList(context);
                mSendPopupWindow = new SendPopupWindow(context, mEmailSendCallBack, emailAppInfoList, 0);
            } else if (sendFlag.equals("onShare")) {
                defaultShareAppInfos = getShareAppList(context, 0);
                // The WeChat entry has no package name, which is how the callback later tells it
                // apart from label-matched apps. It is added only when WeChat is installed and
                // isSupportWX passes, and wxAPI is assigned only on this path.
                if (Utils.checkApkExist(context, weiXin)) {
                    wxAPI = WXAPIFactory.createWXAPI(context, null); //初始化

                    wxAPI.registerApp("YOUR_WX_APP_ID");
                    if (isSupportWX()) {
                        AppInfo weiXinShareApp = new AppInfo();
                        weiXinShareApp.setAppName(context.getString(R.string.circle_of_friends));
                        weiXinShareApp.setAppIcon(context.getResources().getDrawable(R.mipmap.circle_of_friends));
                        defaultShareAppInfos.add(weiXinShareApp);
                    }
                }
                // "More" is always appended last, so in the first share list it sits at size() -
                // 1.
                AppInfo moreShareApp = new AppInfo();
                moreShareApp.setAppName(context.getString(R.string.more));
                moreShareApp.setAppIcon(context.getResources().getDrawable(R.mipmap.more));
                defaultShareAppInfos.add(moreShareApp);

                mSendPopupWindow = new SendPopupWindow(context, mEmailSendCallBack, defaultShareAppInfos, 0);
            }
        }
        // If the popup is already visible, it is dismissed and shown again so that it appears
        // against the new anchor view.
        if (!mSendPopupWindow.isShowing()) {
            mSendPopupWindow.showAtLocation(popupWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            mSendPopupWindow.dismiss();
            mSendPopupWindow.showAtLocation(popupWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    /**
     * Shared by every popup this class creates, including the one opened by "more". One instance
     * therefore handles selections from both levels, and it works out which list was shown from
     * the static state.
     */
    private static EmailSendCallBack mEmailSendCallBack = new EmailSendCallBack() {
        // Holds the second popup opened by "more", so that the next selection can dismiss it.
        private SendPopupWindow popupWindow;

        @Override
        public void onSelectCallBack(int position) {
            // Data sources are checked in a fixed order: classify items first, then records, then
            // schedules; each init call clears the other list. The "more" item of a schedule's
            // share popup is handled here too.
            if (mClassifyList != null && mClassifyList.size() > 0
                    || sendFlag.equals("onShare") && position == (defaultShareAppInfos.size() - 1)) {
                // Each item becomes either a screenshot (input type 1) or a text file name (input
                // type 2); items of any other type are left out of the attachments but are still
                // recorded by addShareData.
                if (sendFlag.equals("onSendEmail") && emailAppInfoList.size() > 0) {
                    List<byte[]> imageBytes = new ArrayList<>();
                    List<String> fileNames = new ArrayList<>();
                    for (Classify classify : mClassifyList) {
                        Log.i(TAG, "==============classify===========" + classify.toString());
                        if (classify.getInputType() == 1) {
                            imageBytes.add(classify.getScreenShot());
                        } else if (classify.getInputType() == 2) {
                            fileNames.add(classify.getChildFileName());
                        }
                    }
                    setListSendEmail(mContext, emailAppInfoList.get(position), imageBytes, fileNames);
                    // The send is stored as share type 1 before the link rows are written, because
                    // AddShareToLinkTable reads back the stored rows.
                    addShareData(getShareListByClassifyList(mClassifyList, 1));
                    AddShareToLinkTable(mClassifyList);
                } else if (sendFlag.equals("onShare") && defaultShareAppInfos.size() > 0) {
                    // Picking "more" opens the full list in a new popup. The first list is
                    // cleared, so its size() - 1 becomes -1 and no later position can match the
                    // "more" test. The following selection then falls through to the
                    // shareAppInfoList branch.
                    if (position == (defaultShareAppInfos.size() - 1)) {
                        shareAppInfoList = getShareAppList(mContext, 1);
                        popupWindow = new SendPopupWindow((Activity) mContext, mEmailSendCallBack, shareAppInfoList, 1);
                        defaultShareAppInfos.clear();
                        // The first popup stays visible here and is closed by the common dismiss
                        // at the end of this method, which then nulls mSendPopupWindow; the second
                        // popup stays open for the next pick.
                        if (!mSendPopupWindow.isShowing()) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            popupWindow.showAtLocation(mPopupWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        } else {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            mSendPopupWindow.dismiss();
                            popupWindow.showAtLocation(mPopupWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    } else if (position == (defaultShareAppInfos.size() - 2) && defaultShareAppInfos.get(position).getAppPkgName() == null) {
                        List<byte[]> imageBytes = new ArrayList<>();
                        List<String> fileNames = new ArrayList<>();
                        for (Classify classify : mClassifyList) {
                            Log.i(TAG, "==============classify===========" + classify.toString());
                            if (classify.getInputType() == 1) {
                                imageBytes.add(classify.getScreenShot());
                            } else if (classify.getInputType() == 2) {
                                fileNames.add(classify.getChildFileName());
                            }
                        }
                        //微信朋友圈
                        shareWX(imageBytes, fileNames);
                        addShareData(getShareListByClassifyList(mClassifyList, 2));
                        AddShareToLinkTable(mClassifyList);
                    } else {
                        List<byte[]> imageBytes = new ArrayList<>();
                        List<String> fileNames = new ArrayList<>();
                        for (Classify classify : mClassifyList) {
                            Log.i(TAG, "==============classify===========" + classify.toString());
                            if (classify.getInputType() == 1) {
                                imageBytes.add(classify.getScreenShot());
                            } else if (classify.getInputType() == 2) {
                                fileNames.add(classify.getChildFileName());
                            }
                        }
                        setListShare(mContext, defaultShareAppInfos.get(position), imageBytes, fileNames);
                        addShareData(getShareListByClassifyList(mClassifyList, 2));
                        AddShareToLinkTable(mClassifyList);
                    }
                } else if (sendFlag.equals("onShare") && shareAppInfoList.size() > 0) {
                    List<byte[]> imageBytes = new ArrayList<>();
                    List<String> fileNames = new ArrayList<>();
                    for (Classify classify : mClassifyList) {
                        Log.i(TAG, "==============classify===========" + classify.toString());
                        if (classify.getInputType() == 1) {
                            imageBytes.add(classify.getScreenShot());
                        } else if (classify.getInputType() == 2) {
                            fileNames.add(classify.getChildFileName());
                        }
                    }
                    setListShare(mContext, shareAppInfoList.get(position), imageBytes, fileNames);
                    addShareData(getShareListByClassifyList(mClassifyList, 2));
                    AddShareToLinkTable(mClassifyList);
                }
            } else if (shareRecordList != null && shareRecordList.size() > 0) {
                // Records are indexed into the list that was shown: the mail list, the first
                // share popup's list, or the full one after "more".
                ShareRecords(mContext, sendFlag.equals("onSendEmail") ? emailAppInfoList.get(position)
                        : (defaultShareAppInfos.size() > 0 ? defaultShareAppInfos : shareAppInfoList).get(position), shareRecordList);
            } else if (scheduleList != null && scheduleList.size() > 0) {   //课程设置中分享或者发送邮件
                List<byte[]> imageBytes = new ArrayList<>();
                List<String> fileNames = new ArrayList<>();
                for (Schedule schedule : scheduleList) {
                    Log.i(TAG, "==============classify===========" + schedule.toString());
                    if (schedule.getInputType() == 1) {
                        imageBytes.add(schedule.getScreenShot());
                    } else if (schedule.getInputType() == 2) {
                        fileNames.add(schedule.getChildFileName());
                    }
                }
                if (sendFlag.equals("onSendEmail") && emailAppInfoList.size() > 0) {
                    setListSendEmail(mContext, emailAppInfoList.get(position), imageBytes, fileNames);
                    addShareData(getShareListByScheduleList(scheduleList, 1));
                    // Schedules are copied into Classify objects so that the same link-table step
                    // as for notes can be reused.
                    AddShareToLinkTable(getClassifyListByScheduleList(scheduleList));
                } else if (sendFlag.equals("onShare") && position == (defaultShareAppInfos.size() - 2)
                        && defaultShareAppInfos.get(position).getAppPkgName() == null) {
                    shareWX(imageBytes, fileNames);
                    addShareData(getShareListByScheduleList(scheduleList, 2));
                    AddShareToLinkTable(getClassifyListByScheduleList(scheduleList));
                } else if (sendFlag.equals("onShare")) {
                    // The list shown: the first popup's, or the full one after "more".
                    setListShare(mContext, (defaultShareAppInfos.size() > 0 ? defaultShareAppInfos : shareAppInfoList).get(position), imageBytes, fileNames);
                    addShareData(getShareListByScheduleList(scheduleList, 2));
                    AddShareToLinkTable(getClassifyListByScheduleList(scheduleList));
                }
            }
            // When the first popup is still referenced, only it is closed; the second popup is
            // closed on the next selection, after mSendPopupWindow has been reset to null.
            if (mSendPopupWindow != null) {
                mSendPopupWindow.dismiss();
                mSendPopupWindow = null;
            } else if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

        // The first popup was dismissed without a pick; clearing it makes the next InitPopupWindow
        // call build a new one with the current flag.
        @Override
        public void onCancelCallBack() {
            mSendPopupWindow = null;
        }
    };

    /**
     * Writes the share rows in one call, skipping the database when the list is null or empty.
     */
    private static void addShareData(List<Share> shareList) {
        if (shareList != null && shareList.size() > 0) {
            ApplicationResources.myDataBaseSQliteService.AddShareRecordToTable(shareList);
        }
    }

    /**
     * Copies type, input id, file name, text, point table name and both images from each schedule
     * into a new Classify. Returns an empty list for null or empty input.
     */
    private static List<Classify> getClassifyListByScheduleList(List<Schedule> scheduleList) {
        List<Classify> classifyList = new ArrayList<>();
        if (scheduleList != null && scheduleList.size() > 0) {
            Classify classify = null;
            for (Schedule schedule : scheduleList) {
                classify = new Classify();
                classify.setInputType(schedule.getInputType());
                classify.setInputID(schedule.getInputId());
                classify.setChildFileName(schedule.getChildFileName());
                classify.setContext(schedule.getContext());
                classify.setPointTableName(schedule.getPointTableName());
                classify.setShotCut(schedule.getShotCut());
                classify.setScreenShot(schedule.getScreenShot());
                classifyList.add(classify);
            }
        }
        return classifyList;
    }


    /**
     * For each sent item, reads back the share row that addShareData just stored and points the
     * matching link row at it. It must run after addShareData, since the lookup expects that row
     * to exist.
     */
    private static void AddShareToLinkTable(List<Classify> mClassifyList) {
        if (mClassifyList != null && mClassifyList.size() > 0) {
            List<Relevance> relevanceList = new ArrayList<>();
            Share share = null;
            Relevance relevance = null;
            for (Classify classify : mClassifyList) {
                // Image items are found by point table name and type, and all other items by input
                // id and type; the type is compared as its decimal string.
                if (classify.getInputType() == 1) {
                    share = ApplicationResources.myDataBaseSQliteService.getShareFromTable("point_table_name=? AND type=?", new String[]{classify.getPointTableName(), String.valueOf(classify.getInputType())});
                } else {
                    share = ApplicationResources.myDataBaseSQliteService.getShareFromTable("input_id=? AND type=?", new String[]{String.valueOf(classify.getInputID()), String.valueOf(classify.getInputType())});
                }
                // The Relevance objects come from relevanceList and are changed in place, so the
                // list given to initRelevanceData sees the new child table and id.
                if ((relevance = getRelevance(classify.getId())) != null) {
                    relevance.setChildClassTableName("share_table");
                    relevance.setChildClassID(share.getId());
                    relevanceList.add(relevance);
                }
            }
            // All updated links are written in one database call, and only when at least one
            // matched.
            if (relevanceList.size() > 0) {
                ApplicationResources.myDataBaseSQliteService.AddRelevanceToTable(relevanceList);
            }
        }
    }

    /**
     * Linear scan that returns the first link whose main class id equals the given id; returns
     * null when the list is null or empty or when nothing matches.
     */
    private static Relevance getRelevance(int classifyID) {
        Relevance relevance = null;
        if (relevanceList != null && relevanceList.size() > 0) {
            for (Relevance linkTable : relevanceList) {
                if (linkTable.getMainClassID() == classifyID) {
                    relevance = linkTable;
                    break;
                }
            }
        }
        return relevance;
    }

    /**
     * Builds one Share per Classify with the given share type. The main file name is taken from
     * the child file name, because Classify supplies no separate one here.
     */
    private static List<Share> getShareListByClassifyList(List<Classify> classifyList, int type) {
        List<Share> shareArrayList = new ArrayList<>();
        if (classifyList != null && classifyList.size() > 0) {
            Share share = null;
            for (Classify classify : classifyList) {
                share = new Share();
                share.setShareType(type);//1为邮件，2为分享
                share.setInputType(classify.getInputType());
                share.setInputId(classify.getInputID());
                share.setContext(classify.getContext());
                share.setChildFileName(classify.getChildFileName());
                share.setMainFileName(classify.getChildFileName());
                share.setPointTableName(classify.getPointTableName());
                share.setShotCut(classify.getShotCut());
                share.setScreenShot(classify.getScreenShot());
                shareArrayList.add(share);
            }
        }
        return shareArrayList;
    }

    /**
     * Same as getShareListByClassifyList, except that the main file name comes from the schedule's
     * own main file name.
     */
    private static List<Share> getShareListByScheduleList(List<Schedule> scheduleList, int type) {
        List<Share> shareArrayList = new ArrayList<>();
        if (scheduleList != null && scheduleList.size() > 0) {
            Share share = null;
            for (Schedule schedule : scheduleList) {
                share = new Share();
                share.setShareType(type);//1为邮件，2为分享
                share.setInputType(schedule.getInputType());
                share.setInputId(schedule.getInputId());
                share.setContext(schedule.getContext());
                share.setChildFileName(schedule.getChildFileName());
                share.setMainFileName(schedule.getMainFileName());
                share.setPointTableName(schedule.getPointTableName());
                share.setShotCut(schedule.getShotCut());
                share.setScreenShot(schedule.getScreenShot());
                shareArrayList.add(share);
            }
        }
        return shareArrayList;
    }

    /**
     * Turns the screenshots and text files into URIs and opens the chosen mail app with the user's
     * address as recipient. Screenshots are inserted into MediaStore, and any whose insert returns
     * null are skipped. Text files are rendered into the common share directory. With no URIs at
     * all, nothing is sent.
     */
    public static void setListSendEmail(Context context, AppInfo emailAppInfo, List<byte[]> bitmapByte, List<String> fileNames) {
        Log.i(TAG, "setTextSendEmail: -----");
        String email = null;
        //调用系统发邮件
        if (ApplicationResources.gCurUser == null) {
            ApplicationResources.gCurUser = ApplicationResources.getCurUser(context);
        }
        email = ApplicationResources.gCurUser.getEmail();
        if (email.equals("-1")) {
            SetEmailClass setEmailClass = new SetEmailClass(context);
            setEmailClass.showDialog();
            setEmailClass.initViewDialog();
        } else {
            String contentType = "text/plain";
            ArrayList<Uri> imageUris = new ArrayList<>();
            Uri uri = null;
            if (bitmapByte != null && bitmapByte.size() > 0) {
                contentType = "image/*";
                Bitmap bitmap = null;
                for (int i = 0; i < bitmapByte.size(); i++) {
                    bitmap = Utils.Bytes2Bimap(bitmapByte.get(i));
                    String urlString = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
                    if (urlString != null) {
                        uri = Uri.parse(urlString);
                        imageUris.add(uri);
                    }
                }
            }
            if (fileNames != null && fileNames.size() > 0) {
                contentType = "text/plain";
                //复制文件至分享路径
                String filePath = Constants.getCommonFilesPath();
                File commonDir = new File(filePath);
                if (!commonDir.exists()) {
                    commonDir.mkdirs();
                } else {
                    FileHelper.deleteDir(filePath);
                    commonDir.mkdirs();
                }
                for (int i = 0; i < fileNames.size(); i++) {
                    String fileName = fileNames.get(i);
                    // The source folder defaults to the input folder; only names starting with
                    // "sch_" are read from the schedule folder.
                    String filePathParent = Constants.getInputFilePath();
                    if (fileName.startsWith("input_")) {
                        filePathParent = Constants.getInputFilePath();
                    } else if (fileName.startsWith("sch_")) {
                        filePathParent = Constants.getScheduleFilePath();
                    }
                    File resourceFile = new File(filePathParent, fileName + ".txt");

                    File shareFile = new File(filePath + File.separator + fileName + ".txt");
                    if (shareFile.exists()) {
                        shareFile.delete();
                    }
                    String txtStr = FileHelper.readTxt(resourceFile.getAbsolutePath());
                    // Line-break tags are swapped for a plain marker before parsing, so that
                    // XmlParser does not treat them as markup. As in setListShare, only content
                    // wrapped in FontConfig is parsed as XML; other content is copied as it is.
                    if (txtStr.startsWith("<FontConfig>") && txtStr.endsWith("</FontConfig>")) {
                        txtStr = txtStr.replace("<br/>", "LineBreak");
                        Log.i(TAG, "txtStr = " + txtStr);
                        FileHelper.writeTextFile(shareFile, XmlParser.ParseXMLData(txtStr));
                    } else {
                        FileHelper.writeTextFile(shareFile, txtStr);
                    }
                    if (shareFile.exists()) {
                        String[] command = {"chmod", "777", shareFile.getAbsolutePath()};
                        ProcessBuilder builder = new ProcessBuilder(command);
                        try {
                            builder.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Text files are attached as file URIs, and screenshots as the MediaStore URIs
                    // added above.
                    imageUris.add(Uri.fromFile(shareFile));
                }
            }
            Log.i(TAG, "fileUris = " + imageUris.size());
            if (imageUris.isEmpty()) {
                return;
            }
            boolean isMore = imageUris.size() > 1;
            Intent intent = new Intent(isMore ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            if (isMore) {
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            } else {
                intent.setType(contentType);
                intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            }
            intent.setComponent(new ComponentName(emailAppInfo.getAppPkgName(), emailAppInfo.getAppLauncherClassName()));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.note_email));
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.data_sharing));
            context.startActivity(intent);
        }
    }

    /**
     * Builds attachments the same way as setListSendEmail and opens the chosen share target
     * without a recipient. Images are decoded directly with BitmapFactory instead of
     * Utils.Bytes2Bimap. The target app comes from the emailAppInfo argument, even though it is a
     * share target here.
     */
    public static void setListShare(Context context, AppInfo emailAppInfo, List<byte[]> bitmapByte, List<String> fileNames) {
        String contentType = "text/plain";
        ArrayList<Uri> imageUris = new ArrayList<>();
        Uri uri = null;
        if (bitmapByte != null && bitmapByte.size() > 0) {
            contentType = "image/*";
            Bitmap bitmap = null;
            for (int i = 0; i < bitmapByte.size(); i++) {
                byte[] b = bitmapByte.get(i);
                InputStream is = new ByteArrayInputStream(b);
                bitmap = BitmapFactory.decodeStream(is);
                String urlString = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
                uri = Uri.parse(urlString);
                imageUris.add(uri);
            }
        }
        if (fileNames != null && fileNames.size() > 0) {
            contentType = "text/plain";
            //复制文件至分享路径
            String filePath = Constants.getCommonFilesPath();
            File commonDir = new File(filePath);
            Log.i(TAG, "filePath = " + filePath);
            if (!commonDir.exists()) {
                commonDir.mkdirs();
            } else {
                FileHelper.deleteDir(filePath);
                commonDir.mkdirs();
            }
            for (int i = 0; i < fileNames.size(); i++) {
                String fileName = fileNames.get(i);
                String filePathParent = Constants.getInputFilePath();
                if (fileName.startsWith("input_")) {
                    filePathParent = Constants.getInputFilePath();
                } else if (fileName.startsWith("sch_")) {
                    filePathParent = Constants.getScheduleFilePath();
                }
                File resourceFile = new File(filePathParent, fileName + ".txt");

                File shareFile = new File(filePath + File.separator + fileName + ".txt");
                if (shareFile.exists()) {
                    shareFile.delete();
                }
                String txtStr = FileHelper.readTxt(resourceFile.getAbsolutePath());
                // FontConfig content is parsed with XmlParser here with no line-break replacement
                // first; anything else is copied unchanged.
                if (txtStr.startsWith("<FontConfig>") && txtStr.endsWith("</FontConfig>")) {
                    FileHelper.writeTextFile(shareFile, XmlParser.ParseXMLData(txtStr));
                } else {
                    FileHelper.writeTextFile(shareFile, txtStr);
                }
                if (shareFile.exists()) {
                    Log.i(TAG, "更新文件读写权限");
                    String[] command = {"chmod", "777", shareFile.getAbsolutePath()};
                    ProcessBuilder builder = new ProcessBuilder(command);
                    try {
                        builder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                imageUris.add(Uri.fromFile(shareFile));
            }
        }
        // A single URI keeps the image or text type chosen above; several use ACTION_SEND_MULTIPLE
        // with a list extra.
        boolean isMore = imageUris.size() > 1;
        Intent intent = new Intent(isMore ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (isMore) {
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        } else {
            intent.setType(contentType);
            intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        }
        intent.setComponent(new ComponentName(emailAppInfo.getAppPkgName(), emailAppInfo.getAppLauncherClassName()));
        Log.i(TAG, "fileUris = " + imageUris.size());
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.note_share));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.data_sharing));
        context.startActivity(intent);
    }

    /**
     * Copies each record's .amr file from the record folder into the emptied share directory under
     * the same save name, and sends the copies as file URIs to the chosen app. An empty list sends
     * nothing.
     */
    private static void ShareRecords(Context context, AppInfo emailAppInfo, List<Record> mListRecords) {
        Log.i(TAG, "listLength = " + mListRecords.size());
        if (mListRecords.size() > 0) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            Uri uri = null;
            //复制文件至分享路径
            String filePath = Constants.getCommonFilesPath();
            File commonDir = new File(filePath);
            if (!commonDir.exists()) {
                commonDir.mkdirs();
            } else {
                FileHelper.deleteDir(filePath);
                commonDir.mkdirs();
            }
            for (int i = 0; i < mListRecords.size(); i++) {
                File resourceFile = new File(Constants.getRecordFilePath(), mListRecords.get(i).getSaveName() + ".amr");

                String localFile = filePath + File.separator + mListRecords.get(i).getSaveName() + ".amr";

                File shareFile = new File(localFile);
                if (shareFile.exists()) {
                    shareFile.delete();
                }
                // Any earlier copy with the same name is deleted first, so the shared file is
                // always a fresh copy of the recording.
                Utils.copy(resourceFile.getAbsolutePath(), shareFile.getAbsolutePath());
                if (shareFile.exists()) {
                    String[] command = {"chmod", "777", shareFile.getAbsolutePath()};
                    ProcessBuilder builder = new ProcessBuilder(command);
                    try {
                        builder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                uri = Uri.parse("file://" + shareFile.getAbsolutePath());

                imageUris.add(uri);
            }
            // One recording is sent with ACTION_SEND and a single stream extra; two or more use
            // ACTION_SEND_MULTIPLE with a list of URIs.
            boolean isMore = imageUris.size() > 1;
            Intent intent = new Intent(isMore ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_audio));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share));
            if (isMore) {
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            } else {
                intent.setType("audio/amr");
                intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            }
            intent.setComponent(new ComponentName(emailAppInfo.getAppPkgName(), emailAppInfo.getAppLauncherClassName()));
            intent.setType("message/rfc882");
            intent.setType("application/octet-stream");
            context.startActivity(intent);
        }
    }


    /**
     * Lowest value of getWXAppSupportAPI for which isSupportWX offers the timeline entry.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Set in InitPopupWindow only when WeChat is installed; shareWX and isSupportWX rely on it
     * being non-null.
     */
    private static IWXAPI wxAPI;

    /**
     * Posts at most one image and one text to the WeChat timeline. More than one image, or more
     * than one text file, shows a toast and sends nothing; images are checked first.
     */
    private static void shareWX(List<byte[]> bitmapByte, List<String> fileNames) {
        WXWebpageObject webPage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage();
        if (bitmapByte != null && bitmapByte.size() > 1) {
            Utils.showToast(mContext, mContext.getString(R.string.circle_of_friends_no), Toast.LENGTH_SHORT);
            return;
        } else if (bitmapByte != null && bitmapByte.size() > 0) {
            WXImageObject imageObj = new WXImageObject(bitmapByte.get(0));
            msg.mediaObject = imageObj;
            // WeChat refuses a thumbnail over 64 KB, so a 150 px wide copy is sent as one.
            Bitmap image = Utils.Bytes2Bimap(bitmapByte.get(0));
            // Example: a 1200 x 800 screenshot gives a 150 x 100 thumbnail, since 150 * 800 / 1200
            // = 100 with integer division.
            msg.setThumbImage(Bitmap.createScaledBitmap(image, 150, 150 * image.getHeight() / image.getWidth(), true));
        }
        if (fileNames != null && fileNames.size() > 1) {
            Utils.showToast(mContext, mContext.getString(R.string.circle_of_friends_no_text), Toast.LENGTH_SHORT);
            return;
        } else if (fileNames != null && fileNames.size() > 0) {
            Log.i(TAG, "shareWX: fileNames.get(0) = {" + fileNames.get(0) + "}");
            WXTextObject textObject = new WXTextObject();
            String fileName = fileNames.get(0);
            // Text is read from the same input or schedule folder that the mail and share paths
            // use, and FontConfig content is flattened by XmlParser before it is posted.
            String filePathParent = Constants.getInputFilePath();
            if (fileName.startsWith("input_")) {
                filePathParent = Constants.getInputFilePath();
            } else if (fileName.startsWith("sch_")) {
                filePathParent = Constants.getScheduleFilePath();
            }
            File resourceFile = new File(filePathParent, fileName + ".txt");
            String txtStr = FileHelper.readTxt(resourceFile.getAbsolutePath());
            if (txtStr.startsWith("<FontConfig>") && txtStr.endsWith("</FontConfig>")) {
                txtStr = XmlParser.ParseXMLData(txtStr);
            }
            textObject.text = txtStr;

            msg.mediaObject = textObject;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so that a reply can be matched to it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The timeline scene posts to the user's feed rather than to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxAPI.sendReq(req);
    }

    /**
     * Returns true when the installed WeChat reports an API level at or above
     * TIMELINE_SUPPORTED_VERSION; wxAPI must already be set.
     */
    private static boolean isSupportWX() {
        return wxAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

}
