/*
 * Subclass produced by builder() that puts LobbyManagementFragment to work: it obtains service
 * instances, inflates the layout, binds view fields, attaches click handlers, runs the setup
 * methods and routes activity results. It also gives methods their threading. UI methods are
 * posted to the main thread, and the guarded ones are dropped once viewDestroyed_ is set, while
 * getAuthById and loadAuths run on BackgroundExecutor. viewDestroyed_ is the state shared between
 * those tasks and the view lifecycle callbacks.
 */
package br.welvora.app.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.Date;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LobbyManagementFragment_ extends LobbyManagementFragment
    implements HasViews, OnViewChangedListener
{

    public static final String EDITEDLOBBYAUTH_EXTRA = "EDITED_LOBBY_AUTH";
    public static final String EXECUTEDACTION_EXTRA = "EXECUTED_ACTION";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, so UI tasks queued before a view exists are skipped. It is volatile so every
     * thread sees the latest value.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment with the current notifier, so this fragment's own notifier
        // is swapped in for the call and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no view, for example after onDestroyView, so onViewChanged's
        // null checks skip binding.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates the declared layout only when the parent class supplied no view.
            contentView_ = inflater.inflate(R.layout.fragment_lobby_management, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound fields drops references to the destroyed hierarchy. viewDestroyed_
        // then turns queued UI tasks into no-ops instead of letting them touch null fields.
        contentView_ = null;
        dayText = null;
        weekDayText = null;
        monthYearText = null;
        recyclerView = null;
        progressView = null;
        swipeRefreshContainer = null;
        zeroDataView = null;
        scanQRCode = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Fills the injected fields before super.onCreate runs, so they are set by the time the
        // lifecycle continues.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and runs the setup methods.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LobbyManagementFragment_.FragmentBuilder_ builder() {
        return new LobbyManagementFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may yield null when the layout lacks the id; listeners are attached only to
        // views that were found.
        dayText = hasViews.internalFindViewById(R.id.day_text);
        weekDayText = hasViews.internalFindViewById(R.id.weekday_text);
        monthYearText = hasViews.internalFindViewById(R.id.month_year_text);
        recyclerView = hasViews.internalFindViewById(android.R.id.list);
        progressView = hasViews.internalFindViewById(android.R.id.progress);
        swipeRefreshContainer = hasViews.internalFindViewById(R.id.swipe_container);
        zeroDataView = hasViews.internalFindViewById(android.R.id.empty);
        scanQRCode = hasViews.internalFindViewById(R.id.scan_qrcode);
        View view_next_day = hasViews.internalFindViewById(R.id.next_day);
        View view_prev_day = hasViews.internalFindViewById(R.id.previous_day);
        if (view_next_day!= null) {
            view_next_day.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyManagementFragment_.this.nextDayClicked();
                }

            });
        }
        if (view_prev_day!= null) {
            view_prev_day.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyManagementFragment_.this.previousDayClicked();
                }

            });
        }
        if (scanQRCode!= null) {
            scanQRCode.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyManagementFragment_.this.scanQRCode();
                }

            });
        }
        if (dayText!= null) {
            dayText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyManagementFragment_.this.showDatePicker();
                }

            });
        }
        if (weekDayText!= null) {
            weekDayText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyManagementFragment_.this.showDatePicker();
                }

            });
        }
        if (monthYearText!= null) {
            monthYearText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LobbyManagementFragment_.this.showDatePicker();
                }

            });
        }
        // setContext runs before the setup methods. The parent link is set before the swipe
        // handlers, date header and adapter. setupRecyclerView comes last and reads
        // zeroDataClickListener at that moment.
        setContext();
        setupLobbyFragment();
        setupSwipeToRefresh();
        setupCurrentDayText();
        setupRecyclerView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 is the only one routed, to onEditAuth. Other codes are ignored after
            // the parent class has seen them.
            case 2 :
                Bundle extras_;
                if ((data!= null)&&(data.getExtras()!= null)) {
                    extras_ = data.getExtras();
                } else {
                    // Missing extras become an empty Bundle, so onEditAuth gets a null auth and
                    // action 0 instead of failing on a null intent.
                    extras_ = new Bundle();
                }
                onEditAuth(resultCode, (LobbyAuthJson) extras_.getParcelable(EDITEDLOBBYAUTH_EXTRA), extras_.getInt(EXECUTEDACTION_EXTRA));
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(final String message, final int status) {
        // Posted to the main thread with no delay and skipped if the view has been destroyed in
        // the meantime; the other guarded UI methods below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    LobbyManagementFragment_.super.showMessage(message, status);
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
                    LobbyManagementFragment_.super.showMessage(message);
                }
            }

        }
        , 0);
    }

    @Override
    protected void updateAuths(final Date newDay) {
        // Lets nextDayClicked and the date listener call this from any thread. With no view, the
        // day change itself is dropped, so currentDay stays as it was.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    LobbyManagementFragment_.super.updateAuths(newDay);
                }
            }

        }, 0);
    }

    @Override
    protected void updateAuthsInUi(final List<LobbyAuthJson> auths) {
        // Called from the background load; if the view was destroyed before the result arrived,
        // the result is discarded.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    LobbyManagementFragment_.super.updateAuthsInUi(auths);
                }
            }

        }, 0);
    }

    @Override
    protected void setLoadingIndicator(final boolean enable) {
        // getAuthById calls this from its background thread in the finally block; the post moves
        // the spinner change onto the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    LobbyManagementFragment_.super.setLoadingIndicator(enable);
                }
            }

        }, 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int status) {
        // Unlike the guarded methods, this runs even after the view is destroyed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LobbyManagementFragment_.super.showMessages(messages, status);
            }

        }, 0);
    }

    @Override
    protected void displayScanError(final String message) {
        // Posted regardless of the view state; the toast needs only the context field.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LobbyManagementFragment_.super.displayScanError(message);
            }

        }, 0);
    }

    @Override
    protected void getAuthById(final String qrCode) {
        // Runs the REST lookup off the main thread. Anything the method itself does not catch is
        // handed to the default uncaught exception handler instead of being lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LobbyManagementFragment_.super.getAuthById(qrCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }) ;
    }

    @Override
    protected void loadAuths() {
        // Same pattern as getAuthById. loadAuths catches RestClientException itself, so only other
        // throwables reach the handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LobbyManagementFragment_.super.loadAuths();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LobbyManagementFragment_.FragmentBuilder_, LobbyManagementFragment>
    {


        @Override
        public LobbyManagementFragment build() {
            // Always builds this subclass, so the view binding and threading above apply; the
            // arguments collected by the builder become the fragment's arguments.
            LobbyManagementFragment_ fragment_ = new LobbyManagementFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
