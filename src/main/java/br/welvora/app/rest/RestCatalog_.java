/*
 * Lazily creates and keeps a single RestCatalog, filling every injected field with a generated
 * service built on the application context and then running changeRestTemplates. getInstance_
 * builds the object on the first call and returns the same one afterwards. init_ must assign every
 * field before changeRestTemplates runs, because that method calls into each service.
 */
package br.welvora.app.rest;

import android.content.Context;

import br.welvora.app.rest.services.AccountService_;
import br.welvora.app.rest.services.AlertAttachmentService_;
import br.welvora.app.rest.services.AlertService_;
import br.welvora.app.rest.services.DeviceTokenService_;
import br.welvora.app.rest.services.DiscussionAttachmentService_;
import br.welvora.app.rest.services.DiscussionCategoryService_;
import br.welvora.app.rest.services.DiscussionService_;
import br.welvora.app.rest.services.DocumentService_;
import br.welvora.app.rest.services.DocumentUploadService_;
import br.welvora.app.rest.services.EventService_;
import br.welvora.app.rest.services.FacilityRulesService_;
import br.welvora.app.rest.services.FacilityService_;
import br.welvora.app.rest.services.FeeService_;
import br.welvora.app.rest.services.FeedService_;
import br.welvora.app.rest.services.FeedbackService_;
import br.welvora.app.rest.services.LeadService_;
import br.welvora.app.rest.services.LobbyService_;
import br.welvora.app.rest.services.LoginService_;
import br.welvora.app.rest.services.LogoutService_;
import br.welvora.app.rest.services.MaintenanceService_;
import br.welvora.app.rest.services.PaymentService_;
import br.welvora.app.rest.services.PhotoUploadService_;
import br.welvora.app.rest.services.PollService_;
import br.welvora.app.rest.services.PropertyService_;
import br.welvora.app.rest.services.RecurringChargesService_;
import br.welvora.app.rest.services.ResidentAttachmentService_;
import br.welvora.app.rest.services.ResidentDiscussionService_;
import br.welvora.app.rest.services.TransactionService_;
import br.welvora.app.rest.services.TrusteeDiscussionAttachmentService_;
import br.welvora.app.rest.services.TrusteeDiscussionService_;
import br.welvora.app.rest.services.UserService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RestCatalog_ extends RestCatalog {
  private Context context_;
  /**
   * Process-wide instance. It is assigned only while null, so it is never replaced once set.
   */
  private static RestCatalog_ instance_;

  private RestCatalog_(Context context) {
    context_ = context;
  }

  public static RestCatalog_ getInstance_(Context context) {
    // Only the first call builds the catalog. Later calls return the stored instance and ignore
    // the context they pass.
    if (instance_ == null) {
      // Clears the current view-change notifier while the singleton is built and restores the
      // previous one afterwards. Building this bean therefore leaves any notifier set by the
      // caller intact.
      OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
      // Keeps the application context rather than the caller's context, so the singleton holds no
      // reference to the component that first asked for it.
      instance_ = new RestCatalog_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }
    return instance_;
  }

  private void init_() {
    // Sets the inherited root-context field, which changeRestTemplates reads to build its
    // templates and handlers.
    context = context_;
    loginService = new LoginService_(context_);
    logoutService = new LogoutService_(context_);
    alertService = new AlertService_(context_);
    // A separate AlertService_ object from alertService, so the two can hold different error
    // handlers.
    backgroundAlertService = new AlertService_(context_);
    facilityService = new FacilityService_(context_);
    eventService = new EventService_(context_);
    userService = new UserService_(context_);
    ruleService = new FacilityRulesService_(context_);
    photoUploadService = new PhotoUploadService_(context_);
    trusteeDiscussionService = new TrusteeDiscussionService_(context_);
    residentDiscussionService = new ResidentDiscussionService_(context_);
    deviceTokenService = new DeviceTokenService_(context_);
    lobbyService = new LobbyService_(context_);
    pollService = new PollService_(context_);
    discussionService = new DiscussionService_(context_);
    documentService = new DocumentService_(context_);
    documentUploadService = new DocumentUploadService_(context_);
    maintenanceService = new MaintenanceService_(context_);
    alertAttachmentService = new AlertAttachmentService_(context_);
    residentAttachmentService = new ResidentAttachmentService_(context_);
    trusteeDiscussionAttachmentService = new TrusteeDiscussionAttachmentService_(context_);
    feedService = new FeedService_(context_);
    leadService = new LeadService_(context_);
    feedbackService = new FeedbackService_(context_);
    accountService = new AccountService_(context_);
    transactionService = new TransactionService_(context_);
    recurringChargesService = new RecurringChargesService_(context_);
    propertyService = new PropertyService_(context_);
    paymentService = new PaymentService_(context_);
    feeService = new FeeService_(context_);
    discussionAttachmentService = new DiscussionAttachmentService_(context_);
    discussionCategoryService = new DiscussionCategoryService_(context_);
    // Must come last. It calls setRestTemplate on every field assigned above, and a field still
    // null would throw NullPointerException there.
    changeRestTemplates();
  }
}
