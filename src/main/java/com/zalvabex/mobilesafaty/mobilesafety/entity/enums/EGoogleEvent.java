/*
 * Names passed to App.googleAnalyticStatic, which logs them through name(), so renaming a constant
 * changes the logged text.
 */
package com.zalvabex.mobilesafaty.mobilesafety.entity.enums;

/**
 * Analytics events
 */
public enum EGoogleEvent {
    GA_LICENSE_SCREEN,
    GA_REGISTRATION_SCREEN,
    GA_VALIDATION_SCREEN,
    GA_ACTIVATION_SCREEN,
    GA_INFO_SCREEN,
    GA_SETTINGS,
    GA_STICKER_SCREEN,
    GA_LOCKSCREEN_SCREEN,
    GA_USER_START_RECIEVED,
    GA_USER_START_FAILED,
    GA_USER_ACTIVETED,
    GA_USER_ACTIVETED_FAIL,
    GA_USER_CHANGE_SETTINGS
}
