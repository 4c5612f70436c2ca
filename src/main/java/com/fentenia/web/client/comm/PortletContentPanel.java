package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.ContentPanel;

/**
 * The content of a dashboard portlet; the dashboard refreshes it after a portlet is moved.
 */
public abstract class PortletContentPanel extends ContentPanel {

	public abstract void refreshContent();
}
