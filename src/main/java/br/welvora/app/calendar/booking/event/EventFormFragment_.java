/*
 * Extends EventFormFragment to supply the form layout, inject its services, bind every view field
 * and move message calls onto the UI thread. onCreate registers the fragment with a temporary
 * notifier and fills the service fields before the base onCreate runs. onCreateView inflates the
 * form layout, and onViewCreated triggers onViewChanged, which binds all fields and then runs
 * setContext and setupForAdmin. onDestroyView clears the bindings and sets viewDestroyed_, the
 * flag the queued message tasks check. The builder only wraps an arguments bundle, since nothing
 * in this class reads fragment arguments.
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
import br.welvora.app.widget.welvora.SCSuccessView;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds no click listeners; the form's buttons are bound here but wired elsewhere.
 */
public final class EventFormFragment_
    extends EventFormFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in init_ and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, is false between onCreateView and onDestroyView, and is read by the message
     * tasks when they run.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that the registration in init_ goes to this fragment's
        // notifier, then the old one is restored so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first so the base onCreate already sees the injected services.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null outside the view's lifetime instead of searching a missing hierarchy.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The form layout is inflated only when the superclass returns no view; it is not attached
        // to the container, because the fragment manager does that.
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
        // Every bound field is cleared so the destroyed hierarchy is not kept; the next
        // onViewChanged rebinds them.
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

    /**
     * Unlike the details fragment, it reads no arguments and sets no restCatalog field.
     */
    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that findViewById can reach the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EventFormFragment_.FragmentBuilder_ builder() {
        return new EventFormFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null.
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
        grpTerms = ((View) hasViews.internalFindViewById(R.id.grpTerms));
        // setupForAdmin must run after binding because it reads inNameOfLabel and inNameOfField.
        setContext();
        setupForAdmin();
    }

    @Override
    public void showMessage(final String message, final int duration) {
        // Queued on the UI thread with no delay and dropped at run time if the view has been
        // destroyed by then.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    EventFormFragment_.super.showMessage(message, duration);
                }
            }

        }
        , 0L);
    }

    @Override
    protected void showMessage(final String message) {
        // Queued once on the UI thread, with the same destroyed check as the two-argument form.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    EventFormFragment_.super.showMessage(message);
                }
            }

        }
        , 0L);
    }

    @Override
    public void showMessages(final List<String> message, final int duration) {
        // Forwards on the UI thread with no destroyed check.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EventFormFragment_.super.showMessages(message, duration);
            }

        }
        , 0L);
    }

    /**
     * Has no typed setters; arguments can be added only through the base builder's own methods
     * before build.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<EventFormFragment_.FragmentBuilder_, EventFormFragment>
    {


        @Override
        public EventFormFragment build() {
            // Returns this subclass so binding and injection take place, with the builder's bundle
            // set as its arguments.
            EventFormFragment_ fragment_ = new EventFormFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
