/*
 * Hosts the screen for editing a lobby authorization: it wires the layout's views and click
 * handlers into the parent fragment's logic and moves work onto the right threads. onCreate swaps
 * in this fragment's notifier, registers itself, fills injected helpers and the authorization
 * argument, then restores the previous notifier. After the view exists, onViewCreated fires the
 * notifier, so onViewChanged looks up every view, attaches the button handlers and runs the
 * parent's setup. UI calls are handed to the UI-thread executor and check viewDestroyed_, and
 * saving runs on a background executor. FragmentBuilder_ stores the authorization under the same
 * key that the arguments step later reads.
 */
package br.welvora.app.lobby.editauth;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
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
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.widget.welvora.SCSuccessView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class EditLobbyAuthFragment_
    extends EditLobbyAuthFragment
    implements HasViews, OnViewChangedListener
{

    public static final String EDIT_LOBBY_AUTH_ARG = "EXTRA_LOBBY_AUTH";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true so that UI tasks queued before onCreateView, or after onDestroyView, skip the
     * parent's message display.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes the registerOnViewChangedListener call inside init_
        // attach this fragment to its own notifier; the previous one is put back once
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so injected helpers and the editLobbyAuth argument are set
        // before the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView; onViewChanged then stores null
        // fields and skips the listeners.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the authorization form layout only when the parent supplies no view;
            // attachToRoot is false because the fragment manager adds the view to the container.
            contentView_ = inflater.inflate(R.layout.fragment_lobby_auth_form, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so a destroyed view hierarchy is not kept alive; setting
        // viewDestroyed_ last makes pending message tasks become no-ops.
        contentView_ = null;
        newAuthContainer = null;
        fromDateBtn = null;
        toDateBtn = null;
        authName = null;
        inNameOfLabel = null;
        inNameOfField = null;
        authDocument = null;
        documentLabel = null;
        comeByCar = null;
        comeByCarGroup = null;
        successView = null;
        carPlateContainer = null;
        carPlate = null;
        authUnlimitedCheckbox = null;
        authUnlimitedContainer = null;
        authNote = null;
        saveButton = null;
        progressView = null;
        serviceProviderGroup = null;
        serviceProviderCheckbox = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Creating the preference wrapper first mirrors the order below, where fragment arguments
        // are read before the singletons are fetched.
        imageChooserPref = new br.welvora.app.preference.ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        serviceCatalog = br.welvora.app.rest.RestCatalog_.getInstance_(getActivity());
        remoteLogger = br.welvora.app.base.RemoteLogger_.getInstance_(getActivity());
        userContextProvider = br.welvora.app.base.UserContextProvider_.getInstance_(getActivity());
        busProvider = br.welvora.app.base.BusProvider_.getInstance_(getActivity());
        restCatalog = br.welvora.app.rest.RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EditLobbyAuthFragment_.FragmentBuilder_ builder() {
        return new EditLobbyAuthFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        newAuthContainer = ((ScrollView) hasViews.internalFindViewById(R.id.new_auth_container));
        fromDateBtn = ((Button) hasViews.internalFindViewById(R.id.auth_from_date_btn));
        toDateBtn = ((Button) hasViews.internalFindViewById(R.id.auth_to_date_btn));
        authName = ((EditText) hasViews.internalFindViewById(R.id.auth_name));
        inNameOfLabel = ((TextView) hasViews.internalFindViewById(R.id.in_name_of_label));
        inNameOfField = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.in_name_of_field));
        authDocument = ((EditText) hasViews.internalFindViewById(R.id.auth_document));
        documentLabel = ((TextView) hasViews.internalFindViewById(R.id.document_label));
        comeByCar = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.come_by_car_checkbox));
        comeByCarGroup = ((LinearLayout) hasViews.internalFindViewById(R.id.comeByCarGroup));
        successView = ((SCSuccessView) hasViews.internalFindViewById(R.id.success));
        carPlateContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.car_plate_fields));
        carPlate = ((EditText) hasViews.internalFindViewById(R.id.car_plate));
        authUnlimitedCheckbox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.auth_unlimited_checkbox));
        authUnlimitedContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.auth_unlimited_container));
        authNote = ((EditText) hasViews.internalFindViewById(R.id.auth_note));
        saveButton = ((Button) hasViews.internalFindViewById(R.id.save_button));
        progressView = hasViews.internalFindViewById(R.id.progress_view);
        serviceProviderGroup = ((LinearLayout) hasViews.internalFindViewById(R.id.serviceProvierGroup));
        // The id spelled serviceProvierGroup is used as it stands in the layout resources.
        serviceProviderCheckbox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.service_provider_checkbox));

        // Each click listener is attached only when its view was found, so a layout missing a
        // button does not throw.
        if (fromDateBtn!= null) {
            fromDateBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditLobbyAuthFragment_.this.authFromDateClicked();
                }

            }
            );
        }
        if (toDateBtn!= null) {
            toDateBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditLobbyAuthFragment_.this.authToDateClicked();
                }

            }
            );
        }
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditLobbyAuthFragment_.this.save();
                }

            }
            );
        }
        // setContext and setupEditLobbyAuth run only after all view fields are bound, so they can
        // use the views.
        setContext();
        setupEditLobbyAuth();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The key checked here is the same string that FragmentBuilder_.editLobbyAuth writes;
            // if it is absent, editLobbyAuth keeps its prior value.
            if (args_.containsKey("EXTRA_LOBBY_AUTH")) {
                editLobbyAuth = ((LobbyAuthJson) args_.getParcelable("EXTRA_LOBBY_AUTH"));
            }
        }
    }

    @Override
    public void showMessage(final String message, final int message_type) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The check happens when the task runs, not when it is queued, so a message posted
                // just before the view is destroyed is dropped.
                if (!viewDestroyed_) {
                    EditLobbyAuthFragment_.super.showMessage(message, message_type);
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
                // The message call is posted to the UI-thread executor twice, so it runs one
                // posting later than the other message methods; the viewDestroyed_ check is made
                // only at that last step.
                UiThreadExecutor.runTask("", new Runnable() {

                    @Override
                    public void run() {
                        if (!viewDestroyed_) {
                            EditLobbyAuthFragment_.super.showMessage(message);
                        }
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int message_type) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // Unlike the single-message variants, this one forwards to the parent without
                // checking viewDestroyed_.
                EditLobbyAuthFragment_.super.showMessages(messages, message_type);
            }

        }
        , 0);
    }

    @Override
    protected void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditLobbyAuthFragment_.super.showProgress();
            }

        }
        , 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditLobbyAuthFragment_.super.hideProgress();
            }

        }
        , 0);
    }

    @Override
    protected void saveAuth() {
        // The parent's save runs on a background executor thread, so callers return at once; its
        // UI updates come back through the UI-thread overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EditLobbyAuthFragment_.super.saveAuth();
                } catch (Throwable e) {
                    // Any exception from the save is passed to the default uncaught-exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EditLobbyAuthFragment_.FragmentBuilder_ , EditLobbyAuthFragment>
    {


        @Override
        public EditLobbyAuthFragment build() {
            EditLobbyAuthFragment_ fragment_ = new EditLobbyAuthFragment_();
            // args holds whatever was set through editLobbyAuth; if nothing was set, the fragment
            // gets a bundle without the key and editLobbyAuth stays unset.
            fragment_.setArguments(args);
            return fragment_;
        }

        public EditLobbyAuthFragment_.FragmentBuilder_ editLobbyAuth(LobbyAuthJson editLobbyAuth) {
            args.putParcelable("EXTRA_LOBBY_AUTH", editLobbyAuth);
            return this;
        }

    }

}
