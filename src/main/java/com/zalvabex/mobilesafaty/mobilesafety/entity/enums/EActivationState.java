package com.zalvabex.mobilesafaty.mobilesafety.entity.enums;

import com.zalvabex.mobilesafaty.mobilesafety.R;

/**
 * Subscription activation by SMS. Stored as an ordinal, and ThanksFragment enables its button
 * for the states declared after SMS_SENDED, so the order is part of the data.
 */
public enum EActivationState {
    NONE(R.string.status_none, R.string.thanks_text_wait, R.string.thanks_btn_continue),
    NEED_TO_ACTIVATE(R.string.status_need_to_activate, R.string.thanks_text_wait, R.string.thanks_btn_continue),
    SMS_SENDED(R.string.status_sms_sended, R.string.thanks_text_wait, R.string.thanks_btn_continue),
    FAILTURE(R.string.status_failture, R.string.thanks_text_failture, R.string.thanks_btn_exit),
    ACTIVATED(R.string.status_activated, R.string.thanks_text_activated, R.string.thanks_btn_settings);

    private final int mResId;
    private final int mIdThanks;
    private final int mIdThanksBtn;

    EActivationState(int pResId, int pIdThanks, int pIdThanksBtn) {
        mResId = pResId;
        mIdThanks = pIdThanks;
        mIdThanksBtn = pIdThanksBtn;
    }

    /**
     * Status text of the info screen
     */
    public int getResId() {
        return mResId;
    }

    public int getIdThanks() {
        return mIdThanks;
    }

    public int getIdThanksBtn() {
        return mIdThanksBtn;
    }
}
