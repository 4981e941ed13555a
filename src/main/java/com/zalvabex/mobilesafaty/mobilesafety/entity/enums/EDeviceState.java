package com.zalvabex.mobilesafaty.mobilesafety.entity.enums;

/**
 * Device state sent to the server as its ordinal.
 */
public enum EDeviceState {
    UNLOCKED,
    LOCKED
}
