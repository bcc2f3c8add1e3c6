// Stand-in for the image library's ImageRequestBuilder (served only as an AAR): a request is the
// image's uri.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {

    private final Uri source;

    private ImageRequestBuilder(final Uri source) {
        this.source = source;
    }

    public static ImageRequestBuilder newBuilderWithSource(final Uri source) {
        return new ImageRequestBuilder(source);
    }

    public Uri build() {
        return source;
    }
}
