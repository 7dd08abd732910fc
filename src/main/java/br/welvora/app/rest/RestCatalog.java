/*
 * Configures and hands out the app's REST client services, which RestCatalog_ keeps as one shared
 * instance. After injection, changeRestTemplates gives each service a rest template, a converter
 * list and an error handler: fifteen services share one template, the others each get their own,
 * and only backgroundAlertService receives the handler that rethrows HTTP errors. Every getter
 * except getLeadService sets the service's root URL from RestConfiguration on each call, which is
 * how a host change made by swapAPIUrl reaches services created earlier.
 */
package br.welvora.app.rest;

import android.content.Context;

import br.welvora.app.rest.services.AccountService;
import br.welvora.app.rest.services.AlertAttachmentService;
import br.welvora.app.rest.services.AlertService;
import br.welvora.app.rest.services.DeviceTokenService;
import br.welvora.app.rest.services.DiscussionAttachmentService;
import br.welvora.app.rest.services.DiscussionCategoryService;
import br.welvora.app.rest.services.DiscussionService;
import br.welvora.app.rest.services.DocumentService;
import br.welvora.app.rest.services.DocumentUploadService;
import br.welvora.app.rest.services.EventService;
import br.welvora.app.rest.services.FacilityRulesService;
import br.welvora.app.rest.services.FacilityService;
import br.welvora.app.rest.services.FeeService;
import br.welvora.app.rest.services.FeedService;
import br.welvora.app.rest.services.FeedbackService;
import br.welvora.app.rest.services.LeadService;
import br.welvora.app.rest.services.LobbyService;
import br.welvora.app.rest.services.LoginService;
import br.welvora.app.rest.services.LogoutService;
import br.welvora.app.rest.services.MaintenanceService;
import br.welvora.app.rest.services.PaymentService;
import br.welvora.app.rest.services.PhotoUploadService;
import br.welvora.app.rest.services.PollService;
import br.welvora.app.rest.services.PropertyService;
import br.welvora.app.rest.services.RecurringChargesService;
import br.welvora.app.rest.services.ResidentAttachmentService;
import br.welvora.app.rest.services.ResidentDiscussionService;
import br.welvora.app.rest.services.TransactionService;
import br.welvora.app.rest.services.TrusteeDiscussionAttachmentService;
import br.welvora.app.rest.services.TrusteeDiscussionService;
import br.welvora.app.rest.services.UserService;

import io.solmetia.core.rest.RestConfiguration;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

/**
 Class of rest services
 */
@EBean(scope = EBean.Scope.Singleton)
public class RestCatalog {
    @RestService
    LoginService loginService;

    @RestService
    LogoutService logoutService;

    @RestService
    AlertService alertService;

    /**
     * A second AlertService object, separate from alertService, so it can carry the background
     * error handler while using the same shared template. getBackgroundAlertService returns it.
     */
    @RestService
    AlertService backgroundAlertService;

    @RestService
    FacilityService facilityService;

    @RestService
    EventService eventService;

    @RestService
    UserService userService;

    /**
     * Uses the shared template. The byte-array converter that changeRestTemplates appends for it
     * therefore also applies to every other service on that template.
     */
    @RestService
    FacilityRulesService ruleService;    

    /**
     * Gets its own template, whose converters are replaced with byte array, form and string only.
     * It has no JSON converter.
     */
    @RestService
    PhotoUploadService photoUploadService;

    @RestService
    TrusteeDiscussionService trusteeDiscussionService;
    
    @RestService
    ResidentDiscussionService residentDiscussionService;

    @RestService
    DeviceTokenService deviceTokenService;

    @RestService
    LobbyService lobbyService;

    @RestService
    PollService pollService;

    @RestService
    DiscussionService discussionService;

    @RestService
    DocumentService documentService;

    @RestService
    DocumentUploadService documentUploadService;

    @RestService
    MaintenanceService maintenanceService;

    /**
     * Application context set by RestCatalog_.init_. Every template and both error handlers are
     * built from it, so it must be assigned before changeRestTemplates runs.
     */
    @RootContext
    Context context;

    @RestService
    AlertAttachmentService alertAttachmentService;
    
    @RestService
    ResidentAttachmentService residentAttachmentService;

    @RestService
    DiscussionAttachmentService discussionAttachmentService;

    @RestService
    DiscussionCategoryService discussionCategoryService;
    
    @RestService
    TrusteeDiscussionAttachmentService trusteeDiscussionAttachmentService;
        
    @RestService
    FeedService feedService;
    
    @RestService 
    LeadService leadService;
    
    @RestService 
    FeedbackService feedbackService;

    /**
     * The account, transaction, payment and fee services are pointed at RestConfiguration.v1 by
     * their getters. The others, apart from leadService, use RestConfiguration.RestUrl.
     */
    @RestService
    AccountService accountService;
    
    @RestService
    TransactionService transactionService;
    
    /**
     * Exposed through getTransactionLegacyService, not through a getter named after this field.
     */
    @RestService
    RecurringChargesService recurringChargesService;
    
    @RestService
    PropertyService propertyService;
    
    @RestService
    PaymentService paymentService;
    
    @RestService
    FeeService feeService;


    /**
     * One handler object shared by every service except backgroundAlertService. Both handlers are
     * created in changeRestTemplates, so they stay null until it has run.
     */
    TerminalExceptionHandler errorHandler;
    /**
     * Rethrows 4xx and 5xx responses and ignores other rest exceptions. It is assigned only to
     * backgroundAlertService.
     */
    BackgroundCallerExceptionHandler backgroundErrorHandler;

    @AfterInject
    protected void changeRestTemplates() {
        // This one template object is shared by every service that is handed template below. A
        // change to its converter list made through any of those services reaches them all.
        final WelvoRaRestTemplate template = new WelvoRaRestTemplate(context);

        // The handlers are built here, not in field initialisers, because the root context is
        // assigned only in RestCatalog_.init_, after this class's fields are initialised.
        errorHandler = new TerminalExceptionHandler(context);
        backgroundErrorHandler = new BackgroundCallerExceptionHandler(context);

        // Each service calls setRestTemplate before any getRestTemplate call below. The converter
        // edits act on whatever template the service holds at that moment.
        loginService.setRestTemplate(template);
        loginService.setRestErrorHandler(errorHandler);

        logoutService.setRestTemplate(template);
        logoutService.setRestErrorHandler(errorHandler);

        alertService.setRestTemplate(template);
        alertService.setRestErrorHandler(errorHandler);

        backgroundAlertService.setRestTemplate(template);
        // Uses the same template as alertService but the background handler. HTTP error responses
        // therefore reach the caller as exceptions, while other rest failures stop in that
        // handler.
        backgroundAlertService.setRestErrorHandler(backgroundErrorHandler);

        facilityService.setRestTemplate(template);
        facilityService.setRestErrorHandler(errorHandler);

        eventService.setRestTemplate(template);
        eventService.setRestErrorHandler(errorHandler);

        userService.setRestTemplate(template);
        userService.setRestErrorHandler(errorHandler);

        // A fresh template, not the shared one. Clearing its converters just below leaves the
        // shared template's list intact.
        photoUploadService.setRestTemplate(new WelvoRaRestTemplate(context));
        photoUploadService.setRestErrorHandler(errorHandler);
        // After the clear, the list is exactly byte array, form and string, in that order.
        // RestTemplate uses the first converter that accepts the type and media type, so a byte[]
        // body is written as raw bytes and a MultiValueMap as a form body. Responses can only be
        // read as byte[], String or form data.
        photoUploadService.getRestTemplate().getMessageConverters().clear();
        photoUploadService.getRestTemplate().getMessageConverters().add(new ByteArrayHttpMessageConverter());
        photoUploadService.getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        photoUploadService.getRestTemplate().getMessageConverters().add(new StringHttpMessageConverter());

        ruleService.setRestTemplate(template);
        ruleService.setRestErrorHandler(errorHandler);
        // getRestTemplate returns the shared template here. This appends a byte-array converter
        // after its existing ones for every service using template, including those assigned
        // further down.
        ruleService.getRestTemplate().getMessageConverters().add(new ByteArrayHttpMessageConverter());

        trusteeDiscussionService.setRestTemplate(template);
        trusteeDiscussionService.setRestErrorHandler(errorHandler);
        
        residentDiscussionService.setRestTemplate(template);
        residentDiscussionService.setRestErrorHandler(errorHandler);

        deviceTokenService.setRestTemplate(template);
        deviceTokenService.setRestErrorHandler(errorHandler);

        lobbyService.setRestTemplate(template);
        lobbyService.setRestErrorHandler(errorHandler);

        pollService.setRestTemplate(template);
        pollService.setRestErrorHandler(errorHandler);

        discussionService.setRestTemplate(template);
        discussionService.setRestErrorHandler(errorHandler);

        maintenanceService.setRestTemplate(template);
        maintenanceService.setRestErrorHandler(errorHandler);

        // This template is not cleared, so these four converters come after whatever converters a
        // new WelvoRaRestTemplate starts with. They are only reached for types that none of
        // the earlier converters accept.
        documentService.setRestTemplate(new WelvoRaRestTemplate(context));
        documentService.setRestErrorHandler(errorHandler);
        documentService.getRestTemplate().getMessageConverters().add(new ByteArrayHttpMessageConverter());
        documentService.getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        documentService.getRestTemplate().getMessageConverters().add(new StringHttpMessageConverter());
        documentService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());

        documentUploadService.setRestTemplate(new WelvoRaRestTemplate(context));
        documentUploadService.setRestErrorHandler(errorHandler);
        // Cleared first, so the list is exactly byte array, form, string and JSON. For example, a
        // String return type is read raw by the string converter before JSON is tried, and only
        // types the first three decline reach Jackson.
        documentUploadService.getRestTemplate().getMessageConverters().clear();
        documentUploadService.getRestTemplate().getMessageConverters().add(new ByteArrayHttpMessageConverter());
        documentUploadService.getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        documentUploadService.getRestTemplate().getMessageConverters().add(new StringHttpMessageConverter());
        documentUploadService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());

        // This block and the three after it give each attachment service its own template, each
        // with the same byte, form, string and JSON list as documentUploadService.
        alertAttachmentService.setRestTemplate(new WelvoRaRestTemplate(context));
        alertAttachmentService.setRestErrorHandler(errorHandler);
        alertAttachmentService.getRestTemplate().getMessageConverters().clear();
        alertAttachmentService.getRestTemplate().getMessageConverters().add(new ByteArrayHttpMessageConverter());
        alertAttachmentService.getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        alertAttachmentService.getRestTemplate().getMessageConverters().add(new StringHttpMessageConverter());
        alertAttachmentService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());

        residentAttachmentService.setRestTemplate(new WelvoRaRestTemplate(context));
        residentAttachmentService.setRestErrorHandler(errorHandler);
        residentAttachmentService.getRestTemplate().getMessageConverters().clear();
        residentAttachmentService.getRestTemplate().getMessageConverters().add(new ByteArrayHttpMessageConverter());
        residentAttachmentService.getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        residentAttachmentService.getRestTemplate().getMessageConverters().add(new StringHttpMessageConverter());
        residentAttachmentService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());

        discussionAttachmentService.setRestTemplate(new WelvoRaRestTemplate(context));
        discussionAttachmentService.setRestErrorHandler(errorHandler);
        discussionAttachmentService.getRestTemplate().getMessageConverters().clear();
        discussionAttachmentService.getRestTemplate().getMessageConverters().add(new ByteArrayHttpMessageConverter());
        discussionAttachmentService.getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        discussionAttachmentService.getRestTemplate().getMessageConverters().add(new StringHttpMessageConverter());
        discussionAttachmentService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());

        trusteeDiscussionAttachmentService.setRestTemplate(new WelvoRaRestTemplate(context));
        trusteeDiscussionAttachmentService.setRestErrorHandler(errorHandler);
        trusteeDiscussionAttachmentService.getRestTemplate().getMessageConverters().clear();
        trusteeDiscussionAttachmentService.getRestTemplate().getMessageConverters().add(new ByteArrayHttpMessageConverter());
        trusteeDiscussionAttachmentService.getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
        trusteeDiscussionAttachmentService.getRestTemplate().getMessageConverters().add(new StringHttpMessageConverter());
        trusteeDiscussionAttachmentService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());

        // From here on, each service gets its own template holding only the Jackson converter. Its
        // request and response bodies are read and written solely through JSON mapping.
        feedService.setRestTemplate(new WelvoRaRestTemplate(context));
        feedService.setRestErrorHandler(errorHandler);
        feedService.getRestTemplate().getMessageConverters().clear();
        feedService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        
        leadService.setRestTemplate(new WelvoRaRestTemplate(context));
        leadService.setRestErrorHandler(errorHandler);
        leadService.getRestTemplate().getMessageConverters().clear();
        leadService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        
        feedbackService.setRestTemplate(new WelvoRaRestTemplate(context));
        feedbackService.setRestErrorHandler(errorHandler);
        feedbackService.getRestTemplate().getMessageConverters().clear();
        feedbackService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());

        accountService.setRestTemplate(new WelvoRaRestTemplate(context));
        accountService.setRestErrorHandler(errorHandler);
        accountService.getRestTemplate().getMessageConverters().clear();
        accountService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        
        transactionService.setRestTemplate(new WelvoRaRestTemplate(context));
        transactionService.setRestErrorHandler(errorHandler);
        transactionService.getRestTemplate().getMessageConverters().clear();
        transactionService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        
        recurringChargesService.setRestTemplate(new WelvoRaRestTemplate(context));
        recurringChargesService.setRestErrorHandler(errorHandler);
        recurringChargesService.getRestTemplate().getMessageConverters().clear();
        recurringChargesService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());

        propertyService.setRestTemplate(new WelvoRaRestTemplate(context));
        propertyService.setRestErrorHandler(errorHandler);
        propertyService.getRestTemplate().getMessageConverters().clear();
        propertyService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        
        paymentService.setRestTemplate(new WelvoRaRestTemplate(context));
        paymentService.setRestErrorHandler(errorHandler);
        paymentService.getRestTemplate().getMessageConverters().clear();
        paymentService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        
        feeService.setRestTemplate(new WelvoRaRestTemplate(context));
        feeService.setRestErrorHandler(errorHandler);
        feeService.getRestTemplate().getMessageConverters().clear();
        feeService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        
        discussionCategoryService.setRestTemplate(new WelvoRaRestTemplate(context));
        discussionCategoryService.setRestErrorHandler(errorHandler);
        discussionCategoryService.getRestTemplate().getMessageConverters().clear();
        discussionCategoryService.getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
    }

    /**
     * Sets the root URL on every call, not once, so each caller gets the host currently in
     * RestConfiguration.RestUrl. The service object is shared, so a reference kept from an earlier
     * call keeps the old root until some code calls this getter again.
     */
    public LoginService getLoginService() {
        loginService.setRootUrl(RestConfiguration.RestUrl);
        return loginService;
    }

    public LogoutService getLogoutService() {
        logoutService.setRootUrl(RestConfiguration.RestUrl);
        return logoutService;
    }

    public AlertService getAlertService() {
        alertService.setRootUrl(RestConfiguration.RestUrl);
        return alertService;
    }

    /**
     * Returns the background-handled instance, not alertService. Both are given the same root URL.
     */
    public AlertService getBackgroundAlertService() {
        backgroundAlertService.setRootUrl(RestConfiguration.RestUrl);
        return backgroundAlertService;
    }

    public FacilityService getFacilityService() {
        facilityService.setRootUrl(RestConfiguration.RestUrl);
        return facilityService;
    }

    public EventService getEventService() {
        eventService.setRootUrl(RestConfiguration.RestUrl);
        return eventService;
    }

    public UserService getUserService() {
        userService.setRootUrl(RestConfiguration.RestUrl);
        return userService;
    }

    public FacilityRulesService getRuleService() {
        ruleService.setRootUrl(RestConfiguration.RestUrl);
        return ruleService;
    }

    public TrusteeDiscussionService getTrusteeDiscussionService() {
        trusteeDiscussionService.setRootUrl(RestConfiguration.RestUrl);
        return trusteeDiscussionService;
    }

    public ResidentDiscussionService getResidentDiscussionService() {
        residentDiscussionService.setRootUrl(RestConfiguration.RestUrl);
        return residentDiscussionService;
    }    
    
    public PhotoUploadService getPhotoUploadService() {
        photoUploadService.setRootUrl(RestConfiguration.RestUrl);
        return photoUploadService;
    }

    public DeviceTokenService getDeviceTokenService() {
        deviceTokenService.setRootUrl(RestConfiguration.RestUrl);
        return deviceTokenService;
    }

    public LobbyService getLobbyService() {
        lobbyService.setRootUrl(RestConfiguration.RestUrl);
        return lobbyService;
    }

    public PollService getPollService() {
        pollService.setRootUrl(RestConfiguration.RestUrl);
        return pollService;
    }

    public DiscussionService getDiscussionService() {
        discussionService.setRootUrl(RestConfiguration.RestUrl);
        return discussionService;
    }

    public DocumentService getDocumentService() {
        documentService.setRootUrl(RestConfiguration.RestUrl);
        return documentService;
    }

    public DocumentUploadService getDocumentUploadService() {
        documentUploadService.setRootUrl(RestConfiguration.RestUrl);
        return documentUploadService;
    }

    public MaintenanceService getMaintenanceService() {
        maintenanceService.setRootUrl(RestConfiguration.RestUrl);
        return maintenanceService;
    }

    public AlertAttachmentService getAlertAttachmentService() {
        alertAttachmentService.setRootUrl(RestConfiguration.RestUrl);
        return alertAttachmentService;
    }

    public ResidentAttachmentService getResidentAttachmentService(){
        residentAttachmentService.setRootUrl(RestConfiguration.RestUrl);
        return residentAttachmentService;
    }

    public TrusteeDiscussionAttachmentService getTrusteeDiscussionAttachmentService(){
        trusteeDiscussionAttachmentService.setRootUrl(RestConfiguration.RestUrl);
        return trusteeDiscussionAttachmentService;
    }

    public FeedService getFeedService(){
        feedService.setRootUrl(RestConfiguration.RestUrl);
        return feedService;
    }
    
    /**
     * Returns leadService without setting a root URL. It keeps the root it was built with, and
     * swapAPIUrl does not move it.
     */
    public LeadService getLeadService(){
        return leadService;
    }    
    
    public FeedbackService getFeedbackService(){
        feedbackService.setRootUrl(RestConfiguration.RestUrl);
        return feedbackService;
    }    

    /**
     * Uses RestConfiguration.v1 instead of RestUrl. swapAPIUrl writes both fields together, so
     * this service moves to the same host as the RestUrl-rooted ones once both getters are called
     * again.
     */
    public AccountService getAccountService(){
        accountService.setRootUrl(RestConfiguration.v1);
        return accountService;
    }    
    
    public TransactionService getTransactionService(){
        transactionService.setRootUrl(RestConfiguration.v1);
        return transactionService;
    }      
    
    /**
     * Returns recurringChargesService rooted at RestUrl, whereas getTransactionService roots
     * transactionService at v1.
     */
    public RecurringChargesService getTransactionLegacyService(){
        recurringChargesService.setRootUrl(RestConfiguration.RestUrl);
        return recurringChargesService;
    }        
    
    public PropertyService getPropertyService(){
        propertyService.setRootUrl(RestConfiguration.RestUrl);
        return propertyService;
    }        
    
    public PaymentService getPaymentService(){
        paymentService.setRootUrl(RestConfiguration.v1);
        return paymentService;
    }        
    
    public FeeService getFeeService(){
        feeService.setRootUrl(RestConfiguration.v1);
        return feeService;
    }     
    
    public DiscussionAttachmentService getDiscussionAttachmentService(){
        discussionAttachmentService.setRootUrl(RestConfiguration.RestUrl);
        return discussionAttachmentService;
    }
    
    public DiscussionCategoryService getDiscussionCategoryService(){
        discussionCategoryService.setRootUrl(RestConfiguration.RestUrl);
        return discussionCategoryService;
    }

    // Toggles between the main and the redundancy API hosts
    public void swapAPIUrl()
    {
        // Any non-null base, whatever its value, blocks the swap and leaves RestUrl and v1
        // unchanged.
        if (RestConfiguration.base != null) return;
        // Exact string comparison. Only the primary rest URL switches to the second host; any
        // other value, including the second host or an unrelated URL, resets both fields to the
        // primary host. For example, starting at primary, one call moves to the second host and
        // the next call moves back. v1 is only overwritten, never inspected. A null RestUrl throws
        // NullPointerException here.
        if (RestConfiguration.RestUrl.equals("https://api.condo-app.example/rest"))
        {
            // RestUrl and v1 are written as a pair in each branch, so the v1-rooted services and
            // the others point at the same host. Services pick up the change the next time their
            // getter runs.
            RestConfiguration.RestUrl = "https://api-br.condo-app.example/rest";
            RestConfiguration.v1 = "https://api-br.condo-app.example/api/v1";
        }
        else
        {
            RestConfiguration.RestUrl = "https://api.condo-app.example/rest";
            RestConfiguration.v1 = "https://api.condo-app.example/api/v1";
        }
    }    
}
