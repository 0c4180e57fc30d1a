package com.quabelix.view;

/**
 * This class is used to identify the sliding menu type 
 */
public enum MenuType {
	/**
	 * MENU requires the header to sit in MainActivity. BACK works in any Activity.
	 */
	MENU, BACK;
}
