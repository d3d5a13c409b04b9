/*
 * Fetches summary figures for one vehicle on a background thread: run() posts id_vozila to the
 * more-info address through GURLConnection, parses the JSON reply and hands sum, time and ride
 * count to the listener. getMoreInfoForVehicle builds, wires and starts a thread in one call, so
 * the listener must be set before start(). The callback runs on this worker thread, not the UI
 * thread.
 */
package com.nordanix.taxiwatcher;

import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoThread extends Thread {

    private String _idVozila = "";
    private InfoThreadResponseListener _infoThreadResponseListener;

    public InfoThread(String idVozila){
        _idVozila = idVozila;
    }

    public void setInfoThreadResponseListener(InfoThreadResponseListener infoThreadResponseListener){
        _infoThreadResponseListener = infoThreadResponseListener;
    }

    public void run(){

        Log.d("appTag", "InfoThread - run");

        try {

            Log.d("appTag", "sending vehicle id " + _idVozila);

            // Sent as the form body id_vozila=<id>, URL-encoded by Uri.Builder.
            final Uri.Builder params = new Uri.Builder().appendQueryParameter("id_vozila", _idVozila);
            GURLConnection urlConn = new GURLConnection();
            GURLConnResp resp = urlConn.sendSynchronizedHttpPost(GLO.getMoreInfoFilePath(), params.build(), null);
            // On a connection or HTTP error the listener is not called at all.
            if(!resp.hasError()){
                String response = resp.getResponse();
                Log.i("appTag", "INFO THREAD RESPONSE: " + response);
                JSONObject jsonObj = null;
                try {
                    // A reply that is not a JSON object leaves jsonObj null, and the listener
                    // still fires with three empty strings.
                    jsonObj = new JSONObject(response);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                String suma = "";
                String vreme = "";
                String brojVoznji = "";
                try {
                    // Keys are read in order and the first missing one stops the rest, so a reply
                    // holding only "sum":"500" yields "500", "", "".
                    if(jsonObj != null){
                        suma = jsonObj.getString("sum");
                        vreme = jsonObj.getString("vreme");
                        brojVoznji = jsonObj.getString("broj_voznji");
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                // Turns a time such as "12.30" into "12:30"; an empty value stays empty.
                vreme = vreme.replace(".", ":");

                if(_infoThreadResponseListener != null) {
                    _infoThreadResponseListener.onResponse(suma, vreme, brojVoznji);
                }
            }

            // Keeps the thread alive 10 s after the callback; the result has already been
            // delivered.
            Thread.sleep(10000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void getMoreInfoForVehicle(String idVozila, InfoThreadResponseListener responseListener){
        InfoThread infoThread = new InfoThread(idVozila);
        infoThread.setInfoThreadResponseListener(responseListener);
        infoThread.start();
    }
}
