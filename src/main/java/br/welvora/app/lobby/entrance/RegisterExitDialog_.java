/*
 * Subclass of RegisterExitDialog that carries out its annotations: it reads the auth record from
 * fragment arguments, obtains the REST catalog and logger beans, inflates dialog_register_exit and
 * binds the button, images and labels. onCreate injects arguments and beans while a temporary
 * notifier is installed, onCreateView inflates, and onViewCreated fires onViewChanged, which binds
 * fields, attaches the exit click handler and calls setupHeader. registerEntrance is moved to a
 * background thread, and onError and exitRegistered to the UI thread, so the request and the view
 * updates each run on the right thread.
 */
package br.welvora.app.lobby.entrance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

public final class RegisterExitDialog_
    extends RegisterExitDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Must equal the literal "AUTH_ARG" that FragmentBuilder_ writes.
     */
    public final static String LOBBY_AUTH_JSON_ARG = "AUTH_ARG";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first means the register call inside init_ attaches this
        // fragment to it; the earlier notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, which makes every lookup in
        // onViewChanged return null then.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is used if present; otherwise dialog_register_exit is inflated with
        // attachToRoot false.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_register_exit, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view fields are cleared after super has run its own teardown.
        super.onDestroyView();
        contentView_ = null;
        checkOut = null;
        userPicture = null;
        authTypeImage = null;
        authName = null;
        authType = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before any view is bound, so setupHeader later sees
        // lobbyAuthJson.
        injectFragmentArguments_();
        restCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After super, so onViewChanged binds fields against the finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegisterExitDialog_.FragmentBuilder_ builder() {
        return new RegisterExitDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        checkOut = ((Button) hasViews.internalFindViewById(R.id.register_exit_button));
        userPicture = ((ImageView) hasViews.internalFindViewById(R.id.auth_user_picture));
        authTypeImage = ((ImageView) hasViews.internalFindViewById(R.id.auth_type_image));
        authName = ((TextView) hasViews.internalFindViewById(R.id.auth_name));
        authType = ((TextView) hasViews.internalFindViewById(R.id.auth_type));
        // A layout without the button gets no click handler.
        if (checkOut != null) {
            checkOut.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterExitDialog_.this.checkOut();
                }

            });
        }
        // Runs only after all five fields are assigned.
        setupHeader();
    }

    private void injectFragmentArguments_() {
        // With no arguments or no AUTH_ARG key, lobbyAuthJson stays null and setupHeader leaves
        // the header unchanged.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(LOBBY_AUTH_JSON_ARG)) {
                lobbyAuthJson = ((LobbyAuthJson) args_.getParcelable(LOBBY_AUTH_JSON_ARG));
            }
        }
    }

    @Override
    protected void onError() {
        // Both result callbacks are posted to the main thread with no delay, because the
        // background request calls them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterExitDialog_.super.onError();
            }
        }, 0L);
    }

    @Override
    protected void exitRegistered(final LobbyEntrance model) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterExitDialog_.super.exitRegistered(model);
            }
        }, 0L);
    }

    @Override
    protected void registerEntrance(final LobbyEntrance model) {
        // The request runs off the main thread; any throwable that escapes is passed to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegisterExitDialog_.super.registerEntrance(model);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RegisterExitDialog_.FragmentBuilder_, RegisterExitDialog>
    {


        @Override
        public RegisterExitDialog build() {
            // Returns this subclass so injection and thread switching apply, with the builder's
            // arguments attached before use.
            RegisterExitDialog_ fragment_ = new RegisterExitDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RegisterExitDialog_.FragmentBuilder_ lobbyAuthJson(LobbyAuthJson lobbyAuthJson) {
            args.putParcelable("AUTH_ARG", lobbyAuthJson);
            return this;
        }

    }

}
