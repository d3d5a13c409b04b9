/*
 * Tests LoginActivity's login against TaxiServer, a local HTTP server that each test starts on a
 * temporary folder holding one watcher row: marko, password lozinka1, status 7. clickLogin builds
 * the activity, fills both fields and presses the button. The tests then wait for the outcome by
 * running the main looper through StartApp.idleUntil until a toast appears or the activity
 * finishes. The toast carries the status the server sent back, and the tests check which screen
 * follows, what the preferences hold, and that an empty field or a missing server leaves the user
 * on the login screen.
 */
package com.nordanix.taxiwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private HttpServer mServer;

    private void startServer() throws Exception {
        // The header row gives the column names that TaxiServer's readRows uses as keys; the
        // server reads this file on each request, so it must exist before the first login.
        Files.write(data.getRoot().toPath().resolve("watchers.csv"),
                "username;password;status\nmarko;lozinka1;7\n".getBytes(StandardCharsets.UTF_8));
        mServer = TaxiServer.start(data.getRoot().toPath());
    }

    @After
    public void stopServer() {
        // unreachableServerStaysOnLogin never starts the server, so mServer can be null here;
        // stopping it in the other tests frees the fixed port 5080 for the next test.
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    private LoginActivity clickLogin(String username, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    private static BooleanSupplier toastShown() {
        return new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowToast.getLatestToast() != null;
            }
        };
    }

    @Test
    public void rightCredentialsSaveTheUsernameAndOpenMainScreenThenFillIt() throws Exception {
        startServer();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // A stale password is planted before login, so the later null check shows that a
        // successful login removes it.
        prefs.edit().putString("password", "stara").apply();
        final LoginActivity activity = clickLogin("marko", "lozinka1");

        assertTrue(StartApp.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return activity.isFinishing();
            }
        }, 15000));
        // Waits up to 5 s more for the toast; this return value isn't asserted, and the text check
        // below fails instead if no toast came.
        StartApp.idleUntil(toastShown(), 5000);
        assertEquals("Login status: 7", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("marko", prefs.getString("username", null));
        // the password is not kept in the plain preferences file, and an old one is removed
        assertNull(prefs.getString("password", null));

        // A fresh LoginActivity reads the same preferences, so the saved username is expected back
        // in its field and the password field is expected empty.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("marko", ((EditText) again.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.txtPassword)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsMinusOneAndStays() throws Exception {
        startServer();
        LoginActivity activity = clickLogin("marko", "pogresna");

        assertTrue(StartApp.idleUntil(toastShown(), 15000));
        // -1 is what TaxiServer replies when no watcher row matches both the username and the
        // password.
        assertEquals("Login status: -1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Nothing is expected to be stored after a failed login.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("username", null));
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        startServer();
        LoginActivity activity = clickLogin("marko", "");

        // 1.5 s with no toast is taken to mean no request was sent, since any reply from the
        // server would show a status toast.
        assertFalse(StartApp.idleUntil(toastShown(), 1500));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreachableServerStaysOnLogin() throws Exception {
        LoginActivity activity = clickLogin("marko", "lozinka1");

        assertTrue(StartApp.idleUntil(toastShown(), 15000));
        // With nothing listening on the port, the status part of the toast is expected to be
        // empty.
        assertEquals("Login status: ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
