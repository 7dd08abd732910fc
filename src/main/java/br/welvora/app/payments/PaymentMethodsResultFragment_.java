/*
 * Subclass that does the wiring for PaymentMethodsResultFragment: it injects collaborators and the
 * token argument during onCreate, looks up views after onViewCreated, and moves the annotated
 * methods onto threads. savePaymentSource and refreshAccountContext are queued on
 * BackgroundExecutor, while displayResult, displayFailure and the showMessage variants are posted
 * to the main thread. The viewDestroyed_ flag is false while a view exists and true after it is
 * torn down, which lets posted UI work drop itself when there is no view. Instances are made
 * through builder(), which stores the token in the arguments bundle.
 */
package br.welvora.app.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentMethodsResultFragment_ extends PaymentMethodsResultFragment implements HasViews, OnViewChangedListener {

    public static final String TOKEN_ARG = "extra_token";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so UI tasks posted before any view exists are skipped; volatile so the value
     * written by lifecycle callbacks is seen by whichever thread reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds to whichever notifier is current. This
        // instance's notifier is therefore swapped in for setup, and the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // Returns null once contentView_ has been cleared in onDestroyView.
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; the layout is inflated only if the superclass returns
        // none.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_payment_methods_result, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the destroyed view hierarchy from being held by the
        // fragment; viewDestroyed_ then makes queued UI tasks skip their work.
        contentView_ = null;
        resultImg = null;
        resultTxt = null;
        resultAct = null;
        progressBar = null;
        resultContainer = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads the token before the superclass onCreate runs, so it is set by the time views are
        // wired.
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, where views are bound and the result flow starts.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        resultImg = hasViews.internalFindViewById(R.id.result_img);
        resultTxt = hasViews.internalFindViewById(R.id.result_text);
        resultAct = hasViews.internalFindViewById(R.id.result_action);
        progressBar = hasViews.internalFindViewById(R.id.progress_bar);
        resultContainer = hasViews.internalFindViewById(R.id.result_container);
        // Null-checked so a layout without the button skips the listener instead of crashing.
        if (resultAct != null) {
            resultAct.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    executeAction();
                }
            });
        }
        setContext();
        // Called on every view creation, so each newly created view starts the save flow again
        // while a token is present.
        getPaymentMethodResult();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key keeps the field's default of null, which leaves the screen in its
            // loading state.
            if (args_.containsKey(TOKEN_ARG)) {
                token = args_.getString(TOKEN_ARG);
            }
        }
    }

    @Override
    public void showMessage(final String message, final int duration) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // Skipped when the view was destroyed between posting and running.
                if (!viewDestroyed_) {
                    PaymentMethodsResultFragment_.super.showMessage(message, duration);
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
                    PaymentMethodsResultFragment_.super.showMessage(message);
                }
            }
        }, 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int duration) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PaymentMethodsResultFragment_.super.showMessages(messages, duration);
            }
        }, 0);
    }

    @Override
    protected void displayResult(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The check happens when the task runs, not when it is posted, so a save that
                // finishes after the view is gone shows nothing.
                if (!viewDestroyed_) {
                    PaymentMethodsResultFragment_.super.displayResult(error);
                }
            }
        }, 0);
    }

    @Override
    protected void displayFailure(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    PaymentMethodsResultFragment_.super.displayFailure(message);
                }
            }
        }, 0);
    }

    @Override
    protected void savePaymentSource(final String token) {
        // Queues the save on a worker thread with no delay, so the network call never blocks the
        // main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PaymentMethodsResultFragment_.super.savePaymentSource(token);
                } catch (Throwable e) {
                    // Anything that escapes the method, including throwables its own catch blocks
                    // do not cover, goes to the default uncaught-exception handler instead of
                    // vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void refreshAccountContext() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PaymentMethodsResultFragment_.super.refreshAccountContext();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PaymentMethodsResultFragment> {


        @Override
        public PaymentMethodsResultFragment build() {
            PaymentMethodsResultFragment_ fragment_ = new PaymentMethodsResultFragment_();
            // Arguments are attached before the fragment is returned, so they are in place when
            // onCreate reads them.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the token under TOKEN_ARG, the same key injectFragmentArguments_ reads back in
         * onCreate.
         */
        public FragmentBuilder_ token(String token) {
            args.putString(TOKEN_ARG, token);
            return this;
        }

    }
}
