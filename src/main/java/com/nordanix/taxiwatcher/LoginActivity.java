/*
 * Shows the login form, pre-fills it from the "MyPrefs" preferences, and on a button press runs
 * LoginThread with the typed credentials. The thread's callback arrives off the UI thread, so each
 * Toast is posted through runOnUiThread. A status other than "-1" or "" counts as success: the
 * username is saved, any stored password is removed, and MainActivity replaces this screen.
 */
package com.nordanix.taxiwatcher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class LoginActivity extends Activity {

    EditText mTxtUsername;
    EditText mTxtPassword;
    Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mTxtUsername = findViewById(R.id.txtUsername);
        mTxtPassword = findViewById(R.id.txtPassword);
        mLoginButton = findViewById(R.id.loginButton);

        // Both fields are filled from the last saved values, with "" when nothing has been saved.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        final String username = sharedPreferences.getString("username", "");
        final String password = sharedPreferences.getString("password", "");

        mTxtUsername.setText(username);
        mTxtPassword.setText(password);

        Log.i("appTag", "Username: " + username + " from shared preferences");

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String username = mTxtUsername.getText().toString();
                final String password = mTxtPassword.getText().toString();
                // Nothing is sent unless both fields are non-empty, and the user gets no message
                // in that case.
                if(!username.isEmpty() && !password.isEmpty()){
                    login(username, password);
                }

            }
        });


    }

    /**
     * Returns at once; the result arrives later through the listener on LoginThread's worker
     * thread.
     */
    private void login(final String username, final String password){

        LoginThread.sendLoginRequest(username, password, new LoginThreadResponseListener() {
            @Override
            public void onResponse(final String status) {
                Log.i("appTag", "Status: " + status);
                // "" also covers a failed connection or a non-200 reply, since LoginThread passes
                // "" when the response has an error.
                if(!status.equals("-1") && !status.equals("")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "Login status: " + status, Toast.LENGTH_LONG).show();
                        }
                    });

                    // apply() writes in the background, so the saved username may not be on disk
                    // yet when the next screen starts.
                    SharedPreferences pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("username", username);
                    // the password is not kept in plain text; an earlier saved one is removed
                    edit.remove("password");
                    edit.apply();

                    Log.i("appTag", "Username: " + username + " saved in shared preferences");


                    //goto next screen
                    goToNextScreen();
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "Login status: " + status, Toast.LENGTH_LONG).show();
                        }
                    });

                }

            }
        });

    }

    /**
     * finish() removes the login screen from the back stack, so Back from MainActivity does not
     * return here.
     */
    private void goToNextScreen(){

        Intent intent =new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();

    }
}
