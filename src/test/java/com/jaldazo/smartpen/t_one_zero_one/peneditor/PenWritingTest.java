package com.jaldazo.smartpen.t_one_zero_one.peneditor;

import android.content.Intent;
import android.view.ViewGroup;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.view.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PenWritingTest {

    /** Live dots become strokes drawn on the page, saved with its thumbnails; reopening shows them. */
    @Test
    public void penStrokesAreDrawnSavedAndShownAgain() throws Exception {
        ActivityController<SmartPenEnterActivity> editor = PenEditors.open(5);
        // Line draws are counted before writing, so only the lines added by the new strokes are
        // measured.
        int linesBefore = lines(editor.get());
        PenEditors.write(5, 30, 30, 40, 30, 40, 40);
        PenEditors.write(5, 60, 60, 70, 70);
        // the stroke that opened the editor went to the home screen; these two are the page's
        assertEquals(2, ApplicationResources.getService().strokeCountHashMap.get(PenEditors.BOOK)[5]);
        int points = ApplicationResources.gCurPointCount;
        // At least one line draw per point is expected.
        assertTrue(lines(editor.get()) - linesBefore >= points);

        String pointTable = ApplicationResources.gCurPointTableName;
        String classTable = ApplicationResources.getInstance().getCurClassType().getClassTableName();
        Intent intent = editor.getIntent();
        // The back icon is tapped before the lifecycle is closed, and the later saves are awaited.
        AppDriver.tap(editor.get(), "call_back_icon_id");
        editor.pause().stop().destroy();
        // The saved rows must match the point count; two distinct stroke ids must be among them.
        AppDriver.waitFor(() -> PenEditors.count("SELECT count(*) FROM " + pointTable) == points, 5000);
        assertEquals(2, PenEditors.count("SELECT count(DISTINCT stroke_id) FROM " + pointTable));
        AppDriver.waitFor(() -> PenEditors.count("SELECT count(*) FROM " + classTable
                + " WHERE point_table_name=? AND shot_cut IS NOT NULL AND screen_shot IS NOT NULL", pointTable) == 1, 5000);
        // The page PNG is named after its point table.
        File png = new File(Constants.getAutoCloudFilePath(), pointTable + ".png");
        AppDriver.waitFor(png::exists, 5000);

        // a later start: the page comes back from its point table
        ApplicationResources.getService().clearArrayData();
        // The editor is reopened with the same intent it was first started with.
        SmartPenEnterActivity again = PenEditors.reopen(intent).get();
        assertEquals(2, ApplicationResources.getService().strokeCountHashMap.get(PenEditors.BOOK)[5]);
        assertEquals(points, ApplicationResources.gCurPointCount);
        assertTrue(lines(again) >= points);
    }

    /** Lines drawn on the editor's canvas so far. */
    static int lines(SmartPenEnterActivity editor) {
        // Reads the DrawView's canvas field through its shadow and counts the line draws recorded
        // on it.
        DrawView canvas = (DrawView) ((ViewGroup) AppDriver.view(editor, "oid_canvas_layout")).getChildAt(0);
        ShadowCanvas shadow = shadowOf(canvas.canvas);
        return shadow.getLinePaintHistoryCount();
    }
}
