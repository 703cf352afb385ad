package com.jaldazo.smartpen.t_one_zero_one.peneditor;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.view.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PenWritingTest {

    /** J11: live dots become strokes on the page, saved to its point table; reopening shows them. */
    @Test
    public void penStrokesAreDrawnSavedAndShownAgain() throws Exception {
        ActivityController<SmartPenEnterActivity> editor = PenEditors.open(5);
        PenEditors.write(5, 30, 30, 40, 30, 40, 40);
        PenEditors.write(5, 60, 60, 70, 70);
        String pointTable = ApplicationResources.gCurPointTableName;
        assertNotNull(pointTable);
        assertEquals(2, ApplicationResources.getService().strokeCountHashMap.get(PenEditors.BOOK)[5]);
        System.out.println("ink " + inkPixels(editor.get()));
        Intent intent = editor.getIntent();
        AppDriver.tap(editor.get(), "call_back_icon_id");
        editor.pause().stop().destroy();
        AppDriver.waitFor(() -> PenEditors.count("SELECT count(DISTINCT stroke_id) FROM " + pointTable) == 2, 5000);
        File png = new File(Constants.getAutoCloudFilePath(), pointTable + ".png");
        AppDriver.waitFor(png::exists, 5000);
        System.out.println("classType " + ApplicationResources.getInstance().getCurClassType().getClassTableName());

        ApplicationResources.getService().clearArrayData();
        ActivityController<SmartPenEnterActivity> again = PenEditors.reopen(intent);
        assertEquals(2, ApplicationResources.getService().strokeCountHashMap.get(PenEditors.BOOK)[5]);
        System.out.println("ink " + inkPixels(again.get()));
    }

    static int inkPixels(SmartPenEnterActivity editor) {
        DrawView view = null;
        android.view.ViewGroup canvas = AppDriver.view(editor, "oid_canvas_layout");
        view = (DrawView) canvas.getChildAt(0);
        Bitmap b = view.canvasBitmap;
        int ink = 0;
        for (int x = 0; x < b.getWidth(); x += 1) {
            for (int y = 0; y < b.getHeight(); y += 1) {
                int p = b.getPixel(x, y);
                if (p != Color.WHITE && p != 0) {
                    ink++;
                }
                if (x == 100 && y % 50 == 0) System.out.println("px " + Integer.toHexString(p));
            }
        }
        System.out.println("size " + b.getWidth() + "x" + b.getHeight() + " bg " + ApplicationResources.BG_WIDTH + "x" + ApplicationResources.BG_HEIGHT + " off " + ApplicationResources.A5_X_OFFSET + "," + ApplicationResources.A5_Y_OFFSET + " A5 " + ApplicationResources.A5_WIDTH + "x" + ApplicationResources.A5_HEIGHT);
        return ink;
    }
}
