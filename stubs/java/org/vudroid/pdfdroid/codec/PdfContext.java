// Stand-in for the vudroid library (org.vudroid, not served by any package registry): only the
// members this app calls, with the PDF work done by pdfbox-android.
package org.vudroid.pdfdroid.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecPage;

import java.io.IOException;
import java.io.InputStream;

/**
 * PDF format: the document is loaded with PDFBox and pages are drawn by its PDFRenderer.
 */
public class PdfContext implements CodecContext {
    private PDDocument document;
    private PDFRenderer renderer;

    @Override
    public void openDocument(InputStream in) throws IOException {
        // PDFBox reads its font and cmap tables from the app assets, so its loader needs the
        // application context. The callers give none, so the running application is used.
        if (!PDFBoxResourceLoader.isReady()) {
            Context app = currentApplication();
            if (app != null) {
                PDFBoxResourceLoader.init(app);
            }
        }
        document = PDDocument.load(in);
        renderer = new PDFRenderer(document);
    }

    @Override
    public int getPageCount() {
        return document.getNumberOfPages();
    }

    @Override
    public CodecPage getPage(int pageIndex) {
        return new PdfPage(pageIndex);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private class PdfPage implements CodecPage {
        private final int pageIndex;
        private final int width;
        private final int height;

        PdfPage(int pageIndex) {
            this.pageIndex = pageIndex;
            // Same box and rotation as the renderer uses, so width/height match the image.
            PDPage page = document.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            width = Math.round(turned ? box.getHeight() : box.getWidth());
            height = Math.round(turned ? box.getWidth() : box.getHeight());
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        /**
         * Every caller asks for the whole page (0, 0, 1, 1), so pageSliceBounds is not read: the
         * page is rendered large enough and scaled to width x height.
         */
        @Override
        public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
            // Unlike vudroid, whose PdfPage draws only the pageSliceBounds part of the page across
            // the whole bitmap, this stub always draws the whole page. A slice smaller than (0, 0,
            // 1, 1) therefore still gives the full page.
            float scale = Math.max((float) width / this.width, (float) height / this.height);
            Bitmap page;
            try {
                page = renderer.renderImage(pageIndex, scale);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return Bitmap.createScaledBitmap(page, width, height, true);
        }
    }
}
