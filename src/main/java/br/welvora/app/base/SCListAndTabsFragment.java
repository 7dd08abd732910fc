/*
 * Base fragment for a paged RecyclerView list with optional radio-button tabs, pull-to-refresh and
 * an empty-state view. After views are bound, setup builds tabs when getCountTabs is positive or
 * else fixes segment 0, then setupList shows progress and calls callLoadData. callLoadData picks a
 * cached or newly populated adapter for the selected segment on a background thread and hands it
 * to afterDataLoaded on the UI thread. Adapters are cached per segment: tab clicks reload through
 * the cache, while pull-to-refresh and refresh first drop the current segment's entry. Subclasses
 * supply tab count, titles, adapters, next pages and empty-state data through hooks that default
 * to null, 0 or no-op.
 */
package br.welvora.app.base;

import android.animation.ObjectAnimator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import br.welvora.app.R;
import br.welvora.app.util.HidingScrollListener;
import br.welvora.app.util.recyclerview.EndlessRecyclerOnScrollListener;
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_list_and_tabs)
public class SCListAndTabsFragment extends SCFragment {
    @ViewById(R.id.swipe_container)
    protected SwipeRefreshLayout swipeRefreshContainer;

    @ViewById(android.R.id.list)
    protected RecyclerView recyclerView;

    @ViewById(android.R.id.empty)
    protected SCZeroDataView zeroDataView;

    @ViewById(android.R.id.content)
    protected RelativeLayout content;

    @ViewById(R.id.fragment_tabs)
    protected LinearLayout tabsView;

    @ViewById(R.id.tab_radio_group)
    protected RadioGroup tabRadioGroup;

    @ViewById(R.id.segments)
    protected SegmentView segments;

    /**
     * Stays -1 until setup sets it to getInitalPosition or 0. The cache, the loaders and the
     * zero-data view all key on it.
     */
    protected int selectedSegment = -1;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private LinearLayoutManager layoutManager;
    protected ObjectAnimator filterAnimator;
    private ArrayList<RadioButton> segmentTabs;

    /**
     * Null until setup runs, so getCurrentAdapter and the loaders must not be called before views
     * are bound. A key holding null still counts as loaded.
     */
    private HashMap<Integer, SCRecyclerAdapter> recyclerAdapters;

    protected RecyclerItemClickListener getRecyclerItemClickListener() {
        return null;
    }

    public SCRecyclerAdapter getCurrentAdapter() {
        // Returns null both for a segment not yet loaded and for a segment whose adapter was null.
        return recyclerAdapters.get(selectedSegment);
    }

    protected int getCountTabs() {
        return 0;
    }

    protected int getInitalPosition() {
        return 0;
    }

    protected String getTitle(int tabPos) {
        return null;
    }

    @AfterViews
    protected void setup() {
        // A new map on every setup, so re-creating the view discards all cached adapters.
        recyclerAdapters = new HashMap<>();
        int countTabs = getCountTabs();
        // With getCountTabs returning 3, three buttons are built and the initial segment comes
        // from getInitalPosition. With 0, the tab group is hidden and segment 0 is used.
        if (countTabs > 0) {
            setupTabs(countTabs);
            setupSectionsHideOnScroll();
        } else {
            tabRadioGroup.setVisibility(View.GONE);
            selectedSegment = 0;
        }
        setupSwipeToRefresh();
        setupList();
    }

    private void setupList() {
        // setupList runs after setupSectionsHideOnScroll, so this manager replaces the one set
        // there and is the one getLayoutManager returns.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Must follow the layoutManager assignment, because the scroller is built from
        // getLayoutManager().
        setupEndlessScroller();
        showProgress();
        callLoadData();

    }

    @Background
    protected void callLoadData() {
        // Runs on a background thread. containsKey is used rather than a null check so a cached
        // null adapter is kept.
        // The segment is read once, so the adapter is cached under the segment it was loaded for
        // even if another tab is selected meanwhile.
        int segment = selectedSegment;
        SCRecyclerAdapter adapter = recyclerAdapters.containsKey(segment) ? recyclerAdapters.get(segment) : getPopulatedAdapter(segment);
        afterDataLoaded(segment, adapter);
    }

    protected SCRecyclerAdapter getPopulatedAdapter(int position) {
        return null;
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void afterDataLoaded(int segment, SCRecyclerAdapter adapter) {
        // A null adapter is stored too, so a later callLoadData for this segment reuses null
        // instead of calling getPopulatedAdapter again.
        recyclerAdapters.put(segment, adapter);
        // A segment left before its load ended keeps its adapter for later but is not shown.
        if (segment != selectedSegment) {
            return;
        }
        hideProgress();
        // Guards against the view being unbound while the load was running.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        if (adapter != null) {
            adapter.setRecyclerItemClickListener(getRecyclerItemClickListener());
            adapter.notifyDataSetChanged();
        }
        // selectedSegment equals segment here, so setupZeroData judges the adapter just stored.
        setupZeroData();
    }

    protected void setupZeroData() {
        SCRecyclerAdapter recyclerAdapter = recyclerAdapters.get(selectedSegment);
        // A null adapter or one with 0 items shows the zero-data view, and anything larger shows
        // the list.
        if (recyclerAdapter == null || recyclerAdapter.getItemCount() <= 0) {
            showZeroData();
        } else {
            hideZeroData();
        }
    }

    private void setupTabs(int countTabs) {
        segments.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        selectedSegment = getInitalPosition();
        segmentTabs = new ArrayList<>();
        for (int position = 0; position < countTabs; position++) {
            // The group is passed only for layout params; the button is attached by addView below.
            RadioButton button = (RadioButton) inflater.inflate(R.layout.segment_tab, tabRadioGroup, false);
            button.setText(getTitle(position));
            segmentTabs.add(button);
            final int finalPosition = position;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the selected tab does nothing. Otherwise a new endless scroller
                    // restarts page counting, and callLoadData serves a cached adapter if one
                    // exists.
                    if (selectedSegment != finalPosition) {
                        selectedSegment = finalPosition;
                        showProgress();
                        setupEndlessScroller();
                        callLoadData();
                    }

                }
            });
            tabRadioGroup.addView(button);
            // check fires no OnClickListener, so the initial tab triggers no load here; setupList
            // does the first load.
            if (position == selectedSegment) {
                tabRadioGroup.check(button.getId());
            }
        }
    }

    private void setupSwipeToRefresh() {
        swipeRefreshContainer.setColorSchemeResources(R.color.solmetia_avocado, R.color.solmetia_orange, R.color.solmetia_burgundy);
        swipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showProgress();
                setupEndlessScroller();
                // Removing the entry forces callLoadData to call getPopulatedAdapter again for
                // this segment.
                recyclerAdapters.remove(getSelectedSegment());
                callLoadData();
            }
        });
        // Pull-to-refresh is only enabled while the list is scrolled to the top or empty.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // A first item fully visible (position 0) or a list with no children enables
                    // pull-to-refresh.
                    if (position == 0 || recyclerView.getChildCount() == 0) {
                        swipeRefreshContainer.setEnabled(true);
                    } else {
                        swipeRefreshContainer.setEnabled(false);
                    }
                }
            }
        });
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    public void refresh() {
        // Same sequence as pull-to-refresh, but callable from code; the subclass posts it to the
        // UI thread and skips it once the view is destroyed.
        showProgress();
        setupEndlessScroller();
        recyclerAdapters.remove(getSelectedSegment());
        callLoadData();
    }

    private void setupSectionsHideOnScroll() {
        // This manager is replaced by setupList, which runs right after.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        HidingScrollListener hidingScrollListener = new HidingScrollListener() {
            @Override
            public void onHide() {
                // Reversing a running animation sends the tab bar back instead of starting a
                // second animation from a midpoint. Example: with y 600 and height 48, hiding
                // animates y from 600 to 648 over 500 ms.
                if (filterAnimator != null && filterAnimator.isRunning()) {
                    filterAnimator.reverse();
                } else {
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
                    filterAnimator = ObjectAnimator.ofFloat(tabsView, "y",
                            tabsView.getY(), tabsView.getY() - tabsView.getHeight());
                    filterAnimator.setDuration(500);
                    filterAnimator.start();
                }
            }
        };
        recyclerView.addOnScrollListener(hidingScrollListener);
    }

    protected void setupEndlessScroller() {
        // Removing the previous listener first keeps a single endless listener, so one scroll
        // cannot request the same page twice.
        getRecyclerView().removeOnScrollListener(endlessRecyclerOnScrollListener);
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(getLayoutManager()) {


            @Override
            public void onLoadMore(int currentPage) {
                callLoadNextPage(currentPage);
            }

        };
        getRecyclerView().addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    @Background
    protected void callLoadNextPage(int currentPage) {
        // Read once so the page is appended to the adapter of the segment that requested it, even
        // if the tab changes meanwhile.
        int segment = selectedSegment;
        loadNextPage(segment, currentPage, recyclerAdapters.get(segment));
    }

    /**
     * Default does nothing. scAdapter is null when the segment has no cached adapter.
     */
    protected void loadNextPage(int selectedSegment, int currentPage, SCRecyclerAdapter scAdapter) {
    }

    protected void selectTab(int position) {
        // segmentTabs exists only when setup built tabs, so this needs getCountTabs above 0 and
        // position within range.
        RadioButton button = segmentTabs.get(position);
        tabRadioGroup.check(button.getId());
    }

    protected void showZeroData() {
        SCZeroDataView.Data zeroDataData = getZeroDataData(selectedSegment);
        zeroDataView.setData(zeroDataData);
        // getZeroDataData returns null by default, so a subclass that can reach the empty state
        // must override it.
        if (zeroDataData.showActionButton) {
            zeroDataView.setActionButtonListener(getZeroDataAction());
        }
        zeroDataView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    protected SCZeroDataView.Data getZeroDataData(int position) {
        return null;
    }

    public View.OnClickListener getZeroDataAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onZeroDataAction();
            }
        };
    }

    public void onZeroDataAction() {

    }

    protected void hideZeroData() {
        zeroDataView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void hideProgress() {
        // Makes the list visible but leaves the empty view alone; setupZeroData decides between
        // them afterwards.
        setRefreshing(false);
        swipeRefreshContainer.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void showProgress() {
        // Hides both the list and the empty view so only the spinner shows until afterDataLoaded.
        swipeRefreshContainer.setRefreshing(true);
        zeroDataView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SCZeroDataView getZeroDataView() {
        return zeroDataView;
    }

    public RelativeLayout getContent() {
        return content;
    }

    public SwipeRefreshLayout getSwipeRefreshContainer() {
        return swipeRefreshContainer;
    }

    public LinearLayout getTabsView() {
        return tabsView;
    }

    public RadioGroup getTabRadioGroup() {
        return tabRadioGroup;
    }

    public int getSelectedSegment() {
        return selectedSegment;
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshContainer != null) swipeRefreshContainer.setRefreshing(refreshing);
    }

    public void callLoadFreshData() {
        // Drops every segment's cache, unlike refresh, which drops only the current one. It
        // neither shows progress nor resets the endless scroller.
        recyclerAdapters = new HashMap<>();
        callLoadData();
    }
}
