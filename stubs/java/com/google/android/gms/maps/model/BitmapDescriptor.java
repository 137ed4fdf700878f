// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): a marker image, made from a drawable resource or a bitmap.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The image itself, read from the resource the first time it is drawn. */
    public Bitmap getBitmap(Context context) {
        return bitmap != null ? bitmap : resourceId != 0 ? BitmapFactory.decodeResource(context.getResources(), resourceId) : null;
    }
}
