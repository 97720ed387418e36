package http;

import java.io.File;

/**
 * Callbacks of a file upload: progress as bytes sent of total with a percent text, the server's
 * answer on success, or the error text.
 */
public interface UploadListener {

    void onProgress(long progress, long total, String perc);

    void onSuccess(File file, String responseBody);

    void onFailure(String error);

}
