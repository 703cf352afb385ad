/*
 * Holds one decoded pen sample: page ids, integer coordinates with a hundredths fraction, force,
 * tilt angle, timestamp and a down/move/up type, plus scaled absolute coordinates derived from
 * x/fx and y/fy.
 */
package com.jaldazo.smartpen.t_one_zero_one.pencomm;

public class Dot {

    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP,
    }

    /**
     * Joins the integer part with the hundredths part and scales by 15. For example, xy = 10 and
     * fxy = 50 give (10 + 0.5) * 15 = 157.5.
     */
    public static float toAbsolute(int xy, int fxy) {
        return (xy + (float) fxy / 100) * 15.0F;
    }

    /**
     * Leaves ab_x and ab_y at 0, so callers that fill fields one by one must recompute them, as
     * StrokeCorrector.preProcess does.
     */
    public Dot() {
    }

    public Dot(int counter, int sectionID, int ownerID, int bookID, int pageID, long timelong, int x, int y, int fx, int fy, int force, int angle, DotType _typeID) {
        this.Counter = counter;
        this.SectionID = sectionID;
        this.OwnerID = ownerID;
        this.BookID = bookID;
        this.PageID = pageID;
        this.timelong = timelong;
        this.x = x;
        this.y = y;
        this.fx = fx;
        this.fy = fy;
        this.force = force;
        this.angle = angle;
        this.type = _typeID;
        // Absolute coordinates are computed once here; later edits to x, fx, y or fy do not update
        // them.
        this.ab_x = toAbsolute(x, fx);
        this.ab_y = toAbsolute(y, fy);
    }

    public int Counter;
    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    public long timelong;
    public int x;
    public int y;
    public int fx;
    public int fy;
    public int force;
    public DotType type;
    public int angle;

    public float ab_x;
    public float ab_y;

    public String toString() {
        return "{"
                + "Counter:" + Counter
                + "SectionID:" + SectionID
                + ", OwnerID:" + OwnerID
                + ", BookID:" + BookID
                + ", PageID:" + PageID
                + ", timelong:" + timelong
                + ", x:" + x
                + ", y:" + y
                + ", fx:" + fx
                + ", fy:" + fy
                + ", force:" + force
                + ", type:" + type
                + ", angle:" + angle
                + "}";
    }


}
