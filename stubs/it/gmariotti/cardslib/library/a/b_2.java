/*
 * Stand-in for the cards library's card, under the obfuscated names the app calls: v is the
 * card's context.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
