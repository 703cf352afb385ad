/*
 * A bound Android service that uploads the user's handwriting CSV, keyboard text, audio and
 * background image files, plus per-group JSON description files, to the upload URL, and also
 * starts downloads that may need a fresh token first. start() must run before anything else: it
 * registers a receiver for a custom broadcast action, creates the preference helper, alarm manager
 * and token task, and installs the token and login callbacks. Each alarm broadcast schedules the
 * next one and either refreshes the token through TokenTimeTask or goes straight to
 * getGroupFileFromTable. That method scans four folders through asycUpFileOneByOne, then uploads
 * JSON for groups whose update state is 1. Upload results come back on a main-looper handler: a
 * success handled while upDataAtEnd is set stores the pass start time as LastUpTime, and failed
 * requests are kept to be resent on the next pass.
 */
package com.jaldazo.smartpen.t_one_zero_one.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.FileInfo;
import com.jaldazo.smartpen.t_one_zero_one.bean.Group;
import com.jaldazo.smartpen.t_one_zero_one.bean.JsonBean;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.bean.UpFailFileBean;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.UpdateTokenCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.UserIsExistCallBack;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.service.TokenTimeTask;
import com.jaldazo.smartpen.t_one_zero_one.task.BaseHandler;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.F;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.JSONObjectMaker;
import com.jaldazo.smartpen.t_one_zero_one.utils.JSONUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharePreferencesUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AsycFileService extends Service {

	private static final String TAG = AsycFileService.class.getSimpleName();
	/**
	 * Created lazily by currentHandler on the main looper and passed with every upload request, so
	 * results reach baseHandlerInterface on the UI thread.
	 */
	public BaseHandler baseHandler;
	public BroadcastReceiver alarmReceiver;

	/**
	 * Becomes true when folder index 3 reaches its last path, or has nothing to send; while true,
	 * a successful upload response stores LastUpTime.
	 */
	public boolean upDataAtEnd = false;
	/**
	 * Marks that the pending token refresh was started by the alarm, so updateTokenCallBack
	 * resumes the upload pass rather than a download.
	 */
	boolean isUp = false;
	public AlarmManager alarmManager;
	/**
	 * Reloaded from preferences on each folder scan; files modified before it are skipped here and
	 * in the group-file methods.
	 */
	public long lastUpTime;
	/**
	 * Taken before any folder is listed, so a file written while the pass runs has a later time
	 * and is picked up by the next pass.
	 */
	private long scanStartTime;

	public List<String> pathList;
	BaseHandler.BaseHandlerInterface baseHandlerInterface = new BaseHandler.BaseHandlerInterface() {

		@Override
		public void toHandleMessage(Message msg) {
			// REQUEST_CODE_SEND_FILE reports an outcome: arg1 equal to 1 means the request
			// completed and arg2 holds the HTTP status. Code 1001 carries a request to retry.
			switch (msg.what) {
				case NetWorkConnectUtils.REQUEST_CODE_SEND_FILE:
					//请求结果
					int resultMessage = msg.arg1;
					int reponseCode = msg.arg2;
					if (resultMessage == 1) {
						if (reponseCode == 200) {
							//上传成功
							if (upDataAtEnd){
								// The current user is reloaded when the static field is null,
								// because its login is the key under which the per-user
								// preferences are stored.
								if (ApplicationResources.gCurUser == null){
									ApplicationResources.gCurUser = ApplicationResources.getCurUser(getApplicationContext());
								}
								// LastUpTime is saved only when upDataAtEnd is set, which makes
								// the next scan skip files older than the start of this pass.
								sharePreferencesUtils.save(ApplicationResources.gCurUser.getLogin(), "LastUpTime", scanStartTime);
							}
						} else {
							//上传失败
							Log.e("TAG", "上传失败");
						}
					} else {
						Log.e("TAG", "上传失败");
					}
					break;
				case 1001:
					//上传失败的文件
					UpFailFileBean upFailFileBean = (UpFailFileBean) msg.obj;
					// The first failure of a pass clears the list the pass has already resent;
					// later failures of the same pass are added to it.
					if (isFirstFail == false){
						if (upFailList == null){
							upFailList = new ArrayList<>();
						}
						upFailList.clear();
						isFirstFail = true;
					}
					// The bean keeps the request body and headers, which lets asycUpFileOneByOne
					// resend it through failFileAgainUp without rebuilding the request.
					upFailList.add(upFailFileBean);

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Static so the static download entry point and this instance's token callback share one
	 * header map; after a token refresh only Authorization is rewritten.
	 */
	static ConcurrentHashMap<String, String> httpHeadOfDownload;

	/**
	 * Set by asycDownLoadFile when the token is too old, and read and cleared by
	 * updateTokenCallBack.
	 */
	static boolean isDownload = false;
	/**
	 * One map is reused for every file of a pass: it is cleared and refilled before each send.
	 */
	private ConcurrentHashMap<String, String> httpHeadHashMap;

	/**
	 * Builds the handler only once; later calls keep the existing one.
	 */
	public void currentHandler() {
		if (baseHandler == null) {
			baseHandler = new BaseHandler(baseHandlerInterface,
					Looper.getMainLooper());
		}
	}

	/**
	 * 异步上传
	 */
	public void asycUpFileOneByOne(String[] pathAry, String[] fileType, String tokenId, String[] fileKey) {
		// Per-pass reset: upDataAtEnd stays false until folder index 3 is done, and isFirstFail
		// lets the first failure of this pass empty upFailList.
		upDataAtEnd = false;
		isFirstFail = false;
		scanStartTime = System.currentTimeMillis();

		if (httpHeadHashMap == null) {
			httpHeadHashMap = new ConcurrentHashMap<>();
		} else {
			httpHeadHashMap.clear();
		}

		if (pathList != null && pathList.size() > 0) {
			pathList.clear();
		} else {
			pathList = new ArrayList<>();
		}

		currentHandler();

		// Earlier failures are resent before the scan. The loop runs over a copy, and afterwards
		// upFailList is emptied, so each stored failure is resent from here once; a resend that
		// fails again is re-added through message 1001.
		if (upFailList != null && upFailList.size() > 0){
			List<UpFailFileBean> cloneOfUpFailList = new ArrayList<>(upFailList);
			for (UpFailFileBean up: cloneOfUpFailList){
				NetWorkConnectUtils.failFileAgainUp(getApplicationContext(), Constants.FILE_UPLOAD_URL, up.getRequestBody(), up.getHeaders(), baseHandler);
			}
			cloneOfUpFailList.clear();
			upFailList.clear();
		}

		// pathAry[i], fileType[i] and fileKey[i] are read together, so the three arrays from
		// initArguments must line up; indexes 0 to 3 map to groupId and data_type 1 to 4.
		for (int i = 0; i < pathAry.length; i++) {

			pathList.clear();
			// The returned paths point at copies in the common files folder, not at the original
			// files.
			pathList = getAllFilePathInFloder(pathAry[i], fileType[i]);
			if (pathList != null && pathList.size() > 0) {

				for (int j = 0; j < pathList.size(); j++) {
					File uploadFile = new File(pathList.get(j));
					F.out("==============zgpuploadFileName=======================" + uploadFile.getName());

					if (uploadFile.exists()) {

						httpHeadHashMap.clear();
						httpHeadHashMap.put("ContentType", "multipart/form-data");
						httpHeadHashMap.put("Accept", "application/json");
						httpHeadHashMap.put("Authorization", "Bearer " + tokenId);

						if (i == 0){
							httpHeadHashMap.put("groupId", "1");
							httpHeadHashMap.put("data_type", "1");
							httpHeadHashMap.put("groupId_describe", "20180101");
						} else if (i == 1){
							httpHeadHashMap.put("groupId", "2");
							httpHeadHashMap.put("data_type", "2");
							httpHeadHashMap.put("groupId_describe", "20180102");
						}else if (i == 2){
							httpHeadHashMap.put("groupId", "3");
							httpHeadHashMap.put("data_type", "3");
							httpHeadHashMap.put("groupId_describe", "20180103");
						}else if (i == 3){
							// The end of folder index 3 ends the pass. The flag is also set when
							// that last file is missing and when the folder yields nothing, so a
							// pass ending that way still lets LastUpTime be saved.
							if (j == pathList.size() - 1){
								upDataAtEnd = true;
							}
							httpHeadHashMap.put("groupId", "4");
							httpHeadHashMap.put("data_type", "4");
							httpHeadHashMap.put("groupId_describe", "20180104");
						}

						httpHeadHashMap.put("data_file_name", uploadFile.getName());
						// Each file goes out as its own asynchronous request with the folder's
						// key; the result arrives later as a handler message.
						NetWorkConnectUtils.sendFileToServer(getApplicationContext(), Constants.FILE_UPLOAD_URL, uploadFile, httpHeadHashMap, baseHandler, fileKey[i]);
					} else {
						if (i == 3 && j == pathList.size() - 1)
							upDataAtEnd = true;
						F.out("zgp===" + uploadFile.getName() + "不存在");
					}
				}

			} else {
				if (i == 3)
					upDataAtEnd = true;
			}
		}
	}

	/**
	 * 获取文件夹中所有的文件
	 *
	 * @param filePath 路径
	 * @return List<String>
	 */
	public List<String> getAllFilePathInFloder(String filePath, String fileType) {
		String fileFormat = "";
		// Maps the type code to the file suffix that the scan accepts: "1" csv, "2" txt, "3" amr,
		// "4" png.
		switch (fileType) {
			case "1":
				fileFormat = ".csv";
				break;
			case "2":
				fileFormat = ".txt";
				break;
			case "3":
				fileFormat = ".amr";
				break;
			case "4":
				fileFormat = ".png";
				break;
		}
		if (ApplicationResources.gCurUser == null){
			ApplicationResources.gCurUser = ApplicationResources.getCurUser(getApplicationContext());
		}
		lastUpTime = sharePreferencesUtils.get(ApplicationResources.gCurUser.getLogin(), "LastUpTime");
		List<String> allNeedUpPathList = new ArrayList<>();
		File file = new File(filePath);
		F.out("===================zgpfilePath========" + filePath);
		if (file.exists()) {
			File[] fileArray = file.listFiles();
			F.out("==========================zgpfileArray===================" + fileArray);
			for (int i = 0; i < fileArray.length; i++) {
				long theLastModiflyTime = fileArray[i].lastModified();
				String path = fileArray[i].getPath();
				String name = fileArray[i].getName();
				// A file is kept only if it is non-empty, its trimmed lower-case path has the
				// suffix, it is not dated in the future, and it was modified at or after
				// lastUpTime. Example: with lastUpTime 1000, a file modified at 1000 is sent and
				// one modified at 999 is skipped.
				if (fileArray[i].length() > 0 && path.trim().toLowerCase().endsWith(fileFormat) && System.currentTimeMillis() >= theLastModiflyTime  && theLastModiflyTime >= lastUpTime) {
					// Listing also copies: each match is copied into the common folder and the
					// copy's path is collected.
					allNeedUpPathList.add(getSaveFilePath(fileArray[i].getParent(), name));
				}
			}
		}
		return allNeedUpPathList;
	}

	/**
	 * @param filePath
	 * @return 复制文件到自己应用下
	 */
	private String getSaveFilePath(String filePath, String fileName) {

		// Copies go into one shared folder under the source file's name, so a later file with the
		// same name replaces the earlier copy.
		File resourceFile = new File(filePath, fileName);
		String dirPath = Constants.getCommonFilesPath();
		File dirFile = new File(dirPath);

		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File shareFile = new File(dirPath, fileName);

		// A stale copy is deleted and an empty file created before the copy is written.
		if (shareFile.exists()) {
			shareFile.delete();
		}

		try {
			shareFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Utils.copy(resourceFile.getAbsolutePath(), shareFile.getAbsolutePath());

		if (shareFile.exists()) {
			// chmod 600 leaves the copy readable and writable by the owner only;
			// ProcessBuilder.start does not wait, so the path can be returned before the mode
			// changes.
			String[] command = {"chmod", "600", shareFile.getAbsolutePath()};
			ProcessBuilder builder = new ProcessBuilder(command);
			try {
				builder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return shareFile.getAbsolutePath().toString();
	}

	/**
	 * Must run before setAlarm, cancelAlarm or any upload, since they use the alarm manager,
	 * preferences and token task created here. The null check on the receiver means it is
	 * registered only once per instance.
	 */
	public void start(){
		if (alarmReceiver == null) {
			creatAlarmReceiver();
			registerAlarmReceiver();
		}
		if (sharePreferencesUtils == null) {
			sharePreferencesUtils = new SharePreferencesUtils(this);
		}
		if (alarmManager == null) {
			alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
		}
		if (tokenTimeTask == null){
			tokenTimeTask = new TokenTimeTask(this);
		}
		// The callbacks are installed on every call, so the latest start() decides where token
		// results and login events go.
		tokenTimeTask.setUpdateTokenCallBack(updateTokenCallBack);
		ApplicationResources.setUserIsLoginCallBack(userIsExistCallBack);
	}

	public void cancelAlarm(){
		// Built with the same action and request code 0 as in setAlarm, so this PendingIntent
		// matches the scheduled one and cancel removes it.
		PendingIntent cancalPendingIntent = getPendingIntent();
		alarmManager.cancel(cancalPendingIntent);
	}

	/**
	 * 设置 闹钟时间
	 * @param delayTime
	 */
	public void setAlarm(long delayTime){
		PendingIntent pIntent = getPendingIntent();
		// RTC_WAKEUP uses wall-clock time and wakes the device. set() fires once, which is why the
		// receiver schedules the next alarm each time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, pIntent);
	}

	public PendingIntent getPendingIntent(){
		Intent intent = new Intent();
		intent.setAction("com.jaldazo.smart_pen.upload");
		return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
	}

	public void registerAlarmReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jaldazo.smart_pen.upload");
		registerReceiver(alarmReceiver, intentFilter);
	}

	public void unRegisterAlarmReceiver() {
		if (alarmReceiver != null) {
			unregisterReceiver(alarmReceiver);
		}
	}

	public void creatAlarmReceiver() {
		alarmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.jaldazo.smart_pen.upload".equals(intent.getAction())) {
					if (Utils.isNetworkAvaliable(getApplicationContext())){
						// With a network, the next alarm is set 1,800,000 ms (30 minutes) ahead
						// before any work starts, so a failing pass does not stop the cycle.
						cancelAlarm();
						setAlarm(1800000);
						if (ApplicationResources.gCurUser == null){
							ApplicationResources.gCurUser = ApplicationResources.getCurUser(getApplicationContext());
						}
						// A token saved 600,000 ms (10 minutes) ago or more is refreshed first;
						// isUp makes the token callback continue with the upload pass.
						if (System.currentTimeMillis() - sharePreferencesUtils.get(ApplicationResources.gCurUser.getLogin(), "tokenTimeOut") >= 600_000){
							isUp = true;
							tokenTimeTask.start();
						} else {
							getGroupFileFromTable();
						}
					} else {
						cancelAlarm();
						// Without a network, the check is retried after 5,000 ms (5 seconds).
						setAlarm(5000);
					}
				}
			}
		};
	}


	/**
	 * Created by the handler on the first failure and null until then.
	 */
	List<UpFailFileBean> upFailList;

	/**
	 * Reset at the start of every pass; set by the first failure message handled after that.
	 */
	boolean isFirstFail;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and cancels the pending alarm, so no later broadcast starts a
		// pass for this instance.
		unRegisterAlarmReceiver();

		cancelAlarm();
	}

	/**
	 * 上传的一些规定 配置
	 *
	 * @return
	 */
	public String[][] initArguments() {
		// The order fixes each index's meaning in asycUpFileOneByOne: 0 point CSV, 1 input text, 2
		// record, 3 background. The background folder is last because its end sets upDataAtEnd.
		String[] pathAry = new String[]{Constants.getPointCSVFilePath(), Constants.getInputFilePath(), Constants.getRecordFilePath(), Constants.getBackgroundFilePath()};
		String[][] params = new String[][]{pathAry, Constants.fileType, Constants.fileKey};
		return params;
	}

	/**
	 * Called by TokenTimeTask. A non-empty token is saved with the current time as tokenTimeOut,
	 * which restarts the 10-minute window, and the waiting operation resumes; isUp is checked
	 * before isDownload. An empty or null token clears both flags and the waiting operation is
	 * dropped.
	 */
	UpdateTokenCallBack updateTokenCallBack = new UpdateTokenCallBack() {
		@Override
		public void onUpdateCallBack(String token) {
			if (token != null && !"".equals(token)){
				initArguments();
				if (ApplicationResources.gCurUser == null){
					ApplicationResources.gCurUser = ApplicationResources.getCurUser(getApplicationContext());
				}
				sharePreferencesUtils.save(ApplicationResources.gCurUser.getLogin(), "tokenTimeOut", System.currentTimeMillis());
				sharePreferencesUtils.save(ApplicationResources.gCurUser.getLogin(), "lastToken", token);
				if (isUp){
					isUp = false;
					getGroupFileFromTable();
				} else if (isDownload){
					isDownload = false;
					if (httpHeadOfDownload != null){
						// Only Authorization is replaced; the other headers set by
						// initDownLoadData stay, and the request code is the one saved by the
						// latest asycDownLoadFile call.
						httpHeadOfDownload.put("Authorization", "Bearer " + token);
						NetWorkConnectUtils.jsonFromServerAboutGet(getApplicationContext(),
								Constants.DOWNLOAD_URL,
								httpHeadOfDownload, myBaseHandler, 3024, requestCoding);
					}
				}
			} else {
				if (isUp){
					isUp = false;
				}
				if (isDownload){
					isDownload = false;
				}
			}
		}
	};

	/**
	 * Each subfolder of the group config folder must have a numeric name, since it is parsed with
	 * Integer.parseInt to find that group's JSON file name. Qualifying txt files are copied and
	 * handed on together.
	 */
	public void test(){
		String path = Constants.getGroupConfigFilePath();
		File file = new File(path);
		List<String> pathList = new ArrayList<>();
		if (file.exists()) {
			File[] fileArray = file.listFiles();
			for ( File byFile: fileArray) {
				String byFilePath = byFile.getPath();
				String fileName = Constants.getGroupJsonFileName(Integer.parseInt(byFile.getName()));
				Log.e("TAG", byFilePath);
				Log.e("TAG", fileName);
				File groupFile = new File(byFilePath, fileName);
				if (groupFile.exists()) {
					if (groupFile.length() > 0 && groupFile.getPath().toLowerCase().endsWith("txt") && System.currentTimeMillis() > groupFile.lastModified() && groupFile.lastModified() >= lastUpTime) {
						pathList.add(getSaveFilePath(byFilePath, fileName));
					}
				} else {
					Log.e("TAG", groupFile.getName() + "不存在");
				}
			}
			getCurrentGroupFile(pathList);
		} else {
			Log.e("TAG", "JSON文件不存在");
		}
	}

	/**
	 * Marks only the last entry: for a list of 3, count goes 1, 2, 3 and only the third call gets
	 * flag true.
	 */
	public void getCurrentGroupFile(List<String> list){
		boolean flag = false;
		int count = 0;
		for (String path: list){
			count++;
			if (count == list.size()){
				count = 0;
				flag = true;
			}
			File file = new File(path);
			if (file.exists()){
				resolveFile(file, flag);
			} else {
				Log.e("TAG", path + "文件不存在");
			}
		}
	}
	public void resolveFile(File file, boolean flag){
		// The group id is the part of the name from "g_json_" onward; a name without it makes
		// indexOf return -1 and substring throw.
		String groupId = file.getName().substring(file.getName().indexOf("g_json_"), file.getName().length());
		String dataType = "";
		String fileName = "";
		ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<>();
		hashMap.put("ContentType", "multipart/form-data");
		hashMap.put("Accept", "application/json");
		hashMap.put("Authorization", "Bearer " + sharePreferencesUtils.getFrom(ApplicationResources.gCurUser.getLogin(), "lastToken"));
		hashMap.put("groupId", groupId);
		hashMap.put("dataType", dataType);
		hashMap.put("data_file_name", fileName);

		String fileMat = "";
		String fileKey = "";
		// The cases are the text after the last dot; a name without a dot matches none.
		switch (fileName.substring(fileName.lastIndexOf(".") + 1)){
			case "csv":
				fileMat = Constants.getPointCSVFilePath();
				fileKey = "HandWritingCsvFile";
				break;
			case "txt":
				fileMat = Constants.getInputFilePath();
				fileKey = "KeyBoardInputTxtFile";
				break;
			case "amr":
				fileMat = Constants.getRecordFilePath();
				fileKey = "AudioAmrFile";
				break;
			case "png":
				fileMat = Constants.getBackgroundFilePath();
				fileKey = "ImagePngFile";
				break;
		}
		File oneFile = new File(fileMat, fileName);
		if (oneFile.exists()){
			// Same rule as the folder scan: non-empty, not dated in the future, and modified no
			// earlier than lastUpTime; the file is then copied before upload.
			if (oneFile.length() > 0 && System.currentTimeMillis() > oneFile.lastModified() && oneFile.lastModified() >= lastUpTime){
				String path = getSaveFilePath(oneFile.getParent(), oneFile.getName());
				upFileTest(hashMap, path, flag, file, fileKey);
			} else {
				Log.e("TAG", oneFile.getName() + "无需上传");
			}
		} else {
			Log.e("TAG", oneFile.getName() + "文件不存在");
		}
	}

	/**
	 * Both branches send the data file. The last group file also sends the group JSON file itself,
	 * under the same groupId with dataType "2" and the keyboard-text key.
	 */
	public void upFileTest(ConcurrentHashMap<String, String> hashMap, String path, boolean flag, File file, String fileKey){
		if (flag == false){
			File upFile = new File(path);
			if (upFile.exists()){
				NetWorkConnectUtils.sendFileToServer(
						getApplicationContext(),
						Constants.FILE_UPLOAD_URL,
						upFile, hashMap, baseHandler,
						fileKey);
			} else {
				Log.e("TAG", upFile.getName() + "不存在");
			}
		} else {
			File upFile = new File(path);
			if (upFile.exists()){
				NetWorkConnectUtils.sendFileToServer(
						getApplicationContext(),
						Constants.FILE_UPLOAD_URL,
						upFile, hashMap, baseHandler,
						fileKey);
			} else {
				Log.e("TAG", upFile.getName() + "不存在");
			}
			ConcurrentHashMap<String, String> myHashMap = new ConcurrentHashMap<>();
			myHashMap.put("ContentType", "multipart/form-data");
			myHashMap.put("Accept", "application/json");
			myHashMap.put("Authorization", "Bearer " + sharePreferencesUtils.getFrom(ApplicationResources.gCurUser.getLogin(), "lastToken"));
			myHashMap.put("groupId", hashMap.get("groupId"));
			myHashMap.put("dataType", "2");
			myHashMap.put("data_file_name", file.getName());
			NetWorkConnectUtils.sendFileToServer(
					getApplicationContext(),
					Constants.FILE_UPLOAD_URL,
					file, myHashMap, baseHandler,
					"KeyBoardInputTxtFile");
		}
	}


	/**
	 * 表中群组的逻辑放在这里
	 */
	public void getGroupFileFromTable(){
		// The four folders are processed first, using the stored token. Then every group whose
		// update state is 1 has its JSON file built or read and uploaded as data type 2.
		String[][] params = initArguments();
		asycUpFileOneByOne(params[0], params[1], sharePreferencesUtils.getFrom(ApplicationResources.gCurUser.getLogin(), "lastToken"), params[2]);
		List<Group> list = ApplicationResources.myDataBaseSQliteService.getGroupListFromTable();
		for (Group group: list){
			if (group != null){
				if (group.getGroupUpdataStates() == 1){
					String groupType = group.getGroupType();
					String groupDesc = group.getGroupDescribe();
					switch (groupType){
						case "B":
							String jsonFileName = Constants.getBookJsonFileName();
							Book book = ApplicationResources.myDataBaseSQliteService.getBookByGroupID(Constants.getGroupID(groupType, group.getGroupID()));
							if (book != null){
								// The book JSON is written only when a book row exists for the
								// group; if no file exists afterwards, the group is logged and
								// skipped.
								new JSONObjectMaker().makeBookJSONObject(book, group);
							}
							File bookFile = getCommonJsonFile(groupType, group.getGroupID(), jsonFileName);
							if (bookFile.exists()){
								FileHelper.readTextFile(bookFile);
								uploadJsonFile(Constants.getGroupID(groupType, group.getGroupID()), groupDesc, 2, bookFile);

							} else {
								Log.e(TAG, bookFile.getName() + "不存在");
							}
							break;
						case "P":
							jsonFileName = Constants.getPageJsonFileName();
							// Each book has its own page table: the page that carries this group writes the JSON file.
							for (Book pageBook: ApplicationResources.myDataBaseSQliteService.getBooksListFromTable()){
								Page page = ApplicationResources.myDataBaseSQliteService.getPageFromTableName(Constants.getPageTableName(pageBook.getCustomerId()),
										"page_group_id=?", new String[]{Constants.getGroupID(groupType, group.getGroupID())});
								if (page != null && page.getPointTableName() != null){
									makePageJSONFile(pageBook, page, group.getGroupID());
								}
							}
							File pageFile = getCommonJsonFile(groupType, group.getGroupID(), jsonFileName);
							if (pageFile.exists()){
								// Every file listed in the page JSON is sent before the JSON file
								// itself.
								readFileList(pageFile, group, groupType, groupDesc);
								uploadJsonFile(Constants.getGroupID(groupType, group.getGroupID()), groupDesc, 2, pageFile);
							} else {
								Log.e(TAG, pageFile.getName() + "不存在");
							}
							break;
						case "I":
							jsonFileName = Constants.getInputJsonFileName();
							File inputFile = getCommonJsonFile(groupType, group.getGroupID(), jsonFileName);
							if (inputFile.exists()){
								readFileList(inputFile, group, groupType, groupDesc);
								uploadJsonFile(Constants.getGroupID(groupType, group.getGroupID()), groupDesc, 2, inputFile);

							} else {
								Log.e(TAG, inputFile.getName() + "不存在");
							}
							break;
					}
				}
			} else {
				Log.e(TAG, "group的值为" + group);
			}
		}
	}

	/**
	 * The page group's JSON file: the page's book and page rows as "info"; its point table (exported
	 * to csv), the records of its classify row and its background image as "file".
	 */
	private void makePageJSONFile(Book book, Page page, String gId){
		MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
		// The point table is exported to CSV first, so the csv named in the list matches the table
		// being described.
		dao.ExportToCSV(page.getPointTableName());
		List<FileInfo> fileInfoList = new ArrayList<>();
		FileInfo csvInfo = new FileInfo();
		csvInfo.setDataType(1);
		csvInfo.setFileName(page.getPointTableName() + ".csv");
		fileInfoList.add(csvInfo);
		String className = null;
		// Every class type is checked; if several have a row for this point table, the last one
		// found sets className, and records from all of them are listed.
		for (ClassType classType: dao.getClassTypeList()){
			Classify classify = dao.getClassifyFromTable(classType.getClassTableName(), "point_table_name=?", new String[]{page.getPointTableName()});
			if (classify != null){
				className = classType.getClassName();
				for (Record record: dao.getRecordFromTableByTableName(classify.getRecordTableName())){
					FileInfo amrInfo = new FileInfo();
					amrInfo.setDataType(3);
					amrInfo.setFileName(record.getSaveName() + ".amr");
					amrInfo.setShowName(record.getShowName());
					amrInfo.setRecordTime(record.getRecordTime());
					fileInfoList.add(amrInfo);
				}
			}
		}
		String pngName = Constants.getPageBackgroungFileName(page.getId()) + ".png";
		// The background image is listed only if its png exists in the background folder.
		if (new File(Constants.getBackgroundFilePath(), pngName).exists()){
			FileInfo pngInfo = new FileInfo();
			pngInfo.setDataType(4);
			pngInfo.setFileName(pngName);
			fileInfoList.add(pngInfo);
		}
		JsonBean jsonBean = new JsonBean();
		jsonBean.setBookNO(book.getBookNO());
		jsonBean.setBookName(book.getBookName());
		jsonBean.setBookCover(book.getBookCover());
		jsonBean.setWidth((float) page.getWidth());
		jsonBean.setHeight((float) page.getHeight());
		jsonBean.setPageNO(page.getPageNO());
		jsonBean.setClassName(className);
		new JSONObjectMaker().makePointJSONObject(this, jsonBean, fileInfoList, gId);
	}

	public File getCommonJsonFile(String groupType, String gId, String jsonFileName){
		// The folder is derived from the group id and type, so each group keeps its own JSON file.
		String commonPath = Constants.getJSONFilePath(gId, groupType);
		// The group's own file is sent: every group's file has the same name, so a shared copy
		// would be replaced by the next group's before it is sent.
		File commonFile = new File(commonPath, jsonFileName);
		return commonFile;
	}
	public void fileUpLoad(String fileName, String filePath, String groupId, String fileDecribe, int fileType){
		// The file is resolved under the given folder; a missing file is logged and not sent.
		String currentFilePath = Constants.getSDCardFilePath(filePath, fileName);
		File currentFile = new File(currentFilePath);
		if (ApplicationResources.gCurUser == null){
			ApplicationResources.gCurUser = ApplicationResources.getCurUser(this);
		}
		if (currentFile.exists()){
			ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>();
			concurrentHashMap.put("ContentType", "multipart/form-data");
			concurrentHashMap.put("Accept", "application/json");
			concurrentHashMap.put("Authorization", "Bearer " + sharePreferencesUtils.getFrom(ApplicationResources.gCurUser.getLogin(),"lastToken"));
			concurrentHashMap.put("groupId", groupId);
			concurrentHashMap.put("groupId_describe", fileDecribe);
			concurrentHashMap.put("data_type", String.valueOf(fileType));
			concurrentHashMap.put("data_file_name", currentFile.getName());
			// The token is read from preferences when the request is built, so it is the one saved
			// by the latest refresh.
			NetWorkConnectUtils.sendFileToServer(this, Constants.FILE_UPLOAD_URL, currentFile, concurrentHashMap, baseHandler, "fileKey");
		} else {
			Log.e(TAG, currentFile.getName() + "不存在");
		}
	}

	/**
	 * Same headers as fileUpLoad, but the caller passes the File and checks that it exists.
	 */
	public void uploadJsonFile(String groupId, String fileDecribe, int fileType, File currentFile){

		if (ApplicationResources.gCurUser == null){
			ApplicationResources.gCurUser = ApplicationResources.getCurUser(this);
		}
		ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>();
		concurrentHashMap.put("ContentType", "multipart/form-data");
		concurrentHashMap.put("Accept", "application/json");
		concurrentHashMap.put("Authorization", "Bearer " + sharePreferencesUtils.getFrom(ApplicationResources.gCurUser.getLogin(),"lastToken"));
		concurrentHashMap.put("groupId", groupId);
		concurrentHashMap.put("groupId_describe", fileDecribe);
		concurrentHashMap.put("data_type", String.valueOf(fileType));
		concurrentHashMap.put("data_file_name", currentFile.getName());
		NetWorkConnectUtils.sendFileToServer(this, Constants.FILE_UPLOAD_URL, currentFile, concurrentHashMap, baseHandler, "fileKey");
	}

	public void readFileList(File file, Group group, String groupType, String groupDesc){
		String jsonInfo = FileHelper.readTextFile(file);
		JsonBean jsonBean = JSONUtils.GroupJSONParse(jsonInfo);
		if (jsonBean != null){
			List<FileInfo> listFileInfo = jsonBean.getFileInfoList();
			for (FileInfo fileInfo: listFileInfo){
				int fileType = fileInfo.getDataType();
				String fileName = fileInfo.getFileName();
				// The type picks the folder and is sent as data_type. Example: an entry with type
				// 3 and name x.amr is looked up in the record folder and sent with data_type "3".
				// Types other than 1 to 4 are skipped.
				switch (fileType){
					case 1:
						String tableFileDataPath = Constants.getTableFilePath();
						fileUpLoad(fileName, tableFileDataPath, Constants.getGroupID(groupType, group.getGroupID()), groupDesc, fileType);
						break;
					case 2:
						String inputFileDataPath = Constants.getInputFilePath();
						fileUpLoad(fileName, inputFileDataPath, Constants.getGroupID(groupType, group.getGroupID()), groupDesc, fileType);
						break;
					case 3:
						String recordFileDataPath = Constants.getRecordFilePath();
						fileUpLoad(fileName, recordFileDataPath, Constants.getGroupID(groupType, group.getGroupID()), groupDesc, fileType);
						break;
					case 4:
						String imageFileDataPath = Constants.getBackgroundFilePath();
						fileUpLoad(fileName, imageFileDataPath, Constants.getGroupID(groupType, group.getGroupID()), groupDesc, fileType);
						break;
				}
			}
		} else {
			Log.e(TAG, "jsonBean的值为" + jsonBean);
		}
	}

	/**下载*/

	private static int requestCoding;
	/**
	 * Static and set by start(), so the static download methods can use them once some instance
	 * has started.
	 */
	private static TokenTimeTask tokenTimeTask;
	private static SharePreferencesUtils sharePreferencesUtils;
	/**
	 * Kept so a download that waits for a token refresh can report to the caller's handler.
	 */
	static BaseHandler myBaseHandler;

	/**
	 * 异步从服务器获取数据
	 * @param context
	 * @param userName 用户名
	 * @param groupId 群id 1,2,3....pagegroup
	 * @param dataType 数据类型
	 * @param dataFileName
	 * @param baseHandler : 返回的结果
	 */
	public static void asycDownLoadFile(Context context, String userName, String groupId, String dataType, String dataFileName,
										BaseHandler baseHandler, final int requestCode){
		// Stored statically so the token callback can reuse it; only the latest call's code is
		// kept.
		requestCoding = requestCode;
		if (Utils.isNetworkAvaliable(context)){
			// Headers are built before the token check, so after a refresh only Authorization
			// needs replacing.
			initDownLoadData(userName, groupId, dataType, dataFileName);
			// Same 10-minute rule as the upload alarm: an older token is refreshed, and
			// updateTokenCallBack sends the request.
			if (System.currentTimeMillis() - sharePreferencesUtils.get(userName, "tokenTimeOut") >= 600_000){
				isDownload = true;
				myBaseHandler = baseHandler;
				tokenTimeTask.start();
			} else {
				NetWorkConnectUtils.jsonFromServerAboutGet(context,
						Constants.DOWNLOAD_URL,
						httpHeadOfDownload, baseHandler, 3024, requestCoding);
			}
		} else {
			// Without a network the user only sees a toast; nothing is queued.
			Utils.showToast(context, context.getString(R.string.network_unavailable));
		}
	}

	/**
	 * The map is created once and reused; each call overwrites every key it sets, so only the
	 * latest request's values remain.
	 */
	public static void initDownLoadData(String userName, String groupId, String dataType, String dataFileName){
		if (httpHeadOfDownload == null) {
			httpHeadOfDownload = new ConcurrentHashMap<>();
		}

		httpHeadOfDownload.put("Accept", "*/*");
		httpHeadOfDownload.put("Authorization", "Bearer " + sharePreferencesUtils.getFrom(userName, "lastToken"));
		httpHeadOfDownload.put("groupId", groupId);
		httpHeadOfDownload.put("data_type", dataType);
		httpHeadOfDownload.put("data_file_name", dataFileName);
	}

	/**
	 * Lets a bound client get this service instance and call start() and the upload methods
	 * directly.
	 */
	public class MyBinder extends Binder {
		public AsycFileService getService() {
			return AsycFileService.this;
		}
	}

	private final MyBinder iBinder = new MyBinder();

    @Nullable
    @Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}

	UserIsExistCallBack userIsExistCallBack = new UserIsExistCallBack() {
		@Override
		public void onUserIsLoginCallback() {
			// Called through the login callback set in start(); this restarts the periodic
			// upload alarm for the user who logged in.
			cancelAlarm();
			// Schedules the first pass about 5 seconds after login; the receiver then keeps the
			// 30-minute cycle going.
			setAlarm(5000);
		}
	};
}
