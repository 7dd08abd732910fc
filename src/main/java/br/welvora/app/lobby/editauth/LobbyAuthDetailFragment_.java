/*
 * Wires the LobbyAuthDetailFragment base class to its dependencies, its fragment arguments, its
 * views and its click handlers, and moves selected base methods onto the main thread or a
 * background executor. During onCreate, init_ registers this fragment with its own notifier, reads
 * the arguments and fetches the dependency instances. When onViewCreated fires, onViewChanged
 * binds every view field, attaches the listeners and then calls setContext and setup.
 * onDestroyView nulls the bound views and raises viewDestroyed_, which the two showMessage
 * wrappers check before touching the UI. The nested builder writes the authorization and the scan
 * flag into the arguments Bundle that injectFragmentArguments_ later reads back.
 */
package br.welvora.app.lobby.editauth;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.util.image.ImageCompressor_;
import br.welvora.app.util.image.Picture;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LobbyAuthDetailFragment_
    extends LobbyAuthDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_ when writing and by injectFragmentArguments_ when
     * reading. If the two sides disagree, the fields silently keep their prior values.
     */
    public final static String LOBBY_AUTH_JSON_ARG = "EXTRA_LOBBY_AUTH";
    public final static String FROM_SCAN_ARG = "EXTRA_FROM_SCAN";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts as true, so showMessage tasks that run before onCreateView, or after onDestroyView,
     * are dropped instead of touching null views.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so the registerOnViewChangedListener call inside init_
        // attaches to this fragment's notifier. The previous notifier is restored after
        // super.onCreate, which leaves the shared static slot as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base onCreate already sees the dependency fields and
        // the injected arguments.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. In those states every lookup
        // in onViewChanged yields null, and the listener guards skip those views.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view. Only when it returns null is the fixed layout
        // inflated, with attachToRoot false because the framework adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_details_lobby_auth, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets the old hierarchy be released while the fragment
        // instance itself lives on. viewDestroyed_ is set last, after all fields are cleared.
        contentView_ = null;
        authName = null;
        authType = null;
        authPeriod = null;
        authDocument = null;
        documentLabel = null;
        carPlate = null;
        authObservations = null;
        authImage = null;
        authPicture = null;
        authCreatorName = null;
        authCreatorNameLabel = null;
        authResponsibleName = null;
        checkIn = null;
        sendInvite = null;
        checkOut = null;
        authorized = null;
        unauthorized = null;
        deleteAuth = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // The preference helper is constructed anew for each fragment, while the other
        // dependencies come from getInstance_ calls. All of them need getActivity(), which is
        // non-null during onCreate.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        imageCompressor = ImageCompressor_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after the base onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks the id. A cast fails with
        // ClassCastException if the id belongs to a different widget type.
        authName = ((TextView) hasViews.internalFindViewById(R.id.auth_name));
        authType = ((TextView) hasViews.internalFindViewById(R.id.auth_type));
        authPeriod = ((TextView) hasViews.internalFindViewById(R.id.auth_period));
        authDocument = ((TextView) hasViews.internalFindViewById(R.id.auth_document));
        documentLabel = ((TextView) hasViews.internalFindViewById(R.id.document_label));
        carPlate = ((TextView) hasViews.internalFindViewById(R.id.car_plate));
        authObservations = ((TextView) hasViews.internalFindViewById(R.id.auth_observations));
        authImage = ((ImageView) hasViews.internalFindViewById(R.id.auth_image));
        authPicture = ((ImageView) hasViews.internalFindViewById(R.id.auth_picture));
        authCreatorName = ((TextView) hasViews.internalFindViewById(R.id.auth_creator_name));
        authCreatorNameLabel = ((TextView) hasViews.internalFindViewById(R.id.auth_creator_name_label));
        authResponsibleName = ((TextView) hasViews.internalFindViewById(R.id.auth_responsible_name));
        checkIn = ((Button) hasViews.internalFindViewById(R.id.register_entrance_button));
        sendInvite = ((Button) hasViews.internalFindViewById(R.id.send_invite));
        checkOut = ((Button) hasViews.internalFindViewById(R.id.register_exit_button));
        authorized = ((LinearLayout) hasViews.internalFindViewById(R.id.authorized));
        unauthorized = ((LinearLayout) hasViews.internalFindViewById(R.id.unauthorized));
        deleteAuth = ((Button) hasViews.internalFindViewById(R.id.delete_auth));
        // The take-picture view is not kept in a field; it only gets a click handler. Both it and
        // authPicture call onTakeNewPictureClicked, so either tap starts the same flow.
        View view_take_picture = hasViews.internalFindViewById(R.id.take_picture);
        if (authPicture!= null) {
            authPicture.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyAuthDetailFragment_.this.onTakeNewPictureClicked();
                }

            }
            );
        }
        if (view_take_picture!= null) {
            view_take_picture.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyAuthDetailFragment_.this.onTakeNewPictureClicked();
                }

            }
            );
        }
        if (checkIn!= null) {
            checkIn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyAuthDetailFragment_.this.onRegisterEntranceButton();
                }

            }
            );
        }
        if (checkOut!= null) {
            checkOut.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyAuthDetailFragment_.this.onRegisterExitButton();
                }

            }
            );
        }
        if (deleteAuth!= null) {
            deleteAuth.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyAuthDetailFragment_.this.onDeleteAuthClicked();
                }

            }
            );
        }
        if (sendInvite!= null) {
            sendInvite.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyAuthDetailFragment_.this.sendInvite();
                }

            }
            );
        }
        // setContext and setup run only after every view is bound and every listener is attached,
        // so they can use any of these fields. They run again each time the view is recreated.
        setContext();
        setup();
    }

    private void injectFragmentArguments_() {
        // With no arguments, or a missing key, lobbyAuthJson and fromScan keep whatever values
        // they already hold.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(LOBBY_AUTH_JSON_ARG)) {
                lobbyAuthJson = ((LobbyAuthJson) args.getParcelable(LOBBY_AUTH_JSON_ARG));
            }
            if (args.containsKey(FROM_SCAN_ARG)) {
                fromScan = args.getBoolean(FROM_SCAN_ARG);
            }
        }
    }

    @Override
    public void showMessage(final String message, final int stringRes) {
        // Posts to the main thread with no delay. The viewDestroyed_ check drops the message if
        // the view was destroyed between posting and running.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                LobbyAuthDetailFragment_.super.showMessage(message, stringRes);
            }

        }
        , 0);
    }

    @Override
    protected void showMessage(final String message) {
        // This overload posts twice: the outer task only posts the inner one. The message
        // therefore appears one main-loop turn later than with the other overload, and the
        // viewDestroyed_ check happens in the inner task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        if (viewDestroyed_) {
                            return ;
                        }
                        LobbyAuthDetailFragment_.super.showMessage(message);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int messagesRes) {
        // Unlike the showMessage wrappers, this wrapper and the UI-thread wrappers below it do not
        // check viewDestroyed_. The base implementations run even after the view is gone.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LobbyAuthDetailFragment_.super.showMessages(messages, messagesRes);
            }

        }
        , 0);
    }

    @Override
    protected void onGuestPassRetrieved(final Bitmap bitmap) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LobbyAuthDetailFragment_.super.onGuestPassRetrieved(bitmap);
            }

        }
        , 0);
    }

    @Override
    protected void onGuestPassDownloadFailed(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LobbyAuthDetailFragment_.super.onGuestPassDownloadFailed(message);
            }

        }
        , 0);
    }

    @Override
    protected void onLobbyAuthDeleted() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LobbyAuthDetailFragment_.super.onLobbyAuthDeleted();
            }

        }
        , 0);
    }

    @Override
    protected void getGuestPass(final String guestPassUrl) {
        // The base method runs on BackgroundExecutor's threads. Anything it throws is handed to
        // the default uncaught-exception handler rather than being swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LobbyAuthDetailFragment_.super.getGuestPass(guestPassUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void deleteAuth() {
        // Runs the base deletion off the main thread, with the same error routing as getGuestPass.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LobbyAuthDetailFragment_.super.deleteAuth();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void uploadPicture(final Picture picture) {
        // The picture upload also runs on the background executor, with the same handling of
        // thrown errors.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LobbyAuthDetailFragment_.super.uploadPicture(picture);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Example: builder().lobbyAuthJson(auth).fromScan(true).build() returns a fragment whose
     * arguments hold both keys. Skipping a setter leaves that key absent, so the matching field is
     * not injected.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LobbyAuthDetailFragment>
    {


        @Override
        public LobbyAuthDetailFragment build() {
            // Always instantiates the subclass, even though the return type is the base class, so
            // the wiring above takes effect.
            LobbyAuthDetailFragment_ fragment_ = new LobbyAuthDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ lobbyAuthJson(LobbyAuthJson lobbyAuthJson) {
            args.putParcelable(LOBBY_AUTH_JSON_ARG, lobbyAuthJson);
            return this;
        }

        public FragmentBuilder_ fromScan(boolean fromScan) {
            args.putBoolean(FROM_SCAN_ARG, fromScan);
            return this;
        }

    }

}
