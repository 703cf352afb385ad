// Stand-in for the vudroid library (org.vudroid, not served by any package registry): only the
// members this app calls, with the PDF work done by pdfbox-android.
package org.vudroid.core.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * A document format. DecodeServiceBase hands it the opened stream and asks it for pages.
 */
public interface CodecContext {
    void openDocument(InputStream in) throws IOException;

    int getPageCount();

    CodecPage getPage(int pageIndex);
}
