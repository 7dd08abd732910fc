/*
 * Plain holder for the logon token, logon type, user name and last selected condo id; UserContext
 * keeps one as its preferences and reads the logon token and type from it.
 */
package io.solmetia.core.data;

public class WelvoRaPrefs {

	private String logonToken = null;
	private String logonType = null;
	private String userName = null;
	private String lastSelectedCondoId = null;

	public String getLogonToken() {
		return logonToken;
	}

	public void setLogonToken(String logonToken) {
		this.logonToken = logonToken;
	}

	public String getLogonType() {
		return logonType;
	}

	public void setLogonType(String logonType) {
		this.logonType = logonType;
	}

	public String getLastSelectedCondoId() {
		return lastSelectedCondoId;
	}

	public void setLastSelectedCondoId(String lastSelectedCondo) {
		this.lastSelectedCondoId = lastSelectedCondo;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
