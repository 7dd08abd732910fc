/*
 * Adds AndroidAnnotations wiring to NewMultiLobbyAuthFragment. onCreate injects preferences,
 * singleton beans and the isService argument before the parent runs. onCreateView inflates the
 * multi-authorization layout when the parent returns no view, and onViewCreated then triggers
 * onViewChanged, which binds the form widgets, attaches click handlers and calls setContext and
 * setup. UI-facing overrides repost their work to the main thread, and saveAuth moves to a
 * background thread. viewDestroyed_ is shared between the lifecycle callbacks and those posted
 * tasks, so messages are skipped once the view is gone.
 */
package br.welvora.app.lobby.newauth;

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
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.widget.welvora.SCSuccessView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Serves as both the view source (HasViews) and the receiver of view-ready callbacks
 * (OnViewChangedListener), so onViewChanged can look widgets up in this fragment's own content
 * view.
 */
@SuppressWarnings({ "FieldCanBeLocal", "unchecked" })
public final class NewMultiLobbyAuthFragment_
    extends NewMultiLobbyAuthFragment
    implements HasViews, OnViewChangedListener
{

    // Argument key for the isService flag: FragmentBuilder_.isService writes it and
    // injectFragmentArguments_ reads it back in onCreate.
    public final static String IS_SERVICE_ARG = "AUTH_IS_SERVICE_ARG";
    // Root view searched by internalFindViewById; it is null before onCreateView and again after
    // onDestroyView.
    private View contentView_;
    // Per-fragment notifier; onCreate installs it as the current one so that the listener
    // registered in init_ attaches here.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    // Starts true and is false only between onCreateView and onDestroyView; volatile so the value
    // written by lifecycle callbacks is seen by whichever thread reads it.
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the shared current notifier and returns the old one. Installing
        // ours before init_ and restoring the old one afterwards keeps this fragment's
        // registration from leaking into other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the injected beans and the isService value already
        // exist when the parent's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Before the view exists every lookup yields null, so the null checks in onViewChanged
        // skip the listener setup.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; the fallback inflates fragment_lobby_auth_multi with
        // attachToRoot false, leaving attachment to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lobby_auth_multi, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping every widget reference lets the old views be collected and stops
        // internalFindViewById from returning stale views.
        super.onDestroyView();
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
        // From here on, pending showMessage tasks do nothing.
        viewDestroyed_ = true;
    }

    // Runs inside onCreate while our notifier is current, so the registration on the next line
    // attaches to this fragment. The catalog fields serviceCatalog and restCatalog are both filled
    // from the same getInstance_ call.
    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // Runs after the parent's onViewCreated and makes onViewChanged fire with this fragment as
        // the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    // Example: builder().isService(true).build() yields a fragment whose onCreate sets isService
    // to true.
    public static NewMultiLobbyAuthFragment_.FragmentBuilder_ builder() {
        return new NewMultiLobbyAuthFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to its widget type; an id that is absent from the layout gives null,
        // while a view of another type throws ClassCastException.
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
        // Listeners are attached only to buttons that were actually found.
        if (fromDateBtn!= null) {
            fromDateBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    authFromDateClicked();
                }

            }
            );
        }
        if (toDateBtn!= null) {
            toDateBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewMultiLobbyAuthFragment_.this.authToDateClicked();
                }

            }
            );
        }
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewMultiLobbyAuthFragment_.this.save();
                }

            }
            );
        }
        // Runs last, after every widget is bound and each button has its listener, so both calls
        // can rely on the fields.
        setContext();
        setup();
    }

    // isService is overwritten only when the key is present; otherwise the field keeps its current
    // value.
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(IS_SERVICE_ARG)) {
                isService = args_.getBoolean(IS_SERVICE_ARG);
            }
        }
    }

    @Override
    public void showMessage(final String message, final int title) {
        // Posts to the main thread with zero delay so callers on any thread, such as the
        // background saveAuth, can use it. The parent is called only while the view is alive.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    NewMultiLobbyAuthFragment_.super.showMessage(message, title);
                }
            }

        }
, 0);
    }

    @Override
    protected void showMessage(final String message) {
        // Posts a task that posts again, so the parent's call runs on the main thread after two
        // hops; the view-alive check happens in the inner task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        if (!viewDestroyed_) {
                            NewMultiLobbyAuthFragment_.super.showMessage(message);
                        }
                    }

                }
, 0);
            }

        }
, 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int title) {
        // Posts the parent's call to the main thread; no view-state check is made here.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewMultiLobbyAuthFragment_.super.showMessages(messages, title);
            }

        }
, 0);
    }

    // Main-thread repost, so it can be called from the background save task.
    @Override
    protected void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewMultiLobbyAuthFragment_.super.showProgress();
            }

        }
, 0);
    }

    // Main-thread repost, matching showProgress.
    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewMultiLobbyAuthFragment_.super.hideProgress();
            }

        }
, 0);
    }

    // Hands the saved authorizations to the parent on the main thread.
    @Override
    protected void showSuccessView(final List<LobbyAuthJson> auths) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewMultiLobbyAuthFragment_.super.showSuccessView(auths);
            }

        }
, 0);
    }

    // Runs the parent's save on the background executor with no delay and empty id and serial. Any
    // Throwable is passed to the process-wide default uncaught-exception handler.
    @Override
    protected void saveAuth() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewMultiLobbyAuthFragment_.super.saveAuth();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    // build creates the subclass and attaches the accumulated arguments bundle, so the injection
    // in onCreate can read them.
    public static class FragmentBuilder_
        extends FragmentBuilder<NewMultiLobbyAuthFragment_.FragmentBuilder_, NewMultiLobbyAuthFragment>
    {


        @Override
        public NewMultiLobbyAuthFragment build() {
            NewMultiLobbyAuthFragment_ fragment_ = new NewMultiLobbyAuthFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isService(boolean isService) {
            args.putBoolean(NewMultiLobbyAuthFragment_.IS_SERVICE_ARG, isService);
            return this;
        }

    }

}
