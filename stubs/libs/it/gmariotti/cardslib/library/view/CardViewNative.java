// Stand-in for the cards library's CardViewNative (served by no registry here): lays a card out as its
// header followed by one row per list object, and passes a tap on a row to that object's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {

    private Card card;

    public CardViewNative(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(final Card card) {
        this.card = card;
        removeAllViews();
        final CardWithList list = (CardWithList) card;
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final CardHeader header = list.getCardHeader();
        if (header != null) {
            final View view = inflater.inflate(header.getInnerLayout(), this, false);
            header.a(view);
            addView(view);
        }
        for (final CardWithList.ListObject child : list.getListObjects()) {
            final View row = list.a(child, inflater.inflate(list.d(), this, false));
            row.setOnClickListener(view -> {
                final CardWithList.OnItemClickListener listener = ((CardWithList.DefaultListObject) child).getOnItemClickListener();
                if (listener != null) {
                    listener.a(child);
                }
            });
            addView(row);
        }
    }

    /** Replaces the card shown. */
    public void a(final Card card) {
        setCard(card);
    }
}
