/*
 * Receives the page titles that VideoChromeClient accepts and passes on.
 */
package app.webchrome;

public interface TitleListener {
    void onReceiveTitle(String title);
}
