/*
 * Posts a username and password to the login address on its own thread and passes the raw response
 * text to the listener, or "" when GURLConnection reports an error. sendLoginRequest sets the
 * listener and then starts the thread, since run() reads it only once.
 */
package com.nordanix.taxiwatcher;

import android.net.Uri;
import android.util.Log;

public class LoginThread extends Thread{

    private String mUsername = "";
    private String mPassword = "";
    private LoginThreadResponseListener mLoginThreadResponseListener;

    public LoginThread(String username, String password){
        mUsername = username;
        mPassword = password;
    }

    public void setLoginThreadResponseListener(LoginThreadResponseListener loginThreadResponseListener){
        mLoginThreadResponseListener = loginThreadResponseListener;
    }

    public void run(){
        Log.d("appTag", "LoginThread - run");
        try {

            // Sent as the form body username=<u>&password=<p>, URL-encoded by Uri.Builder.
            Uri.Builder params = new Uri.Builder();
            params.appendQueryParameter("username", mUsername)
                    .appendQueryParameter("password", mPassword);
            GURLConnection urlConn = new GURLConnection();
            GURLConnResp resp = urlConn.sendSynchronizedHttpPost(GLO.getLoginFilePath(), params.build(), null);

            // Stays "" on any error, which LoginActivity treats as a failed login.
            String response = "";
            if(!resp.hasError()){
                response = resp.getResponse();
            }

            if(mLoginThreadResponseListener != null){
                mLoginThreadResponseListener.onResponse(response);
            }

            // Keeps the thread alive 10 s after the callback has already been made.
            Thread.sleep(10000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendLoginRequest(String username, String password, LoginThreadResponseListener responseListener){
        LoginThread loginThread = new LoginThread(username, password);
        loginThread.setLoginThreadResponseListener(responseListener);
        loginThread.start();
    }
}
