/*
 * A callback pair through which a download reports either the saved file or the error that stopped
 * it.
 */
package br.welvora.app.util;

import java.io.File;

public interface DownloadDocumentListener {
    void onDocumentDownloaded(File file);
    void onFailToDownload(Throwable t);
}
