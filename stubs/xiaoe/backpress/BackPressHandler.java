// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app imports): a client that may consume Back.
package backpress;

public interface BackPressHandler {

    /** True when Back was consumed (e.g. a full-screen video closed). */
    boolean handleBackPress();
}
