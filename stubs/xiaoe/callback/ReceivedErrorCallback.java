// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app imports): the page UI told of load errors
// and finished loads.
package callback;

public interface ReceivedErrorCallback {

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onPageLoaded();
}
