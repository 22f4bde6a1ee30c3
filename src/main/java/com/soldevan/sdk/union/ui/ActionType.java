/*
 * Integer action codes passed under the TYPE intent extra to pick what ActivityContainer shows;
 * INVALID_TYPE is the default read when no code was put in.
 */
package com.soldevan.sdk.union.ui;

public class ActionType {
	public static final String TYPE = "TYPE";
	
	// 常量
	public static final int INVALID_TYPE = 48;
	
	// Action
	public static final int LOGIN = 33;
	/**
	 * ActivityContainer.onCreate opens a screen only for LOGIN, QUIT, PROTOCOL, BIND_PHONE,
	 * SCREEN_SHOTS and BULLETIN; other codes leave its frame empty.
	 */
	public static final int SIGN_UP = 34;
	public static final int QUIT = 35;
	public static final int DESTROY = 36;
	public static final int PAY = 37;
	public static final int BIND_PHONE = 38;
	public static final int SCREEN_SHOTS = 39;
	public static final int BULLETIN = 40;
	public static final int PROTOCOL = 41;
	public static final int USER_CENTER = 65;
	public static final int BIND_TEL = 66;
	public static final int ACTIVITY_CENTER = 67;
	public static final int HOME_PAGE = 68;
	public static final int GIFT = 69;
}
