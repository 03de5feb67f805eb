/*
 * Stand-in for the image library's controller builder, under the obfuscated names the app
 * calls: a(request) the image, a(autoPlay) and a(oldController) the options this stand-in has
 * no use for (it shows still images and keeps no controller state), c() the built controller,
 * which is this object.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
    public b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    public c_2 a(boolean autoPlayAnimations) {
        return this;
    }

    public c_2 a(c_2 oldController) {
        return this;
    }

    /**
     * Returns this builder, where the library builds a new controller on each call.
     */
    public c_2 c() {
        return this;
    }
}
