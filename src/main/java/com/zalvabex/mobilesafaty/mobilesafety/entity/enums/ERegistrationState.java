package com.zalvabex.mobilesafaty.mobilesafety.entity.enums;

/**
 * The server's "registration_state": its number is the ordinal.
 */
public enum ERegistrationState {
    NOT_REGISTRED,
    REGISTRED
}
