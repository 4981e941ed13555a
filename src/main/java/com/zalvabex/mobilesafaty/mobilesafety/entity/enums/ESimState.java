package com.zalvabex.mobilesafaty.mobilesafety.entity.enums;

/**
 * SIM states in the order of TelephonyManager's SIM_STATE_* values, so an ordinal equals the
 * platform's number (SIM_STATE_READY = 5).
 */
public enum ESimState {
    SIM_STATE_UNKNOWN,
    SIM_STATE_ABSENT,
    SIM_STATE_PIN_REQUIRED,
    SIM_STATE_PUK_REQUIRED,
    SIM_STATE_NETWORK_LOCKED,
    SIM_STATE_READY,
    SIM_STATE_NOT_READY,
    SIM_STATE_PERM_DISABLED,
    SIM_STATE_CARD_IO_ERROR,
    SIM_STATE_CARD_RESTRICTED
}
