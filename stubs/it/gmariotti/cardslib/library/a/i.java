/*
 * Stand-in for the cards library's card header, under the obfuscated names the app calls: a
 * layout, the title A, and a(View) to fill the inflated layout.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public final int layout;
    public String A;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    public void a(View view) {
    }
}
