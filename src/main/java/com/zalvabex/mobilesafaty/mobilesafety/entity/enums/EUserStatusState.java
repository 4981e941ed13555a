package com.zalvabex.mobilesafaty.mobilesafety.entity.enums;

/**
 * Subscription state as the server numbers it ("subscription_state" is the ordinal).
 */
public enum EUserStatusState {
    STATUS_SYNC,
    STATUS_NOT_ACTIVE,
    STATUS_ACTIVE;

    /**
     * True when the subscription is active
     */
    public boolean isState() {
        return this == STATUS_ACTIVE;
    }
}
