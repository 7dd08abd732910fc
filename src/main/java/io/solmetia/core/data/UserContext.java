/*
 * Keeps the logged-in session in one process-wide instance: the user, the condos the user can
 * reach, the selected condo, the session id, banners, the JWT, and a WelvoRaPrefs holding the
 * logon token and type. get lazily loads that instance from ComplexPreferences, falling back to a
 * new one; save writes it back and forget removes it. loadFromLogin fills the state from a login
 * response and then sets up SolmeTiaApi. The permission helpers ask the current user about the
 * current condo.
 */
package io.solmetia.core.data;

import android.content.Context;

import io.solmetia.core.data.financial.FinancialPermissionRole;
import io.solmetia.core.util.NetworkPreferences;
import io.solmetia.core.util.preferences.ComplexPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

public class UserContext {

	public static final String LOGIN_TYPE_COMMON = "CMN";
	public static final String LOGIN_TYPE_FB = "FB";
	public static final String USER_CONTEXT = "USER_CONTEXT";

	private ArrayList<CondoJson> availableCondos = new ArrayList<CondoJson>();
	private CondoJson currentCondo = null;
	private UserDataJson currentUser = null;
	private String sessionId = null;
	/**
	 * Cached instance; forget sets it to null, so the next get reloads or recreates it.
	 */
	private static UserContext userContext;
	private WelvoRaPrefs preferences = new WelvoRaPrefs();

	public ArrayList<IntroBannerJson> introBanners;
	public String jwt = null;

    public ArrayList<FinancialPermissionRole> financialPermissions = null;

	/**
	 * A relogin is due whenever a logon token is stored, whatever its login type.
	 */
	public boolean shouldRelogin() {
		if (hasLogonToken()) {
			return true;
		}
		return false;
	}

	public boolean shouldDoCommonRelogin() {
		if (LOGIN_TYPE_COMMON.equals(getLogonType())) {
			return true;
		}
		return false;
	}

	public boolean shouldDoFacebookRelogin() {
		if (LOGIN_TYPE_FB.equals(getLogonType())) {
			return true;
		}
		return false;
	}

	/**
	 * Condos equal to one already added are dropped, and the rest are sorted by their natural
	 * order. loginData.user must be non-null because its email is read. The API setup runs last,
	 * after every field is set.
	 */
	public void loadFromLogin(LoginDataJson loginData, String loginType) {
		availableCondos.clear();
		for (CondoJson condoJson : loginData.condos) {
			if (!availableCondos.contains(condoJson)) {
				availableCondos.add(condoJson);
			}
		}
		Collections.sort(availableCondos);
		currentUser = loginData.user;
		// Resolves the id against the deduplicated list, so currentCondo ends up as one of its
		// instances or null; unlike the public overload, this one leaves the last selected id in
		// preferences unchanged.
		setCurrentCondo(loginData.currentCondoId);
		preferences.setLogonToken(loginData.logon_token);
		preferences.setLogonType(loginType);
		preferences.setUserName(loginData.user.email);
		introBanners = loginData.introBanners;
		jwt = loginData.jwt;
		SolmeTiaApi.INSTANCE.setup();
	}

	private void setCurrentCondo(String currentCondo) {
		CondoJson selected = null;
		if (availableCondos != null && availableCondos.size() > 0) {
			for (CondoJson condo : availableCondos) {
				if (condo.getId() != null && condo.getId().equals(currentCondo)) {
					selected = condo;
				}
			}
		}
		this.currentCondo = selected;
	}

	public void setCurrentCondo(CondoJson currentCondo) {
		if (availableCondos.contains(currentCondo)) {
			// If the condo selected is one of the available condos in the login data
			// we set the same instance as the condo
			this.currentCondo = availableCondos.get(availableCondos.indexOf(currentCondo));
		} else {
			this.currentCondo = currentCondo;
		}
		// currentCondo must be non-null, or this line throws after the field has already been
		// assigned.
		preferences.setLastSelectedCondoId(currentCondo.getId());
	}

	public CondoJson getCurrentCondo() {
		return currentCondo;
	}

	public UserDataJson getCurrentUser() {
		return currentUser;
	}

	public ArrayList<CondoJson> getAvailableCondos() {
		return availableCondos;
	}

	public boolean hasSessionId() {
		return sessionId != null;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean hasLogonToken() {
		// Missing preferences count as no token.
		return preferences != null && preferences.getLogonToken() != null;
	}

	public String getLogonToken() {
		return preferences.getLogonToken();
	}

	public String getLogonType() {
		return preferences.getLogonType();
	}

	/**
	 * Replaces the preferences object outright, so the token, type and user name now come from the
	 * given instance.
	 */
	public void restoreFromPreferences(WelvoRaPrefs preferences) {
		this.preferences = preferences;
	}

	public WelvoRaPrefs getPreferences() {
		return preferences;
	}

	public void logout(Context context) {
		// The token is cleared before forget, and every exception is swallowed. If forget throws,
		// SolmeTiaApi.clear is skipped.
		try {
			preferences.setLogonToken(null);
			forget(context);
            SolmeTiaApi.INSTANCE.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * True as soon as any one of the given roles is granted for the current condo; an empty role
	 * list or no user gives false.
	 */
	public boolean currentUserHasPermission(RoleEnum... roleNames) {
		boolean hasPermission = false;
		for (RoleEnum roleName : roleNames) {
			if (currentUser != null && currentUser.hasPermission(roleName, getCurrentCondo())) {
				hasPermission = true;
				break;
			}
		}
		return hasPermission;
	}

	public boolean currentUserHasClearance(Feature feature, Permission permission) {
		// Needs both a user and a selected condo; without either, every check returns false,
		// including isSuper, isAdmin and isLobbyman.
		if (currentUser != null && currentCondo != null) {
			return currentUser.hasClearance(feature, permission, getCurrentCondo());
		} else {
			return false;
		}
	}

	public boolean isSuper(Feature feature) {
		return currentUserHasClearance(feature, Permission.SUPER);
	}

	public boolean isAdmin(Feature feature) {
		return currentUserHasClearance(feature, Permission.ADMIN);
	}

	/**
	 * Lobbyman clearance is tested as the CREATE_FOR_OTHERS level.
	 */
	public boolean isLobbyman(Feature feature) {
		return currentUserHasClearance(feature, Permission.CREATE_FOR_OTHERS);
	}

	public boolean isLoaded() {
		return getCurrentUser() != null;
	}

	public static UserContext get(Context context) {
		// Loads from storage only on the first call, or on the first call after forget; a missing
		// or unreadable stored object yields an empty context instead of an error.
		if (userContext == null) {
			try {
				userContext = ComplexPreferences.getComplexPreferences(context, USER_CONTEXT, 0).getObject(USER_CONTEXT, UserContext.class);
				if (userContext == null) {
					userContext = new UserContext();
				}
			} catch (Throwable e) {
				userContext = new UserContext();
			}
		}
		return userContext;
	}

	/**
	 * Stores the whole object, preferences included, under USER_CONTEXT, then also saves the
	 * current network URL.
	 */
	public void save(Context context) {
		final ComplexPreferences comPref = ComplexPreferences.getComplexPreferences(context, USER_CONTEXT, 0);
		comPref.putObject(USER_CONTEXT, this);
		comPref.commit();
		NetworkPreferences.INSTANCE.saveCurrentUrl(context);
	}

	/**
	 * Clears both the cached instance and the stored copy, while the object this is called on
	 * keeps its fields.
	 */
	public void forget(Context context) {
		userContext = null;
		final ComplexPreferences comPref = ComplexPreferences.getComplexPreferences(context, USER_CONTEXT, 0);
		comPref.remove(USER_CONTEXT);
		comPref.commit();
	}

	public void setCurrentUser(final UserDataJson userData) {
		currentUser = userData;
	}

	public boolean condoEnablesResidentDocuments() {
		if (currentCondo == null) return false;

		// A missing key means enabled, and no condo means disabled. A present value must be a
		// non-null Boolean, or the unboxing throws.
		if (currentCondo.getAdminFeatures() != null && currentCondo.getAdminFeatures().containsKey("residentDocuments")) {
			return currentCondo.getAdminFeatures().get("residentDocuments");
		} else {
			return true;
		}
	}

	public boolean condoEnablePropertyEditionAndCreation() {
		if (currentCondo == null) return false;

		// Same rule as for resident documents, applied to the "propertyEditionAndCreation" flag.
		if (currentCondo.getAdminFeatures() != null && currentCondo.getAdminFeatures().containsKey("propertyEditionAndCreation")) {
			return currentCondo.getAdminFeatures().get("propertyEditionAndCreation");
		} else {
			return true;
		}
	}

	public boolean hasCondoAdminProperty(String key) {
		if (currentCondo == null) return false;

		// The same check for any key: an absent key means true, and no condo means false.
		if (currentCondo.getAdminFeatures() != null && currentCondo.getAdminFeatures().containsKey(key)) {
			return currentCondo.getAdminFeatures().get(key);
		} else {
			return true;
		}
	}



	public ArrayList<IntroBannerJson> getIntroBanners() {
		return introBanners;
	}

	public String getTimeZone() {
		final String timeZone = this.currentCondo != null ? this.currentCondo.getTimeZone() : null;
		// Falls back to the device's default time zone id when no condo is selected or the condo
		// has none.
		return timeZone == null ? TimeZone.getDefault().getID() : timeZone;
	}
}
