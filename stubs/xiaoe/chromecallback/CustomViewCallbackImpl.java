// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app imports): told when a full-screen custom
// view is done, for either web engine.
package chromecallback;

public interface CustomViewCallbackImpl {
    void onCustomViewHidden();
}
