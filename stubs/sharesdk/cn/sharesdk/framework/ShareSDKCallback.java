// Stand-in for ShareSDK (not served by the registry): an answer delivered later.
package cn.sharesdk.framework;

public interface ShareSDKCallback<T> {

    void onCallback(T result);
}
