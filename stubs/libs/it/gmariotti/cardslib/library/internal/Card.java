// Stand-in for the cards library's Card (served by no registry here): a card made for a context.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {

    private final Context context;

    public Card(final Context context) {
        this.context = context;
    }

    /** The context that the card was made for. */
    public Context m() {
        return context;
    }
}
