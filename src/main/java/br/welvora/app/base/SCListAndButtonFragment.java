/*
 * Extends the list fragment with a layout that holds a tabs button, and gives its recycler view a
 * vertical linear layout. A scroll listener slides the tabs view down by its own height on onHide
 * and up on onShow, reversing any slide still in progress.
 */
package br.welvora.app.base;

import android.animation.ObjectAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.Button;

import br.welvora.app.R;
import br.welvora.app.util.HidingScrollListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_list_tabs_and_button)
public class SCListAndButtonFragment extends SCListFragment {


    @ViewById(R.id.tabs_button)
    protected Button tabsButton;

    @AfterViews
    public void setupButtonHideOnScroll() {
        // Slides the tabs view out by its height on hide and back on show.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                // Reversing a running animation sends the view back toward where that slide began,
                // instead of starting a full-height move from a halfway point.
                if (filterAnimator != null && filterAnimator.isRunning()) {
                    filterAnimator.reverse();
                } else {
                    // Example: with y at 0 and height 120, hide animates y from 0 to 120 over 500
                    // ms, and a later show animates it from 120 back to 0.
                    filterAnimator = ObjectAnimator.ofFloat(tabsView, "y",
                            tabsView.getY(), tabsView.getY() + tabsView.getHeight());
                    filterAnimator.setDuration(500);
                    filterAnimator.start();
                }
            }

            @Override
            public void onShow() {
                if (filterAnimator != null && filterAnimator.isRunning()) {
                    filterAnimator.reverse();
                } else {
                    // Mirrors onHide, moving up by the current height from wherever the view now
                    // sits.
                    filterAnimator = ObjectAnimator.ofFloat(tabsView, "y",
                            tabsView.getY(), tabsView.getY() - tabsView.getHeight());
                    filterAnimator.setDuration(500);
                    filterAnimator.start();
                }
            }


        });

    }


}
