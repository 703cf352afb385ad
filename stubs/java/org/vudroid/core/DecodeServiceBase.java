// Stand-in for the vudroid library (org.vudroid, not served by any package registry): only the
// members this app calls, with the PDF work done by pdfbox-android.
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecPage;

import java.io.FileInputStream;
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
     * Reads the document behind fileUri: through the content resolver when one is set (it serves
     * file: and content: uris alike), otherwise as a local file. Failures are thrown unchecked.
     */
    public void open(Uri fileUri) {
        InputStream in = null;
        try {
            if (contentResolver != null) {
                in = contentResolver.openInputStream(fileUri);
            } else {
                in = new FileInputStream(fileUri.getPath());
            }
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
