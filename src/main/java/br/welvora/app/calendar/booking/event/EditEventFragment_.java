/*
 * Extends EditEventFragment with the wiring its AndroidAnnotations markers ask for. In onCreate it
 * builds the helper objects, reads the edited event from the arguments and registers for view
 * callbacks. Once the view exists, it binds every view field, attaches the click handlers and runs
 * the form setup steps. Overridden UI methods are re-posted to the main thread, and saveEvent and
 * updateEvent are moved to a background executor; each then calls the superclass body. The view
 * lifecycle and the posted showMessage tasks share viewDestroyed_, so those tasks do nothing while
 * no view exists, and builder() makes instances with the event argument stored.
 */
package br.welvora.app.calendar.booking.event;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.ToSaveEventJson;
import br.welvora.app.widget.welvora.SCSuccessView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditEventFragment_
    extends EditEventFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key written by FragmentBuilder_.editedEvent and read back by
     * injectFragmentArguments_; it is the same string as EventDetailsFragment.EXTRA_EVENT.
     */
    public final static String EDITED_EVENT_ARG = "EXTRA_EVENT";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true, is cleared in onCreateView and set again in onDestroyView; the showMessage
     * tasks check it, so messages posted before the view exists or after it is destroyed are
     * dropped.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current so that the registerOnViewChangedListener
        // call inside init_ attaches this fragment to it; the previous notifier is restored
        // afterwards so the swap lasts only for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the helpers and editedEvent are already set when
        // the superclass onCreate body executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Returns null while no content view is held; the cast is unchecked, so a caller expecting
        // the wrong view type fails only where the result is used.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence, and fragment_event_form is inflated
        // only when it gives null; attachToRoot is false because the fragment manager adds the
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_event_form, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view reference is dropped so the fragment keeps no hold on the old hierarchy
        // while it lives without a view; onViewChanged assigns them again when a new view is
        // created.
        contentView_ = null;
        newEventContainer = null;
        eventDate = null;
        eventTimeSlot = null;
        eventPrice = null;
        reservedByBlock = null;
        reservedByText = null;
        reservedForBlock = null;
        reservedForName = null;
        reservedForDesc = null;
        inNameOfLabel = null;
        inNameOfField = null;
        descriptionField = null;
        termsSwitch = null;
        saveButton = null;
        successView = null;
        grpTerms = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        // Registers with whichever notifier onCreate made current, that is onViewChangedNotifier_,
        // which is how onViewCreated later reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs after getActivity-based helpers only by position; it needs nothing from them and
        // only fills editedEvent.
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        restCatalog = RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment after the superclass onViewCreated has run, which
        // binds the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EditEventFragment_.FragmentBuilder_ builder() {
        return new EditEventFragment_.FragmentBuilder_();
    }

    /**
     * Binds each view field by ID from the current layout; an ID absent from the layout leaves its
     * field null, and each of the two click handlers is attached only when its view was found.
     */
    public void onViewChanged(HasViews hasViews) {
        newEventContainer = ((ScrollView) hasViews.internalFindViewById(R.id.new_event_container));
        eventDate = ((TextView) hasViews.internalFindViewById(R.id.event_date));
        eventTimeSlot = ((TextView) hasViews.internalFindViewById(R.id.event_timeslot));
        eventPrice = ((TextView) hasViews.internalFindViewById(R.id.event_price));
        reservedByBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.reserved_by_block));
        reservedByText = ((TextView) hasViews.internalFindViewById(R.id.reserved_by_text));
        reservedForBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.reserved_for_block));
        reservedForName = ((TextView) hasViews.internalFindViewById(R.id.reserved_for_name));
        reservedForDesc = ((TextView) hasViews.internalFindViewById(R.id.reserved_for_desc));
        inNameOfLabel = ((TextView) hasViews.internalFindViewById(R.id.in_name_of_label));
        inNameOfField = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.in_name_of_field));
        descriptionField = ((EditText) hasViews.internalFindViewById(R.id.event_description));
        termsSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.terms_switch));
        saveButton = ((Button) hasViews.internalFindViewById(R.id.save_button));
        successView = ((SCSuccessView) hasViews.internalFindViewById(R.id.success));
        // No cast here: the generic return type is inferred from the grpTerms field's declared
        // type.
        grpTerms = hasViews.internalFindViewById(R.id.grpTerms);
        // The terms link is held only in a local because it is needed just to attach
        // onTermsClicked.
        View _id_terms_link = hasViews.internalFindViewById(R.id.terms_link);
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onSaveButtonClicked();
                }

            }
            );
        }
        if (_id_terms_link!= null) {
            _id_terms_link.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onTermsClicked();
                }

            }
            );
        }
        // These five setup steps run, in this order, only after every view field above is
        // assigned, and again each time a new view is created.
        setContext();
        setupForAdmin();
        setupTimeViews();
        canAdminChange();
        prepareEditEvent();
    }

    /**
     * With no arguments, or without the key, editedEvent keeps whatever value it already had.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(EDITED_EVENT_ARG)) {
                editedEvent = ((EventJson) args.getParcelable(EDITED_EVENT_ARG));
            }
        }
    }

    public void showMessage(final String message, final int title) {
        // Posted to the main thread with no delay; the check inside drops the message when the
        // view is gone.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                EditEventFragment_.super.showMessage(message, title);
            }

        }
        , 0);
    }

    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                EditEventFragment_.super.showMessage(message);
            }

        }
        , 0);
    }

    /**
     * Unlike the two showMessage overloads, this and the other posted methods below call the
     * superclass without checking viewDestroyed_.
     */
    public void showMessages(final List<String> messages, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                EditEventFragment_.super.showMessages(messages, title);
            }

        }
        , 0);
    }

    protected void checkSaveAnyway(final ToSaveEventJson toSaveEventJson, final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                EditEventFragment_.super.checkSaveAnyway(toSaveEventJson, error);
            }

        }
        , 0);
    }

    protected void enableButton() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                EditEventFragment_.super.enableButton();
            }

        }
        , 0);
    }

    protected void showErrorMessage(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                EditEventFragment_.super.showErrorMessage(errorMessage);
            }

        }
        , 0);
    }

    protected void showUnableToEditError() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                EditEventFragment_.super.showUnableToEditError();
            }

        }
        , 0);
    }

    protected void showEditError() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                EditEventFragment_.super.showEditError();
            }

        }
        , 0);
    }

    protected void finishEditEventActivity(final EventJson updatedEvent) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                EditEventFragment_.super.finishEditEventActivity(updatedEvent);
            }

        }
        , 0);
    }

    protected void saveEvent() {
        // The superclass body runs on the background executor, off the main thread; any Throwable
        // it throws is handed to the default uncaught-exception handler instead of ending inside
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    EditEventFragment_.super.saveEvent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    protected void updateEvent(final ToSaveEventJson toSaveEventJson) {
        // Same pattern as saveEvent: background execution, with failures passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    EditEventFragment_.super.updateEvent(toSaveEventJson);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Collects arguments in the inherited args bundle; build always returns an EditEventFragment_,
     * so fragments made this way get the wiring above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<EditEventFragment_.FragmentBuilder_, EditEventFragment>
    {


        @Override
        public EditEventFragment build() {
            EditEventFragment_ fragment_ = new EditEventFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the event under EDITED_EVENT_ARG, where injectFragmentArguments_ reads it in
         * onCreate; a second call replaces the first event because Bundle keys are unique.
         */
        public EditEventFragment_.FragmentBuilder_ editedEvent(EventJson editedEvent) {
            args.putParcelable(EDITED_EVENT_ARG, editedEvent);
            return this;
        }

    }

}
