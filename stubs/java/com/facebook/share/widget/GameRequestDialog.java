// Stand-in for the Facebook SDK's GameRequestDialog (not the real SDK): shows nothing; records each
// request in the static list `shown` and reports success to the registered callback on the main
// looper, with the request's comma-separated "to" ids as its recipients.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {
    public static final List<GameRequestContent> shown = Collections.synchronizedList(new ArrayList<GameRequestContent>());
    private FacebookCallback<Result> callback;

    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        shown.add(content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String to = content.getTo();
                if (callback != null)
                    callback.onSuccess(new Result(to == null || to.isEmpty()
                            ? new ArrayList<String>() : Arrays.asList(to.split(","))));
            }
        });
    }
}
