/*
 * Subclass of FacebookLoginFragment that wires its dependencies, view binding and threading.
 * onCreate installs this instance's OnViewChangedNotifier while init_ fills the injected fields
 * and registers this fragment as a listener, then restores the previous notifier. onViewCreated
 * fires the notifier, which calls onViewChanged to bind the sign-in button. setLoading, sendError
 * and showMessage are posted to the UI thread and skipped once viewDestroyed_ is set. doLogin and
 * the login and relogin methods hand the parent's method to BackgroundExecutor. New instances are
 * made through builder().
 */
package br.welvora.app.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.services.LoginService_;

import com.facebook.login.LoginResult;

import io.solmetia.core.data.UserDataJson;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FacebookLoginFragment_
    extends FacebookLoginFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, so UI tasks posted before onCreateView are skipped. It is volatile so its
     * latest value is seen from other threads.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was active, so the listener registered in
        // init_ goes to this instance's notifier. The old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView or after onDestroyView, because contentView_ is null then.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fragment_facebook_login when the parent gives no view, then
        // marks the view as live.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_facebook_login, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the view and setting the flag makes pending setLoading, sendError and
        // showMessage tasks do nothing.
        super.onDestroyView();
        contentView_ = null;
        viewDestroyed_ = true;
    }

    /**
     * Fills the fields from per-activity instances, so getActivity must be non-null when onCreate
     * runs.
     */
    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        loginService = new LoginService_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FacebookLoginFragment_.FragmentBuilder_ builder() {
        return new FacebookLoginFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the sign-in button only if the layout has it. A click goes to
        // onFacebookLoginClick.
        View view_btnFacebookSignIn = hasViews.internalFindViewById(R.id.btn_facebook_sign_in);
        if (view_btnFacebookSignIn!= null) {
            view_btnFacebookSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                    FacebookLoginFragment_.this.onFacebookLoginClick();
                }
            }
            );
        }
        setContext();
    }

    /**
     * Posts the parent's two-argument showMessage to the UI thread with no delay and skips it if
     * the view is gone.
     */
    @Override
    public void showMessage(final String message, final int num) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FacebookLoginFragment_.super.showMessage(message, num);
                }
            }
        }
        , 0);
    }

    /**
     * Posts a task that posts a second UI task. Only the inner task checks viewDestroyed_ before
     * calling the parent.
     */
    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed_) {
                            FacebookLoginFragment_.super.showMessage(message);
                        }
                    }
                }
                , 0);
            }
        }
        , 0);
    }

    @Override
    protected void setLoading(final Boolean isLoading) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FacebookLoginFragment_.super.setLoading(isLoading);
                }
            }
        }
        , 0);
    }

    @Override
    protected void sendError(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FacebookLoginFragment_.super.sendError(error);
                }
            }
        }
        , 0);
    }

    /**
     * Unlike the other UI overrides, this one has no viewDestroyed_ check before calling the
     * parent.
     */
    @Override
    public void showMessages(final List<String> messages, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FacebookLoginFragment_.super.showMessages(messages, title);
            }
        }
        , 0);
    }

    /**
     * Runs the parent's doLogin as a BackgroundExecutor task with empty id, zero delay and empty
     * serial. Any Throwable goes to the thread's default uncaught-exception handler.
     */
    @Override
    protected void doLogin() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FacebookLoginFragment_.super.doLogin();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Moves the relogin request off the caller's thread. Errors are forwarded in the same way as
     * in doLogin.
     */
    @Override
    protected void reloginInBackground(final LoginResult loginResult) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FacebookLoginFragment_.super.reloginInBackground(loginResult);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs the swapped-URL relogin retry as its own background task.
     */
    @Override
    public void reloginInBackgroundSwapUrl(final UserDataJson userData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FacebookLoginFragment_.super.reloginInBackgroundSwapUrl(userData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Moves the normal login request off the callback thread, so the network call does not block
     * the UI.
     */
    @Override
    protected void loginInBackground(final LoginResult loginResult) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FacebookLoginFragment_.super.loginInBackground(loginResult);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs the swapped-URL login retry as a separate background task.
     */
    @Override
    public void loginInBackgroundSwapUrl(final UserDataJson userData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FacebookLoginFragment_.super.loginInBackgroundSwapUrl(userData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder that passes the collected arguments to a new FacebookLoginFragment_ instance.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FacebookLoginFragment>
    {


        @Override
        public FacebookLoginFragment build() {
            FacebookLoginFragment_ fragment_ = new FacebookLoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
