// Stand-in for the vudroid library (org.vudroid, not served by any package registry): only the
// members this app calls, with the PDF work done by pdfbox-android.
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecPage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a document through its CodecContext and gives access to its pages.
 */
public class DecodeServiceBase {
    private final CodecContext codecContext;
    private ContentResolver contentResolver;

    public DecodeServiceBase(CodecContext codecContext) {
        this.codecContext = codecContext;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Reads the document behind fileUri through the content resolver, which every caller sets
     * first (it serves file: and content: uris alike). Failures are thrown unchecked.
     */
    public void open(Uri fileUri) {
        InputStream in = null;
        try {
            in = contentResolver.openInputStream(fileUri);
            if (in == null) {
                throw new IOException("cannot open " + fileUri);
            }
            codecContext.openDocument(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public int getPageCount() {
        return codecContext.getPageCount();
    }

    public CodecPage getPage(int pageIndex) {
        return codecContext.getPage(pageIndex);
    }
}
