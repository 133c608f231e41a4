/*
 * Constants for the ad and tracking layer: event codes 15001 to 15003, an award event name, the
 * placement name strings, and indexes for tracked user properties.
 */
package com.telsanex.common;

public class TapjoyDefine {

	public static final int EVENT_SHOW_PLACEMENT = 15001;
	public static final int EVENT_TRACK_PURCHASE = 15002;
	public static final int EVENT_TRACK_USERPROPERTIES = 15003;
	
	public static final String EVENT_AD_AWARD = "EVENT_AD_AWARD";
	
	//PLACEMENT name
	public static final String PLACEMENT_MAINMENU = "Main Menu";
	public static final String PLACEMENT_OFFERWALL = "TicketPurchase";
	public static final String PLACEMENT_AD_VIDEO = "Mission_Complete";
	
	//TRACK USER PROPERTIES
	public static final int TRACK_USERPROPERTIES_UID = -1;
	/**
	 * The property indexes run from 0 to 5 in steps of one, with the user id set apart at -1.
	 */
	public static final int TRACK_USERPROPERTIES_LEVEL = 0;
	public static final int TRACK_USERPROPERTIES_VIP = 1;
	public static final int TRACK_USERPROPERTIES_GOLD = 2;
	public static final int TRACK_USERPROPERTIES_POWER = 3;
	public static final int TRACK_USERPROPERTIES_PVPSCORE = 4;
	public static final int TRACK_USERPROPERTIES_HERONAME = 5;
}
