package app.util;

import java.util.HashMap;
import java.util.Map;

import enums.PageSource;
import enums.TrackEvent;
import ly.count.android.sdk.Countly;

public class AnalyticsEventUtil {
  public static void sendCountlyEvent(TrackEvent trackEvent, PageSource pageSource) {
    Map<String, Object> eventMap = new HashMap<>();
    eventMap.put("appVersion", "Android2131951883");
    eventMap.put("appPlat", "Android");
    eventMap.put("countlySource", pageSource.getValue());
    // Records one event with count 1, tagged with fixed version and platform values and the page
    // source name.
    Countly.sharedInstance().events().recordEvent(trackEvent.getValue(), eventMap, 1);
  }
}
