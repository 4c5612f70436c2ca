package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.custom.Portlet;
import com.fentenia.data.PortletConfig;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.customer.PortletPriorityPanel;
import com.fentenia.web.client.customer.PortletStatusPanel;
import com.fentenia.web.client.customer.PortletTimeSpendPanel;
import com.google.gwt.user.client.ui.Image;

import java.util.Date;

/**
 * A dashboard portlet: the chart that ChartServlet draws for the portlet's name, under a title
 * made from the name ("ticket_by_category" is "Ticket by category").
 */
public class SimplePortlet extends Portlet {

	private PortletConfig _portletConfig;

	public SimplePortlet(PortletConfig portletConfig) {
		_portletConfig = portletConfig;
		// the chart decides the height
		setAutoHeight(true);
		setHeadingHtml(getTitle(portletConfig.getPortletName()));
		setCollapsible(true);
		setAnimCollapse(false);
		if (portletConfig.isMinimized()) {
			collapse();
		}
		add(createContent(portletConfig.getPortletName()));
	}

	public PortletConfig getPortletConfig() {
		return _portletConfig;
	}

	/**
	 * The status, priority and time spend portlets have panels of their own (the technician's
	 * status panel counts only his tickets); the others show their chart.
	 */
	static PortletContentPanel createContent(String portletName) {
		if ("ticket_by_status".equals(portletName))
			return AppGlobal.isTechnician() ? new com.fentenia.web.client.tech.PortletStatusPanel() : new PortletStatusPanel();
		if ("ticket_by_priority".equals(portletName))
			return new PortletPriorityPanel();
		if ("time_spend".equals(portletName))
			return new PortletTimeSpendPanel();
		return new ChartContent(portletName);
	}

	static String getTitle(String portletName) {
		String title = portletName == null ? "" : portletName.replace('_', ' ');
		return title.length() == 0 ? title : title.substring(0, 1).toUpperCase() + title.substring(1);
	}

	/**
	 * The chart image; a refresh loads it again.
	 */
	static class ChartContent extends PortletContentPanel {

		private String _portletName;
		private Image _chart = new Image();

		ChartContent(String portletName) {
			_portletName = portletName;
			setHeaderVisible(false);
			setBodyBorder(false);
			setAutoHeight(true);
			add(_chart);
		}

		@Override
		public void refreshContent() {
			// the time keeps the browser from showing a cached chart
			_chart.setUrl("ChartServlet.hd?portlet=" + _portletName + "&t=" + new Date().getTime());
		}
	}
}
