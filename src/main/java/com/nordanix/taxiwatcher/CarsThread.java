/*
 * Polls the vehicles URL from GLO every ten seconds on its own thread, turns the JSON array reply
 * into CarInfo objects and hands each batch to the registered CarsThreadResponseListener. The loop
 * ends when stopThread is set, when the thread is found interrupted at the top of a pass, or when
 * a sleep after a failed poll is interrupted. An error anywhere in a pass, whether from the
 * request, the parse or a missing key, skips the listener for that pass and still waits the full
 * interval before the next try.
 */
package com.nordanix.taxiwatcher;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsThread extends Thread {
    public static final int THREAD_SLEEP_MILLISECONDS = 10 * 1000;
    /**
     * Volatile so that a write from another thread is seen by the loop. It is read only at the
     * start of each pass, so a stop can take up to one sleep interval to act.
     */
    public volatile boolean stopThread = false;
    private CarsThreadResponseListener mCarResponseListener;


    public void setCarResponseListener(CarsThreadResponseListener listener) {
        this.mCarResponseListener = listener;
    }

    public void run() {
        Log.d(GLO.TAG, "CarsThread - run");
        while (true) {
            // Thread.interrupted() also clears the interrupt flag of the current thread.
            if (!interrupted()) {

                if (stopThread)
                    return;

                try {
                    GURLConnection urlC = new GURLConnection();
                    GURLConnResp urlResp = urlC.sendSynchronizedHttpPost(GLO.getVehiclesPath(), null, null);

                    if (!urlResp.hasError()) {
                        String response = urlResp.getResponse();
                        JSONArray array = new JSONArray(response);
                        JSONArray jsonArray = new JSONArray();
                        // Copies only the entries that are JSON objects; any other entry makes
                        // getJSONObject throw and is logged and dropped, so parseJSON can read
                        // every element as an object.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                jsonArray.put(array.getJSONObject(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        List<CarInfo> cars = parseJSON(jsonArray);

                        if (mCarResponseListener != null) {
                            // notice that this runs inside this asynch thread.
                            mCarResponseListener.onResponse(cars);
                        }

                        if (jsonArray.length() > 0) {
                            Log.d(GLO.TAG, "Primer 1 json vozila objekta #" + jsonArray.getJSONObject(0));
                        }
                    }
                    Thread.sleep(THREAD_SLEEP_MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                    // a failed poll waits for the next one too
                    try {
                        Thread.sleep(THREAD_SLEEP_MILLISECONDS);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }


    private List<CarInfo> parseJSON(JSONArray jsonArray) throws JSONException {
        List<CarInfo> carInfoList = new ArrayList<>();
        JSONObject object;
        CarInfo data;
        // getString throws if a required key is absent, which aborts the whole list for this poll
        // rather than skipping just that one car.
        for (int i = 0; i < jsonArray.length(); i++) {
            object = jsonArray.getJSONObject(i);
            data = new CarInfo();
            data.setId_vozila(object.getString("id"));
            data.setMarka_vozila(object.getString("marka"));
            data.setStatus(object.getString("status_vozila"));
            data.setLat(object.getString("lat"));
            data.setLng(object.getString("lng"));
            data.setBroj_stajalista(object.getString("broj_stajalista"));
            data.setGradski_broj(object.getString("gradski_broj"));
            data.setInterni_broj(object.getString("interni_broj"));
            data.setRegistracija(object.getString("registracija"));
            data.setImeVozaca(object.getString("ime"));
            data.setPrezimeVozaca(object.getString("prezime"));

            // tip_vozila is optional: when it is absent the car's type stays null, and when it is
            // present the code is mapped to display text.
            if (object.has("tip_vozila")) {
                String tip_vozila = object.getString("tip_vozila");
                String tip_vozila_name = convertTipVozilaToString(tip_vozila);
                data.setTipVozila(tip_vozila_name);
            }

            carInfoList.add(data);
        }
        return carInfoList;
    }


    private String convertTipVozilaToString(String tip_vozila) {
        String tip_vozila_desc = "";
        // Only the codes "1", "10" and "11" map to text; any other code yields an empty string.
        switch (tip_vozila) {
            case "1":
                tip_vozila_desc += "Obično vozilo";
                break;
            case "10":
                tip_vozila_desc += "Karavan";
                break;
            case "11":
                tip_vozila_desc += "Veće vozilo";
                break;
            default:
                break;
        }
        return tip_vozila_desc;
    }

}
