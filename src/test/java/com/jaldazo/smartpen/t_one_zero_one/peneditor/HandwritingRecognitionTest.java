package com.jaldazo.smartpen.t_one_zero_one.peneditor;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.activity.HandWritingRecognizeActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.OcrServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandwritingRecognitionTest {

    /** The page's strokes go through the SDK and its native codec to the server; its text is shown. */
    @Test
    public void pageStrokesAreRecognisedByTheServer() throws Exception {
        OcrServer server = AppDriver.ocr();
        SmartPenEnterActivity editor = PenEditors.open(13).get();
        PenEditors.write(13, 30, 30, 33, 30);
        PenEditors.write(13, 30, 35, 31, 38);
        // the language chooser closed by the back key or a tap outside gives the bottom bar back
        AppDriver.tap(editor, "three_point_icon_id");
        PenEditors.tapIn(PenEditors.field(editor, "popupWindow"), "handwrit_recognition_layout_id");
        ((PopupWindow) PenEditors.field(editor, "languagePopupWindow")).dismiss();
        assertEquals(View.VISIBLE, ((View) PenEditors.field(editor, "bottomFrameLayout")).getVisibility());

        // The chooser must open again after the dismiss above.
        AppDriver.tap(editor, "three_point_icon_id");
        PenEditors.tapIn(PenEditors.field(editor, "popupWindow"), "handwrit_recognition_layout_id");
        PopupWindow languages = PenEditors.field(editor, "languagePopupWindow");
        PenEditors.tapIn(languages, "english_typeface");
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(HandWritingRecognizeActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records the started intent, so the recognition screen is built from it
        // by hand.
        HandWritingRecognizeActivity recognize = Robolectric.buildActivity(HandWritingRecognizeActivity.class, next)
                .setup().get();
        TextView text = AppDriver.view(recognize, "hand_writing_recognize");
        // Recognition answers off the main thread, so the text is polled for up to 10 s.
        AppDriver.waitFor(() -> text.getText().length() > 0, 10000);
        String sent = HandWritingRecognizeActivity.strokeList.getPointStr();
        // The server must receive exactly the point string the screen built.
        assertEquals(sent, server.lastStrokes());
        // every point of both strokes on the page goes out, each stroke's last one too
        assertEquals("eng: 2 strokes, " + ApplicationResources.gCurPointCount + " points", text.getText().toString());
    }
}
