/*
 * Supplies the helpers the Robolectric tests in this package share, and also holds one manual run
 * through the whole app. The helpers stand in for the UI thread's loop and the system permission
 * dialog, build ActStart from the package's launcher intent, and find the vehicle overlay on
 * MainActivity's map. The start test chains them: it passes each screen the intent the previous
 * one started, waits on the looper after each step and prints what it finds, stopping the server
 * at the end whatever happens.
 */
package com.nordanix.taxiwatcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.TaxiServer;

/**
 * The program's start. An Android app is started by its host, and here Robolectric is the host:
 * `mvn -q test -Dtest=StartApp -Dusername=... -Dpassword=...` starts the dispatch server's
 * stand-in on the data in stubs/, launches ActStart, allows the permission, logs in and prints
 * what each screen shows. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Runs the main looper, as the UI thread would, until the condition holds or the time is up. */
    static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // A wall-clock deadline, because the looper only runs when idle() is called here.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs every task the main looper has ready, including results other threads posted to
            // it, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is tested before the deadline, so one that is already true returns at
            // once, and false comes only after one more check past the deadline.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Sleeps between rounds so background threads can make progress; with 1500 ms this
            // gives at most about 30 rounds.
            Thread.sleep(50);
        }
    }

    /** Answers ActStart's permission request the way the system's permission dialog does. */
    static void answerPermission(ActStart activity, int result) {
        ShadowActivity shadow = shadowOf(activity);
        // Consumes the queued permission request, so a later getNextStartedActivityForResult
        // returns whatever ActStart queued after it.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // Names and results go in the extras under the framework's keys for a permission answer,
        // one entry each for the single permission.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        shadow.receiveResult(request, Activity.RESULT_OK, data);
    }

    static ActStart launch() {
        // The launcher intent, so ActStart starts as it would from the home screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.nordanix.taxiwatcher");
        // setup() runs create, start and resume, so by the time this returns ActStart has had its
        // chance to request the permission, as the tests expect.
        return Robolectric.buildActivity(ActStart.class, launcher).setup().get();
    }

    static ItemizedIconOverlay<OverlayItem> markers(MainActivity activity) {
        MapView map = (MapView) ((FrameLayout) activity.findViewById(R.id.map_container)).getChildAt(0);
        // Returns the first ItemizedIconOverlay found; until a poll has added one the result is
        // null, which callers wait on.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof ItemizedIconOverlay) {
                return (ItemizedIconOverlay<OverlayItem>) overlay;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        // Binds the fixed port 5080, so creating the server throws if another TaxiServer is still
        // running.
        HttpServer server = TaxiServer.start(Paths.get("stubs"));
        try {
            ActStart start = launch();
            System.out.println("ActStart: traži dozvolu " + shadowOf(start).getLastRequestedPermission().requestedPermissions[0] + " -> Dozvoli");
            // Granted on the application as well, so the permission also counts as held for any
            // later check, not only in the delivered answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            answerPermission(start, PackageManager.PERMISSION_GRANTED);

            // LoginActivity is built from the intent ActStart started, as the system would deliver
            // it.
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
            ((EditText) login.findViewById(R.id.txtUsername)).setText(System.getProperty("username", ""));
            ((EditText) login.findViewById(R.id.txtPassword)).setText(System.getProperty("password", ""));
            System.out.println("LoginActivity: korisnik '" + System.getProperty("username", "") + "', pritisnuto dugme");
            login.findViewById(R.id.loginButton).performClick();
            // Waits up to 20 s for the login toast, which reports the server's status.
            idleUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return ShadowToast.getLatestToast() != null;
                }
            }, 20000);
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            // a good login goes on to the next screen right after its toast
            idleUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return login.isFinishing();
                }
            }, 2000);
            // Still open after the wait means the login was refused or the server was unreachable,
            // so there is no main screen to show.
            if (!login.isFinishing()) {
                System.out.println("Ostaje na ekranu za prijavu.");
                return;
            }

            // Built from the intent LoginActivity started; the wait that follows ends once the
            // markers overlay exists, that is, after the first poll has been applied.
            final MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            idleUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return markers(main) != null;
                }
            }, 20000);
            System.out.println("MainActivity: " + main.getSupportActionBar().getTitle());
            Spinner spinner = (Spinner) main.findViewById(R.id.cars_spinner);
            SpinnerAdapter adapter = spinner.getAdapter();
            // The null check on the adapter is there because this run doesn't assert that the list
            // was filled.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                android.view.View row = adapter.getView(i, null, spinner);
                System.out.println("  vozilo " + ((TextView) row.findViewById(R.id.i_broj)).getText()
                        + "  " + ((TextView) row.findViewById(R.id.registracija)).getText());
            }
            ItemizedIconOverlay<OverlayItem> markers = markers(main);
            // markers can still be null if the 20 s wait ran out.
            for (int i = 0; markers != null && i < markers.size(); i++) {
                OverlayItem item = markers.getItem(i);
                System.out.println("  marker vozila id " + item.getTitle() + " na " + item.getPoint().getLatitude() + ", " + item.getPoint().getLongitude());
            }
        } finally {
            // Stopped whatever the outcome, freeing the port for later runs.
            server.stop(0);
        }
    }
}
