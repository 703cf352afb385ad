/*
 * Saves a downloaded OkHttp response body to local storage. The folder is chosen from the
 * request's data_file_name header, and setFile returns a number for the kind of file stored. The
 * user JSON name gives 201801, a name containing "g_json_" gives 201802 under the group folder,
 * and the extensions csv, txt, amr and png give 201803 to 201806. For png, the user snapshot name
 * selects the user's folder and any other name the background folder. restoreFile does the writing
 * and throws IllegalStateException on I/O failure, which setFile turns into -1.
 */
package com.jaldazo.smartpen.t_one_zero_one.network;

import android.content.Context;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public class FileStorageHelper {
    Context context;

    public FileStorageHelper() {

    }

    public FileStorageHelper(Context context) {
        this.context = context;
    }


    /**
     * 保存到SD卡中
     */
    public static int setFile(Context context, String userId, Response response, Call call) {
        Log.e("TAG", "url###########" + call.request().headers("data_file_name"));
        // headers() returns a list, whose string form wraps the values in brackets; stripping them
        // turns "[a.csv]" into "a.csv". Several values would stay joined as "a, b".
        String fileName = call.request().headers("data_file_name").toString().replaceAll("\\[", "").replaceAll("\\]", "");
        // -1 is returned when there is no body, the extension is not csv, txt, amr or png,
        // or the file could not be saved.
        int key = -1;
        try {
        if (response.body() != null) {
            // Checked before the extension switch, so this exact name is always stored as the user
            // JSON whatever its extension.
            if (fileName.equals(Constants.getUserJSONInfoFileName())) {
                //用户信息配置文件
                restoreFile(Constants.getUserJsonFilePath(userId), fileName, response);
                key = 201801;
            } else {
                if (fileName.contains("g_json_")){
                    // The plain header value names the folder, so groupId "5" gives the folder "5".
                    String groupId = call.request().header("groupId");
                    restoreFile(Constants.getGroupConfigFilePath() + File.separator + groupId , fileName, response);
                    key = 201802;
                } else {
                    // Uses the text after the last dot; a name without a dot matches no case.
                    String fileType = fileName.substring(fileName.lastIndexOf('.') + 1);
                    Log.i("PenNote", "fileType = " + fileType);
                    String filePath;
                    switch (fileType) {
                        case "csv":
                            restoreFile(Constants.getPointFilePath(), fileName, response);
                            key = 201803;
                            break;
                        case "txt":
                            restoreFile(Constants.getInputFilePath(), fileName, response);
                            key = 201804;
                            break;
                        case "amr":
                            restoreFile(Constants.getRecordFilePath(), fileName, response);
                            key = 201805;
                            break;
                        case "png":
                            // Only the exact snapshot name goes to the per-user folder; any other
                            // png is stored as a background.
                            if (fileName.equals(Constants.getUserSnapshopFileName())) {
                                filePath = Constants.getUserSnapshopFilePath(userId);
                            } else {
                                filePath = Constants.getBackgroundFilePath();
                            }
                            restoreFile(filePath, fileName, response);
                            key = 201806;
                            break;
                    }

                }

            }
        }
        } catch (IllegalStateException e) {
            // restoreFile throws before key is assigned, so a failed save returns -1 like an
            // unknown type.
            key = -1;
        }
        return key;
    }

    /**
     * Writes the response body to fileDir/fileN, creating the folder if needed and replacing any
     * existing file; on an error the partial file is removed and an IllegalStateException is thrown.
     */
    private static void restoreFile(String fileDir, String fileN, Response response) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        File file = null;

        try {
            File fileBackup = new File(fileDir);
            // The result of mkdirs is not checked; if the folder is still missing, createNewFile
            // throws an IOException, which is handled below.
            if (!fileBackup.exists()) {
                //如果文件夹不存在,则建立新文件夹
                fileBackup.mkdirs();
            }
            is = response.body().byteStream();

            file = new File(fileDir, fileN);
            // Any existing file is deleted and recreated, so a new download fully replaces the old
            // copy.
            if (!file.exists()) {
                file.createNewFile();//自己新建文件到指定的位置
            } else {
                file.delete();//覆盖
                file.createNewFile();//自己新建文件到指定的位置
            }
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            // 下载完成
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // file is set only after the input stream is opened, so a failure before that point
            // leaves nothing to delete.
            if (file != null) file.delete();
            throw new IllegalStateException(e);
        } catch (IOException e) {
            e.printStackTrace();
            if (file != null) file.delete();
            throw new IllegalStateException(e);
        } finally {

            // Each stream is closed in its own try, so a failed close of one still lets the other
            // close; close errors are only printed.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
