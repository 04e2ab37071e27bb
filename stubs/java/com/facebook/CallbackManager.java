// Stand-in for the Facebook SDK's CallbackManager (not the real SDK). The stand-in login and dialogs
// open no activity: they deliver their results to the registered callbacks themselves, so no
// activity result is pending here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
