/*
 * Turns raw 17-byte pen packets into Dot objects and hands them, after stroke correction, to one
 * static listener. processDots buffers the first three packets of each stroke, checks whether the
 * first is a stray sample, and replays the kept packets through penStrokeDot; later packets go
 * straight through. penStrokeDot decodes the fields and, in format 0, folds book and page into one
 * coordinate plane. It then shifts the position by a tilt-dependent tip offset, classifies the dot
 * as down, move or up, and feeds it to StrokeCorrector. Stroke state lives in instance fields and
 * the static firstDot flag, so packets must arrive in order from one pen.
 */
package com.jaldazo.smartpen.t_one_zero_one.pencomm;

import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.TQLPenSignal;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class PenCommAgent {


    /**
     * Lazily created shared instance returned by GetInstance.
     */
    private static PenCommAgent pencommagent = null;
    /**
     * Static listener shared by all instances; while it is null, decoded dots are neither
     * corrected nor delivered.
     */
    private static TQLPenSignal pensignal;
    private static final String TAG = "PenCommAgent";
    private StrokeCorrector strokeCorrector;

    /**
     * Millimetres per coordinate unit on each axis, used to turn the millimetre tip offset into
     * coordinate units.
     */
    private static final double XDIST_PERUNIT = 1.3547;    //mm
    private static final double YDIST_PERUNIT = 1.3758;    //mm

    /**
     * Radius in millimetres of the tilt-dependent tip offset.
     */
    private static final double PENLEN_DISTANCE = 3.885;//mm

    private double goAngleOffsetX;
    private double goAngleOffsetY;
    private int goxa;
    private int goxb;
    private int goya;
    private int goyb;

    private int TotalPageID;
    private int Row;
    private int Column;

    /**
     * True while a stroke is in progress, from an accepted pen-down dot to the next pen-up;
     * static, so shared by all instances.
     */
    static private boolean firstDot = false;

    /**
     * Equals 17 degrees, added to the reported angle before the offset is computed.
     */
    private static int ANGLEOFFSET = (180-163);

    public PenCommAgent() {
        strokeCorrector = new StrokeCorrector();
    }

    private int gFlyPtCount = 0;

    private double omov_x = 0;
    private double omov_y = 0;
    private int omov_angle = 0;

    int gCurAngle = 0;
    int gAngle = 0;

    ArrayList<Dot> aFirstList = new ArrayList<>();

    /**
     * Creates the instance on first use; the second null check inside the lock on the TAG constant
     * stops two racing threads from each creating one.
     */
    public static PenCommAgent GetInstance() {
        if (pencommagent == null) {
            synchronized (TAG) {
                if (pencommagent == null) {
                    pencommagent = new PenCommAgent();
                }
            }
        }
        return pencommagent;
    }

    public static void setTQLPenSignalListener(TQLPenSignal PenSignal) {
        pensignal = PenSignal;
    }

    //dist = 3.885 * cos((angle+angle_value)*PI/180); dist in mm
    //dist_x = dist_mm / XDIST_PERUNIT  in unit
    private double AngleToOffsetX(int CurAngle, int InitAngle) {
        return ((PENLEN_DISTANCE) * Math.cos(((CurAngle + InitAngle) * Math.PI) / 180)) / XDIST_PERUNIT;
    }

    /**
     * Example: angle 73 gives (73 + 17) % 360 = 90 degrees, and cos 90 = 0, so there is no
     * horizontal offset.
     */
    private double AngleToOffsetX(int CurAngle) {
        return (PENLEN_DISTANCE * Math.cos(((CurAngle + ANGLEOFFSET) % 360 * Math.PI) / 180)) / XDIST_PERUNIT;
    }

    //dist = 3.885 * sin((angle+angle_value)*PI/180); dist in mm
    //dist_y = dist_mm / YDIST_PERUNIT  in unit
    private double AngleToOffsetY(int CurAngle, int InitAngle) {
        return (PENLEN_DISTANCE) * Math.sin(((CurAngle + InitAngle) * Math.PI) / 180) * -1 / YDIST_PERUNIT;
    }


    /**
     * The result is negated; for angle 73 it is -3.885 * sin 90 / 1.3758, about -2.824 units.
     */
    private double AngleToOffsetY(int CurAngle) {
        return (PENLEN_DISTANCE) *Math.sin((((CurAngle + ANGLEOFFSET) % 360) * Math.PI) / 180) * -1 / YDIST_PERUNIT;
    }


    int g_thirdPoint = 0;
    private int angle1 = 0;
    private int[] nangle = new int[(3)];
    int adiff12 = 0;
    int adiff23 = 0;
    int adiff31 = 0;

    private int gInitAngle = 0;
    private int gPAngle = 0;
    private int gIndex = 0;
    private int gPointZ = 0;

    private boolean gbNormal = false;

    /**
     * Holds the first three packets of a stroke, 17 bytes each, until CheckFirstPtValidate has
     * inspected them.
     */
    private byte[][] gtxtValue = new byte[3][17];
    private float[] pointX123 = new float[3];
    private float[] pointY123 = new float[3];

    /**
     * Index from which buffered packets are replayed: 0 normally, 1 when the first packet is
     * judged a stray sample.
     */
    private int gFirstPtIndex = 0;
    private int gFirstPtCount = 0;

    /**
     * bIsDown stays false until the three-packet buffer has been replayed; bIsFirstDot makes
     * penStrokeDot drop the first 17-byte packet it sees after each reset.
     */
    private boolean bIsDown  = false;
    private boolean bIsFirstDot  = false;

    /**
     * Packets longer than 17 bytes are ignored. Until replay, each packet is copied into
     * gtxtValue: the first two calls return with no output, and the third runs validation and
     * replays packets gFirstPtIndex..2, the last being the current one. After that each packet
     * goes straight to penStrokeDot until a pen-up clears gFirstPtCount and bIsDown.
     */
    public void processDots(byte[] rcvData) {
        if (rcvData.length > 17) return;

        if (!bIsDown) {
            for (int i = 0; i < rcvData.length; i++) {
                gtxtValue[gFirstPtCount][i] = rcvData[i];
            }
            gFirstPtCount++;

            if (gFirstPtCount < 3) return;
            else if (gFirstPtCount == 3) {
                CheckFirstPtValidate();
            }
        }
        if (!gbNormal) {
            gbNormal = true;
            bIsDown = true;

            for (int i = gFirstPtIndex; i < 3; i++) {
                penStrokeDot(gtxtValue[i]);
            }
        } else {
            penStrokeDot(rcvData);
        }
    }

    /**
     * Reads the integer x (byte 3), y (byte 5) and little-endian angle (bytes 15-16) of the three
     * buffered packets. gInitAngle takes an angle from the pair with the smallest circular
     * difference, and gbNormal is cleared so processDots replays the buffer.
     */
    private void CheckFirstPtValidate() {
        int[] tangle = new int[3];
        for (int i = 0; i < 3; i++) {
            pointX123[i] = (float) (gtxtValue[i][3] & 0xFF);
            pointY123[i] = (float) (gtxtValue[i][5] & 0xFF);
            int angle5 = (gtxtValue[i][15] & 0xFF);
            int angle6 = (gtxtValue[i][16] & 0xFF);
            tangle[i] = angle5 + (angle6 * 256);
        }
        int adiff12 = AngleDifferent(tangle[0], tangle[1]);
        int adiff23 = AngleDifferent(tangle[1], tangle[2]);
        int adiff31 = AngleDifferent(tangle[2], tangle[0]);
        if (adiff12 <= adiff23) {
            if (adiff12 <= adiff31)
                gInitAngle = tangle[0];
            else
                gInitAngle = tangle[2];
        } else if (adiff23 <= adiff31)
            gInitAngle = tangle[1];
        else
            gInitAngle = tangle[0];

        gbNormal = false;
        // Starts at 0; the test below raises it to 1 when packet 0 lies more than 10 units away in
        // x or y from both packet 1 and packet 2, for example x values 20, 40 and 42 with equal y.
        gFirstPtIndex = 0;

        // 第一点为移动点, 坐标丢弃
        if ((Math.abs(pointX123[0] - pointX123[1]) > 10 || Math.abs(pointY123[0] - pointY123[1]) > 10) && (Math.abs(pointX123[0] - pointX123[2]) > 10 || Math.abs(pointY123[0] - pointY123[2]) > 10)) {
            gFirstPtIndex = 1;
        }
    }

    /**
     * Circular difference in degrees, assuming both inputs lie in 0..360: 350 and 10 give 340,
     * folded to 20.
     */
    private int AngleDifferent(int angle1, int angle2) {
        int angleDiff = Math.abs(angle1 - angle2);
        if (angleDiff > 180) angleDiff = (360 - angleDiff);
        return angleDiff;
    }

    /**
     * Packets that are not exactly 17 bytes produce nothing.
     */
    private void penStrokeDot(byte[] receivedData) {
        Dot dot = new Dot();
        if (receivedData.length == 17) {
            // The first 17-byte packet after each reset only sets the flag and yields no dot.
            if (!bIsFirstDot) {
                bIsFirstDot = true;
            } else {
                dot.SectionID = 0;
                dot.OwnerID = 0;
                dot.Counter = (receivedData[0 ] & 0xFF);
                dot.BookID = (receivedData[1 ] & 0xFF);
                dot.PageID = (receivedData[2 ] & 0xFF);

                int x= (receivedData[3 ] & 0xFF);
                int fx = (receivedData[4 ] & 0xFF);
                int y = (receivedData[5 ] & 0xFF);
                int fy = (receivedData[6 ] & 0xFF);

                dot.x = x;
                // Scales the raw fraction byte by 100/128, so raw 64 becomes 50 hundredths.
                dot.fx = (fx * 100) / 128;
                dot.y = y;
                dot.fy = (fy * 100) / 128;

                // In format 0 the book and page pick a tile in a grid 74 pages wide of 221 by 217
                // units, and the ids are cleared. Example: book 1, page 10 gives page 266, row 3,
                // column 44, so x grows by 9724 and y by 651.
                if (ApplicationResources.gXYDataFormat == 0) {
                    int TotalPageID = dot.BookID * 256 + dot.PageID;
                    int Row = TotalPageID / 74;
                    int Column = TotalPageID % 74;
                    dot.x += Column * 221;
                    dot.BookID = 0;
                    dot.y += Row * 217;
                    dot.PageID = 0;
                }
                // Force is little-endian in bytes 7-8; the mask keeps the sign extension of byte 8
                // out of the result.
                dot.force = (0xFF00 & (receivedData[8] << 8)) | (0xFF & receivedData[7]);
                gPointZ = dot.force;

                int a = (receivedData[9  ] & 0xFF);
                int b = (receivedData[10 ] & 0xFF);
                int c = (receivedData[11 ] & 0xFF);
                int d = (receivedData[12 ] & 0xFF);

                // Seconds are a little-endian 32-bit value in bytes 9-12 and milliseconds a 16-bit
                // value in bytes 13-14. The cast to long before multiplying keeps seconds * 1000
                // from overflowing int.
                int Sec = a | b << 8 | c << 16 | d << 24;
                int mSec = (0xFF & receivedData[13 ]) | (0xFF00 & (receivedData[14 ] << 8));
                dot.timelong = ((long) Sec * 1000) + mSec;

                int angle1 = (0xFF & receivedData[15 ]) | (0xFF00 & (receivedData[16 ] << 8));
                dot.angle = angle1;

                this.angle1 = angle1;
                // During a stroke, or on a zero-force packet, the tip offset is recomputed only
                // when the angle has moved by at least 45 degrees, measured across the 0/360 wrap
                // when the raw difference exceeds 270. Small wobbles therefore do not shift the
                // line. On a pen-down it is always recomputed.
                if (firstDot || dot.force <= 0) {
                    if (Math.abs(angle1 - gCurAngle) >= 45) {
                        if (Math.abs(angle1 - gCurAngle) > 270) {
                            if (360 - Math.abs(angle1 - gCurAngle) < 45)
                                ;
                            else {
                                goAngleOffsetX = AngleToOffsetX(angle1);
                                goAngleOffsetY = AngleToOffsetY(angle1);
                                gCurAngle = angle1;
                            }
                        } else {
                            goAngleOffsetX = AngleToOffsetX(angle1);
                            goAngleOffsetY = AngleToOffsetY(angle1);
                            gCurAngle = angle1;
                        }
                    }

                } else {
                    goAngleOffsetX = AngleToOffsetX(angle1);
                    goAngleOffsetY = AngleToOffsetY(angle1);
                    gCurAngle = angle1;
                }
                // Splits the offset into a rounded integer part and a remainder in hundredths,
                // matching the x/fx layout. Example: offset -2.824 gives goya = -3 and goyb =
                // round(0.176 * 100) = 18.
                goxa = (int) Math.round(goAngleOffsetX);
                goxb = (int) Math.round((goAngleOffsetX - goxa) * 100.0);

                goya = (int) Math.round(goAngleOffsetY);
                goyb = (int) Math.round((goAngleOffsetY - goya) * 100.0);

                double oxmov = (dot.x + dot.fx / 100.0f);
                double oymov = (dot.y + dot.fy / 100.0f);

                // Subtracts the offset, borrowing from or carrying into the integer part so the
                // fraction stays in hundredths.
                dot.x -= goxa;
                dot.fx -= goxb;
                if (dot.fx < 0) {
                    dot.fx += 100;
                    dot.x -= 1;
                } else if (dot.fx >= 100) {
                    dot.fx -= 100;
                    dot.x += 1;
                }

                // Example: y = 50, fy = 10 minus (-3, 18) gives 53 and -8, then 52 and 92, so
                // 52.92, close to 50.10 + 2.824.
                dot.y -= goya;
                dot.fy -= goyb;
                if (dot.fy < 0) {
                    dot.fy += 100;
                    dot.y -= 1;
                } else if (dot.fy >= 100) {
                    dot.fy -= 100;
                    dot.y += 1;
                }

                double pointX =  (dot.x + dot.fx / 100.0f);
                double pointY =  (dot.y + dot.fy / 100.0f);

                // A positive-force dot becomes PEN_DOWN if no stroke is in progress and its
                // corrected position is positive, and PEN_MOVE otherwise. Dots with non-positive
                // coordinates are dropped without changing the stroke state.
                if (dot.force > 0) {
                    if (!firstDot) {
                        if (dot.x > 0 && dot.y > 0 && pointX > 0 && pointY > 0) {
                            firstDot = true;
                            dot.type = Dot.DotType.PEN_DOWN;
                        } else {
                            return;
                        }
                    } else {
                        if (dot.x > 0 && dot.y > 0) {
                            dot.type = Dot.DotType.PEN_MOVE;
                        } else {
                            return;
                        }
                    }
                } else {
                    // A zero-force dot outside a stroke is ignored. Inside one it ends the stroke
                    // and resets the buffering state so the next stroke is buffered again, even
                    // when the up dot itself is then dropped for non-positive coordinates.
                    if (!firstDot) {
                        return;
                    }
                    firstDot = false;
                    bIsDown = false;
                    bIsFirstDot = false;
                    gFirstPtCount = 0;
                    if (dot.x > 0 && dot.y > 0) {
                        dot.type = Dot.DotType.PEN_UP;
                    } else {
                        return;
                    }
                }

                // The corrector may return zero, one or several dots per input, so each returned
                // dot is forwarded in order.
                if (pensignal != null) {
                    List<Dot> arr_dots = strokeCorrector.correct_point(dot);
                    for (int i = 0; i < arr_dots.size(); ++i) {
                        Dot point = arr_dots.get(i);
                        pensignal.onReceiveDot(point);
                    }
                }
            }
        }
    }

}
