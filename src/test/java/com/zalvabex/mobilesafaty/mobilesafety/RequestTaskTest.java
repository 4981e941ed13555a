/*
 * Checks the queue of request tasks kept in Realm. A task whose send fails stays stored until a
 * later sync run sends it, and a server error reaches the request that caused it. When a request
 * class is queued twice, only its latest parameters are kept. Config tasks wait for a unique id
 * before they are sent. Each test drives the queue through the requests' static send methods,
 * U.startSync or RequestTaskHelper.runTasks, and reads the outcome from stored RequestTask rows,
 * from the ErrorEvents that errorsOf collects and from the bodies BackendServer records per
 * method.
 */
package com.zalvabex.mobilesafaty.mobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EDeviceState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.RequestTask;
import com.zalvabex.mobilesafaty.mobilesafety.entity.flags.ConfigState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ErrorEvent;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.request.states.DeviceStateSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.request.states.LicenseStateSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.request.states.LockStateSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.request.states.UpdateConfigSyncRequest;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;
import com.squareup.otto.Subscribe;

import backend.BackendServer;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The stored request tasks and the answers' envelope
 */
public class RequestTaskTest extends AppTestCase {

    @Test
    public void aTaskThatCouldNotBeSentStaysUntilALaterRunSendsIt() {
        // Without this wait the start task could still be stored, and tasks() would count it
        // alongside the one this test queues.
        waitForSubscriptions(); // the task queued at the app's start is done
        // The listener is registered before the send, so an error posted as soon as the send fails
        // is still caught.
        List<ErrorEvent> errors = errorsOf(LockStateSyncRequest.class);
        // With the server down the send fails; the finally restarts it, so a failed assertion in
        // between does not leave later tests without a backend.
        BackendServer.stop();
        try {
            LockStateSyncRequest.send();
            // The error event marks the end of the failed run, so the row count checked below is
            // no longer changing.
            waitFor(() -> !errors.isEmpty());
        } finally {
            BackendServer.start();
        }
        // The failure is reported as IO_ERROR, yet the task row is not removed: exactly one is
        // left.
        assertEquals(EErrorMessage.IO_ERROR.getCode(), errors.get(0).getStatusCode());
        assertEquals(1, tasks());

        // A new run with the server back sends the kept task: the table empties and the server
        // records exactly one lockState body, so it was not sent twice.
        U.startSync();
        waitFor(() -> tasks() == 0);
        assertEquals(1, BackendServer.received("lockState").size());
    }

    @Test
    public void serverErrorsReachTheirRequestAndALostAccountSignsOut() {
        // The backend has no account for this id, so the answer below is ACCOUNT_NOT_EXISTS.
        Settings.get().setUniqueId("unknown-device");
        List<ErrorEvent> errors = errorsOf(UpdateConfigSyncRequest.class);
        UpdateConfigSyncRequest.send();
        waitFor(() -> !errors.isEmpty());
        assertEquals(EErrorMessage.ACCOUNT_NOT_EXISTS.getCode(), errors.get(0).getStatusCode());
        // That error clears the stored unique id, which is the sign-out the test name refers to.
        assertFalse(Settings.get().isUniqueId());
        waitFor(() -> tasks() == 0); // answered, so not sent again
    }

    @Test
    public void queuedTasksGoWithTheirBodiesAndAClassQueuedAgainReplacesItsTask() throws Exception {
        waitForSubscriptions();
        Settings.get().setUniqueId(BackendServer.createAccount(MSISDN));
        List<ErrorEvent> errors = errorsOf(LicenseStateSyncRequest.class);
        BackendServer.stop();
        try {
            // Both sends are queued while offline; the second replaces the first's row, so one
            // DeviceStateSyncRequest row remains and its params are "2", not "3".
            DeviceStateSyncRequest.send(3);
            DeviceStateSyncRequest.send(2);
            LicenseStateSyncRequest.send(EDeviceState.LOCKED);
            waitFor(() -> !errors.isEmpty()); // the run after the last one queued is over
        } finally {
            BackendServer.start();
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            // Rows are matched on the request class's full name, which is what taskClass holds.
            RealmResults<RequestTask> device = realm.where(RequestTask.class)
                    .equalTo("taskClass", DeviceStateSyncRequest.class.getName()).findAll();
            assertEquals(1, device.size());
            // The int passed to send is stored as its decimal string.
            assertEquals("2", device.get(0).getTaskParams());
        } finally {
            realm.close();
        }

        U.startSync();
        waitFor(() -> tasks() == 0);
        // Each class's body lands at the method asserted here: the device-state request's at
        // deviceNewLicense, carrying 2 (the last value queued), and the licence-state request's at
        // sendDeviceState, carrying the LOCKED ordinal.
        assertEquals(1, BackendServer.received("deviceNewLicense").size());
        assertEquals(2, BackendServer.received("deviceNewLicense").get(0).getInt("state"));
        assertEquals(EDeviceState.LOCKED.ordinal(), BackendServer.received("sendDeviceState").get(0).getInt("state"));
    }

    @Test
    public void configFlagsFollowThePermissionsAndWaitForTheDeviceId() throws Exception {
        waitForSubscriptions();
        Realm realm = Realm.getDefaultInstance();
        try {
            // With READ_PHONE_STATE granted, checkPermissions sets the flags state to 1 and queues
            // one config task.
            shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            ConfigState.get().checkPermissions(app(), true);
            assertEquals(1, Settings.get().getFlags().getState());
            new RequestTaskHelper(realm).runTasks(); // no unique id: not sent, kept
            assertEquals(1, tasks());
            assertTrue(BackendServer.received("sendConfig").isEmpty());

            // Once an account id is set, the same runTasks call sends the kept task, and its flags
            // field equals the state set above.
            Settings.get().setUniqueId(BackendServer.createAccount(MSISDN));
            new RequestTaskHelper(realm).runTasks();
            assertEquals(1, BackendServer.received("sendConfig").get(0).getLong("flags"));
            ConfigState.get().checkPermissions(app(), true); // unchanged: nothing queued
            // The sent task is removed, and the repeated check queues none, so the table ends
            // empty.
            assertEquals(0, tasks());
        } finally {
            realm.close();
        }
    }

    /**
     * Registers an anonymous subscriber on the app's event bus and returns the list it fills with
     * ErrorEvents for which isClass(pRequest) holds; errors for other requests are ignored. The
     * list keeps growing after this returns, so callers poll it with waitFor.
     */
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

    /**
     * Opens a default Realm, counts every RequestTask row and closes the instance in finally, so
     * repeated polls from waitFor see the current table and leave no instance open.
     */
    private static long tasks() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(RequestTask.class).findAll().size();
        } finally {
            realm.close();
        }
    }
}
