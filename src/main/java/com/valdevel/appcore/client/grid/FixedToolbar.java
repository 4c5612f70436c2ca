package com.valdevel.appcore.client.grid;

import com.google.gwt.user.client.ui.Widget;

/**
 * A toolbar of the login page that stays at the top once the page is scrolled past the threshold.
 */
public class FixedToolbar {
	private final Widget widget;
	private final int threshold;

	public FixedToolbar(Widget widget, int threshold) {
		this.widget = widget;
		this.threshold = threshold;
	}

	public Widget getWidget() {
		return widget;
	}

	public int getThreshold() {
		return threshold;
	}

	/**
	 * Called when the toolbar becomes fixed or scrolls with the page again.
	 */
	public void onStateChanged(boolean fixed) {
	}
}
