package cn.garrilix.motu.resultpage.item;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The kinds of card the result page lists. An intent may carry a list of them
 * ("card_type_list").
 */
public enum CardItemType {
    SAVE_AND_SHARE,
    RATE,
    ONCE_MORE,
    AD;

    /**
     * Keeps the first of repeated cards, in order.
     */
    public static void normalize(ArrayList<CardItemType> cards) {
        ArrayList<CardItemType> unique = new ArrayList<CardItemType>(new LinkedHashSet<CardItemType>(cards));
        cards.clear();
        cards.addAll(unique);
    }
}
