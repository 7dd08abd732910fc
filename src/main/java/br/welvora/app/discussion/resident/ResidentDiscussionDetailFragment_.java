/*
 * Adds the lifecycle wiring that fills ResidentDiscussionDetailFragment's annotated fields and
 * triggers its setup steps. In onCreate, init_ registers this fragment as a view listener, copies
 * the bundle arguments into fields and looks up helper singletons. onCreateView inflates the
 * layout, and onViewCreated fires the notifier, so onViewChanged binds every view and the click
 * listener and then runs setContext, setupToFrom, setupAttachments and setUpLinks in that order.
 * onDestroyView clears the view references. The showMessage overrides post to the UI thread and
 * are dropped once the view is gone. FragmentBuilder_ writes the three arguments into the
 * fragment's bundle.
 */
package br.welvora.app.discussion.resident;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.util.FileUtils_;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionDetailFragment_
        extends ResidentDiscussionDetailFragment
        implements HasViews, OnViewChangedListener {

    /**
     * These values equal the base class's EXTRA_ constants and must stay equal, because the
     * builder writes with these keys.
     */
    public static final String RESIDENT_DISCUSSION_ARG = "EXTRA_RESIDENT_DISCUSSION";
    public static final String CREATOR_PROPERTY_ARG = "EXTRA_CREATOR_PROPERTY";
    public static final String RECIPIENT_PROPERTY_ARG = "EXTRA_RECIPIENT_PROPERTY";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Written by lifecycle callbacks and read inside posted runnables, hence volatile. It starts
     * true, so messages posted before the view exists are dropped.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ go to it. The
        // previous notifier is restored only after super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups at those
        // times return null.
        View contentView = contentView_;
        if (contentView == null) {
            return null;
        }
        return (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's view is used when it returns one. Otherwise the layout is inflated with
        // attachToRoot false, leaving the attaching to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_resident_discussion_detail, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields are cleared so they do not hold a destroyed view tree. onViewChanged
        // binds them again the next time a view is created.
        contentView_ = null;
        detailContainer = null;
        createDateView = null;
        discussionTitleView = null;
        discussionFinalityView = null;
        discussionProtocolView = null;
        internalObservationButton = null;
        fromProfilePicture = null;
        toProfilePicture = null;
        attachmentList = null;
        imageList = null;
        status = null;
        fromName = null;
        toName = null;
        fromProperty = null;
        toProperty = null;
        description = null;
        linksList = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied here in onCreate, before onViewChanged runs the setup methods that
        // read residentDiscussion and the property strings.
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
        // The notifier fires only after super.onViewCreated, when the content view exists, so
        // every lookup in onViewChanged can find its view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        detailContainer = hasViews.internalFindViewById(R.id.detail_container);
        createDateView = hasViews.internalFindViewById(R.id.create_date);
        discussionTitleView = hasViews.internalFindViewById(R.id.discussion_title);
        discussionFinalityView = hasViews.internalFindViewById(R.id.discussion_finality);
        discussionProtocolView = hasViews.internalFindViewById(R.id.discussion_protocol);
        internalObservationButton = hasViews.internalFindViewById(R.id.internal_observation_button);
        fromProfilePicture = hasViews.internalFindViewById(R.id.from_profile_picture);
        toProfilePicture = hasViews.internalFindViewById(R.id.to_profile_picture);
        attachmentList = hasViews.internalFindViewById(R.id.attachment_list);
        imageList = hasViews.internalFindViewById(R.id.image_list);
        status = hasViews.internalFindViewById(R.id.status);
        fromName = hasViews.internalFindViewById(R.id.from_name);
        toName = hasViews.internalFindViewById(R.id.to_name);
        fromProperty = hasViews.internalFindViewById(R.id.from_property);
        toProperty = hasViews.internalFindViewById(R.id.to_property);
        description = hasViews.internalFindViewById(R.id.description);
        linksList = hasViews.internalFindViewById(R.id.links_list);
        // The click listener is attached only if the layout contains the observation button.
        if (internalObservationButton != null) {
            internalObservationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResidentDiscussionDetailFragment_.this.showInternalObservation();
                }
            });
        }
        // The setup methods run only after every view field above is bound, in this fixed order.
        // setupToFrom also fills the header fields through setupDiscussion.
        setContext();
        setupToFrom();
        setupAttachments();
        setUpLinks();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(RESIDENT_DISCUSSION_ARG)) {
                residentDiscussion = args_.getParcelable(RESIDENT_DISCUSSION_ARG);
            }
            if (args_.containsKey(CREATOR_PROPERTY_ARG)) {
                creatorProperty = args_.getString(CREATOR_PROPERTY_ARG);
            }
            if (args_.containsKey(RECIPIENT_PROPERTY_ARG)) {
                recipientProperty = args_.getString(RECIPIENT_PROPERTY_ARG);
            }
        }
    }

    @Override
    public void showMessage(final String message, final int color) {
        // The message is shown on the UI thread. viewDestroyed_ is checked when the task runs, not
        // when it is posted, so a message that arrives after the view is destroyed is discarded.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionDetailFragment_.super.showMessage(message, color);
                }
            }
        }, 0L);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionDetailFragment_.super.showMessage(message);
                }
            }
        }, 0L);
    }

    @Override
    public void showMessages(final List<String> messages, final int color) {
        // Unlike the two showMessage overrides, this one runs whether or not the view still
        // exists.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResidentDiscussionDetailFragment_.super.showMessages(messages, color);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ResidentDiscussionDetailFragment> {


        @Override
        public ResidentDiscussionDetailFragment build() {
            // The fragment only receives the bundle here. The fields are filled from it later, in
            // onCreate.
            ResidentDiscussionDetailFragment_ fragment_ = new ResidentDiscussionDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored as a Parcelable, so Message must implement Parcelable and is restored with
         * getParcelable on the fragment side.
         */
        public FragmentBuilder_ residentDiscussion(Message residentDiscussion) {
            args.putParcelable(RESIDENT_DISCUSSION_ARG, residentDiscussion);
            return this;
        }

        public FragmentBuilder_ creatorProperty(String creatorProperty) {
            args.putString(CREATOR_PROPERTY_ARG, creatorProperty);
            return this;
        }

        public FragmentBuilder_ recipientProperty(String recipientProperty) {
            args.putString(RECIPIENT_PROPERTY_ARG, recipientProperty);
            return this;
        }

    }

}
