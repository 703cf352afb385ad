/*
 * Tests the rules underneath the pen editor. Dot filtering by StrokeCorrector runs on its own,
 * with no app. The eraser's rectangle rule and the copying of thumbnails to linked rows use tables
 * the tests create themselves, after AppDriver.launch has started the app. Replay timing goes
 * through the opened editor, with the main looper stepped one millisecond at a time around each
 * point.
 */
package com.jaldazo.smartpen.t_one_zero_one.peneditor;

import android.graphics.Bitmap;
import android.widget.SeekBar;

import com.jaldazo.smartpen.t_one_zero_one.AppDriver;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Strokes;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.StrokeCorrector;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PenRulesTest {

    /**
     * Splits each coordinate into a whole part and hundredths, so 10.5 becomes 10 and 50. All
     * other fields are fixed.
     */
    private static Dot dot(Dot.DotType type, float x, float y) {
        int xi = (int) x, yi = (int) y;
        return new Dot(0, 0, 0, 0, 0, 0, xi, yi, Math.round((x - xi) * 100), Math.round((y - yi) * 100), 500, 0, type);
    }

    /** What the corrector hands on for a stroke, as "TYPE x" per point. */
    private static List<String> corrected(Dot... dots) {
        // A new corrector is used per stroke because it keeps state between calls. Each
        // correct_point call returns a collection, which may be empty or hold dots from earlier
        // calls, so all returns are collected in order.
        StrokeCorrector corrector = new StrokeCorrector();
        List<String> out = new ArrayList<>();
        for (Dot d : dots) {
            for (Dot o : corrector.correct_point(d)) {
                // The coordinate is rebuilt as x + fx / 100, turning 10 and 50 back into 10.5.
                out.add(o.type + " " + (o.x + o.fx / 100f));
            }
        }
        return out;
    }

    /** Stroke correction: points two behind, lone ups, far down-up pairs and fly points dropped, fast straight lines kept. */
    @Test
    public void strokeCorrectionKeepsStrokesAndDropsFlyPoints() {
        Dot.DotType D = Dot.DotType.PEN_DOWN, M = Dot.DotType.PEN_MOVE, U = Dot.DotType.PEN_UP;
        // A plain short stroke passes unchanged: down, two moves, up.
        assertEquals(list("PEN_DOWN 10.0", "PEN_MOVE 10.5", "PEN_MOVE 11.0", "PEN_UP 11.5"),
                corrected(dot(D, 10, 10), dot(M, 10.5f, 10), dot(M, 11, 10), dot(U, 11.5f, 10)));
        // An up with no stroke before it gives nothing.
        assertEquals(list(), corrected(dot(U, 10, 10)));
        // A down followed straight by an up 5 units away, with no moves, is dropped.
        assertEquals(list(), corrected(dot(D, 10, 10), dot(U, 15, 10)));
        // a spike off the line (a turn of more than 40 degrees and back) is dropped
        assertEquals(list("PEN_DOWN 10.0", "PEN_MOVE 10.5", "PEN_MOVE 11.0", "PEN_MOVE 11.5", "PEN_UP 12.0"),
                corrected(dot(D, 10, 10), dot(M, 10.5f, 10), dot(M, 15, 14), dot(M, 11, 10), dot(M, 11.5f, 10), dot(U, 12, 10)));
        // a down-move-up stroke whose middle is such a spike is dropped whole
        assertEquals(list(), corrected(dot(D, 10, 10), dot(M, 15, 14), dot(U, 10.5f, 10)));
        // a long straight jump is no fly point: every point stays
        assertEquals(list("PEN_DOWN 10.0", "PEN_MOVE 40.0", "PEN_MOVE 40.1", "PEN_MOVE 40.2", "PEN_UP 40.3"),
                corrected(dot(D, 10, 10), dot(M, 40, 10), dot(M, 40.1f, 10), dot(M, 40.2f, 10), dot(U, 40.3f, 10)));
    }

    private static List<String> list(String... items) {
        return Arrays.asList(items);
    }

    /** Eraser: a stroke goes when one of its points lies strictly inside the rectangle; the edge does not count. */
    @Test
    public void eraserTakesStrokesWithAPointStrictlyInside() throws Exception {
        AppDriver.launch();
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        // A point table private to this test, so its rows are known exactly: six points over three
        // strokes.
        String table = "p_rules_1";
        dao.createTable(Constants.getCreatePointTableNameString(table));
        float[][][] strokes = {
                {{12, 12}, {15, 15}},   // inside
                {{20, 15}, {25, 15}},   // on the right edge, then outside
                {{5, 5}, {8, 8}},       // outside
        };
        for (int s = 0; s < strokes.length; s++) {
            for (float[] p : strokes[s]) {
                // The loop index s is passed in as the stroke, so the first pair of points forms
                // stroke 0, the stroke expected to be erased.
                dao.addDataToPoint(table, dao.getPoint(p[0], p[1], 500, s, 0, 1, 0, 12, 0, "0", 0));
            }
        }
        // one pen unit = one pixel, no offsets (the editor sets its own geometry again when laid out)
        ApplicationResources.BG_WIDTH = 100;
        ApplicationResources.BG_HEIGHT = 100;
        // With these values the x mapping becomes x * 100 / (135.47 / 1.3547) = x * 100 / 100 = x,
        // and y likewise through 137.58 / 1.3758 = 100, so pen units equal pixels.
        ApplicationResources.A5_WIDTH = 135.47f;
        ApplicationResources.A5_HEIGHT = 137.58f;
        ApplicationResources.A5_X_OFFSET = 0;
        ApplicationResources.A5_Y_OFFSET = 0;
        ApplicationResources.ratio = 0;
        // The erase rectangle runs from (10, 10) to (20, 20).
        ApplicationResources.startPoint.put("pointX", 10f);
        ApplicationResources.startPoint.put("pointY", 10f);
        ApplicationResources.stopPoint.put("pointX", 20f);
        ApplicationResources.stopPoint.put("pointY", 20f);
        ApplicationResources.isWipe = true;
        // Arrays are cleared so the export builds the page only from this table, under book 50,
        // page 0.
        ApplicationResources.getService().clearArrayData();
        ApplicationResources.getService().ExportPointFromTableToArray(50, 0, table);
        Strokes[] page = ApplicationResources.getService().strokesHashMap.get(50)[0];
        assertNull(page[0]);
        // Stroke 1 starts at x = 20, exactly on the right edge, and stays. This shows that the
        // edge does not count as inside.
        assertNotNull(page[1]);
        assertNotNull(page[2]);
        // Deleting the erased stroke's rows happens later, hence the wait.
        AppDriver.waitFor(() -> PenEditors.count("SELECT count(*) FROM " + table + " WHERE stroke_id=0") == 0, 5000);
        // Six rows less the two of stroke 0 leaves four.
        assertEquals(4, PenEditors.count("SELECT count(*) FROM " + table));
    }

    /** Saving a page's thumbnails also refreshes the copies linked to its classify row (share_link_table). */
    @Test
    public void savedThumbnailsReachLinkedCopies() throws Exception {
        AppDriver.launch();
        MySQLiteCommonDao dao = ApplicationResources.myDataBaseSQliteService;
        // Two class tables, a main and a copy. Each gets one row for point table p_rules_2.
        String[] tables = {"class_rules_main", "class_rules_copy"};
        for (String table : tables) {
            dao.createTable(Constants.getCreateClassTableString(table));
            Classify row = new Classify();
            row.setInputType(1);
            row.setPointTableName("p_rules_2");
            dao.InsertClassify(table, row);
        }
        Classify page = dao.getClassifyFromTable(tables[0], "point_table_name=?", new String[]{"p_rules_2"});
        Relevance link = new Relevance();
        link.setMainClassTableName(tables[0]);
        link.setMainClassID(page.getId());
        link.setChildClassTableName(tables[1]);
        // The link points the main row at row id 1 of the copy table, the row checked below.
        link.setChildClassID(1);
        dao.AddRelevanceToTable(java.util.Collections.singletonList(link));
        ClassType type = new ClassType();
        type.setClassTableName(tables[0]);
        Bitmap shot = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        // The same bitmap serves as both thumbnails. The rows are looked up by point table
        // p_rules_2 and by the main table's name from type.
        ApplicationResources.getService().saveAndUpdata(shot, shot, "p_rules_2", null, null, page, type);
        // The linked copy is updated later, so the test waits until both of its image columns are
        // filled.
        AppDriver.waitFor(() -> PenEditors.count("SELECT count(*) FROM " + tables[1]
                + " WHERE id=1 AND shot_cut IS NOT NULL AND screen_shot IS NOT NULL") == 1, 5000);
        assertEquals(1, PenEditors.count("SELECT count(*) FROM " + tables[0] + " WHERE shot_cut IS NOT NULL"));
    }

    /** Replay timing: one point every gSpeed ms, 40/30/20/10 ms for 1x..4x, the chosen speed kept. */
    @Test
    public void replayDrawsOnePointPerSpeedStep() throws Exception {
        SmartPenEnterActivity editor = PenEditors.open(14).get();
        PenEditors.write(14, 20, 30, 40, 30);
        AppDriver.tap(editor, "replay_icon_id");
        SeekBar bar = AppDriver.view(editor, "seekBar");
        Set<Integer> speeds = new HashSet<>();
        // Five taps of multiple_id are made, and the speeds seen must form exactly the set {40,
        // 30, 20, 10}.
        for (int round = 0; round < 5; round++) {
            AppDriver.tap(editor, "multiple_id");
            int speed = ApplicationResources.gSpeed;
            speeds.add(speed);
            // Each chosen speed is also kept under the gSpeed key.
            assertEquals(String.valueOf(speed), Constants.getData(editor, "gSpeed", ""));
            AppDriver.tap(editor, "play_btn_id");
            int start = bar.getProgress();
            // Steps land at speed, 2*speed and so on. At speed 20, four steps have happened by 99
            // ms and the fifth lands at 100 ms.
            ShadowLooper.idleMainLooper(5L * speed - 1, TimeUnit.MILLISECONDS);
            assertEquals(start + 4, bar.getProgress());
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            assertEquals(start + 5, bar.getProgress());
            // Pausing leaves progress where it is, so the next round starts from there.
            AppDriver.tap(editor, "play_btn_id");
        }
        assertEquals(new HashSet<>(Arrays.asList(40, 30, 20, 10)), speeds);
    }
}
