/*
 * Concrete form of ResidentDiscussionFilterFragment that injects arguments, dependencies, views
 * and click handlers. onCreate installs its own notifier so that init_ registers the listener and
 * reads arguments before the base onCreate. onCreateView keeps the root view. onViewCreated fires
 * the notifier, and onViewChanged then binds the views, attaches the button listeners and calls
 * setContext and setResidentAdapter. onDestroyView clears the view references and marks the view
 * destroyed, so queued message tasks skip their work. FragmentBuilder_ creates instances with an
 * argument bundle.
 */
package br.welvora.app.discussion.resident;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionFilters;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionFilterFragment_
  extends ResidentDiscussionFilterFragment
  implements HasViews, OnViewChangedListener
{

  public static final String RESIDENT_DISCUSSION_FILTERS_ARG = "FILTER_ARGS";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Starts true, so messages queued before onCreateView are dropped. It is volatile because the
   * flag is read inside tasks posted to the UI thread.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // contentView_ is null before onCreateView and after onDestroyView, so lookups at those times
    // return null.
    View view = contentView_;
    if (view == null) {
      return null;
    }
    return ((T) view.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view supplied by the base class wins; otherwise the layout is inflated with attachToRoot
    // false, leaving it to the fragment manager to attach it.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_resident_discussion_filters, container, false);
    }
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping these references keeps a destroyed view tree from being held while the fragment
    // instance lives on.
    contentView_ = null;
    searchTextView = null;
    selectAll = null;
    deselectAll = null;
    pendingCheckbox = null;
    archivedCheckbox = null;
    noAttachmentsCheckbox = null;
    withAttachmentCheckbox = null;
    viewDestroyed_ = true;
  }

  private void init_(Bundle savedInstanceState) {
    imageChooserPref = new ImageChooserPref_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Arguments are injected before super.onCreate, so residentDiscussionFilters is set before any
    // base setup runs.
    injectFragmentArguments_();
    serviceCatalog = RestCatalog_.getInstance_(getActivity());
    remoteLogger = RemoteLogger_.getInstance_(getActivity());
    userContextProvider = UserContextProvider_.getInstance_(getActivity());
    busProvider = BusProvider_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static ResidentDiscussionFilterFragment_.FragmentBuilder_ builder() {
    return new ResidentDiscussionFilterFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    searchTextView = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.search_text));
    selectAll = ((Button) hasViews.internalFindViewById(R.id.select_all));
    deselectAll = ((Button) hasViews.internalFindViewById(R.id.deselect_all));
    pendingCheckbox = ((SwitchCompat) hasViews.internalFindViewById(R.id.pending_checkbox));
    archivedCheckbox = ((SwitchCompat) hasViews.internalFindViewById(R.id.archived_checkbox));
    noAttachmentsCheckbox = ((SwitchCompat) hasViews.internalFindViewById(R.id.no_attachment_checkbox));
    withAttachmentCheckbox = ((SwitchCompat) hasViews.internalFindViewById(R.id.with_attachment_checkbox));
    View view_search_button = hasViews.internalFindViewById(R.id.search_button);
    // Each listener is attached only if its view exists in the inflated layout.
    if (selectAll!= null) {
      selectAll.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ResidentDiscussionFilterFragment_.this.selectAllClicked();
        }

      }
      );
    }
    if (deselectAll!= null) {
      deselectAll.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ResidentDiscussionFilterFragment_.this.deselectAllClicked();
        }

      }
      );
    }
    if (view_search_button!= null) {
      view_search_button.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          ResidentDiscussionFilterFragment_.this.searchWithFilters();
        }

      }
      );
    }
    // Runs after every field above is bound, because setResidentAdapter uses searchTextView and
    // the switches straight away.
    setContext();
    setResidentAdapter();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      if (args_.containsKey(RESIDENT_DISCUSSION_FILTERS_ARG)) {
        // If the key is missing, residentDiscussionFilters stays null and setupSelectedFilters
        // leaves the switches and text unchanged.
        residentDiscussionFilters = ((ResidentDiscussionFilters) args_.getParcelable(RESIDENT_DISCUSSION_FILTERS_ARG));
      }
    }
  }

  @Override
  public void showMessage(final String message, final int duration) {
    // The task is posted to the UI thread with no delay, and the message is shown only if the view
    // still exists when it runs.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (!viewDestroyed_) {
          ResidentDiscussionFilterFragment_.super.showMessage(message, duration);
        }
      }

    }
    , 0);
  }

  @Override
  protected void showMessage(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (!viewDestroyed_) {
          ResidentDiscussionFilterFragment_.super.showMessage(message);
        }
      }

    }
    , 0);
  }

  @Override
  public void showMessages(final List<String> messages, final int duration) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        // Unlike the two showMessage overloads, this task does not check viewDestroyed_.
        ResidentDiscussionFilterFragment_.super.showMessages(messages, duration);
      }

    }
    , 0);
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<ResidentDiscussionFilterFragment_.FragmentBuilder_, ResidentDiscussionFilterFragment>
  {


    @Override
    public ResidentDiscussionFilterFragment build() {
      ResidentDiscussionFilterFragment_ fragment_ = new ResidentDiscussionFilterFragment_();
      // The builder's argument bundle becomes the fragment's arguments; injectFragmentArguments_
      // reads it back in onCreate.
      fragment_.setArguments(args);
      return fragment_;
    }

    public ResidentDiscussionFilterFragment_.FragmentBuilder_ residentDiscussionFilters(ResidentDiscussionFilters residentDiscussionFilters) {
      // The literal "FILTER_ARGS" equals RESIDENT_DISCUSSION_FILTERS_ARG, the key
      // injectFragmentArguments_ looks up.
      args.putParcelable("FILTER_ARGS", residentDiscussionFilters);
      return this;
    }

  }

}
