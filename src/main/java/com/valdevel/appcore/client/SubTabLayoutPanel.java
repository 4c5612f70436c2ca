/*
 * Gives InfiniteTabLayoutPanel its own stylesheet and arrow images by passing a resource bundle
 * created with GWT.create. The caller's padding, button offset and bar size are forwarded
 * unchanged.
 */
package com.valdevel.appcore.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public class SubTabLayoutPanel extends InfiniteTabLayoutPanel {
	/**
	 * Resources for this widget.
	 */
	public interface TabPanelResources extends InfiniteTabLayoutPanel.TabLayoutPanelResources {
		/**
		 * The styles used in this widget.
		 */
		@ClientBundle.Source("infoTabPanel.css")
		@CssResource.NotStrict
		@Override
		TabStyles styles();

		/**
		 * The previous and next arrows each have an enabled and a disabled image.
		 */
		@ClientBundle.Source("prevTabs.png")
		@Override
		ImageResource previous();

		@ClientBundle.Source("prevTabsDisabled.png")
		@Override
		ImageResource previousDisabled();

		@ClientBundle.Source("nextTabs.png")
		@Override
		ImageResource next();

		@ClientBundle.Source("nextTabsDisabled.png")
		@Override
		ImageResource nextDisabled();
	}

	/**
	 * Styles used by this widget.
	 */
	public interface TabStyles extends InfiniteTabLayoutPanel.TabLayoutPanelStyles {
		@Override
		String tabPanel();

		@Override
		String tabs();

		@Override
		String tab();

		@Override
		String tabInner();

		@Override
		String selected();

		@Override
		String content();
	}

	public SubTabLayoutPanel(double paddingLeft, double paddingRight, double buttonOffset, double barHeight,
			Style.Unit barUnit) {
		// The false and 0 arguments are fixed for every instance; only the sizes and unit come
		// from the caller.
		super(paddingLeft, paddingRight, buttonOffset, false, 0, barHeight, barUnit,
				GWT.<TabPanelResources> create(TabPanelResources.class));
	}

}
