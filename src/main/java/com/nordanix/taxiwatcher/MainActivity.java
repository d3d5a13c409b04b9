/*
 * Shows live vehicle positions on an osmdroid map and keeps a spinner of the same vehicles in step
 * with it. Each onResume starts a CarsThread whose listener gets the latest vehicle list. The
 * listener copies that list into _carInfos for the spinner, rebuilds the marker overlay with
 * status-coloured icons labelled by internal number, and writes the vehicle count into the action
 * bar title. Tapping a marker looks up its vehicle in _carInfos by id and opens an ExampleDialog.
 * Picking a spinner entry centers the map on that vehicle. onPause sets the running thread's
 * stopThread flag.
 */
package com.nordanix.taxiwatcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.config.Configuration;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MainActivity extends AppCompatActivity
{
    /**
     * Built in initializeMap and stays null if map creation throws before the assignment.
     */
    private MapView _mapView = null;
    /**
     * The current vehicle marker overlay, kept so the next update can remove it from the map
     * before adding its replacement.
     */
    private ItemizedIconOverlay _markerOverlay = null;

    /**
     * Replaced by a new instance on every onResume; onPause stops it through its stopThread flag.
     */
    private CarsThread _carsThread;

    /**
     * Copy of the latest vehicle list, shared by the spinner adapter and the marker tap lookup;
     * null until the first response arrives.
     */
    private ArrayList<CarInfo> _carInfos = null;
    private Spinner _spinner;
    private CarsSpinnerAdapter _carsSpinnerAdapter;
    /**
     * Parsed id of the last tapped marker, read by doOnInfoRecived as the dialog's id field.
     */
    private int _vehicleId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d("appTag","onCreate");
        _spinner = findViewById(R.id.cars_spinner);

        // Polling does not start here but in onResume, which runs after onCreate, so the map and
        // spinner exist before the first response.
        initializeMap();
    }

    /**
     * Changes the title only when the theme supplies a support action bar; the home icon and up
     * arrow are hidden.
     */
    public void setActionBar(String title)
    {
       //Load Action Bar.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(title);
            actionBar.show();
        }
    }

    /**
     * A fresh CarsThread is created on each call, so each resume gets its own listener.
     */
    private void StartThread(){
        Log.d("appTag","StartCarsThread");

        _carsThread  = new CarsThread();
        _carsThread.setCarResponseListener(new CarsThreadResponseListener() {
            @Override
            public void onResponse(List<CarInfo> carInfosList) {
                Log.d("appTag", "onResponse: " + carInfosList.size());

                // fillSpinner runs first so _carInfos already holds the new list when the markers
                // that look vehicles up in it are shown.
                fillSpinner(carInfosList);
                drawMarkers(carInfosList);

                // The count is copied into a final local so the posted Runnable can capture it.
                final int vehicleCounter = carInfosList.size();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setActionBar("Aktivnih vozila: " + vehicleCounter);
                    }
                });
            }
        });

        _carsThread.start();
    }

    @Override
    protected void onResume()
    {
        Log.d("appTag","onResume");
        super.onResume();
        // Paired with onPause, so polling runs only while the activity is in the foreground.
        StartThread();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // the poll stops while the screen is away; onResume starts a new one
        _carsThread.stopThread = true;
    }

    /**
     * Load the map and centers it to a specified view.
     */
    private void initializeMap()
    {
        Log.d("appTag", "Start loading map .. " );

        // osmdroid sends this user agent with its tile requests, so it is set before any map view
        // is created.
        Configuration.getInstance().setUserAgentValue("com.nordanix.taxiwatcher");

        try {
            new MapTileProviderBasic(MainActivity.this).setTileSource(TileSourceFactory.MAPNIK);

            _mapView = new MapView(MainActivity.this);
            _mapView.setBuiltInZoomControls(false);

            // Starts at zoom 13, centered on the GLO city coordinates.
            _mapView.getController().setZoom(13.0);
            _mapView.getController().setCenter(new GeoPoint(GLO.NS_CITY_LAT, GLO.NS_CITY_LNG));

            // The 1000 ms DelayedMapListener passes scroll and zoom events on only after the map
            // has stayed still for about a second; both handlers simply consume the event.
            DelayedMapListener myZoomListener = new DelayedMapListener(new MapListener() {
                @Override
                public boolean onScroll(ScrollEvent event) {
                    return true;
                }
                @Override
                public boolean onZoom(ZoomEvent event) {

                    return true;
                }
            }, 1000);
            _mapView.addMapListener(myZoomListener);

            _mapView.setMultiTouchControls(true);

            FrameLayout mapContainer = findViewById(R.id.map_container);
            // Clearing the container first keeps a repeated call from stacking a second map view.
            mapContainer.removeAllViews();
            mapContainer.addView(_mapView);

            // Overlay that consumes long presses on the map.
            org.osmdroid.views.overlay.Overlay longPressOverlay = new org.osmdroid.views.overlay.Overlay()
            {
                // Draws nothing; it exists only for its event handlers.
                @Override
                public void draw(Canvas c, MapView osmv, boolean shadow) {}


                // Returning true consumes long presses on the map.
                @Override
                public boolean onLongPress(final MotionEvent e, final MapView mapView)
                {
                    return true;
                }

                // Returning false lets taps, pans and pinches pass through to other overlays and
                // the map.
                @Override
                public boolean onTouchEvent(MotionEvent e, MapView mapView) {
                    return false;
                }
            };
            _mapView.getOverlays().add(longPressOverlay);

        } catch (Exception e) {
            // Any failure while building the map is logged, and the early return skips the
            // finished message.
            Log.e("appTag", "An error happened while creating map: " + e.getMessage());
            return;
        }

        Log.i("appTag", "Finished loading map.");

    }

    /**
     * Builds one OverlayItem per vehicle, using the vehicle id as the title that the tap handler
     * later parses back. A vehicle whose lat or lng is not a valid double, such as an empty
     * string, is logged and left without a marker, though it still appears in the spinner.
     */
    public void drawMarkers(List<CarInfo> carInfoArrayList) {
        Log.d("appTag", "drawMarkers");

        ArrayList<OverlayItem> markerArrayList = new ArrayList<>();
        for (CarInfo carInfo : carInfoArrayList)
        {
            try {
                double latitude = Double.parseDouble(carInfo.getLat());
                double longitude = Double.parseDouble(carInfo.getLng());
                Log.d("appTag", "add marker for vehicle ID " + carInfo.getId_vozila() + ", " + latitude + ", " + longitude);
                OverlayItem marker = new OverlayItem(carInfo.getId_vozila(), "", new GeoPoint(latitude, longitude));

                // The three named statuses get blue, yellow and red icons, and any other status
                // gets green.
                switch (carInfo.getStatus())
                {
                    case GLO.ST_PRIHVACENA_VOZNJA:
                        marker.setMarker(createMarkerIconWithText(R.drawable.ic_car_icon_blue,carInfo.getInterni_broj()));
                        break;
                    case GLO.ST_VOZILO_NA_ADRESI:
                        marker.setMarker(createMarkerIconWithText(R.drawable.ic_car_icon_yellow,carInfo.getInterni_broj()));
                        break;
                    case GLO.ST_STRANKA_U_VOZILU:
                        marker.setMarker(createMarkerIconWithText(R.drawable.ic_car_icon_red,carInfo.getInterni_broj()));
                        break;
                    default:
                        marker.setMarker(createMarkerIconWithText(R.drawable.ic_car_icon_green,carInfo.getInterni_broj()));
                        break;
                }
                markerArrayList.add(marker);
            } catch (NumberFormatException exc) {
                Log.e("appTag", "drawMarkers error" + exc.getLocalizedMessage());
            }
        }
        addMarkers(markerArrayList);
    }

    /**
     * Swaps the whole marker overlay, so only the latest positions are shown. Invalidation is
     * posted to the UI thread to trigger the redraw.
     */
    public void addMarkers(ArrayList<OverlayItem> markerArrayList)
    {
        Log.d("appTag", "addMarkers " + markerArrayList.size());
        // Remove all previously added markers, if there are any.
        if (_markerOverlay != null)
        {
            _mapView.getOverlays().remove(_markerOverlay);
        }

        _markerOverlay = new ItemizedIconOverlay<OverlayItem>(markerArrayList, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>()
        {
            @Override
            public boolean onItemSingleTapUp(final int index, final OverlayItem item)
            {
                CarInfo _carInfo = null;
                // The marker title is the vehicle id string; a non-numeric id makes
                // Integer.valueOf throw NumberFormatException.
                _vehicleId = Integer.valueOf(item.getTitle());
                // Linear search by id string; with no match, _carInfo stays null and is passed on
                // as null.
                for (final CarInfo carInfo : _carInfos)
                {
                    Log.d("appTag", "Vehicle " + carInfo.getId_vozila() + ", " + item.getTitle());

                    if(carInfo.getId_vozila().equals(item.getTitle())){
                        _carInfo = carInfo;
                        Log.d("appTag", "Current vehicle " + carInfo.getId_vozila() + " internal number " + carInfo.getInterni_broj());
                        break;
                    }
                }
                moreInfoForVehicleCityTaxi(_carInfo);
                return true;
            }

            @Override
            public boolean onItemLongPress(final int index, final OverlayItem item) {
                // Long presses on a marker are consumed with no action.
                return true;
            }
        }, this);

        _mapView.getOverlays().add(_markerOverlay);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _mapView.invalidate();
            }
        });
    }

    /**
     * Posts the dialog to the UI thread and uses the last tapped _vehicleId together with the
     * brand and registration of the given vehicle.
     */
    private void doOnInfoRecived(String sum, String vreme, String broj_voznji, CarInfo _carInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ExampleDialog.newInstance(sum,String.valueOf(_vehicleId),vreme,broj_voznji,_carInfo.getMarka_vozila(),_carInfo.getRegistracija()).show(getSupportFragmentManager(),"");
            }
        });
    }

    /**
     * Runs directly inside the tap handler and shows the driver's first and last name, vehicle
     * type, brand and registration.
     */
    private void moreInfoForVehicleCityTaxi(CarInfo _carInfo) {
            ExampleDialog.newInstance(_carInfo.getImeVozaca(),_carInfo.getPrezimeVozaca(),_carInfo.getTipVozila(),_carInfo.getMarka_vozila(),_carInfo.getRegistracija()).show(getSupportFragmentManager(),"");
    }

    public BitmapDrawable createMarkerIconWithText(int resource, String text)
    {
        // Decoded resource bitmaps are immutable, so the next line makes a mutable ARGB_8888 copy
        // that a Canvas can draw on.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), resource);
        Bitmap mutableBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        // Text size is 20 scaled by screen density, so a density of 2.0 gives 40 px.
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        Canvas canvas = new Canvas(mutableBitmap);

        // Integer math centers the text horizontally: a 100 px wide icon with 30 px of text gives
        // x = 50 - 15 = 35. The baseline sits one text size below the top, so the label runs along
        // the upper part of the icon.
        canvas.drawText(text,canvas.getWidth() / 2 - textBounds.width() / 2,textPaint.getTextSize(),textPaint);

        return new BitmapDrawable(getResources(), mutableBitmap);
    }

    private void fillSpinner(List<CarInfo> carInfosList)
    {
        // The copy is stored right away on the calling thread, while the adapter update below is
        // posted to the UI thread.
        _carInfos = new ArrayList<>(carInfosList);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_spinner != null) {

                    // The listener is detached while the adapter is refilled and attached again
                    // afterwards.
                    _spinner.setOnItemSelectedListener(null);
                    // The first response creates the adapter, and later responses clear it and
                    // refill the same adapter.
                    if (_carsSpinnerAdapter == null) {
                        _carsSpinnerAdapter = new CarsSpinnerAdapter(MainActivity.this, _carInfos);
                        _spinner.setAdapter(_carsSpinnerAdapter);

                    } else {
                        _carsSpinnerAdapter.clear();
                        _carsSpinnerAdapter.addAll(_carInfos);
                    }

                    _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The tag holds the last position the map was centered on, so picking
                            // the same entry again does nothing. With tag 2, choosing 2 is
                            // skipped, while choosing 3 centers the map and sets the tag to 3.
                            if ((_spinner.getTag() == null) || (!_spinner.getTag().equals(position))) {
                                CarInfo carInfo = ((CarsSpinnerAdapter) parent.getAdapter()).getItem(position);
                                if (carInfo != null) {
                                    try {
                                        double _latitude = Double.parseDouble(carInfo.getLat());
                                        double _longitude = Double.parseDouble(carInfo.getLng());
                                        _mapView.getController().setCenter(new GeoPoint(_latitude, _longitude));
                                        // The tag is set only after both coordinates parse, so a
                                        // bad coordinate leaves the previous tag in place.
                                        _spinner.setTag(position);
                                    } catch (NumberFormatException exc) {
                                        Log.e("appTag", "fillSpinner error " + exc.getLocalizedMessage());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }
        });
    }
}
