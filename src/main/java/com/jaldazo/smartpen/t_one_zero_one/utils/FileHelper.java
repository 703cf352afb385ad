/*
 * Handles UTF-8 text, PNG and CSV files, plus deleting, renaming and cache clearing, for the app's
 * folders. I/O errors are caught and logged instead of thrown, and the callers get false, null or
 * an empty result. delete is the recursive core that deleteDir, clearChildren and so ClearCache
 * rely on. writeTextFile creates missing parent folders and is also the writer behind ExportToCSV.
 * Streams are closed through Utils.closeQuietly in finally blocks.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Plain file I/O for the app's folders.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }

    /**
     * Deletes the file (a folder with its content); a missing file is not an error.
     */
    public static boolean delete(File file) {
        // Returns false for a missing file. Otherwise the result reflects only the top-level
        // delete.
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children are deleted first because File.delete removes only an empty folder. A child
            // that cannot be deleted leaves the folder in place and makes the result false.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static void deleteDir(String path) {
        if (path == null) {
            return;
        }
        delete(new File(path));
    }

    /**
     * Renames the file inside its own folder; newFileName is a bare name.
     */
    public static boolean rename(String oldFullPath, String newFileName) {
        if (oldFullPath == null || newFileName == null) {
            return false;
        }
        File oldFile = new File(oldFullPath);
        if (!oldFile.exists()) {
            Log.e(TAG, "rename: no file " + oldFullPath);
            return false;
        }
        // When oldFullPath has no parent folder, getParentFile is null and the new name resolves
        // as a plain relative path.
        File newFile = new File(oldFile.getParentFile(), newFileName);
        // A different file that already has the new name is deleted first, since renameTo may fail
        // onto an existing target. The equality check keeps a rename to the same name from
        // deleting the file itself.
        if (newFile.exists() && !newFile.getAbsoluteFile().equals(oldFile.getAbsoluteFile())) {
            newFile.delete();
        }
        return oldFile.renameTo(newFile);
    }

    /**
     * Whole text file (UTF-8), or null when the file does not exist or cannot be read.
     */
    public static String readTextFile(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // The bytes are collected whole and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readTextFile: " + e.getMessage());
            return null;
        } finally {
            Utils.closeQuietly(in);
        }
    }

    /**
     * Whole text file; never null ("" when it is missing).
     */
    public static String readTxt(String path) {
        if (path == null) {
            return "";
        }
        String str = readTextFile(new File(path));
        return str == null ? "" : str;
    }

    /**
     * Writes (overwrites) the text file, creating its folders first.
     */
    public static void writeTextFile(File file, String info) {
        if (file == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // false means overwrite, not append. A null info leaves an empty file.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), UTF_8));
            writer.write(info == null ? "" : info);
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "writeTextFile: " + e.getMessage());
        } finally {
            Utils.closeQuietly(writer);
        }
    }

    /**
     * Saves the bitmap as PNG dirPath/fileName. A null bitmap writes nothing.
     */
    public static void savePictureToDataPath(Bitmap bitmap, String dirPath, String fileName) {
        if (bitmap == null || dirPath == null || fileName == null) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            // PNG is lossless, so the encoder ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "savePictureToDataPath: " + e.getMessage());
        } finally {
            Utils.closeQuietly(out);
        }
    }

    /**
     * Clears the temporary files: the app caches always; with clearAll also the share copies on
     * external storage (CommonFiles, CommonFile).
     */
    public static void ClearCache(Context context, boolean clearAll) {
        if (context == null) {
            return;
        }
        // Only the contents are removed; the cache folders themselves stay.
        clearChildren(context.getCacheDir());
        clearChildren(context.getExternalCacheDir());
        if (clearAll) {
            // With clearAll these share folders are removed as a whole, not only their contents.
            deleteDir(Constants.getCommonFilesPath());
            deleteDir(android.os.Environment.getExternalStorageDirectory() + File.separator + "CommonFile");
        }
    }

    private static void clearChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    /**
     * Writes the cursor (header line of column names, then one line per row) to
     * Constants.getTableFilePath()/fileName.
     */
    public static void ExportToCSV(Cursor cursor, String fileName) {
        if (cursor == null || fileName == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        String[] columns = cursor.getColumnNames();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(csvValue(columns[i]));
        }
        builder.append('\n');
        // moveToFirst is false for an empty cursor, which leaves just the header line. The cursor
        // ends past the last row and is not closed here.
        if (cursor.moveToFirst()) {
            do {
                for (int i = 0; i < columns.length; i++) {
                    if (i > 0) {
                        builder.append(',');
                    }
                    // BLOB cells become empty fields, so every row keeps the same number of
                    // columns as the header.
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                        builder.append(""); // BLOBs (images) are not exported
                    } else {
                        builder.append(csvValue(cursor.getString(i)));
                    }
                }
                builder.append('\n');
            } while (cursor.moveToNext());
        }
        // writeTextFile creates the table folder if it is missing and overwrites any earlier
        // export with the same name.
        writeTextFile(new File(Constants.getTableFilePath(), fileName), builder.toString());
    }

    private static String csvValue(String value) {
        if (value == null) {
            return "";
        }
        // A field holding a comma, quote or newline is quoted, with inner quotes doubled: a"b,c
        // becomes "a""b,c".
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
