/*
 * Activity with no setup of its own, whose getWritePath returns a directory path for writing
 * files.
 */
package com.brinorio.shiq;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

public class WritePathActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String getWritePath() {
        // External app files when storage is mounted, otherwise the internal cache
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && getExternalFilesDir(null) != null) {
            return getExternalFilesDir(null).getPath();
        } else {
            return getCacheDir().getPath();
        }
    }
}
