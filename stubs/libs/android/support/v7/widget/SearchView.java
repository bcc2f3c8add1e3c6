// Stand-in for the support library's SearchView (served only as an AAR): the framework's SearchView under this name.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    public SearchView(final Context context) {
        super(context);
    }
}
