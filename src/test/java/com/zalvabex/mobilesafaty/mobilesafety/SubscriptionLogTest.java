/*
 * Tests three areas. First, a subscription change through ChangeSubsriptionsRequest updates the
 * licence type, posts notifications and starts or skips ForegroundTimerService. Second, log lines
 * reach Logcat and, once FileLog is inited, log.txt in the files dir. Third, FinishActivity is
 * already finishing right after create. Each subscription change is awaited by counting the
 * "af_subscribe" lines in ShadowLog, one per change, since posting that line is its last step.
 */
package com.zalvabex.mobilesafaty.mobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.zalvabex.mobilesafaty.mobilesafety.application.service.ForegroundTimerService;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.request.subscriptions.ChangeSubsriptionsRequest;
import com.zalvabex.mobilesafaty.mobilesafety.ui.FinishActivity;
import com.zalvabex.mobilesafaty.mobilesafety.utils.FileLog;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Subscription change, logging, FinishActivity
 */
public class SubscriptionLogTest extends AppTestCase {

    @Test
    public void subscriptionChangeSwitchesTheLicenceAndTellsWhatChanged() {
        waitForSubscriptions();
        ChangeSubsriptionsRequest.get(2); // none before it
        waitFor(() -> subscribed() == 1); // its last step done
        // After the first change to 2, the licence type is 2 and ForegroundTimerService has been
        // started.
        assertEquals(2, Settings.get().getLicenseType());
        assertNotNull(startedService(ForegroundTimerService.class));

        // Setting the type directly, without a request, gives the next change a known starting
        // point of 1.
        Settings.get().setLicenseType(1); // no location
        NotificationManager shown = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> ids = new ArrayList<>();
        // Collects the id of every IdEvent posted during the change below.
        Events.register(new Object() {
            @Subscribe
            public void onId(IdEvent pEvent) {
                ids.add(pEvent.id);
            }
        });
        // Clears the shown notifications so the checks that follow only see those from this
        // change.
        shown.cancelAll();
        ChangeSubsriptionsRequest.get(3); // every function
        waitFor(() -> subscribed() == 2);
        assertEquals(3, Settings.get().getLicenseType());
        assertTrue(ids.contains(19));
        // Going from 1 to 3 shows the more-functions notice and not the limit notice.
        assertTrue(notifications().contains(app().getString(R.string.notification_more_functions)));
        assertFalse(notifications().contains(app().getString(R.string.notification_limit_functions)));
        assertNotNull(startedService(ForegroundTimerService.class));

        shown.cancelAll();
        // Going down from 3 to 2 shows the limit notice instead, and this time startedService
        // finds no ForegroundTimerService start.
        ChangeSubsriptionsRequest.get(2); // fewer functions, location still allowed
        waitFor(() -> subscribed() == 3);
        assertTrue(notifications().contains(app().getString(R.string.notification_limit_functions)));
        assertFalse(notifications().contains(app().getString(R.string.notification_more_functions)));
        assertNull(startedService(ForegroundTimerService.class));
    }

    @Test
    public void logLinesGoToLogcatAndOnceTheFileLogIsInitedToItsFile() throws Exception {
        log.dt("Check", "line %d", 1);
        assertEquals("line 1", ShadowLog.getLogsForTag("Check").get(0).msg);
        File file = new File(app().getFilesDir(), "log.txt");
        assertFalse(file.exists());

        // init turns on file logging; the finally resets the static IS_INITED so later tests in
        // the same run, which keep static state, log to Logcat only.
        FileLog.init(app());
        try {
            log.et("Check", "failed");
        } finally {
            FileLog.IS_INITED = false;
        }
        String lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The line is matched rather than compared because the device part varies. "(?s)" lets .
        // span line breaks, and 6 is the priority of Android's Log.ERROR, which et writes. The
        // message also carries uuid:unregistred and ends in ">>>> failed".
        assertTrue(lines, lines.matches("(?s).* 6 Check: Error  Check \\(uuid:unregistred, device:[^\n]*>>>> failed\n.*"));
    }

    @Test
    public void finishActivityEndsAtOnce() {
        assertTrue(Robolectric.buildActivity(FinishActivity.class).create().get().isFinishing());
    }

    /**
     * Analytics subscription events logged so far
     */
    private static long subscribed() {
        // Each subscription change adds one matching line, so tests wait for the running total to
        // reach 1, 2 and 3.
        return ShadowLog.getLogs().stream().filter(pLog -> pLog.msg.contains("af_subscribe")).count();
    }


}
