/*
 * Base activity that registers itself with BindManager on creation and cancels the TaskRunner task
 * on destroy, before the platform teardown runs.
 */
package com.alex.haier.activity;

import app.core.TaskRunner;
import app.login.BindManager;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BindManager.getInstance().trackActivity(this);
    }

    @Override
    public void onDestroy() {
        TaskRunner.cancelTask();
        super.onDestroy();
    }
}
