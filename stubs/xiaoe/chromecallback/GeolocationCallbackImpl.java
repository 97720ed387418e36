// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app imports): answers a page's location
// permission prompt, for either web engine.
package chromecallback;

public interface GeolocationCallbackImpl {

    void invoke(String origin, boolean allow, boolean retain);
}
