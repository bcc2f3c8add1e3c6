// Stand-in for the image library's UriUtil (served only as an AAR): the uri of an app resource.
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {

    public static final String LOCAL_RESOURCE_SCHEME = "res";

    private UriUtil() {
    }

    public static Uri getUriForResourceId(final int resourceId) {
        return Uri.parse(LOCAL_RESOURCE_SCHEME + ":///" + resourceId);
    }
}
