/*
 * Stand-in for the image library's request builder, under the obfuscated names the app calls:
 * a(resId) or a(uri) names the image, a() builds the request (this object).
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {
    public int resId;
    public Uri uri;

    public static b_2 a(int resId) {
        b_2 request = new b_2();
        request.resId = resId;
        return request;
    }

    /**
     * Accepts a null uri, where the library's build throws for a request with no source.
     */
    public static b_2 a(Uri uri) {
        b_2 request = new b_2();
        request.uri = uri;
        return request;
    }

    public b_2 a() {
        return this;
    }
}
