/*
 * Hides controls after more than 20 pixels of downward scrolling and shows them after more than 20
 * upward. Only movement toward the opposite state is summed. The threshold is checked before
 * adding, so dy 15 then 10 reaches 25 and onHide fires on the following event.
 */
package br.welvora.app.feed;

import android.support.v7.widget.RecyclerView;

public abstract class FeedHidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible && canShow()) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if ((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();
    public abstract void onShow();
    public abstract boolean canShow();
}
