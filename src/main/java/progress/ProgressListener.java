package progress;

/**
 * Receives the page-load progress (0 to 100) that the web chrome clients forward.
 */
public interface ProgressListener {

    void onProgress(int newProgress);

}
