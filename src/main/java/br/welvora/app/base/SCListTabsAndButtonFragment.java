/*
 * Fragment on the list-tabs-and-button layout that adds a button bound from tabs_button to the
 * shared list-and-tabs behaviour.
 */
package br.welvora.app.base;

import android.widget.Button;

import br.welvora.app.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_list_tabs_and_button)
public class SCListTabsAndButtonFragment extends SCListAndTabsFragment {

  @ViewById(R.id.tabs_button)
  protected Button tabsButton;
}
