// Stand-in for the image library's PipelineDraweeControllerBuilder (served only as an AAR): builds the
// controller for one image.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public final class PipelineDraweeControllerBuilder {

    /** A builder flag that the callers turn off; this stand-in only keeps it. */
    public boolean d = true;
    private Uri request;

    public PipelineDraweeControllerBuilder setImageRequest(final Uri request) {
        this.request = request;
        return this;
    }

    /** The view's previous controller; this stand-in always builds a new one. */
    public PipelineDraweeControllerBuilder setOldController(final DraweeController oldController) {
        return this;
    }

    public DraweeController build() {
        return new DraweeController(request);
    }
}
