/*
 * Captures the activity window into a bitmap, crops a region around a view and writes bitmaps as
 * PNG files. takeScreenShot grabs the decor view's drawing cache and cuts a rectangle at the
 * view's screen x and width. Its y and height come from the view itself or, when a height is
 * given, from the pen end point and offsets in ApplicationResources. shoot passes the crop to
 * savePic, and the two save methods write a caller's bitmap into fixed directories from Constants,
 * replacing any file with the same name.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {
	// 获取指定Activity的屏幕快照


    public static Bitmap takeScreenShot(Activity activity,View v,int mHeight,int endPointY)

    {

        View view = activity.getWindow().getDecorView();

        // The cache must be enabled and built before getDrawingCache returns the window image
        // cropped below.
        view.setDrawingCacheEnabled(true);

        view.buildDrawingCache();

        Bitmap b1 = view.getDrawingCache();

 

        // 获取状态栏高度

        Rect frame = new Rect();

        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        int statusBarHeight = frame.top;

 

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();

        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

 

        View content = activity.getWindow().findViewById(android.R.id.content);

        int contentTop = content.getTop();

        int x = contentTop - statusBarHeight;


        Bitmap b = null;

        int orH = 0;

        int y = 0;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // mHeight 0 crops exactly the view's on-screen bounds: its full height, starting at its
        // screen top.
        if(mHeight==0){
            orH = v.getHeight();
            y = location[1];
        }else{
            float statesHeight = ApplicationResources.gCurImageViewStartPointY-2*ApplicationResources.A5_Y_OFFSET;
            int minHeight = 2 * ApplicationResources.A5_Y_OFFSET + 100;
            float maxPointHeight = 2*ApplicationResources.A5_Y_OFFSET + ApplicationResources.BG_HEIGHT;
            float maxHeight = maxPointHeight - 100;
            // endPointY falls into one of three bands. With sample values A5_Y_OFFSET 10,
            // BG_HEIGHT 1000 and start Y 120, statesHeight is 100, minHeight 120, maxPointHeight
            // 1020 and maxHeight 920. Then endPointY 50 gives y 120, 500 gives 500+100-100 = 500,
            // and 950 gives 1020-200+100+20 = 940.
            if(endPointY < minHeight){
                y = (int)ApplicationResources.gCurImageViewStartPointY;
            }else if(endPointY > maxHeight){
                y = (int)(maxPointHeight - 200 + statesHeight + 20);
            }else{
                y = ((int)((endPointY+statesHeight)-100));
            }
            // A negative result falls back to the view's screen top.
            if(y < 0){
                y = location[1];
            }

            ClassType classType = ApplicationResources.getInstance().getCurClassType();
            // With no current class type, it is looked up in the database by the current book's
            // id.
            if(classType==null){
                final Book book = ApplicationResources.getCurBook();
                String whereStr = "id=?";
                classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable(whereStr, new String[]{
                        String.valueOf(book.getId())});
            }

            // For the class table of customer id 3, y becomes 475/2048 of
            // ApplicationResources.mHeight, whatever was computed above.
            if(Constants.getClassTableName(Constants.getCustomerId(3)).equals(classType.getClassTableName())){
                y = (int)(ApplicationResources.mHeight*475.0F/2048.0F);
            }

            orH = mHeight;
        }
        Log.i("PenNote", "endPointY = " + endPointY + ", y = " + y);
        // On OutOfMemoryError, null is returned and the drawing cache is left built.
        try {
            b = Bitmap.createBitmap(b1, location[0], y, v.getWidth(), orH);
            view.destroyDrawingCache();
        }catch (OutOfMemoryError e){

        }
        return b;
    }

    private static void savePic(Bitmap b, File filePath) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filePath);
            if (null != fos) {
                // PNG is lossless, so the quality argument 100 has no effect; stream errors are
                // only printed.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean saveBackgroundBitmap(Bitmap bmp, int pageId){

        String mPath = Constants.getBackgroundFilePath();
        File dirFile = new File(mPath);
        // mkdir creates only the last directory level, so its parent must already exist.
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        String bitName = Constants.getPageBackgroungFileName(pageId);

        Log.i("ScreenShot", "bitName = " + bitName);
        mPath = dirFile.getAbsolutePath() + File.separator + bitName + ".png";
        File f = new File(mPath);

        Log.i("ScreenShot", "bitmapPath = " + f.getAbsolutePath());

        // Any existing file with the same name is deleted and then recreated empty before writing.
        if(f.exists()){
            f.delete();
        }
        boolean flag = false;
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            // flag becomes true once compress returns, whatever compress itself returned; false
            // comes back only when the stream cannot be opened.
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return flag;
        }
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flag;
    }

    public static boolean saveMyBitmap(Bitmap bmp,String bitName) throws IOException {
        String mPath = Constants.getAutoCloudFilePath();

        File dirFile = new File(mPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        mPath = dirFile.getAbsolutePath() + File.separator + bitName + ".png";
        File f = new File(mPath);

        Log.i("ScreenShot", "bitmapPath = " + f.getAbsolutePath());

        if(f.exists()){
            f.delete();
        }
        boolean flag = false;
        // Unlike saveBackgroundBitmap, a failure to create the file throws IOException to the
        // caller.
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return flag;
    }

    public static void shoot(Activity activity, View view, File filePath) {
        // A null path does nothing. Otherwise missing parent directories are created with mkdirs,
        // and the full crop of view is written there.
        if (null != filePath) {
            if (!filePath.getParentFile().exists()) {
                filePath.getParentFile().mkdirs();
            }
            // Writes the screenshot as a PNG to filePath.
            savePic(takeScreenShot(activity,view,0,0), filePath);
        }
    }
}
