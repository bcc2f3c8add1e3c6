// Stand-in for the image library's PipelineDraweeControllerBuilder (served only as an AAR): builds the
// controller for one image, reusing the old controller when it shows the same image.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public final class PipelineDraweeControllerBuilder {

    /** A builder flag that the callers turn off; this stand-in only keeps it. */
    public boolean d = true;
    private Uri request;
    private DraweeController oldController;

    public PipelineDraweeControllerBuilder setImageRequest(final Uri request) {
        this.request = request;
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(final DraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    public DraweeController build() {
        if (oldController != null && oldController.uri.equals(request)) {
            return oldController;
        }
        return new DraweeController(request);
    }
}
