/*
 * Subclass of RegisterEntranceDialog that carries out its annotations: it reads the auth record
 * and the doc flag from fragment arguments, obtains the logger and REST catalog beans, inflates
 * dialog_register_entrance, binds view fields and click handlers, and moves some methods onto the
 * UI or background thread. Control runs through onCreate (arguments and beans, with a temporary
 * notifier in place), then onCreateView (inflate), then onViewCreated, whose notifier calls
 * onViewChanged to bind views and then run setupHeader and setupAuthData. onDestroyView nulls each
 * view field bound in onViewChanged. Instances come from builder() so arguments exist before
 * onCreate reads them.
 */
package br.welvora.app.lobby.entrance;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.rest.entities.LobbyEntrance;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterEntranceDialog_
    extends RegisterEntranceDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes these same literal strings, so a key changed here must also change in
     * FragmentBuilder_.
     */
    public final static String LOBBY_AUTH_JSON_ARG = "AUTH_ARG";
    public final static String DISPLAY_DOCS_ARG = "DISPLAY_DOCS";
    private View contentView_;
    /**
     * Holds this fragment's view listener; onViewCreated fires it once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With this notifier installed as the current one, the register call inside init_ attaches
        // this fragment to onViewChangedNotifier_; the earlier notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass is kept; dialog_register_entrance is inflated only when it
        // returns null, with attachToRoot false so the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_register_entrance, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared after super so superclass teardown can still reach the views.
        super.onDestroyView();
        contentView_ = null;
        userPicture = null;
        authTypeImage = null;
        authDocument = null;
        authName = null;
        authType = null;
        carPlateContainer = null;
        carPlate = null;
        authNote = null;
        hasCar = null;
        registerEntranceButton = null;
        docFields = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before the views are bound, so setup methods run from
        // onViewChanged already see lobbyAuthJson and displayDocs.
        injectFragmentArguments_();
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        restCatalog = RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so onViewChanged binds fields against the fully created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegisterEntranceDialog_.FragmentBuilder_ builder() {
        return new RegisterEntranceDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout yields null; listeners are attached only to views that
        // were found.
        userPicture = ((ImageView) hasViews.internalFindViewById(R.id.auth_user_picture));
        authTypeImage = ((ImageView) hasViews.internalFindViewById(R.id.auth_type_image));
        authDocument = ((EditText) hasViews.internalFindViewById(R.id.auth_document));
        authName = ((TextView) hasViews.internalFindViewById(R.id.auth_name));
        authType = ((TextView) hasViews.internalFindViewById(R.id.auth_type));
        carPlateContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.car_plate_fields));
        carPlate = ((EditText) hasViews.internalFindViewById(R.id.car_plate));
        authNote = ((EditText) hasViews.internalFindViewById(R.id.auth_note));
        hasCar = ((SwitchCompat) hasViews.internalFindViewById(R.id.come_by_car_switch));
        registerEntranceButton = ((Button) hasViews.internalFindViewById(R.id.register_button));
        docFields = ((LinearLayout) hasViews.internalFindViewById(R.id.doc_fields));
        if (hasCar != null) {
            hasCar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterEntranceDialog_.this.comeByCarClicked();
                }

            });
        }
        if (registerEntranceButton != null) {
            registerEntranceButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterEntranceDialog_.this.onRegisterEntranceButton();
                }

            });
        }
        // Runs only after every field above is assigned, so both setup methods can use the bound
        // views.
        setupHeader();
        setupAuthData();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing key leaves the field as it was; for example, with no DISPLAY_DOCS key
        // displayDocs keeps its declared value.
        if (args_!= null) {
            if (args_.containsKey(LOBBY_AUTH_JSON_ARG)) {
                lobbyAuthJson = ((LobbyAuthJson) args_.getParcelable(LOBBY_AUTH_JSON_ARG));
            }
            if (args_.containsKey(DISPLAY_DOCS_ARG)) {
                displayDocs = args_.getBoolean(DISPLAY_DOCS_ARG);
            }
        }
    }

    @Override
    protected void showErrorMessage() {
        // Posts the superclass method to the main thread with no delay, so the background
        // registerEntrance may call it safely for view work.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterEntranceDialog_.super.showErrorMessage();
            }
        }, 0L);
    }

    @Override
    protected void entranceRegistered(final LobbyEntrance model) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterEntranceDialog_.super.entranceRegistered(model);
            }
        }, 0L);
    }

    @Override
    protected void registerEntrance(final LobbyEntrance model) {
        // Runs the superclass request off the main thread; anything it throws is handed to the
        // default uncaught-exception handler instead of vanishing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegisterEntranceDialog_.super.registerEntrance(model);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RegisterEntranceDialog_.FragmentBuilder_, RegisterEntranceDialog>
    {


        @Override
        public RegisterEntranceDialog build() {
            // Builds this subclass rather than the base class, so argument injection and thread
            // switching apply to the result.
            RegisterEntranceDialog_ fragment_ = new RegisterEntranceDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RegisterEntranceDialog_.FragmentBuilder_ lobbyAuthJson(LobbyAuthJson lobbyAuthJson) {
            args.putParcelable("AUTH_ARG", lobbyAuthJson);
            return this;
        }

        public RegisterEntranceDialog_.FragmentBuilder_ displayDocs(boolean displayDocs) {
            args.putBoolean("DISPLAY_DOCS", displayDocs);
            return this;
        }

    }

}
