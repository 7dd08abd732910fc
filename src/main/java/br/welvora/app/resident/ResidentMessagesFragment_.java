/*
 * Concrete ResidentMessagesFragment that wires its views, arguments and services and moves the
 * annotated methods onto their threads. onCreate runs init_ under this fragment's own view-change
 * notifier. init_ creates the preference helper and the service singletons and reads the resident
 * argument. After onViewCreated, onViewChanged looks up the views inside contentView_ and runs
 * setContext, setUpRefresh and setUpList in that order. The UI-thread overrides post to the main
 * thread and, except showMessages, skip the work once viewDestroyed_ is set. getMessages runs
 * through BackgroundExecutor. FragmentBuilder_ creates instances with the resident id in the
 * arguments.
 */
package br.welvora.app.resident;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.discussion.resident.Message;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentMessagesFragment_
    extends ResidentMessagesFragment
    implements HasViews, OnViewChangedListener
{

    public final static String RESIDENT_ID_ARG = "resident";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true and stays so until onCreateView. It is volatile because tasks posted to the main
     * thread read it while lifecycle methods write it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier makes the registration inside init_ target this fragment. Putting
        // the previous one back afterwards leaves other components' registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups then yield null
        // views.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates the layout directly when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_resident_messages, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are cleared so that late callbacks find null fields. viewDestroyed_
        // makes already-queued UI tasks do nothing.
        contentView_ = null;
        messagesList = null;
        refreshLayout = null;
        progressBar = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read in onCreate, before the views exist, so residentId is ready for the
        // first load started by setUpList.
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and starts the first load.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        messagesList = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_list_view));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_refresh_layout));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_bar));
        // Runs before both setup methods; setUpList issues the first page request.
        setContext();
        setUpRefresh();
        setUpList();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // If the key is absent, residentId stays null and getMessages only logs an error.
            if (args.containsKey(RESIDENT_ID_ARG)) {
                residentId = args.getString(RESIDENT_ID_ARG);
            }
        }
    }

    @Override
    public void showMessage(final String message, final int textColor) {
        // A delay of 0 posts the task to the main thread to run as soon as possible, rather than
        // running it inline.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentMessagesFragment_.super.showMessage(message, textColor);
                }
            }
        }, 0);
    }

    @Override
    protected void showMessage(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentMessagesFragment_.super.showMessage(error);
                }
            }
        }, 0);
    }

    @Override
    protected void addMessages(final List<Message> messages) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentMessagesFragment_.super.addMessages(messages);
                }
            }
        }, 0);
    }

    @Override
    protected void displayLoader(final int visibility) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentMessagesFragment_.super.displayLoader(visibility);
                }
            }
        }, 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int textColor) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResidentMessagesFragment_.super.showMessages(messages, textColor);
            }
        }, 0);
    }

    @Override
    protected void getMessages() {
        // Each call queues a new background task, so a refresh and a scroll load can both be
        // queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ResidentMessagesFragment_.super.getMessages();
                } catch (Throwable e) {
                    // Any throwable from the background load goes to the default
                    // uncaught-exception handler instead of being lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ResidentMessagesFragment_.FragmentBuilder_, ResidentMessagesFragment>
    {


        @Override
        public ResidentMessagesFragment build() {
            // The generated subclass is built so that injection and the thread routing above
            // apply.
            ResidentMessagesFragment_ fragment_ = new ResidentMessagesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ResidentMessagesFragment_.FragmentBuilder_ residentId(String residentId) {
            // Stored under the same key that injectFragmentArguments_ reads back.
            args.putString(RESIDENT_ID_ARG, residentId);
            return this;
        }

    }

}
