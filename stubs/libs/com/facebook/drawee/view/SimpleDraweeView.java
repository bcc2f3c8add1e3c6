// Stand-in for the image library's SimpleDraweeView (served only as an AAR): an ImageView that shows its
// controller's image, an app resource at once or an http(s) image downloaded off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    private DraweeController controller;

    public SimpleDraweeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(final DraweeController controller) {
        this.controller = controller;
        final Uri uri = controller.uri;
        if (UriUtil.LOCAL_RESOURCE_SCHEME.equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            return;
        }
        // Unlike Fresco, which loads through its image pipeline with memory and disk caches, this
        // stub downloads each http(s) image anew on its own thread, with no cache.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(uri.toString()).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                main.post(() -> {
                    if (this.controller == controller) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (final Exception e) {
                Log.w("SimpleDraweeView", "No image from " + uri, e);
            }
        }).start();
    }
}
