package br.welvora.app.base;

import br.welvora.app.widget.welvora.SCZeroDataView;

/**
 * Simplest way to implement a List Fragment.
 * Use this class when no Tab would used.
 * Implement:
 * - {@link SCListAndTabsFragment#callLoadData()}
 * - {@link SCListFragment#loadNextPage(int, SCRecyclerAdapter)}
 * - {@link SCListFragment#getPopulatedAdapter()}
 * - {@link SCListFragment#getZeroDataData()}
 * all other methods from the interfaces implemented here can be overridden for personalization.
 */
public class SCListFragment extends SCListAndTabsFragment {

  /**
   * Called before running {@link SCListAndTabsFragment#callLoadData()} in order to populate
   * the {@link SCRecyclerAdapter} while the data is not returned.
   * To be overriden when using a {@link SCListFragment} and not a {@link SCListAndTabsFragment}.
   * @return a new {@link SCRecyclerAdapter} or {@code null}.
   */
  protected SCRecyclerAdapter getPopulatedAdapter() {
    return null;
  }

  /**
   * This is a single list, so the tab position is ignored and every tab uses the no-argument
   * variant.
   */
  @Override
  protected SCRecyclerAdapter getPopulatedAdapter(int tabPosition) {
    return getPopulatedAdapter();
  }

  @Override
  protected String getTitle(int position) {
    return null;
  }

  /**
   * Number of tabs shown by this fragment.
   * To be overriden when using a {@link SCListFragment} and not a {@link SCListAndTabsFragment}.
   * @return 0, for overriding when necessary.
   */
  @Override
  protected int getCountTabs() {
    // Zero tabs by default. Subclasses that need tabs should use SCListAndTabsFragment instead.
    return 0;
  }

  /**
   * Set an adapter to respond to the arrival of new pages.
   * @param nextPage
   * @param adapter
   */
  protected void loadNextPage(int nextPage, SCRecyclerAdapter adapter) {
    // do nothing
  }
  /**
   * The tab position is dropped and only the page number and adapter are passed on.
   */
  @Override
  protected void loadNextPage(int tabPosition, int nextPage, SCRecyclerAdapter adapter) {
    loadNextPage(nextPage, adapter);
  }

  /**
   * Used to set information to be returned when a repository is empty.
   * To be overriden when using a {@link SCListFragment} and not a {@link SCListAndTabsFragment}
   * @return {@code null} as the default value
   */
  protected SCZeroDataView.Data getZeroDataData() {
    return null;
  }

  @Override
  protected SCZeroDataView.Data getZeroDataData(int tabPosition) {
    return getZeroDataData();
  }

  @Override
  protected int getInitalPosition(){ return 0;}
}
