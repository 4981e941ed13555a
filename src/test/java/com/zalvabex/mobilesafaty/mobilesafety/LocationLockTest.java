/*
 * Tests of location fixes sent to the backend, the e-sticker activity and the lock screen, each
 * starting from a user registered through `AppTestCase`. Timing is checked by moving the main
 * looper's clock with `idleFor` and looking at the GPS requests recorded by the shadow
 * `LocationManager`. `startTimer` takes the `ForegroundTimerService` start that activation queued
 * and runs the service by hand. The lock state in `Settings` is switched directly to choose
 * between the locked and unlocked behaviour.
 */
package com.zalvabex.mobilesafaty.mobilesafety;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.application.service.ForegroundTimerService;
import com.zalvabex.mobilesafaty.mobilesafety.entity.LocationEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SyncState;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.ui.LockActivitySticker;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.lockscreen.LockScreenFragmentLock;
import com.zalvabex.mobilesafaty.mobilesafety.ui.thanks.ThanksFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

import backend.BackendServer;

import io.realm.Realm;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Location reporting, the e-sticker overlay, the lock screen
 */
public class LocationLockTest extends AppTestCase {

    @Test
    public void fixesAreTakenAtTheCurrentIntervalStoredAndSent() throws Exception {
        // Paid, so that registration reaches activation, which queues the timer service that
        // `startTimer` expects.
        BackendServer.setPaid(true);
        register(); // subscription 2 allows location
        LocationManager locations = startTimer();
        // Read before locking, in milliseconds, as the `Duration.ofMillis` calls show.
        long unlocked = Settings.get().getLocationIntervalCurrent();

        // With an interval of N ms, nothing is requested at N−1000, and a GPS request exists once
        // the last 1000 ms pass, so the first fix is asked for when the interval ends.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(unlocked - 1000));
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        Settings.get().setIsLocked(true); // the next fix comes at the locked interval
        // Delivered to the listener that the request registered.
        shadowOf(locations).simulateLocation(fix(50.45, 30.52));
        waitFor(() -> BackendServer.received("locations").size() == 1);
        // The first location in the body of the first "locations" request.
        JSONObject sent = BackendServer.received("locations").get(0).getJSONArray("locations").getJSONObject(0);
        assertEquals(50.45, sent.getDouble("lat"), 1e-9);
        assertEquals(LocationManager.GPS_PROVIDER, sent.getString("provider"));
        assertEquals("timer", sent.getString("source"));
        Realm realm = Realm.getDefaultInstance();
        try {
            // The row is marked `SENDED` only after the backend answers, so this polls as well.
            waitFor(() -> realm.where(LocationEntity.class).equalTo("syncState", SyncState.SENDED.ordinal()).findAll().size() == 1);
        } finally {
            realm.close();
        }

        long locked = Settings.get().getLocationIntervalCurrent();
        assertTrue(locked < unlocked);
        // Idling exactly the shorter locked interval is enough for a new request.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(locked));
        assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void nothingIsScheduledWhileLocationIsNotAllowed() {
        BackendServer.setPaid(true);
        register();
        // Changed after registration, so the service starts with a subscription type that it then
        // declines to schedule for.
        Settings.get().setLicenseType(1); // a subscription without location
        LocationManager locations = startTimer();
        // Four hours with nothing requested shows no timer was set at all.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(4));
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void screenOnShowsTheStickerOnceItsIntervalHasPassed() {
        BackendServer.setPaid(true);
        register();
        startTimer();
        Settings.get().setStickerInterval(0); // 15 minutes
        // Stamps the current time as the start of the sticker interval.
        Settings.get().setStickerTime();

        // A screen-on before the interval has passed starts no activity.
        screenOn();
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(15));
        screenOn();
        // `getNextStartedActivity` removes the intent it returns, so the next check sees only
        // later starts.
        assertEquals(LockActivitySticker.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // The interval is set to `C_NEVER`, and five hours later a screen-on still starts nothing.
        Settings.get().setStickerInterval(C_NEVER);
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(5));
        screenOn();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void stickerShowsTheNumberAndClosesOnlyWhileUnlocked() {
        Settings.get().setESticker("ID000042");
        LockActivitySticker sticker = Robolectric.buildActivity(LockActivitySticker.class).setup().get();
        // "ID000042" is shown as "N°000042": the prefix is replaced and the digits are kept.
        assertEquals("N°000042", ((TextView) sticker.findViewById(R.id.tv_sticker)).getText().toString());

        Settings.get().setIsLocked(true);
        ((ViewPager) sticker.findViewById(R.id.pager)).setCurrentItem(0);
        sticker.onBackPressed();
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        // While locked, back, the first page and the home-key broadcast all leave the sticker
        // open.
        assertFalse(sticker.isFinishing());
        Events.post(new IdEvent(21));
        // Only this posted event closes it while locked.
        assertTrue(sticker.isFinishing());

        Settings.get().setIsLocked(false);
        LockActivitySticker swiped = Robolectric.buildActivity(LockActivitySticker.class).setup().get();
        ((ViewPager) swiped.findViewById(R.id.pager)).setCurrentItem(2);
        // When unlocked, swiping to the third page closes it, and so does the home key below.
        assertTrue(swiped.isFinishing());
        LockActivitySticker home = Robolectric.buildActivity(LockActivitySticker.class).setup().get();
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void phoneLinksAskForTheCallPermissionThenCall() {
        LockActivitySticker sticker = Robolectric.buildActivity(LockActivitySticker.class).setup().get();
        TextView phone = sticker.findViewById(R.id.tv_phone2);
        phone.performClick();
        // Without `CALL_PHONE` the click requests it with this request code instead of calling.
        assertEquals(3045, shadowOf(sticker).getLastRequestedPermission().requestCode);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(sticker).getNextStartedActivity().getAction()));

        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        phone.performClick();
        Intent call = shadowOf(sticker).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is taken from the view's content description.
        assertEquals("tel:" + phone.getContentDescription(), call.getDataString());
    }

    @Test
    public void lockScreenUnlocksWithTheRegistrationPassword() throws Exception {
        // Not paid, but registration still stores the sticker and password used here.
        register();
        Settings.get().setIsLocked(true);
        MainActivity activity = startMain();
        assertTrue(activity.getFragment() instanceof LockScreenFragmentLock);
        // First registration gets "ID000001", shown with the "N°" prefix.
        assertEquals("N°000001", ((TextView) view(activity, R.id.tv_sticker)).getText().toString());

        EditText password = (EditText) view(activity, R.id.et_pass);
        password.setText("  abc1 ");
        // A short padded entry keeps the button disabled, while a six-character wrong one enables
        // it, so enabling checks the entry's shape, not the password.
        assertFalse(view(activity, R.id.btn_unlock).isEnabled());
        password.setText("wrong1");
        assertTrue(view(activity, R.id.btn_unlock).isEnabled());
        click(activity, R.id.btn_unlock);
        // A wrong password leaves the device locked.
        assertTrue(Settings.get().isLocked());

        password.setText(Settings.get().getPassword());
        // The Done key on the keyboard unlocks just like the button.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The unlock takes effect only after a delay of under 700 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(Settings.get().isLocked());
        assertTrue(activity.getFragment() instanceof ThanksFragment);
        waitFor(() -> BackendServer.received("lockState").size() == 1);
        // The backend is told the new lock state, 0 for unlocked.
        assertEquals(0, BackendServer.received("lockState").get(0).getInt("lockState"));
    }

    /**
     * Sticker interval after which no sticker is shown within the five hours tested.
     */
    private static final int C_NEVER = 5;

    /**
     * Runs the location service that the activation in the running app started
     */
    private static LocationManager startTimer() {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS must be enabled for the service's requests to reach that provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Consumes the start intent that activation recorded.
        Intent started = startedService(ForegroundTimerService.class);
        assertNotNull(started);
        // Flags 0 and start id 1; the service is run by hand because Robolectric does not start
        // services itself.
        Robolectric.buildService(ForegroundTimerService.class, started).create().startCommand(0, 1);
        return locations;
    }

    private static Location fix(double pLat, double pLng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(pLat);
        location.setLongitude(pLng);
        location.setAccuracy(12);
        // Stamped with the current time, like a live fix.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void screenOn() {
        // Broadcasts are delivered only when the looper idles.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
    }
}
