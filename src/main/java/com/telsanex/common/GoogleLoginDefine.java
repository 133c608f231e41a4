/*
 * Integer event codes 10001 to 10005 for the login, logout, cancel-association, show-achievements
 * and unlock-achievement requests.
 */
package com.telsanex.common;

public class GoogleLoginDefine {
	
	public static final int EVENT_LOGIN = 10001;
	public static final int EVENT_LOGOUT = 10002;
	public static final int EVENT_CANCEL_ASSOCIATION = 10003;
	public static final int EVENT_SHOW_ACHIEVEMENTS = 10004;
	public static final int EVENT_UNLOCK_ACHIEVEMENT = 10005;

}
