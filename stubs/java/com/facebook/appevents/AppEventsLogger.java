// Stand-in for the Facebook SDK's AppEventsLogger (not the real SDK): sends nothing; keeps every
// logged event in the static list `events` so a run can see it.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** One logged event: name, value to sum (null when none) and parameters (null when none). */
    public record Event(String name, Double valueToSum, Bundle params) {}

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
    }

    public void logEvent(String eventName) {
        events.add(new Event(eventName, null, null));
    }

    public void logEvent(String eventName, double valueToSum) {
        events.add(new Event(eventName, valueToSum, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        events.add(new Event(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), params));
    }
}
