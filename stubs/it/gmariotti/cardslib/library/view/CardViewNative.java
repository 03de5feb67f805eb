/*
 * Stand-in for the cards library's card view: shows a list card's header and one row per item
 * from the card's layouts, and sends a row tap to that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.cardHeader.layout, this, false);
        card.cardHeader.a(header);
        addView(header);
        for (final a_2.c_2 row : card.children) {
            View view = card.a(row, inflater.inflate(card.d(), this, false));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (row.listener != null) {
                        row.listener.a(row);
                    }
                }
            });
            addView(view);
        }
    }

    /** Replaces the card shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}
