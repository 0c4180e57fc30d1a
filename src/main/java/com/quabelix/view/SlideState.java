package com.quabelix.view;

/**
 * States of a horizontal slide.
 */
enum SlideState {
	/**
	 * IDLE means no slide is under way. Each of the other two values names one direction.
	 */
	IDLE, GOING_LEFT, GOING_RIGHT;
}
