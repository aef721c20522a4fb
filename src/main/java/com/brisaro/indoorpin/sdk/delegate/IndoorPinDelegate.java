/*
 * Listener with one method through which an IndoorPinBeacon is passed to the implementer.
 */
package com.brisaro.indoorpin.sdk.delegate;

import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;

public interface IndoorPinDelegate {
    void didChangeBeacon(IndoorPinBeacon indoorPinBeacon);
}
