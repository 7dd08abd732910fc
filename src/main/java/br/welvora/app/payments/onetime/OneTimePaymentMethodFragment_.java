/*
 * Wires OneTimePaymentMethodFragment into the AndroidAnnotations lifecycle. onCreate injects a
 * preference helper and singleton services, onCreateView inflates the layout only when the
 * superclass supplies none, and onViewCreated fires the notifier so onViewChanged binds views and
 * click handlers and then calls setContext. Methods that touch the UI are re-posted to the main
 * thread and skipped once the view is gone, while getFee runs on a background executor. The
 * volatile viewDestroyed_ flag is the state shared between those posted tasks and the view
 * lifecycle. builder() returns a builder whose build() creates this class with the stored
 * arguments.
 */
package br.welvora.app.payments.onetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.FeeJson;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OneTimePaymentMethodFragment_
        extends OneTimePaymentMethodFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that collects the listeners registered during init_ and calls them
     * once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, so tasks posted before onCreateView or after onDestroyView do nothing. It is
     * volatile so a write made on one thread is seen by tasks running on another.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this instance's notifier before init_ makes the registerOnViewChangedListener
        // call inside init_ attach to it. Afterwards, whatever notifier was active before creation
        // is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView instead of searching a missing
        // hierarchy, which is why the click bindings in onViewChanged check for null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority. fragment_onetime_payment_method is
        // inflated only when that view is null, and with attachToRoot false, so the framework adds
        // it to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_onetime_payment_method, container, false);
        }
        // Opens the gate for the UI tasks posted by showMessage, proceedToNextScreen and
        // onErrorGettingFee.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View references are cleared after the superclass tear-down, so the dead hierarchy is not
        // retained and posted tasks now see viewDestroyed_ as true.
        super.onDestroyView();
        contentView_ = null;
        sourcesContainer = null;
        continueButton = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Every dependency is looked up through getActivity(), so onCreate has to run while the
        // fragment is attached to an activity.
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
        // Runs onViewChanged with this fragment as the view source, after the superclass has
        // handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so it yields null whenever contentView_
        // is unset.
        sourcesContainer = (LinearLayout) hasViews.internalFindViewById(R.id.sources_container);
        continueButton = (Button) hasViews.internalFindViewById(R.id.continue_btn);
        View createPayment = hasViews.internalFindViewById(R.id.create_payment);
        View cancel = hasViews.internalFindViewById(R.id.cancel);
        if (createPayment != null) {
            createPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OneTimePaymentMethodFragment_.this.createPaymentAccount();
                }
            });
        }
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OneTimePaymentMethodFragment_.this.cancel();
                }
            });
        }
        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OneTimePaymentMethodFragment_.this.continuePayment();
                }
            });
        }
        // setContext runs last, after every field and listener is bound, so it can use
        // sourcesContainer and continueButton.
        setContext();
    }

    @Override
    public void showMessage(final String message, final int title) {
        // A zero-delay post runs the superclass method on the main thread. The viewDestroyed_
        // check happens when the task runs, so a message queued just before the view was torn down
        // is dropped.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    OneTimePaymentMethodFragment_.super.showMessage(message, title);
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
                    OneTimePaymentMethodFragment_.super.showMessage(message);
                }
            }
        }, 0);
    }

    @Override
    protected void proceedToNextScreen(final FeeJson fee) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    OneTimePaymentMethodFragment_.super.proceedToNextScreen(fee);
                }
            }
        }, 0);
    }

    @Override
    protected void onErrorGettingFee() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    OneTimePaymentMethodFragment_.super.onErrorGettingFee();
                }
            }
        }, 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OneTimePaymentMethodFragment_.super.showMessages(messages, title);
            }
        }, 0);
    }

    @Override
    protected void getFee() {
        // The superclass getFee runs on a BackgroundExecutor thread. Any Throwable it throws is
        // passed to the default uncaught exception handler, so a failure is handled like an
        // uncaught crash on that thread instead of vanishing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    OneTimePaymentMethodFragment_.super.getFee();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build() creates this subclass rather than the base class, so the injection and thread
     * wrapping above apply; args carries whatever arguments were set on the builder.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, OneTimePaymentMethodFragment> {

        @Override
        public OneTimePaymentMethodFragment build() {
            OneTimePaymentMethodFragment_ fragment_ = new OneTimePaymentMethodFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
