/*
 * Callback with one method through which a Bitmap is handed to the implementer.
 */
package com.brisaro.indoorpin.sdk.delegate;

import android.graphics.Bitmap;

public interface ImageBackBitmap {
    void imageBackBitmap(Bitmap bitmap);
}
