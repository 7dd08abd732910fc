package br.welvora.app.util;

import br.welvora.app.feed.FeedHidingScrollListener;

/**
 * Calls onHide once the list has scrolled down past a threshold and onShow once it has scrolled
 * back up past it, each only when the controls are in the other state; showing is always allowed.
 */
public abstract class HidingScrollListener extends FeedHidingScrollListener {

    @Override
    public boolean canShow() {
        return true;
    }
}
