package com.valdevel.appcore.client;

/**
 * The progress bar of the batch dialog: gwt-incubator's bar with the core's style.
 */
public class ProgressBar extends com.google.gwt.widgetideas.client.ProgressBar {
	public ProgressBar(double minProgress, double maxProgress, double curProgress) {
		super(minProgress, maxProgress, curProgress);
		addStyleName("fs-ProgressBar");
	}
}
