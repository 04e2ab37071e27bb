// Stand-in for the Facebook SDK's AppInviteDialog (not the real SDK): shows nothing; records each
// invite in the static list `shown`.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppInviteDialog {
    public static final List<AppInviteContent> shown = Collections.synchronizedList(new ArrayList<AppInviteContent>());

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        shown.add(content);
    }
}
