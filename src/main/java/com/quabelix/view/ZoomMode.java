package com.quabelix.view;

/**
 * Zoom modes.
 */
public enum ZoomMode {
	/**
	 * ZoomOut is the only mode.
	 */
	ZoomOut
}
