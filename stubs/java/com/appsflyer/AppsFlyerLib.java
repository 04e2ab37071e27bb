// Stand-in for the AppsFlyer SDK's AppsFlyerLib (not the real SDK): sends nothing; keeps every tracked
// event in the static list `events` so a run can see them.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** One tracked event: its name and values. */
    public record Event(String name, Map<String, Object> values) {}

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String key) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues));
    }
}
