/*
 * Callback with one no-argument method, called to report that an operation finished.
 */
package com.brisaro.indoorpin.sdk.delegate;

public interface IPCallback {
    void successful();
}
