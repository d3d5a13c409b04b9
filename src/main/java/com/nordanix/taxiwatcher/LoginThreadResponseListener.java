/*
 * Callback that receives the login response text from LoginThread.
 */
package com.nordanix.taxiwatcher;

public interface LoginThreadResponseListener {
    void onResponse(String status);
}
