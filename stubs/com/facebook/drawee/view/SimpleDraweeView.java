/*
 * Stand-in for the image library's view: shows the resource, or loads the URI over HTTP, that
 * its controller's request names.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;
import com.facebook.imagepipeline.l.b_2;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(c_2 controller) {
        this.controller = controller;
        final b_2 request = controller.request;
        if (request.uri == null) {
            setImageResource(request.resId);
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts its own download and none is cancelled, so an earlier, slower load can
        // replace a later image; the library drops the old controller's request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(request.uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.w("SimpleDraweeView", "Cannot load " + request.uri, e);
                }
            }
        }).start();
    }
}
