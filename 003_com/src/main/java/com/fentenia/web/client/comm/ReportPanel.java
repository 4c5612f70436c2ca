package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.layout.TableLayout;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.ui.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The Reports tab: the ticket charts that ChartServlet draws, each under its title (the help desk
 * has no service that lists stored reports). The administrator's tab adds the time spent and the
 * accounts with the most open tickets. refresh draws them again.
 */
public class ReportPanel extends ContentPanel
{
	private static final String[] CHARTS = {"ticket_by_category", "ticket_by_priority", "ticket_by_group",
			"number_of_tickets_added_per_day", "number_of_tickets_assigned_per_day"};
	private static final String[] ADMIN_CHARTS = {"time_spend", "top_ten_accounts_with_open_tickets"};

	private List<String> _names = new ArrayList<String>();
	private List<Image> _charts = new ArrayList<Image>();

	public ReportPanel(boolean admin)
	{
		setHeaderVisible(false);
		setScrollMode(Style.Scroll.AUTO);
		TableLayout l = new TableLayout(2);
		l.setCellPadding(10);
		l.setCellVerticalAlign(Style.VerticalAlignment.TOP);
		setLayout(l);
		ToolBar tb = new ToolBar();
		tb.add(new Button("Refresh", new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				refresh();
			}
		}));
		setTopComponent(tb);
		addCharts(CHARTS);
		if (admin) {
			addCharts(ADMIN_CHARTS);
		}
	}

	private void addCharts(String[] names)
	{
		for (String name : names) {
			ContentPanel p = new ContentPanel();
			p.setHeadingHtml(SimplePortlet.getTitle(name));
			Image chart = new Image();
			p.add(chart);
			add(p);
			_names.add(name);
			_charts.add(chart);
		}
	}

	public void refresh()
	{
		long t = System.currentTimeMillis();
		for (int i = 0; i < _charts.size(); i++) {
			// the time keeps the browser from showing a cached chart
			_charts.get(i).setUrl("ChartServlet.hd?portlet=" + _names.get(i) + "&t=" + t);
		}
	}
}
