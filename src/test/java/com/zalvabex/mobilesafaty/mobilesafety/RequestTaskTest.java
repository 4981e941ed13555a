package com.zalvabex.mobilesafaty.mobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.RequestTask;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ErrorEvent;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.request.states.LockStateSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.request.states.UpdateConfigSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;
import com.squareup.otto.Subscribe;

import backend.BackendServer;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The stored request tasks and the answers' envelope
 */
public class RequestTaskTest extends AppTestCase {

    @Test
    public void aTaskThatCouldNotBeSentStaysUntilALaterRunSendsIt() {
        waitForSubscriptions(); // the task queued at the app's start is done
        List<ErrorEvent> errors = errorsOf(LockStateSyncRequest.class);
        BackendServer.stop();
        try {
            LockStateSyncRequest.send();
            waitFor(() -> !errors.isEmpty());
        } finally {
            BackendServer.start();
        }
        assertEquals(EErrorMessage.IO_ERROR.getCode(), errors.get(0).getStatusCode());
        assertEquals(1, tasks());

        U.startSync();
        waitFor(() -> tasks() == 0);
        assertEquals(1, BackendServer.received("lockState").size());
    }

    @Test
    public void serverErrorsReachTheirRequestAndALostAccountSignsOut() {
        Settings.get().setUniqueId("unknown-device");
        List<ErrorEvent> errors = errorsOf(UpdateConfigSyncRequest.class);
        UpdateConfigSyncRequest.send();
        waitFor(() -> !errors.isEmpty());
        assertEquals(EErrorMessage.ACCOUNT_NOT_EXISTS.getCode(), errors.get(0).getStatusCode());
        assertFalse(Settings.get().isUniqueId());
        waitFor(() -> tasks() == 0); // answered, so not sent again
    }

    private static List<ErrorEvent> errorsOf(Class<?> pRequest) {
        List<ErrorEvent> errors = new ArrayList<>();
        Events.register(new Object() {
            @Subscribe
            public void onError(ErrorEvent pError) {
                if (pError.isClass(pRequest)) {
                    errors.add(pError);
                }
            }
        });
        return errors;
    }

    private static long tasks() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(RequestTask.class).count();
        } finally {
            realm.close();
        }
    }
}
