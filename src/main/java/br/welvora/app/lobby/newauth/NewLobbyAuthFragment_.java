/*
 * Builds the lobby authorization form fragment as a subclass of NewLobbyAuthFragment and supplies
 * its wiring. onCreate fills in preferences, shared singletons and the isService argument.
 * onCreateView and onViewCreated then inflate the form, bind every view field, attach click
 * handlers and call the base setup methods. Overridden UI methods are re-posted to the main
 * thread, and saveAuth and getGuestPass are moved to a background executor. viewDestroyed_ and
 * contentView_ track whether a view currently exists: onCreateView opens that window and
 * onDestroyView closes it.
 */
package br.welvora.app.lobby.newauth;

import android.graphics.Bitmap;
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

import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.widget.welvora.SCSuccessView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewLobbyAuthFragment_
  extends NewLobbyAuthFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Argument key read by injectFragmentArguments_ and written by FragmentBuilder_.isService; it
   * has the same text as NewMultiLobbyAuthFragment.AUTH_IS_SERVICE_ARG, so one bundle sets either
   * fragment's isService.
   */
  public final static String IS_SERVICE_ARG = "AUTH_IS_SERVICE_ARG";
  /**
   * Set in onCreateView and cleared in onDestroyView; internalFindViewById returns null for every
   * id outside that window.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Starts true so that showMessage tasks posted before onCreateView, or after onDestroyView, do
   * nothing; volatile so a read inside a posted Runnable sees the latest write.
   */
  private volatile boolean viewDestroyed_ = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this fragment's notifier so that the registerOnViewChangedListener call inside
    // init_ attaches to onViewChangedNotifier_; the previous notifier is put back afterwards so
    // later registrations elsewhere are unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so the base onCreate already sees isService and the injected
    // singletons.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class may build its own view; only when it returns null is fragment_lobby_auth_form
    // inflated, without attaching it to the container.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(br.welvora.app.R.layout.fragment_lobby_auth_form, container, false);
    }
    // From here on, queued showMessage tasks are allowed to display.
    viewDestroyed_ = false;
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping every view reference lets the old view hierarchy be collected while the fragment
    // instance lives on, for example on the back stack.
    contentView_ = null;
    newAuthContainer = null;
    fromDateBtn = null;
    toDateBtn = null;
    authName = null;
    inNameOfLabel = null;
    inNameOfField = null;
    authDocument = null;
    documentLabel = null;
    comeByCar = null;
    comeByCarGroup = null;
    successView = null;
    carPlateContainer = null;
    carPlate = null;
    authUnlimitedCheckbox = null;
    authUnlimitedContainer = null;
    authNote = null;
    saveButton = null;
    progressView = null;
    // Any showMessage task still queued after this point is skipped.
    viewDestroyed_ = true;
  }

  /**
   * Order matters: the listener is registered while the notifier from onCreate is active, and
   * arguments and singletons are in place before super.onCreate returns.
   */
  private void init_(Bundle savedInstanceState) {
    imageChooserPref = new ImageChooserPref_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    serviceCatalog = RestCatalog_.getInstance_(getActivity());
    remoteLogger = RemoteLogger_.getInstance_(getActivity());
    userContextProvider = UserContextProvider_.getInstance_(getActivity());
    busProvider = BusProvider_.getInstance_(getActivity());
    restCatalog = RestCatalog_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged on this fragment, which binds the fields and runs the setup calls below.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static NewLobbyAuthFragment_ .FragmentBuilder_ builder() {
    return new NewLobbyAuthFragment_ .FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup returns null when the layout lacks that id or no view exists; that is why each
    // click listener below is attached only after a null check.
    newAuthContainer = ((ScrollView) hasViews.internalFindViewById(br.welvora.app.R.id.new_auth_container));
    fromDateBtn = ((Button) hasViews.internalFindViewById(br.welvora.app.R.id.auth_from_date_btn));
    toDateBtn = ((Button) hasViews.internalFindViewById(br.welvora.app.R.id.auth_to_date_btn));
    authName = ((EditText) hasViews.internalFindViewById(br.welvora.app.R.id.auth_name));
    inNameOfLabel = ((TextView) hasViews.internalFindViewById(br.welvora.app.R.id.in_name_of_label));
    inNameOfField = ((AutoCompleteTextView) hasViews.internalFindViewById(br.welvora.app.R.id.in_name_of_field));
    authDocument = ((EditText) hasViews.internalFindViewById(br.welvora.app.R.id.auth_document));
    documentLabel = ((TextView) hasViews.internalFindViewById(br.welvora.app.R.id.document_label));
    comeByCar = ((AppCompatCheckBox) hasViews.internalFindViewById(br.welvora.app.R.id.come_by_car_checkbox));
    comeByCarGroup = ((LinearLayout) hasViews.internalFindViewById(br.welvora.app.R.id.comeByCarGroup));
    successView = ((SCSuccessView) hasViews.internalFindViewById(br.welvora.app.R.id.success));
    carPlateContainer = ((LinearLayout) hasViews.internalFindViewById(br.welvora.app.R.id.car_plate_fields));
    carPlate = ((EditText) hasViews.internalFindViewById(br.welvora.app.R.id.car_plate));
    authUnlimitedCheckbox = ((AppCompatCheckBox) hasViews.internalFindViewById(br.welvora.app.R.id.auth_unlimited_checkbox));
    authUnlimitedContainer = ((LinearLayout) hasViews.internalFindViewById(br.welvora.app.R.id.auth_unlimited_container));
    authNote = ((EditText) hasViews.internalFindViewById(br.welvora.app.R.id.auth_note));
    saveButton = ((Button) hasViews.internalFindViewById(br.welvora.app.R.id.save_button));
    progressView = hasViews.internalFindViewById(br.welvora.app.R.id.progress_view);
    if (fromDateBtn!= null) {
      fromDateBtn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NewLobbyAuthFragment_.this.authFromDateClicked();
        }

      }
      );
    }
    if (toDateBtn!= null) {
      toDateBtn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NewLobbyAuthFragment_.this.authToDateClicked();
        }

      }
      );
    }
    if (saveButton!= null) {
      saveButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          NewLobbyAuthFragment_.this.save();
        }

      }
      );
    }
    // Both setup calls run last, once every field is bound and every listener is attached, so they
    // can rely on them.
    setContext();
    setupNewLobbyAuth();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // isService keeps its field default unless the bundle holds the key, for example when the
    // fragment is built without calling isService on the builder.
    if ((args_ != null)&&args_.containsKey(IS_SERVICE_ARG)) {
      isService = args_.getBoolean(IS_SERVICE_ARG);
    }
  }

  @Override
  public void showMessage(final String message, final int messageResourceId) {
    // May be called from a background thread such as saveAuth; the message is shown on the main
    // thread, and only if the view still exists when the task runs.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        if (!viewDestroyed_) {
          NewLobbyAuthFragment_.super.showMessage(message, messageResourceId);
        }
      }

    }
    , 0);
  }


  @Override
  protected void showMessage(final String message) {
    // The message is posted twice over: the inner task is queued only when the outer one runs,
    // then checks viewDestroyed_ just as the two-argument variant does.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        UiThreadExecutor.runTask("", new Runnable() {


          @Override
          public void run() {
            if (!viewDestroyed_) {
              NewLobbyAuthFragment_.super.showMessage(message);
            }
          }

        }
        , 0);
      }

    }
    , 0);
  }

  @Override
  public void showMessages(final List<String>  messages, final int messageResourceId) {
    // The following overrides run their base method on the main thread, so background code like
    // saveAuth can update progress, success and guest pass views.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        NewLobbyAuthFragment_ .super.showMessages(messages, messageResourceId);
      }

    }
    , 0);
  }

  @Override
  protected void showProgress() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        NewLobbyAuthFragment_ .super.showProgress();
      }

    }
    , 0);
  }

  @Override
  protected void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        NewLobbyAuthFragment_ .super.hideProgress();
      }

    }
    , 0);
  }

  @Override
  protected void showSuccessView(final LobbyAuthJson auth) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        NewLobbyAuthFragment_ .super.showSuccessView(auth);
      }

    }
    , 0);
  }

  @Override
  protected void onGuestPassRetrieved(final Bitmap guestPass, final String timezone) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        NewLobbyAuthFragment_ .super.onGuestPassRetrieved(guestPass, timezone);
      }

    }
    , 0);
  }

  @Override
  protected void onGuestPassDownloadFailed(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        NewLobbyAuthFragment_ .super.onGuestPassDownloadFailed(message);
      }

    }
    , 0);
  }

  @Override
  protected void saveAuth() {
    // Runs the base save off the main thread; any Throwable goes to the default uncaught exception
    // handler instead of being lost inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          NewLobbyAuthFragment_ .super.saveAuth();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  protected void getGuestPass(final String guestPassUuid) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          NewLobbyAuthFragment_ .super.getGuestPass(guestPassUuid);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Collects fragment arguments in args; for example builder().isService(true).build() returns a
   * NewLobbyAuthFragment_ whose bundle maps IS_SERVICE_ARG to true.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<NewLobbyAuthFragment_ .FragmentBuilder_, NewLobbyAuthFragment>
  {


    @Override
    public NewLobbyAuthFragment build() {
      NewLobbyAuthFragment_ fragment_ = new NewLobbyAuthFragment_();
      // The arguments are attached before the fragment is returned, so injectFragmentArguments_
      // finds them in onCreate.
      fragment_.setArguments(args);
      return fragment_;
    }

    public NewLobbyAuthFragment_ .FragmentBuilder_ isService(boolean isService) {
      args.putBoolean(NewLobbyAuthFragment_.IS_SERVICE_ARG, isService);
      return this;
    }

  }

}
