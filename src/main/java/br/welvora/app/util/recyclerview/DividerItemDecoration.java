package br.welvora.app.util.recyclerview;

import android.content.Context;

/**
 * Draws the theme's list divider after each item: below it for a vertical list, to its right for
 * a horizontal one. The orientation takes LinearLayoutManager's values.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
