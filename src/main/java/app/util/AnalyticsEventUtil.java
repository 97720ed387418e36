/*
 * Records one Countly event, keyed by the TrackEvent value with a count of 1, whose segmentation
 * carries the platform, the app version prefixed with "Android", and the PageSource value.
 */
package app.util;

import net.syrivik.mima96.activity.CrashApplication;

import java.util.HashMap;
import java.util.Map;

import enums.PageSource;
import enums.TrackEvent;
import ly.count.android.sdk.Countly;

public class AnalyticsEventUtil {
  public static void sendCountlyEvent(TrackEvent trackEvent, PageSource pageSource) {
    Map<String, Object> eventMap = new HashMap<>();
    eventMap.put("appVersion", "Android" + CrashApplication.version);
    eventMap.put("appPlat", "Android");
    eventMap.put("countlySource", pageSource.getValue());
    Countly.sharedInstance().events().recordEvent(trackEvent.getValue(), eventMap, 1);
  }
}
