// Stand-in for the image library's DraweeController (served only as an AAR): which image a view shows.
package com.facebook.drawee.interfaces;

import android.net.Uri;

public final class DraweeController {

    public final Uri uri;

    public DraweeController(final Uri uri) {
        this.uri = uri;
    }
}
