/*
 * Closes itself as soon as it is created: onCreate runs the base setup and then calls finish, so
 * starting this activity shows no screen of its own.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui;

import android.os.Bundle;

import com.zalvabex.mobilesafaty.mobilesafety.ui.lockscreen.LockScreenFragmentLock;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.activities.BaseActivity;

public class FinishActivity extends BaseActivity {

    private LockScreenFragmentLock mFragment;
    public static final String B_DESTROY = "B_DESTROY";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
