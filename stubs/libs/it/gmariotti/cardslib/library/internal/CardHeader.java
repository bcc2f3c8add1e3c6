// Stand-in for the cards library's CardHeader (served by no registry here): a title and the layout
// that the card view inflates for the header.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {

    /** The title. */
    public String A;
    private final int layout;

    public CardHeader(final Context context, final int layout) {
        this.layout = layout;
    }

    /** Sets the title. */
    public void a(final String title) {
        A = title;
    }

    /** Binds the inflated header layout; the cards' own headers fill their views here. */
    public void a(final View view) {
    }

    public int getInnerLayout() {
        return layout;
    }
}
