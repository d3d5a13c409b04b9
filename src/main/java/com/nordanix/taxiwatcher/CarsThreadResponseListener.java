/*
 * Callback that receives each freshly parsed list of cars from CarsThread.
 */
package com.nordanix.taxiwatcher;

import java.util.List;

public interface CarsThreadResponseListener {
    void onResponse(List<CarInfo> carInfoList);
}
