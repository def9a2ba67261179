/*
 * Keeps the logged-in user in one static slot shared by the whole process. newInstance replaces it
 * with an empty object that the caller then fills through the setters, and clear empties the slot.
 * getCurrentUser returns null before login or after clear, so callers must check for null.
 */
package com.pelraro.app.tgc.common;

//当前登录用户
public class CurrentUser {

	private static CurrentUser currentUser = null;

	private String userKey;
	private String userName;
	private String userAccount;
	private String userLogo;
	/**
	 * Numeric role code; GuideMsgActivity lets role 20 evaluate guides.
	 */
	private int userRole;
	private String userOrgId;
	private String realUserRole;
	private String uniqueValue;
	private String userRoleType;

	public static CurrentUser newInstance() {
		// Any earlier user object is dropped, so references obtained before this call no longer
		// match getCurrentUser.
		currentUser = new CurrentUser();
		return currentUser;
	}

	public static CurrentUser getCurrentUser() {
		return currentUser;
	}

	public static void clear() {
		currentUser = null;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public String getUserOrgId() {
		return userOrgId;
	}

	public void setUserOrgId(String userOrgId) {
		this.userOrgId = userOrgId;
	}

	public String getRealUserRole() {
		return realUserRole;
	}

	public void setRealUserRole(String realUserRole) {
		this.realUserRole = realUserRole;
	}

	public String getUniqueValue() {
		return uniqueValue;
	}

	public void setUniqueValue(String uniqueValue) {
		this.uniqueValue = uniqueValue;
	}

	public void setUserRoleType(String userRoleType) {
		this.userRoleType = userRoleType;
	}
}
