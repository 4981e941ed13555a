package com.zalvabex.mobilesafaty.mobilesafety;

import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.request.BaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Alert;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app as each test starts it: Robolectric keeps static state between tests of one run, so
 * the app's process-wide singletons are dropped first, as a new process would have them.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        set(Settings.class, "sInstance", null);
        set(BaseRequest.class, "sQueue", null);
        set(Events.class, "sBus", new Bus(ThreadEnforcer.ANY));
        ((List<?>) get(Alert.class, "sDialogs")).clear();
        super.onCreate();
    }

    static Object get(Class<?> pClass, String pName) {
        try {
            Field field = pClass.getDeclaredField(pName);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException pE) {
            throw new IllegalStateException(pE);
        }
    }

    static void set(Class<?> pClass, String pName, Object pValue) {
        try {
            Field field = pClass.getDeclaredField(pName);
            field.setAccessible(true);
            field.set(null, pValue);
        } catch (ReflectiveOperationException pE) {
            throw new IllegalStateException(pE);
        }
    }
}
