/*
 * Tests MainActivity's vehicle list and map against TaxiServer, which turns vehicles.csv into JSON
 * on each poll. Before each test the five-car FLEET is written, the server is started and the
 * activity is set up. The fixture then waits until the action bar title reports five active
 * vehicles and the markers overlay exists, which marks the first completed poll. The tests read
 * the spinner rows and the map's marker overlay, tap a marker to open the vehicle dialog, rewrite
 * the file to see a later poll follow the change, and check that pausing ends the CarsThread
 * poller and resuming starts a new one.
 */
package com.nordanix.taxiwatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Column names that the server turns into JSON keys; every row below must keep this order,
     * because cells are matched to columns by position.
     */
    private static final String HEADER = "id;marka;status_vozila;lat;lng;broj_stajalista;gradski_broj;interni_broj;registracija;ime;prezime;tip_vozila\n";
    /**
     * Rows 1 to 4 have statuses 40, 45, 50 and 30, so each marker colour can be checked. Row 4 has
     * an empty tip_vozila, which the server leaves out of its JSON. Row 5 has a latitude that
     * isn't a number, so it is expected in the list but not on the map.
     */
    private static final String FLEET = HEADER
            + "1;Škoda Octavia;40;45.251;19.841;1;11;7;NS-001-AA;Petar;Perić;1\n"
            + "2;Dacia Logan;45;45.262;19.832;2;12;8;NS-002-BB;Ivan;Ivić;10\n"
            + "3;Opel Zafira;50;45.273;19.823;3;13;9;NS-003-CC;Jovan;Jović;11\n"
            + "4;Fiat Punto;30;45.284;19.814;4;14;10;NS-004-DD;Ana;Anić;\n"
            + "5;Lada Niva;40;nepoznato;19.805;5;15;11;NS-005-EE;Mila;Milić;1\n";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private HttpServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void startFleet() throws Exception {
        writeVehicles(FLEET);
        mServer = TaxiServer.start(data.getRoot().toPath());
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Every test starts from the first poll's result, so none of them has to wait for it
        // again.
        assertTrue(waitForTitle("Aktivnih vozila: 5"));
    }

    @After
    public void stopServer() {
        // The port is fixed, so the server must be stopped before the next test starts its own.
        mServer.stop(0);
    }

    private void writeVehicles(String csv) throws Exception {
        Path file = data.getRoot().toPath().resolve("vehicles.csv");
        Files.write(file, csv.getBytes(StandardCharsets.UTF_8));
    }

    private boolean waitForTitle(final String title) throws InterruptedException {
        return StartApp.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Requiring the overlay as well as the title means the markers have been built
                // too, not only the title.
                return mActivity.getSupportActionBar() != null
                        && title.equals(String.valueOf(mActivity.getSupportActionBar().getTitle()))
                        && StartApp.markers(mActivity) != null;
            }
        }, 25000);
    }

    private MapView map() {
        // The MapView is expected as the container's first child; the cast throws if the layout
        // puts anything else there.
        return (MapView) ((FrameLayout) mActivity.findViewById(R.id.map_container)).getChildAt(0);
    }

    private Spinner spinner() {
        return (Spinner) mActivity.findViewById(R.id.cars_spinner);
    }

    private String row(int position) {
        // Builds a fresh row view from the adapter, so it shows what the adapter gives for that
        // position rather than what is on screen.
        android.view.View row = spinner().getAdapter().getView(position, null, spinner());
        return ((TextView) row.findViewById(R.id.i_broj)).getText() + " " + ((TextView) row.findViewById(R.id.registracija)).getText();
    }

    private static int cornerColour(OverlayItem item) {
        BitmapDrawable icon = (BitmapDrawable) item.getMarker(0);
        // Samples the bottom-left pixel of the marker bitmap, where the tests expect the status
        // colour.
        return icon.getBitmap().getPixel(0, icon.getBitmap().getHeight() - 1);
    }

    @Test
    public void firstPollShowsTitleRowsAndMarkersByStatus() {
        assertEquals(5, spinner().getAdapter().getCount());
        assertEquals("7 NS-001-AA", row(0));
        // Row 4 is vehicle 5, with interni_broj 11, listed even though its latitude can't be read.
        assertEquals("11 NS-005-EE", row(4));

        ItemizedIconOverlay<OverlayItem> markers = StartApp.markers(mActivity);
        // Four markers, because vehicle 5 is left off the map.
        assertEquals(4, markers.size());
        assertEquals("1", markers.getItem(0).getTitle());
        assertEquals(45.251, markers.getItem(0).getPoint().getLatitude(), 1e-9);
        assertEquals(19.841, markers.getItem(0).getPoint().getLongitude(), 1e-9);
        // Status 40 on vehicle 1; items 1 to 3 are vehicles 2 to 4, with statuses 45, 50 and 30,
        // each checked against its own colour.
        assertEquals(Color.rgb(0x21, 0x96, 0xF3), cornerColour(markers.getItem(0)));
        assertEquals(Color.rgb(0xFF, 0xEB, 0x3B), cornerColour(markers.getItem(1)));
        assertEquals(Color.rgb(0xF4, 0x43, 0x36), cornerColour(markers.getItem(2)));
        assertEquals(Color.rgb(0x4C, 0xAF, 0x50), cornerColour(markers.getItem(3)));
    }

    @Test
    public void choosingARowCentresTheMapOnThatCar() throws Exception {
        // Position 2 is vehicle 3, at 45.273, 19.823; idling the looper lets the selection
        // handling run before the centre is read.
        spinner().setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        IGeoPoint centre = map().getMapCenter();
        // A looser tolerance than the markers' 1e-9, since the centre is read back from the map
        // rather than from the data.
        assertEquals(45.273, centre.getLatitude(), 1e-4);
        assertEquals(19.823, centre.getLongitude(), 1e-4);
    }

    @Test
    public void tappingAMarkerOpensTheVehicleDialog() throws Exception {
        // Item 1 is vehicle 2, the Dacia Logan with tip_vozila 10.
        OverlayItem car = StartApp.markers(mActivity).getItem(1);
        Point p = map().getProjection().toPixels(car.getPoint(), null);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP 5 pixels above the car's projected point, a spot the test expects to fall
        // inside the marker icon; onSingleTapConfirmed is called directly rather than through
        // touch dispatch.
        MotionEvent tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 5, 0);
        assertTrue(StartApp.markers(mActivity).onSingleTapConfirmed(tap, map()));
        StartApp.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }, 2000);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Informacije o vozilu", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Driver name, tip_vozila 10 shown as Karavan, make and registration, each on its own
        // line.
        assertEquals("Vozač: Ivan Ivić\nTip vozila: Karavan\nMarka vozila: Dacia Logan\nRegistracija: NS-002-BB",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button is expected to dismiss the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nextPollFollowsAnEditOfTheVehicles() throws Exception {
        // Vehicle 2's status becomes 50 and vehicle 6 is added, while vehicles 1, 3, 4 and 5 drop
        // out. The server rereads the file on each call, so the next poll should show only these
        // two.
        writeVehicles(HEADER
                + "2;Dacia Logan;50;45.262;19.832;2;12;8;NS-002-BB;Ivan;Ivić;10\n"
                + "6;Kia Ceed;45;45.291;19.851;6;16;12;NS-006-FF;Nina;Nikolić;1\n");

        assertTrue(waitForTitle("Aktivnih vozila: 2"));
        assertEquals(2, spinner().getAdapter().getCount());
        assertEquals("8 NS-002-BB", row(0));
        assertEquals("12 NS-006-FF", row(1));
        ItemizedIconOverlay<OverlayItem> markers = StartApp.markers(mActivity);
        assertEquals(2, markers.size());
        assertEquals("6", markers.getItem(1).getTitle());
        // Item 0 is now vehicle 2 with status 50, the same colour vehicle 3 had in the first test.
        assertEquals(Color.rgb(0xF4, 0x43, 0x36), cornerColour(markers.getItem(0)));
    }

    @Test
    public void aVehicleWithoutAFieldWaitsForTheNextPoll() throws Exception {
        // Only five columns, so this row lacks the driver and vehicle fields that the full header
        // carries.
        writeVehicles("id;marka;status_vozila;lat;lng\n1;Škoda Octavia;40;45.251;19.841\n");
        // A second poller, run apart from the activity against the same server.
        CarsThread poller = new CarsThread();
        poller.start();
        Thread.sleep(2000);
        // TIMED_WAITING after 2 s means the thread is still alive and sleeping until its next
        // poll, not ended by the missing fields.
        assertEquals(Thread.State.TIMED_WAITING, poller.getState());
    }

    @Test
    public void pausingStopsThePollAndResumingStartsItAgain() throws Exception {
        // The activity's poller is read through reflection from the field named _carsThread.
        CarsThread poller = ReflectionHelpers.getField(mActivity, "_carsThread");
        mController.pause();
        // Gives the poller up to 12 s to notice the pause and end.
        poller.join(12000);
        assertFalse(poller.isAlive());

        writeVehicles(HEADER + "6;Kia Ceed;45;45.291;19.851;6;16;12;NS-006-FF;Nina;Nikolić;1\n");
        mController.resume();
        // A one-vehicle title shows a new poll ran after resume, since the old thread has already
        // ended.
        assertTrue(waitForTitle("Aktivnih vozila: 1"));
    }
}
