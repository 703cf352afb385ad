/*
 * Uploads recent PNG images to Evernote as notes. setMakeNote lists the account's notebooks
 * asynchronously and looks for one named after the app. If it finds one, it saves that notebook's
 * GUID and starts a thread that collects images modified since the stored LastCallTime, creating
 * one note per image through makeNote. If no such notebook exists, it only creates the notebook
 * and saves its GUID, and uploads nothing in that call. The Evernote_pref preferences are the
 * shared state: they hold the notebook GUID stamped on each note and the LastCallTime watermark
 * that the file scan and makeNote read and write.
 */
package com.jaldazo.smartpen.t_one_zero_one.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.android.asyncclient.EvernoteCallback;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.client.android.asyncclient.EvernoteUserStoreClient;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.DataCleanManager;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyEvernoteUtil {
    //笔记本GUID存储常量
    public final String PREFS_NOTEBOOK_GUID = "notebook_guid";
    //shardPreferences文件名
    public final String PREFS_NAME = "Evernote_pref";

    private static final String TAG = "MyEvernoteUtil";

    /**
     * Returns immediately; all work runs in Evernote async callbacks and a new thread, so the
     * caller never learns the result.
     */
    public void setMakeNote(Context context) throws IOException {
        final Context context1 = context;
        EvernoteNoteStoreClient client = EvernoteSession.getInstance().getEvernoteClientFactory().getNoteStoreClient();
        client.listNotebooksAsync(new EvernoteCallback<List<Notebook>>() {
            @Override
            public void onSuccess(List<Notebook> result) {
                boolean hasNotebook = false;
                for (Notebook notebook : result) {
                    // Matched by exact name against the localized app name; the first notebook
                    // with that name wins, and its GUID replaces any stored one.
                    if (notebook.getName().equals(context1.getString(R.string.app_name))) {
                        hasNotebook = true;
                        saveNotebookGuid(context1, notebook.getGuid());
                        break;
                    }
                }

                if (hasNotebook) { // create note direct
                    final EvernoteNoteStoreClient mClient = client;
                    final Context context = context1;
                    Runnable runnable = new Runnable() {
                        private String mNoteTitle;
                        private String mContent;
                        @Override
                        public void run() {
                            InputStream in = null;
                            try {
                                Log.i(TAG, "notebook existed! 笔记本已存在");
                                mNoteTitle = context.getString(R.string.note) + Utils.getTime();//笔记名称
                                // Captured once so the scan's upper bound and the timestamp saved
                                // after the final upload are the same value.
                                long currTime = System.currentTimeMillis();

                                List<String> imageFileNames = GetImageFileName(context, currTime, Constants.getAutoCloudFilePath());
                                // Read before the loop so that every note except a fully
                                // successful final one saves the old watermark back instead of
                                // advancing it.
                                long lastCallTime = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("LastCallTime", 0);
                                boolean allUploaded = true;
                                Log.i(TAG, "run: imageFileNames = "+imageFileNames);
                                for (int i = 0; i < imageFileNames.size(); i++) {
                                    String fileName = imageFileNames.get(i);
                                    in = new BufferedInputStream(new FileInputStream(fileName));
                                    // EvernoteUtil.hash reads the stream to compute the content
                                    // hash the Resource needs alongside the file.
                                    FileData data = new FileData(EvernoteUtil.hash(in), new File(imageFileNames.get(i)));
                                    ResourceAttributes attributes=new ResourceAttributes();
                                    // Each image gets its own note and resource, and all notes
                                    // from one run share the same title and attachment name.
                                    attributes.setFileName(mNoteTitle+".png");
                                    List<Resource> resources = new ArrayList<Resource>();
                                    Resource resource = new Resource();
                                    resource.setData(data);
                                    resource.setMime("image/png");
                                    resource.setAttributes(attributes);
                                    resources.add(resource);
                                    mContent = "";
                                    Log.i(TAG, "run: resources = "+resources);
                                    if (resources.size()!=0&&Utils.isNetworkAvaliable(context)){
                                        // The watermark moves to currTime only when the final
                                        // image uploads after every earlier one succeeded. For
                                        // example, with 3 images where the second fails, the third
                                        // saves lastCallTime, so all three fall in the next scan's
                                        // range.
                                        boolean isLast = allUploaded && i == imageFileNames.size() - 1;
                                        Note created = makeNote(mClient, mNoteTitle, resources, mContent,context,isLast ? currTime : lastCallTime);
                                        if (created == null) {
                                            allUploaded = false;
                                        }
                                    } else {
                                        // Without a network the image is skipped and counted as a
                                        // failure, so the watermark cannot advance in this run.
                                        allUploaded = false;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    };
                    Thread thread = new Thread(runnable);
                    thread.start();

                } else {//create noteBook　not exist : create and create note
                    Log.i(TAG, "notebook not existed, create it! 笔记本不存在,创建它!");
                    // This branch ends after saving the new notebook's GUID; the images wait for a
                    // later call that finds the notebook.
                    Notebook notebook = new Notebook();
                    //设置自动同步的笔记本名称
                    notebook.setName(context1.getString(R.string.app_name));
                    client.createNotebookAsync(notebook, new EvernoteCallback<Notebook>() {
                        @Override
                        public void onSuccess(Notebook result) {
                            Log.i(TAG, "create notebook success! 创建笔记本成功!");
                            saveNotebookGuid(context1, result.getGuid());

                        }

                        @Override
                        public void onException(Exception ex) {
                            Log.i(TAG, "has no notebook >> create notebook exception!没有此笔记本> >创建笔记本错误!");
                        }
                    });
                }
            }

            @Override
            public void onException(Exception ex) {
                Log.d(TAG, "list notebook exception ! 笔记本列表错误");
                Utils.showToast(context1,context1.getString(R.string.link_timeout), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 保存笔记本GUID
     */
    private void saveNotebookGuid(Context context, String guid) {
        // Null or empty GUIDs are ignored, so an existing stored value is kept.
        if (!TextUtils.isEmpty(guid)) {
            SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREFS_NOTEBOOK_GUID, guid);
            editor.commit();
        }
    }

    /**
     * 获取笔记本GUID
     */
    private String getNotebookGuid(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null until a GUID has been saved.
        return pref.getString(PREFS_NOTEBOOK_GUID, null);
    }

    /**
     * Returns the non-directory files directly under the folder that end in .png, ignoring case,
     * and whose modification time lies in [LastCallTime, currTime]. For example, with LastCallTime
     * 1000 and currTime 5000, files modified at 1000 or 3000 are kept, and one modified at 6000
     * waits for a later run. A missing folder yields an empty list.
     */
    private List<String> GetImageFileName(Context context, long currTime, String fileAbsolutePath) {
        //上次同步笔记的时间
        long LastCallTime = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("LastCallTime", 0);
        List<String> ImageFile = new ArrayList<String>();
        File file = new File(fileAbsolutePath);
        Log.i(TAG, "GetImageFileName: fileAbsolutePath = "+fileAbsolutePath);
        if (file.exists()) {
            File[] subFile = file.listFiles();

            for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
                // 判断是否为文件夹
                if (!subFile[iFileLength].isDirectory()) {
                    String filePath = subFile[iFileLength].getPath();
                    long lastModified = subFile[iFileLength].lastModified();
                    // 判断是否为符合条件的文件名,并且是上次同步时间之后生成的笔记
                    if (filePath.trim().toLowerCase().endsWith(".png") && lastModified >= LastCallTime && lastModified <= currTime) {
                        ImageFile.add(filePath);
                    }
                }
            }
        } else {
            Log.i(TAG, "GetImageFileName: 没有需要同步的笔记");
        }


        return ImageFile;

    }

    /**
     * Builds the note, creates it synchronously on the calling thread, and returns the created
     * note, or null on any handled error. currTime is stored as LastCallTime only when creation
     * succeeds.
     */
    public Note makeNote(EvernoteNoteStoreClient noteStore, String noteTitle, List<Resource> resources,
                         String content, Context context,long currTime) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Note ourNote = new Note();

        // 设置标题
        ourNote.setTitle(noteTitle);
        //设置笔记本GUID
        ourNote.setNotebookGuid(getNotebookGuid(context));
        Log.i(TAG, "makeNote: 笔记本 Guid = "+getNotebookGuid(context));
        // 设置笔记内容
        String nBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        nBody += "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";

        // Start Content
        nBody += "<en-note>";
        nBody += content;
        // Add Resource objects to note body
        if (resources != null && resources.size() > 0) {
            nBody += "<br /><br />";
            ourNote.setResources(resources);
            for (Resource resource : resources) {
                nBody += EvernoteUtil.createEnMediaTag(resource);
            }
        }

        // End Content
        nBody += "</en-note>";

        ourNote.setContent(nBody);

        // Create note object
        EvernoteUserStoreClient userStore = EvernoteSession.getInstance().getEvernoteClientFactory().getUserStoreClient();
        Note note = null;
        User user = null;
        SyncState state=null;
        try {
            // User and sync state are fetched before createNote so their quota figures are
            // available if creation fails with QUOTA_REACHED.
            user=userStore.getUser();
            state=noteStore.getSyncState();

            note = noteStore.createNote(ourNote);
            editor.putLong("LastCallTime",currTime);
            Log.i(TAG, "makeNote: 创建笔记: "+noteTitle);
        } catch (EDAMUserException edue) {
            // "User" exceptions
            if (edue.getErrorCode() != EDAMErrorCode.QUOTA_REACHED || user == null || state == null) {
                edue.printStackTrace();
                editor.commit();
                return note;
            }
            // Remaining quota is the upload limit minus the amount uploaded. For example, a limit
            // of 600 with 550 uploaded leaves 50, which is formatted for the toast along with the
            // limit's end as the reset date.
            long totalMonthlyQuota = user.getAccounting().getUploadLimit();
            long usedSoFar = state.getUploaded();
            long quotaRemaining = totalMonthlyQuota - usedSoFar;
            String size = DataCleanManager.getFormatSize(quotaRemaining);
            Date resetDate = new Date(user.getAccounting().getUploadLimitEnd());
            Utils.showToast(context,context.getString(R.string.data_flow_exceeding)+size+context.getString(R.string.reset_date)+resetDate);
            System.out.println("EDAMUserException: 数据流量超出限制："+edue+"剩余"+size+",重置日期"+resetDate );

        } catch (EDAMNotFoundException ednfe) {
            System.out.println("EDAMNotFoundException: Invalid parent notebook GUID [无效的父笔记本GUID]");
        } catch (EDAMSystemException e) {
            e.printStackTrace();
        } catch (TException e) {
            e.printStackTrace();
            // Writes the stored watermark back unchanged, so a timeout never advances
            // LastCallTime.
            editor.putLong("LastCallTime",sharedPreferences.getLong("LastCallTime",0));
            System.out.println("印象笔记同步：网络超时！");
            Utils.showToast(context, context.getString(R.string.evernote_sync_overtime));
        }
        // Commits whatever was put above; on the quota, not-found and system-error paths nothing
        // was put, so the watermark stays as it was.
        editor.commit();
        return note;
    }
}
