/*
 * Stand-in for the support library's SearchView, which is served only as an AAR: the framework
 * SearchView under the support name, with its listener types.
 */
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    /**
     * Only a Context constructor here, unlike the support SearchView, so layouts cannot inflate
     * it.
     */
    public SearchView(Context context) {
        super(context);
    }
}
