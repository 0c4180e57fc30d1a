package com.quabelix.view;

/**
 * This class is used to identify the right icon type
 */
public enum RightIconType {
	/**
	 * ADD_PRODUCT opens MyListingActivity, and SEARCH opens SearchActivity for a result.
	 */
	ADD_PRODUCT, SEARCH;
}
