/*
 * Wires FacilitySelectionFragment's annotations at runtime. onCreate injects its beans and
 * preferences, onCreateView inflates the layout when the base class returns none, and
 * onViewCreated binds the views and runs setupFacilityList. loadFacilities is moved onto a
 * background executor, and updateFacilitiesInUi and the message methods are posted to the UI
 * thread. contentView_ and viewDestroyed_ follow the view's life between onCreateView and
 * onDestroyView. Once the view is gone, view lookups return null and the single-message calls are
 * dropped.
 */
package br.welvora.app.calendar.facility;

import android.os.Bundle;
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
import br.welvora.app.rest.entities.FacilityJson;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FacilitySelectionFragment_ extends FacilitySelectionFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The flag starts true, so messages posted before the view exists are skipped. It is volatile
     * so that a write on one thread is seen by reads on another.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This uses the same notifier swap as the activity: the registration in init_ goes to this
        // fragment's notifier, and the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The result is null before onCreateView and after onDestroyView, so binding outside that
        // window yields null fields.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // When the base onCreateView returns no view, the fragment's own layout is inflated
            // without attaching it to the container.
            contentView_ = inflater.inflate(R.layout.fragment_facility_selection, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing these fields makes the recyclerView null check in updateFacilitiesInUi skip
        // results that arrive after the view is destroyed.
        recyclerView = null;
        progressView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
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
        // Notifying here runs onViewChanged, which binds the views and starts the list setup and
        // load.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(android.R.id.list);
        progressView = (ProgressBar) hasViews.internalFindViewById(android.R.id.progress);
        // setContext runs before setupFacilityList starts building the list.
        setContext();
        setupFacilityList();
    }

    @Override
    public void showMessage(final String message, final int title) {
        // The base method is posted to the UI thread with no delay. It is skipped if the view was
        // destroyed in the meantime.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FacilitySelectionFragment_.super.showMessage(message, title);
                }
            }
        }, 0L);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FacilitySelectionFragment_.super.showMessage(message);
                }
            }
        }, 0L);
    }

    @Override
    public void showMessages(final List<String> messages, final int title) {
        // Unlike the single-message variants, this one runs whether or not the view still exists.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FacilitySelectionFragment_.super.showMessages(messages, title);
            }
        }, 0L);
    }

    @Override
    protected void updateFacilitiesInUi(final List<FacilityJson> facilities) {
        // The update is only posted to the UI thread here. The base method itself checks for a
        // detached fragment or a missing view.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FacilitySelectionFragment_.super.updateFacilitiesInUi(facilities);
            }
        }, 0L);
    }

    @Override
    protected void loadFacilities() {
        // The base load runs on a background thread. Any Throwable that escapes it, including
        // errors other than HTTP status errors, is passed to the thread's default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FacilitySelectionFragment_.super.loadFacilities();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FacilitySelectionFragment_.FragmentBuilder_, FacilitySelectionFragment> {


        @Override
        public FacilitySelectionFragment build() {
            // The builder creates the subclass so that the annotation wiring runs, and it attaches
            // the arguments collected by the builder.
            FacilitySelectionFragment_ fragment_ = new FacilitySelectionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
