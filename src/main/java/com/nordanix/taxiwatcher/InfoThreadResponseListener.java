/*
 * Callback that receives the vehicle figures parsed by InfoThread.
 */
package com.nordanix.taxiwatcher;

public interface InfoThreadResponseListener {
    void onResponse(String sum, String vreme, String brojVoznji);
}
