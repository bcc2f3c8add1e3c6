// Stand-in for the image library's Fresco entry point (served only as an AAR).
package com.facebook.drawee.backends.pipeline;

public final class Fresco {

    private Fresco() {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
