// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app imports): one message of the page bridge.
package jsbridge;

public class BridgeMessage {

    public String callbackId;
    public String responseId;
    public String responseData;
    public String data;
    public String handlerName;
}
