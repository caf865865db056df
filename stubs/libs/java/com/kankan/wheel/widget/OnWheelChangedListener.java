package com.kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel's change listener, written from this app's calls.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
