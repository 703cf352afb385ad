/*
 * Uploads the current user's JSON info file and snapshot image to the server, and handles the
 * downloads that rebuild the user from the server's copy. UpdateUserInfo picks the file and
 * asycUserFile finds it on disk and builds the headers. If the saved token is under a minute old,
 * asycUserFile sends at once; otherwise a TokenTimeTask refreshes it and its callback sends.
 * Results arrive on a BaseHandler built on the main looper; a 200 upload either chains a snapshot
 * upload or notifies the listener, depending on flag. getUserInfoAbout starts a download of the
 * snapshot; its 201806 result requests the JSON file, and the 201801 result parses it, registers
 * the user locally and notifies the listener.
 */
package com.jaldazo.smartpen.t_one_zero_one.network;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.UpdateTokenCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.UpdateUserInfoListener;
import com.jaldazo.smartpen.t_one_zero_one.service.TokenTimeTask;
import com.jaldazo.smartpen.t_one_zero_one.task.BaseHandler;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.JSONUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharePreferencesUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class AsycUserInfo {
    /**
     * Static, so the values set by the last getUserInfoAbout call on any instance are the ones the
     * 201806 and 201801 handler cases read.
     */
    private static String userName, password;

    /**
     * Request headers for the current upload; replaced on each asycUserFile call, and the token
     * callback adds Authorization to this same map before sending.
     */
    private ConcurrentHashMap<String, String> concurrentHashMap;

    /**
     * File of the current upload; the token callback sends this one after a refresh. At the start
     * of the next asycUserFile call it is deleted from disk if it still exists.
     */
    private File file;

    /**
     * Key of the pending upload, kept so the token callback can send with the same key the direct
     * path would have used.
     */
    private String pendingDescrible;

    private TokenTimeTask tokenTimeTask;

    private Context context;

    private SharePreferencesUtils sharePreferencesUtils;

    /**
     * When true, a 200 upload result notifies the listener; when false, the result starts a
     * snapshot upload and sets it true, so that chain stops after one more upload.
     */
    private boolean flag = false;

    private UpdateUserInfoListener updateUserInfoListener = null;

    public AsycUserInfo(Context context) {
        this.context = context;
        getCurrentHandler();
    }

    /**
     * Each instance builds its own handler once, so results reach the instance that asked.
     */
    public void getCurrentHandler() {
        if (baseHandler == null) {
            baseHandler = new BaseHandler(baseHandlerInterface, Looper.getMainLooper());
        }
    }

    /**
     * 监听用户信息是否改变
     *
     * @param updateUser
     */
    public void setUpdateUserInfoListener(UpdateUserInfoListener updateUser) {
        this.updateUserInfoListener = updateUser;
    }

    /**
     * Runs after TokenTimeTask gets a new token. It saves the time and the token under the user's
     * login, so calls within the next 60 seconds reuse them without a refresh. It then sends the
     * file, headers and key that asycUserFile stored before it started the task.
     */
    private UpdateTokenCallBack updateTokenCallBack = new UpdateTokenCallBack() {
        @Override
        public void onUpdateCallBack(String retToken) {
            sharePreferencesUtils.save(ApplicationResources.gCurUser.getLogin(), "tokenTimeOut", System.currentTimeMillis());
            sharePreferencesUtils.save(ApplicationResources.gCurUser.getLogin(), "lastToken", retToken);
            concurrentHashMap.put("Authorization", "Bearer " + retToken);
            if (baseHandler == null) {
                baseHandler = new BaseHandler(baseHandlerInterface, Looper.getMainLooper());
            }
            NetWorkConnectUtils.sendFileToServer(context, Constants.FILE_UPLOAD_URL, file, concurrentHashMap, baseHandler, pendingDescrible);
        }
    };

    /**
     * flag 1 uploads the JSON file and marks it so the upload result does not chain a snapshot
     * upload; flag 2 uploads the snapshot; any other value uploads the JSON file and then the
     * snapshot after a 200 result.
     */
    public void UpdateUserInfo(int flag) {
        // Reset first: the upload result handler reads this field to decide whether a snapshot upload still
        // follows.
        this.flag = false;
        // A new task is made on every call; asycUserFile reaches tokenTimeTask.start(), so it
        // needs an UpdateUserInfo call on this instance first.
        tokenTimeTask = new TokenTimeTask(context);
        tokenTimeTask.setUpdateTokenCallBack(updateTokenCallBack);
        getCurrentHandler();
        if (flag == 1) {
            this.flag = true;
            String path = Constants.getUserJsonFilePath(ApplicationResources.gCurUserId);
            asycUserFile(path, "1", "2", Constants.getUserJSONInfoFileName(), Constants.fileKey[1]);
        } else if (flag == 2) {
            // This branch takes the user id from getCurUser(context), while the other branches use
            // gCurUserId; it also sends groupId "A0001", not "1".
            String userId = ApplicationResources.getCurUser(context).getUserId();
            String fileP = com.jaldazo.smartpen.t_one_zero_one.utils.Constants.getUserSnapshopFilePath(userId);
            asycUserFile(fileP, "A0001", "4", Constants.getUserSnapshopFileName(), Constants.fileKey[3]);
        } else {
            String path = Constants.getUserJsonFilePath(ApplicationResources.gCurUserId);
            asycUserFile(path, "1", "2", Constants.getUserJSONInfoFileName(), Constants.fileKey[1]);
        }
    }

    /**
     * @param filePath：    文件所在路径
     * @param groupId：     组ID
     * @param dataType：    文件类型
     * @param fileName：    文件名字
     * @param describle：   key
     */
    public void asycUserFile(String filePath, String groupId, String dataType, String fileName, String describle) {
        // Built here on every call, so the token callback, which uses this field, only works after
        // asycUserFile has run.
        sharePreferencesUtils = new SharePreferencesUtils(context);
        String userDescribe = ApplicationResources.getCurUser(context).getUserId();
        // Deletes the previous call's file before the new one is looked up.
        if (file != null && file.exists()) {
            file.delete();
        }
        // A null result means one of the two paths checked by getSDCardUserInfoFile is missing;
        // then nothing is sent and no handler message follows.
        file = getSDCardUserInfoFile(filePath, fileName, userDescribe);
        if (file != null && file.exists()) {
            if (concurrentHashMap != null) {
                concurrentHashMap.clear();
            }
            // The old map is cleared and then replaced, so headers from a previous upload never
            // carry over into this request.
            concurrentHashMap = initHttpHeadArgumnets(file, groupId, userDescribe, dataType);
            pendingDescrible = describle;
            if (ApplicationResources.gCurUser == null) {
                ApplicationResources.gCurUser = ApplicationResources.getCurUser(context);
            }
            // Milliseconds since the last saved refresh. For example, a token saved 30,000 ms ago
            // gives 30000 < 60000, so lastToken is reused; one saved 90,000 ms ago starts a
            // refresh instead.
            long timeToOut = System.currentTimeMillis() - sharePreferencesUtils.get(ApplicationResources.gCurUser.getLogin(), "tokenTimeOut");
            if (timeToOut < 60000L) {
                if (baseHandler == null) {
                    baseHandler = new BaseHandler(baseHandlerInterface, Looper.getMainLooper());
                }
                concurrentHashMap.put("Authorization", "Bearer " + sharePreferencesUtils.getFrom(ApplicationResources.gCurUser.getLogin(), "lastToken"));
                NetWorkConnectUtils.sendFileToServer(context, Constants.FILE_UPLOAD_URL, file, concurrentHashMap, baseHandler, describle);
            } else {
                //token失效，先更新token
                tokenTimeTask.start();
            }
        }

    }

    /**
     * Returns a file only when filePath/fileName exists and the path that
     * Constants.getSDCardFilePath derives from it also exists. It returns the derived file, not
     * the first one, and null in every other case.
     */
    public File getSDCardUserInfoFile(String filePath, String fileName, String userId) {
        File f = new File(filePath, fileName);
        Log.i("PenNote", "path = " + f.getPath());
        File file = null;
        if (f.exists()) {
            String path = Constants.getSDCardFilePath(filePath, f.getName());
            Log.i("PenNote", "otherPath = " + path);
            f = new File(path);
            if (f.exists()) {
                file = f;
            } else {
                Log.e("TAG", f.getName() + "不存在");
            }
        } else {
            Log.e("TAG", f.getName() + "不存在");
        }
        return file;
    }

    /**
     * Shared by uploads and downloads, so every result message for this instance is handled by the
     * switch below.
     */
    private BaseHandler baseHandler;
    private BaseHandler.BaseHandlerInterface baseHandlerInterface = new BaseHandler.BaseHandlerInterface() {
        @Override
        public void toHandleMessage(Message msg) {
            switch (msg.what) {
                // Download result for the user JSON file; arg1 and arg2 are only logged. The file
                // is read from the user's JSON folder and parsed to replace gCurUser.
                case 201801:
                    int responseResults = msg.arg1;
                    int responseCodes = msg.arg2;
                    Log.i("TAG", "responseResults = " + responseResults + ", responseCodes = " + responseCodes);
                    String path = Constants.getUserJsonFilePath(ApplicationResources.gCurUserId);
                    File file = new File(path, Constants.getUserJSONInfoFileName());
                    String content = FileHelper.readTextFile(file);
                    ApplicationResources.gCurUser = JSONUtils.UserJSONParse(context, content);
                    // A password exists only after getUserInfoAbout. In that case it is put on the
                    // parsed user before registration, and an upload thread is started with mode 1
                    // when the service is running.
                    if (password != null) {
                        ApplicationResources.gCurUser.setPassword(password);
                        ApplicationResources.myDataBaseSQliteService.RegisterUser(ApplicationResources.gCurUser);
                        if (ApplicationResources.getService() != null) {
                            ApplicationResources.getService().UploadFileThread(context, ApplicationResources.gCurUser, 1);
                        }
                    } else {
                        ApplicationResources.myDataBaseSQliteService.RegisterUser(ApplicationResources.gCurUser);
                    }
                    if (updateUserInfoListener != null) {
                        updateUserInfoListener.userInfoBeUpdated();
                    }
                    break;
                // Upload result. Only responseResult 1 together with HTTP code 200 counts as
                // success; any other pair is only logged.
                case NetWorkConnectUtils.REQUEST_CODE_SEND_FILE:
                    Log.e("PenNote", "user回调也执行了=====");
                    int responseResult = msg.arg1;
                    int responseCode = msg.arg2;
                    Log.i("TAG", "responseResult = " + responseResult + ", responseCode = " + responseCode);
                    if (responseResult == 1) {
                        if (responseCode == 200) {
                            // Traces of the chain: UpdateUserInfo(0) uploads the JSON, and its 200
                            // sets flag and uploads the snapshot, whose 200 notifies the listener.
                            // UpdateUserInfo(1) notifies after the JSON's 200. UpdateUserInfo(2)
                            // uploads the snapshot, and its 200 chains one more snapshot upload
                            // before notifying.
                            if (!flag) {
                                flag = true;
                                if (ApplicationResources.gCurUser == null) {
                                    ApplicationResources.gCurUser = ApplicationResources.getCurUser(context);
                                }
                                String fileP = Constants.getUserSnapshopFilePath(ApplicationResources.gCurUser.getUserId());
                                asycUserFile(fileP, "1", "4", Constants.getUserSnapshopFileName(), Constants.fileKey[3]);
                            } else {
                                if (updateUserInfoListener != null) {
                                    updateUserInfoListener.userInfoBeUpdated();
                                }
                            }
                            Log.e("TAG", "上传成功");
                        } else {
                            Log.e("TAG", responseCode + "responseCode");
                        }
                    } else {
                        Log.e("TAG", responseResult + "responseResult");
                    }
                    break;
                // The snapshot is ready, so the user JSON file is requested next; each download
                // reports with the key of the file it stored.
                case 201806:
                    //请求下载用户信息文件
                    AsycFileService.asycDownLoadFile(context, userName, "1", "2", Constants.getUserJSONInfoFileName(), baseHandler, NetWorkConnectUtils.REQUEST_CODE_USER_OR_CONFIG_FILE);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds a new header map for one multipart upload. group_describe carries the user id passed
     * by asycUserFile, and data_file_name is the bare file name without its folder.
     */
    public ConcurrentHashMap<String, String> initHttpHeadArgumnets(File file, String groupId, String group_describe, String dataType) {
        /**
         * 参数配置
         */
        ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("ContentType", "multipart/form-data");
        concurrentHashMap.put("Accept", "application/json");
        concurrentHashMap.put("groupId", groupId);

        concurrentHashMap.put("data_type", dataType);
        concurrentHashMap.put("groupId_describe", group_describe);
        concurrentHashMap.put("data_file_name", file.getName());
        return concurrentHashMap;
    }

    /**
     * 下载用户头像文件
     */
    public void getUserInfoAbout(Context context, String mLogin, String mPassword) {
        //请求下载用户头像文件
        userName = mLogin;
        // Kept in static fields for the later handler cases: userName names the JSON download, and
        // a non-null password triggers registration with that password.
        password = mPassword;
        // Uses the handler the constructor created, so the snapshot result comes back to this
        // instance's 201806 case.
        AsycFileService.asycDownLoadFile(context, mLogin, "1", "4", Constants.getUserSnapshopFileName(), baseHandler, NetWorkConnectUtils.REQUEST_CODE_USER_OR_CONFIG_FILE);
    }
}
