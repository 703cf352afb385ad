// Stand-in for the vudroid library (org.vudroid, not served by any package registry): only the
// members this app calls, with the PDF work done by pdfbox-android.
package org.vudroid.core.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * One page of an opened document. Width and height are in page units (PDF points).
 */
public interface CodecPage {
    int getWidth();

    int getHeight();

    /**
     * Renders the part of the page given by pageSliceBounds (fractions of the page, so
     * (0, 0, 1, 1) is the whole page) into a bitmap of width x height pixels.
     */
    Bitmap renderBitmap(int width, int height, RectF pageSliceBounds);
}
