/*
 * Drives Facebook sign-in for the login screen. A button click or doRelogin sets silentLogin and
 * calls doLogin, which registers this fragment as the LoginManager callback and opens the Facebook
 * flow. The result comes back through onActivityResult to callbackManager, and from there to
 * onSuccess, onCancel or onError. On success the access token is packed into a UserDataJson and
 * posted to the backend's login or relogin call off the UI thread. If that reply is null,
 * unsuccessful or an HTTP error, the catalog's API URL is swapped and the call is tried once more
 * before an error is reported. Results go to the hosting activity, which is cast to LoginActivity,
 * so it must be one.
 */
package br.welvora.app.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.authentication.login.LoginActivity;
import br.welvora.app.base.SCFragment;
import br.welvora.app.rest.ResourceConstants;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.services.LoginService;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.solmetia.core.data.LoginDataJson;
import io.solmetia.core.data.UserDataJson;
import io.solmetia.core.util.analytics.Tracker;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.web.client.HttpStatusCodeException;

@EFragment (R.layout.fragment_facebook_login)
public class FacebookLoginFragment  extends SCFragment implements FacebookCallback<LoginResult> {


    // Immutable event that carries whether Facebook processing is under way.
    public static class SetupFacebookProcessingEvent {
        public final boolean isProcessing;

        public SetupFacebookProcessingEvent(boolean isProcessing) {
            this.isProcessing = isProcessing;
        }
    }

    // Immutable event that wraps the login data returned by the backend.
    public static class FacebookLoginEvent {
        public final LoginDataJson loginData;

        public FacebookLoginEvent(LoginDataJson loginData) {
            this.loginData = loginData;
        }
    }

    // Marker event with no payload.
    public static class FacebookReloginNotPossibleEvent {}

    @RestService
    LoginService loginService;

    // Created in onCreate. It must exist before doLogin registers it and before onActivityResult
    // forwards results to it.
    private CallbackManager callbackManager;

    // Set before each doLogin call and read again later in onSuccess and onError. True picks
    // native-only login, the relogin endpoint and the "not possible" error path.
    private boolean silentLogin;

    // Read permissions asked for on every login attempt, silent or not.
    private List<String> permissions = Arrays.asList("email", "user_birthday");

    // Sent as login_type so the backend can tell this is a Facebook login.
    private static final String FB_LOGIN_TYPE = "FB";

    @Bean
    RestCatalog serviceCatalog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
    }


    // Relogin path with no user click. The flag must be set before doLogin, because the callbacks
    // read it when the result arrives.
    public void doRelogin() {

        silentLogin = true;
        doLogin();
    }

    @Click(R.id.btn_facebook_sign_in)
    public void onFacebookLoginClick() {

        Tracker.INSTANCE.logEvent("facebook_login_click",
                Tracker.INSTANCE.feature("login"));

        silentLogin = false;
        doLogin();
    }

    // Runs on the UI thread and is dropped once the view is destroyed. The null check covers a
    // fragment that is no longer attached to an activity.
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void setLoading(Boolean isLoading) {


        LoginActivity loginActivity = (LoginActivity)getActivity();

        if (loginActivity != null) {
            loginActivity.setLoading(isLoading);
        }
    }

    // Hands the message to LoginActivity.onFacebookLoginError on the UI thread, if an activity is
    // still attached.
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void sendError(String error) {


        LoginActivity loginActivity = (LoginActivity)getActivity();

        if (loginActivity != null) {
            loginActivity.onFacebookLoginError(error);
        }
    }

    // Registers the callback again on each call, so the latest fragment instance gets the result.
    // NATIVE_ONLY gives no web fallback in silent mode, so a missing native app ends in onError
    // instead of showing a dialog.
    @Background
    protected void doLogin() {


        LoginManager loginManager = LoginManager.getInstance();

        this.setLoading(true);
        loginManager.registerCallback(callbackManager, this);

        if (silentLogin) {
            loginManager.setLoginBehavior(LoginBehavior.NATIVE_ONLY);
        } else {
            loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        }

        loginManager.logInWithReadPermissions(this, permissions);
    }

    // Relogin adds the last selected condo id and the stored logon token from preferences to the
    // Facebook credentials.
    @Background
    protected void reloginInBackground(LoginResult loginResult) {

        UserDataJson userData = defaultFacebookUserData(loginResult);
        userData.currentCondoId = this.getUserContext().getPreferences().getLastSelectedCondoId();
        userData.logonToken = this.getUserContext().getPreferences().getLogonToken();

        try {
            // Any failure reading package info, including a detached activity, leaves
            // platformVersion null instead of aborting the relogin.
            userData.platformVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            userData.platformVersion = null;
        }

        try {

            LoginDataJson loginData = serviceCatalog.getLoginService().doRelogin(userData);

            // Only a non-null reply with success set counts. A null or false reply falls through
            // to one retry against the swapped URL.
            if (loginData != null && loginData.success) {

                this.setLoading(false);
                LoginActivity loginActivity = (LoginActivity)getActivity();

                if (loginActivity != null) {
                    loginActivity.onFacebookLoginSuccess(loginData);
                }
            } else {
                reloginInBackgroundSwapUrl(userData);
            }
        } catch (HttpStatusCodeException e) {
            reloginInBackgroundSwapUrl(userData);
        }
    }

    // Second and last relogin attempt, made after swapAPIUrl has switched the catalog's endpoint.
    // Each path clears the loading state, and any failure reports the unable_login_facebook text.
    @Background
    public void reloginInBackgroundSwapUrl(UserDataJson userData) {

        serviceCatalog.swapAPIUrl();

        try {

            LoginDataJson loginData = serviceCatalog.getLoginService().doRelogin(userData);

            this.setLoading(false);

            if (loginData != null && loginData.success) {

                LoginActivity loginActivity = (LoginActivity)getActivity();

                if (loginActivity != null) {
                    loginActivity.onFacebookLoginSuccess(loginData);
                }
            } else {

                sendError(getString(R.string.unable_login_facebook));

                this.setLoading(false);
            }
        } catch (HttpStatusCodeException e) {

            sendError(getString(R.string.unable_login_facebook));

            this.setLoading(false);
        }

    }

    // First normal-login attempt. On success it hands the data to LoginActivity, and a failed or
    // null reply or an HTTP error moves to the swapped-URL retry.
    @Background
    protected void loginInBackground(LoginResult loginResult) {

        UserDataJson userData = defaultFacebookUserData(loginResult);

        this.setLoading(true);

        try {

            LoginDataJson loginData = serviceCatalog.getLoginService().doLogin(userData);

            if (loginData != null && loginData.success) {

                LoginActivity loginActivity = (LoginActivity)getActivity();

                if (loginActivity != null) {
                    loginActivity.onFacebookLoginSuccess(loginData);
                }

            } else {

                loginInBackgroundSwapUrl(userData);

            }

        } catch (HttpStatusCodeException e) {

            loginInBackgroundSwapUrl(userData);

        }
    }

    // Last normal-login attempt. It clears loading first, swaps the API URL, then sends the same
    // request again.
    @Background
    public void loginInBackgroundSwapUrl(UserDataJson userData) {

        this.setLoading(false);

        serviceCatalog.swapAPIUrl();

        try {

            LoginDataJson loginData = serviceCatalog.getLoginService().doLogin(userData);

            if (loginData != null && loginData.success) {


                LoginActivity loginActivity = (LoginActivity)getActivity();

                if (loginActivity != null) {
                    loginActivity.onFacebookLoginSuccess(loginData);
                }

            } else {

                sendError(getString(R.string.unable_login_facebook));
            }

        } catch (HttpStatusCodeException e) {


            // After an HTTP error the message is sent only while the inherited context field is
            // set.
            if (context != null) {

                sendError(getString(R.string.unable_login_facebook));
            }

        }


    }


    // Shows the text as a short Toast on the UI thread.
    @Override
    @UiThread
    protected void showMessage(String message) {
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    // Builds the request shared by login and relogin. For example, a result whose token is "abc"
    // and whose user id is "123" gives login_type "FB", platform "android", auth_token "abc" and
    // fb_user "123", plus the app's version name and the REST API level.
    private UserDataJson defaultFacebookUserData(LoginResult loginResult) {

        UserDataJson userData = new UserDataJson();
        userData.login_type = FB_LOGIN_TYPE;
        userData.platform = "android";
        try {
            userData.platformVersion = this.getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            userData.platformVersion = null;
        }
        userData.restApiLevel = ResourceConstants.REST_API_LEVEL;

        userData.auth_token = loginResult.getAccessToken().getToken();
        userData.fb_user = loginResult.getAccessToken().getUserId();

        return userData;
    }

    // Chooses the backend call from the mode set before doLogin: relogin for silent mode, plain
    // login otherwise.
    @Override
    public void onSuccess(LoginResult loginResult) {
        if (silentLogin) {
            reloginInBackground(loginResult);
        } else {
            loginInBackground(loginResult);
        }
    }

    // A cancelled Facebook flow only clears loading. No error is shown.
    @Override
    public void onCancel() {
        this.setLoading(false);
    }

    // In silent mode the activity is told relogin is not possible, so it can fall back. Otherwise
    // the Facebook error text is shown.
    @Override
    public void onError(FacebookException error) {

        this.setLoading(false);

        if (silentLogin) {
            LoginActivity loginActivity = (LoginActivity)getActivity();

            if (loginActivity != null) {
                loginActivity.onFacebookLoginNotPossible();
            }
        } else {
            LoginActivity loginActivity = (LoginActivity)getActivity();

            if (loginActivity != null) {
                loginActivity.onFacebookLoginError(error.getMessage());
            }
        }

    }

    // Forwards the result to callbackManager. Without this the FacebookCallback methods would
    // never be called.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
