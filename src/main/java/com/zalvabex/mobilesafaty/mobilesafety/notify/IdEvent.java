package com.zalvabex.mobilesafaty.mobilesafety.notify;

/**
 * A signal known by its number alone.
 */
public class IdEvent {
    public final int id;

    public IdEvent(int pId) {
        id = pId;
    }
}
