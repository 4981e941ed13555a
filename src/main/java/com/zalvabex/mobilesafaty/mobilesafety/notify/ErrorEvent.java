package com.zalvabex.mobilesafaty.mobilesafety.notify;

import com.zalvabex.mobilesafaty.mobilesafety.EErrorMessage;

/**
 * An error a request ended with, and the request class that met it.
 */
public class ErrorEvent {
    private final Class<?> mClass;
    private final EErrorMessage mError;

    public ErrorEvent(Class<?> pClass, EErrorMessage pError) {
        mClass = pClass;
        mError = pError;
    }

    public boolean isClass(Class<?> pClass) {
        return mClass == pClass;
    }

    public EErrorMessage getError() {
        return mError;
    }

    public int getStatusCode() {
        return mError.getCode();
    }
}
