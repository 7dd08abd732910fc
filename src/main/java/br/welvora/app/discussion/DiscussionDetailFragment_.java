/*
 * Wires DiscussionDetailFragment to its framework. Before super.onCreate it creates the preference
 * and bean fields and reads the discussion argument. It inflates fragment_discussion_detail when
 * the parent returns no view. After the view is created it looks up every @ViewById view, then
 * runs setContext and the three setup methods in order. onDestroyView nulls the view references
 * and sets viewDestroyed_, which the two String showMessage overrides check before showing
 * anything. Every showMessage variant is posted to the UI thread, and FragmentBuilder_ builds an
 * instance with the discussion stored under EXTRA_DISCUSSION.
 */
package br.welvora.app.discussion;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.util.FileUtils_;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscussionDetailFragment_
    extends DiscussionDetailFragment
    implements HasViews, OnViewChangedListener
{

    public final static String DISCUSSION_JSON_ARG = "EXTRA_DISCUSSION";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is active while init_ runs, so registerOnViewChangedListener
        // attaches to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the fields and the discussion argument are set
        // before the base class's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, since contentView_ is unset
        // then.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it returns one; only otherwise is the layout inflated
        // here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_discussion_detail, container, false);
        }
        // The flag is volatile because posted runnables read it when they run.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every @ViewById field is nulled here, so the setup methods must not run again until
        // onViewChanged has looked the views up again.
        contentView_ = null;
        attachmentList = null;
        createDateView = null;
        discussionTitleView = null;
        creatorNameView = null;
        creatorPropertyView = null;
        categoryLabel = null;
        commentCountView = null;
        imageList = null;
        description = null;
        linksList = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        fileUtils = FileUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This calls onViewChanged on the listener registered in init_, which binds the views and
        // fills them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DiscussionDetailFragment_.FragmentBuilder_ builder() {
        return new DiscussionDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All lookups come before the setup calls, which use these fields.
        attachmentList = ((RecyclerView) hasViews.internalFindViewById(R.id.attachment_list));
        createDateView = ((TextView) hasViews.internalFindViewById(R.id.create_date));
        discussionTitleView = ((TextView) hasViews.internalFindViewById(R.id.discussion_title));
        creatorNameView = ((TextView) hasViews.internalFindViewById(R.id.creator_name));
        creatorPropertyView = ((TextView) hasViews.internalFindViewById(R.id.creator_property));
        categoryLabel = ((TextView) hasViews.internalFindViewById(R.id.category_label));
        commentCountView = ((TextView) hasViews.internalFindViewById(R.id.comment_count));
        imageList = ((RecyclerView) hasViews.internalFindViewById(R.id.image_list));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        linksList = ((RecyclerView) hasViews.internalFindViewById(R.id.links_list));
        // setContext runs before setupDiscussion, which reads context to build the title.
        setContext();
        setupDiscussion();
        setupPictureGallery();
        setUpLinks();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // If this argument is missing, discussionJson keeps its previous value, null on a
            // fresh instance, and the setup methods use it without a null check.
            if (args.containsKey("EXTRA_DISCUSSION")) {
                discussionJson = ((DiscussionJson) args.getParcelable("EXTRA_DISCUSSION"));
            }
        }
    }

    @Override
    public void showMessage(final String message, final int option) {
        // Posted with no delay; the check skips the message once the view has been destroyed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {


                    DiscussionDetailFragment_.super.showMessage(message, option);

                }
            }
        }, 0);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {


                    DiscussionDetailFragment_.super.showMessage(message);

                }
            }
        }, 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int option) {
        // Posted to the UI thread without the viewDestroyed_ check, so it runs even after the view
        // is gone.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscussionDetailFragment_.super.showMessages(messages, option);
            }
        }, 0);
    }

    @Override
    protected void showMessage(final int messageResource) {
        // The download failure callback's call to showMessage(int) is routed through here, so the
        // dialog dismissal and toast are posted to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscussionDetailFragment_.super.showMessage(messageResource);
            }
        }, 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DiscussionDetailFragment_.FragmentBuilder_, DiscussionDetailFragment>
    {


        @Override
        public DiscussionDetailFragment build() {
            // Builds this subclass rather than the base fragment, so the wiring above takes
            // effect.
            DiscussionDetailFragment_ fragment_ = new DiscussionDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DiscussionDetailFragment_.FragmentBuilder_ discussionJson(DiscussionJson discussionJson) {
            // Stores the discussion under the key that injectFragmentArguments_ reads, which is
            // the same value as DISCUSSION_JSON_ARG and EXTRA_DISCUSSION.
            args.putParcelable("EXTRA_DISCUSSION", discussionJson);
            return this;
        }

    }

}
