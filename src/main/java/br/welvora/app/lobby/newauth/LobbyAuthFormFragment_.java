/*
 * Extends LobbyAuthFormFragment to fill its @ViewById and @Bean fields and to route its @Click and
 * @UiThread methods. onCreate injects the singleton helpers and registers this fragment for view
 * notifications. onCreateView supplies the layout, and onViewCreated then triggers onViewChanged,
 * which looks up every view, attaches the date-button click listeners and calls setContext.
 * onDestroyView nulls the view references and sets viewDestroyed_, so message tasks queued
 * afterwards are skipped. builder() creates instances with arguments attached.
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
import br.welvora.app.widget.welvora.SCSuccessView;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LobbyAuthFormFragment_ extends LobbyAuthFormFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true and is true again after onDestroyView. It is volatile because the queued message
     * tasks read it when they run.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle bundle) {
        // This fragment's notifier is installed while init_ runs, so registerOnViewChangedListener
        // attaches to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which leaves the matching
        // fields null in onViewChanged.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the annotated layout only when the parent class supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lobby_auth_form, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        this.newAuthContainer = null;
        this.fromDateBtn = null;
        this.toDateBtn = null;
        this.authName = null;
        this.inNameOfLabel = null;
        this.inNameOfField = null;
        this.authDocument = null;
        this.documentLabel = null;
        this.comeByCar = null;
        this.comeByCarGroup = null;
        this.successView = null;
        this.carPlateContainer = null;
        this.carPlate = null;
        this.authUnlimitedCheckbox = null;
        this.authUnlimitedContainer = null;
        this.authNote = null;
        this.saveButton = null;
        this.progressView = null;
        viewDestroyed_ = true;
    }

    /**
     * serviceCatalog and restCatalog both receive the same RestCatalog_ getInstance_ result for
     * this activity.
     */
    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        restCatalog = RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById on contentView_, and a missing id leaves
        // its field null.
        newAuthContainer = (ScrollView) hasViews.internalFindViewById(R.id.new_auth_container);
        fromDateBtn = (Button) hasViews.internalFindViewById(R.id.auth_from_date_btn);
        toDateBtn = (Button) hasViews.internalFindViewById(R.id.auth_to_date_btn);
        authName = (EditText) hasViews.internalFindViewById(R.id.auth_name);
        inNameOfLabel = (TextView) hasViews.internalFindViewById(R.id.in_name_of_label);
        inNameOfField = (AutoCompleteTextView) hasViews.internalFindViewById(R.id.in_name_of_field);
        authDocument = (EditText) hasViews.internalFindViewById(R.id.auth_document);
        documentLabel = (TextView) hasViews.internalFindViewById(R.id.document_label);
        comeByCar = (AppCompatCheckBox) hasViews.internalFindViewById(R.id.come_by_car_checkbox);
        comeByCarGroup = (LinearLayout) hasViews.internalFindViewById(R.id.comeByCarGroup);
        successView = (SCSuccessView) hasViews.internalFindViewById(R.id.success);
        carPlateContainer = (LinearLayout) hasViews.internalFindViewById(R.id.car_plate_fields);
        carPlate = (EditText) hasViews.internalFindViewById(R.id.car_plate);
        authUnlimitedCheckbox = (AppCompatCheckBox) hasViews.internalFindViewById(R.id.auth_unlimited_checkbox);
        authUnlimitedContainer = (LinearLayout) hasViews.internalFindViewById(R.id.auth_unlimited_container);
        authNote = (EditText) hasViews.internalFindViewById(R.id.auth_note);
        saveButton = (Button) hasViews.internalFindViewById(R.id.save_button);
        progressView = (View) hasViews.internalFindViewById(R.id.progress_view);
        // A click listener is attached only when its view was found, so a layout without the
        // button just has no handler.
        if (fromDateBtn != null) {
            fromDateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    authFromDateClicked();
                }
            });
        }
        if (toDateBtn != null) {
            toDateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    authToDateClicked();
                }
            });
        }
        // Called after all view fields are assigned, so setContext can use them.
        setContext();
    }

    @Override
    public void showMessage(final String message, final int icon) {
        // Hands the call to UiThreadExecutor with an empty id and no delay; it is skipped if the
        // view is gone by the time the task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    LobbyAuthFormFragment_.super.showMessage(message, icon);
                }
            }
        }, 0);

    }

    @Override
    protected void showMessage(final String message) {
        // The outer task hands a second task to the executor when it runs. Only the inner task
        // checks viewDestroyed_ before showing the toast.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        if (!viewDestroyed_) {
                            LobbyAuthFormFragment_.super.showMessage(message);
                        }
                    }
                }, 0);
            }
        }, 0);

    }

    @Override
    public void showMessages(final List<String> message, final int icon) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Unlike the single-message versions, this one runs even after the view is
                // destroyed.
                LobbyAuthFormFragment_.super.showMessages(message, icon);
            }
        }, 0);

    }

    @Override
    protected void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // This task runs without the viewDestroyed_ check; the parent method guards only
                // the spinner and button references against null.
                LobbyAuthFormFragment_.super.showProgress();
            }
        }, 0);

    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LobbyAuthFormFragment_.super.hideProgress();
            }
        }, 0);

    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LobbyAuthFormFragment> {


        @Override
        public LobbyAuthFormFragment build() {
            // Always builds this subclass, so the injection and thread routing apply, and passes
            // the builder's argument bundle to it.
            LobbyAuthFormFragment_ fragment_ = new LobbyAuthFormFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
