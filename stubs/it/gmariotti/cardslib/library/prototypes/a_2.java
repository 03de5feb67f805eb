/*
 * Stand-in for the cards library's card with a list, under the obfuscated names the app calls:
 * w() builds it from a() the header, b() the setup and c() the rows; d() is the row layout and
 * a(row, view) fills one inflated row. c_2 is a row, a_3 the row base with a(listener), d_2 the
 * row tap listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i cardHeader;
    public List<c_2> children;
    /** Whether an empty list shows an empty view; this stand-in draws none either way. */
    protected boolean useEmptyView;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        b();
        cardHeader = a();
        children = c();
    }

    protected void a(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View view);

    public abstract int d();

    public interface d_2 {
        void a(c_2 row);
    }

    public static class c_2 {
        public d_2 listener;
    }

    public static class a_3 extends c_2 {
        /**
         * The parent card is dropped here, while the library's row keeps it.
         */
        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }
}
