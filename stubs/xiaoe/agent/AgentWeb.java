// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app imports): holds the chrome client's settings.
package agent;

import android.app.Activity;

import progress.ProgressListener;

public class AgentWeb {

    /** What the chrome client is set up with. */
    public static class AgentConfig {
        public Activity activity;
        public ProgressListener progressListener;
        public String fileChooserTitle;
        public int requestCodePair;
        public boolean locationPermissionEnabled;
        public boolean fileChooserEnabled;
    }
}
