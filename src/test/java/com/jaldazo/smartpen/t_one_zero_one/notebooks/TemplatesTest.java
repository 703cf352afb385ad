/*
 * Robolectric tests for the template tab. Each test starts from a logged-in MainActivity with that
 * tab showing, then drives taps and checks three things: the static ApplicationResources fields,
 * the intent that opens SmartPenEnterActivity, and database rows. One test picks a template and
 * writes on it, one imports a page of an in-memory PDF through the content picker, and one taps
 * the template before anything is picked. The template name is a static field, so templateTab
 * blanks it first and no earlier value is carried in.
 */
package com.jaldazo.smartpen.t_one_zero_one.notebooks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.MainActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Shared setup for every test here: it blanks ApplicationResources.tempName, logs in through
     * AppDriver and taps the bottom bar's template tab. The blank name is what the no-pick test
     * relies on.
     */
    private static MainActivity templateTab() throws Exception {
        ApplicationResources.tempName = "";
        MainActivity main = AppDriver.loginToMain();
        AppDriver.tap(main, "fragment_bottom_template");
        return main;
    }

    /** Pick the meeting-minutes template, tap it and write on it with the pen. */
    @Test
    public void pickATemplateAndWriteOnIt() throws Exception {
        MainActivity main = templateTab();
        // Two picks in a row: the assertion below shows that the last one picked, meeting minutes,
        // is what ends up in tempName.
        Home.pick(main, main.getString(R.string.brainstorming));
        Home.pick(main, main.getString(R.string.meeting_minutes));
        assertEquals(main.getString(R.string.meeting_minutes), ApplicationResources.tempName);
        AppDriver.view(main, "template_image_view").performClick();
        // AppDriver.next hands back a controller for the activity the click started, so its intent
        // can be read and its lifecycle driven here.
        ActivityController<? extends Activity> editor = AppDriver.next(main);
        assertTrue(editor.get() instanceof SmartPenEnterActivity);
        // The extras are read with a default of 0 or null, so a missing extra fails instead of
        // matching. "resouceTag" holds the mipmap id of the template: h_001 after this pick, t_001
        // when nothing was picked.
        assertEquals(R.mipmap.h_001, editor.get().getIntent().getIntExtra("resouceTag", 0));
        assertEquals(Constants.newFlag, editor.get().getIntent().getStringExtra("intent_flag"));
        Home.write(0, 2, 200, 200, 260, 240, 320, 300);
        // The database checks run only after the editor has been paused, stopped and destroyed, so
        // they see what stays stored once it has left the screen.
        editor.pause().stop().destroy();
        // a note on a template stays in meeting minutes, with the template as its page
        assertEquals(1, AppDriver.column("select id from " + Home.classTable(3) + " where type=1").size());
        assertEquals(1, AppDriver.column("select id from b_" + Constants.getCustomerId(4)
                + " where page_no=2 and page_backgroung is not null").size());
    }

    /** A page of a PDF the picker hands over as content:// is shown as the template. */
    @Test
    public void importAPdfPageAsTemplate() throws Exception {
        MainActivity main = templateTab();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // A one-page A5 PDF is built in memory; the filled 200 by 300 rectangle gives the page
        // some content.
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A5);
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.addRect(40, 40, 200, 300);
                content.fill();
            }
            doc.save(pdf);
        }
        // The number after /document/ is the text the name label is expected to show below, so
        // changing one means changing the other.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        // Robolectric's content resolver shadow answers any open of this URI with the PDF bytes.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pdf.toByteArray()));

        AppDriver.view(main, "template_import_btn").performClick();
        // The import button starts a chooser for a result; the GET_CONTENT request it wraps sits
        // in its EXTRA_INTENT extra.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("application/pdf", get.getType());
        // Delivers an OK result carrying the URI to the chooser request, as if a document had been
        // chosen.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        TextView name = AppDriver.view(main, "template_name_tv");
        // The label may change only later, so the test polls for up to 20 seconds for it to read
        // 42 instead of asserting at once.
        AppDriver.waitFor(() -> "42".contentEquals(name.getText()), 20000);
        android.graphics.Bitmap shown = new Utils().getBitmapFromSP(main);
        assertNotNull(shown);
        // A5 is 420 x 595 points: the page is fitted to the screen keeping its shape
        assertEquals(420.0 / 595.0, shown.getWidth() / (double) shown.getHeight(), 0.01);
        assertNotNull(((ImageView) AppDriver.view(main, "template_image_view")).getDrawable());
    }

    /** Tapping the template before any pick writes on the template shown (no crash). */
    @Test
    public void templateTapBeforePickingUsesTheShownTemplate() throws Exception {
        // Nothing is picked, so tempName stays blank as templateTab left it.
        MainActivity main = templateTab();
        AppDriver.view(main, "template_image_view").performClick();
        // Only the started intent is inspected; no editor activity is built.
        Intent open = shadowOf(main).getNextStartedActivity();
        // With no pick the editor gets t_001, the template shown by default. The current class
        // type then points at the same class table whose rows the first test counts.
        assertEquals(R.mipmap.t_001, open.getIntExtra("resouceTag", 0));
        assertEquals(Home.classTable(3), ApplicationResources.getInstance().getCurClassType().getClassTableName());
    }
}
