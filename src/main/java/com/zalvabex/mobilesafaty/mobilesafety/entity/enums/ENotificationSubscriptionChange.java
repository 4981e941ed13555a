package com.zalvabex.mobilesafaty.mobilesafety.entity.enums;

import com.zalvabex.mobilesafaty.mobilesafety.R;

/**
 * What a subscription change did to the allowed functions, with the text that tells the user.
 */
public enum ENotificationSubscriptionChange {
    LIMIT_FUNCTIONS(R.string.notification_limit_functions),
    MORE_FUNCTIONS(R.string.notification_more_functions);

    private final int mResId;

    ENotificationSubscriptionChange(int pResId) {
        mResId = pResId;
    }

    public int getResId() {
        return mResId;
    }
}
