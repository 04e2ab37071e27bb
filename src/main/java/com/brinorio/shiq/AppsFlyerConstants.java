/*
 * String constants for AppsFlyer: the developer key and the install and first-open event names,
 * each name defined twice.
 */
package com.brinorio.shiq;

public class AppsFlyerConstants {
    public static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static final String APP_INSTALLS_EVENT = "App Installs";
    public static final String FIRST_OPEN_EVENT = "Firstopen";
    public static final String APP_INSTALLS_EVENT_NAME = "App Installs";
    public static final String FIRST_OPEN_EVENT_NAME = "Firstopen";
}
