package com.jaldazo.smartpen.t_one_zero_one.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One movable picture layer of DrawView. preX/preY hold the centre of the picture, width/height
 * its drawn size, matrix the transform it is drawn with, and priority its z-order (0 = top).
 */
public class Bmp {
    public Bitmap pic = null;//图片
    public int priority = 0;//层级 0为最上层
    public float preX = 0;//图片中心X
    public float preY = 0;//图片中心Y
    public float width = 0;//图片宽
    public float height = 0;//图片高
    public Matrix matrix;//绘制矩阵

    /**
     * (left, top) is where the picture is placed: the matrix starts as that translation and the
     * centre is set half the picture size further, so getXY gives the centre of what is drawn.
     */
    public Bmp(Bitmap pic, int priority, float left, float top) {
        this.pic = pic;
        this.priority = priority;
        // A null picture keeps width and height at 0, so the centre equals (left, top).
        if (pic != null) {
            this.width = pic.getWidth();
            this.height = pic.getHeight();
        }
        // For example, a 100 x 60 picture placed at (10, 20) has its centre at (60, 50).
        this.preX = left + this.width / 2.0f;
        this.preY = top + this.height / 2.0f;
        this.matrix = new Matrix();
        // setTranslate replaces any earlier transform, so the matrix holds only the placement.
        this.matrix.setTranslate(left, top);
    }

    public Bitmap getPic() {
        return pic;
    }

    public int getPriority() {
        return priority;
    }

    public void setPiority(int priority) {
        this.priority = priority;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * 1 gives the centre X, 2 the centre Y; any other value gives 0.
     */
    public float getXY(int i) {
        if (i == 1) {
            return preX;
        } else if (i == 2) {
            return preY;
        }
        return 0;
    }

    /**
     * Returns the picture of the array that has the given priority, or null when none has it.
     */
    public Bmp findByPiority(Bmp[] pics, int priority) {
        if (pics == null) {
            return null;
        }
        for (Bmp bmp : pics) {
            if (bmp != null && bmp.priority == priority) {
                return bmp;
            }
        }
        return null;
    }
}
