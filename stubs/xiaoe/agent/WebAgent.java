// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app imports): holds the web view client's settings.
package agent;

import callback.ReceivedErrorCallback;

public class WebAgent {

    /** What the web view client is set up with. */
    public static class ClientConfig {
        public ReceivedErrorCallback callback;
        public boolean jsInjectEnabled;
    }
}
