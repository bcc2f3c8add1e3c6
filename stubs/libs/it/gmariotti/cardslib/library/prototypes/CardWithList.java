// Stand-in for the cards library's CardWithList (served by no registry here): a card with a header and
// one row per list object, each row inflated from d() and bound by a(ListObject, View).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

    private CardHeader header;
    private List<ListObject> children;
    private boolean setupFlag = true;

    public CardWithList(final Context context) {
        super(context);
    }

    /** Builds the card: the header (a()), the setup (b()) and the rows (c()). */
    public void A() {
        header = a();
        b();
        children = c();
    }

    protected abstract CardHeader a();

    protected abstract void b();

    protected abstract List<ListObject> c();

    /** Binds one row's view to its list object. */
    public abstract View a(ListObject object, View row);

    /** The layout of one row. */
    public abstract int d();

    /** A setup flag that the cards turn off; this stand-in only keeps it. */
    public void a(final boolean flag) {
        setupFlag = flag;
    }

    public CardHeader getCardHeader() {
        return header;
    }

    public List<ListObject> getListObjects() {
        return children;
    }

    public interface ListObject {
    }

    public interface OnItemClickListener {
        void a(ListObject object);
    }

    public static class DefaultListObject implements ListObject {

        private OnItemClickListener listener;

        public DefaultListObject(final Card parent) {
        }

        /** Sets what a tap on this row calls. */
        public void a(final OnItemClickListener listener) {
            this.listener = listener;
        }

        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}
