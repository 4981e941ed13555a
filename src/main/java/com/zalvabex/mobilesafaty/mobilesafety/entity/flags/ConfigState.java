package com.zalvabex.mobilesafaty.mobilesafety.entity.flags;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.zalvabex.mobilesafaty.mobilesafety.request.states.UpdateConfigSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.PermissionHelper;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

/**
 * Device configuration flags the server is told about: bit i is set when
 * PermissionHelper.PERMISSIONS[i] is granted, the next bit when drawing over other apps is allowed.
 */
public class ConfigState {
    private final long mState;

    public ConfigState(long pState) {
        mState = pState;
    }

    public long getState() {
        return mState;
    }

    /**
     * The stored flags
     */
    public static ConfigState get() {
        return Settings.get().getFlags();
    }

    /**
     * Recomputes the flags from what is granted and stores them; when they changed and pSend is
     * set, the server is told (UpdateConfigSyncRequest).
     */
    public void checkPermissions(Context pContext, boolean pSend) {
        long state = 0;
        for (int i = 0; i < PermissionHelper.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(pContext, PermissionHelper.PERMISSIONS[i]) == PackageManager.PERMISSION_GRANTED) {
                state |= 1L << i;
            }
        }
        if (PermissionHelper.canDrawOver(pContext)) {
            state |= 1L << PermissionHelper.PERMISSIONS.length;
        }
        if (state != mState) {
            Settings.get().setFlags(state);
            if (pSend) {
                UpdateConfigSyncRequest.send();
            }
        }
    }
}
