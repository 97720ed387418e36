// Stand-in for the xiaoe shop web SDK (com.xiaoe.shop.webcore; not served by the registry): the page's file chooser. No file can be
// picked here, so the page's callback is answered with no file.
package com.xiaoe.shop.webcore.core.file;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;

public class FileChooser {

    private final FileChooseRequest request;

    public FileChooser(FileChooseRequest request, Activity activity) { this.request = request; }

    public void open(String title) { request.answerNoFile(); }

    public void openFileChooser(int requestCode) { request.answerNoFile(); }

    /** The page's callback (for one file or for several; an X5 callback is one too) and the types it accepts. */
    public static class FileChooseRequest {
        public final ValueCallback<Uri> callback;
        public final ValueCallback<Uri[]> filePathCallback;
        private final String[] acceptTypes;

        public FileChooseRequest(ValueCallback<Uri> callback, ValueCallback<Uri[]> filePathCallback, String[] acceptTypes) {
            this.callback = callback;
            this.filePathCallback = filePathCallback;
            this.acceptTypes = acceptTypes;
        }

        public FileChooseRequest(ValueCallback<Uri> callback, String acceptType) {
            this(callback, null, new String[] { acceptType });
        }

        public String[] getAcceptTypes() { return acceptTypes; }

        void answerNoFile() {
            if (callback != null) callback.onReceiveValue(null);
            if (filePathCallback != null) filePathCallback.onReceiveValue(null);
        }
    }
}
