/*
 * Shows a server-rendered chart inside a portlet and redraws it whenever its filter controls
 * change. The constructor builds a row of controls (a report-by choice, a unit choice, from and to
 * dates, a go button and a checkbox) above a content container. Every control's listener, and
 * refreshContent, calls loadChart. loadChart checks the date range, clears the container, builds a
 * ChartServlet URL from the current control values and adds a hidden Image that becomes visible
 * once the browser has loaded it. The control fields and the content container are the only state
 * the constructor and loadChart share.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.IconButton;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.layout.TableLayout;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.user.client.ui.Image;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.PortletContentPanel;

import java.util.Date;

public class PortletTimeSpendPanel extends PortletContentPanel {
	/**
	 * Holds only the chart image; loadChart empties it and adds a fresh Image on every call, and
	 * the view-loading style marks it while that image is in flight.
	 */
	private LayoutContainer content;
	private SimpleComboBox2<Integer> comboReportBy;
	private SimpleComboBox2<Integer> comboUnit;
	private DateField startDateField;
	private DateField endDateField;
	private CheckBox _checkBox;

	public PortletTimeSpendPanel() {
		setHeaderVisible(false);
		setScrollMode(Scroll.AUTO);
		setStyleName("portlet-time-spend-panel");
		
		setHeaderVisible(false);
		setScrollMode(Scroll.AUTO);
		setStyleName("portlet-time-spend-panel");
		
		HorizontalPanel container = new HorizontalPanel();
		
		comboReportBy = new SimpleComboBox2<Integer>();
		comboReportBy.setDisplayField("timeSpend");
		comboReportBy.setEditable(false);
		ListStore<SimpleComboStore<Integer>> sStore = new ListStore<SimpleComboStore<Integer>>();
		comboReportBy.setStore(sStore);
		// The numeric values 0 and 1, not the labels, are what loadChart sends as the by
		// parameter.
		sStore.add(new SimpleComboStore(AppGlobal.getAppConstants().labelOrganization(), 0, "timeSpend"));
		sStore.add(new SimpleComboStore(AppGlobal.getAppConstants().labelTechnician(), 1, "timeSpend"));
		comboReportBy.setWidth(90);
		// Starting on the first entry gives loadChart a by value before the user touches the
		// combo.
		comboReportBy.setValue(sStore.getAt(0));
		container.add(new Html("&nbsp;<span style=\"font-weight:bold;color:rgb(55,128,99)\">"+AppGlobal.getAppConstants().by()+":&nbsp; </span>"));
		container.add(comboReportBy);
		comboReportBy.addSelectionChangedListener(new SelectionChangedListener<SimpleComboStore<Integer>>() {
			@Override
			public void selectionChanged(SelectionChangedEvent<SimpleComboStore<Integer>> se) {
				loadChart();
			}
		});
		
		comboUnit = new SimpleComboBox2<Integer>();
		comboUnit.setDisplayField("unit");
		comboUnit.setEditable(false);
		ListStore<SimpleComboStore<Integer>> uStore = new ListStore<SimpleComboStore<Integer>>();
		comboUnit.setStore(uStore);
		// As with the report-by combo, 0 or 1 is what goes out as the unit parameter.
		uStore.add(new SimpleComboStore(AppGlobal.getAppConstants().minute(), 0, "unit"));
		uStore.add(new SimpleComboStore(AppGlobal.getAppConstants().hour(), 1, "unit"));
		comboUnit.setWidth(70);
		comboUnit.setValue(uStore.getAt(0));
		container.add(new Html("&nbsp;<span style=\"font-weight:bold;color:rgb(55,128,99)\">"+AppGlobal.getAppConstants().unit()+":&nbsp; </span>"));
		container.add(comboUnit);
		comboUnit.addSelectionChangedListener(new SelectionChangedListener<SimpleComboStore<Integer>>() {
			@Override
			public void selectionChanged(SelectionChangedEvent<SimpleComboStore<Integer>> se) {
				loadChart();
			}
		});

		startDateField = new DateField();
		startDateField.setWidth(70);
		container.add(new Html("&nbsp;<span style=\"font-weight:bold;color:rgb(55,128,99)\">"+AppGlobal.getAppConstants().from()+":&nbsp; </span>"));
		container.add(startDateField);
		
		container.add(new Html("&nbsp;<span style=\"font-weight:bold;color:rgb(55,128,99)\">"+AppGlobal.getAppConstants().to()+":&nbsp; </span>"));
		endDateField = new DateField();
		endDateField.setWidth(70);
		container.setVerticalAlign(VerticalAlignment.MIDDLE);
		
		container.add(endDateField);
		// The date fields have no listener of their own, so changing a date alone does not redraw
		// the chart; this button does.
		container.add(new IconButton("icon-btn-go", new SelectionListener<IconButtonEvent>() {
			@Override
			public void componentSelected(IconButtonEvent ce) {
				loadChart();
			}
		}));
		
		// 只显示已关闭的票据
		_checkBox = new CheckBox();
		_checkBox.setTitle(AppGlobal.getAppConstants().closedTicketsOnly());
		container.add(_checkBox);
		
		// Reacts to clicks; loadChart reads the checkbox value itself and sends it as the closed
		// parameter.
		_checkBox.addListener(Events.OnClick, new Listener<BaseEvent>() {
			@Override
			public void handleEvent(BaseEvent be) {
				loadChart();
			}
		});
		
		add(new Html("<div style=\"height:3px;overflow:hidden\"></div>"));
		add(container);
		
		add(new Html("<div style=\"height:7px;overflow:hidden;padding:3px 0px\"><div style=\"height:1px;overflow:hidden;background:rgb(225,225,225)\"></div></div>"));
		
		TableLayout layout = new TableLayout(2);
		layout.setCellVerticalAlign(VerticalAlignment.MIDDLE);
		layout.setCellHorizontalAlign(HorizontalAlignment.CENTER);
		layout.setWidth("98%");
		layout.setHeight("80%");
		
		content = new LayoutContainer(layout);
		// Layout on change makes the container re-lay itself out when loadChart adds the image,
		// without an explicit layout call.
		content.setLayoutOnChange(true);
		
		add(content);
	}

	@Override
	public void refreshContent() {
		// Redraws with whatever the controls currently hold, the same as pressing the go button.
		loadChart();
	}

	private void loadChart() {
		Date startDate = startDateField.getValue();
		Date endDate = endDateField.getValue();
		// A missing end date means now, so the chart runs up to the current time.
		if (endDate == null) {
			endDate = new Date();
		}
		
		// 验证起始日期要早期结束日期
		if (startDate != null && endDate != null) {
			// Equal dates fail too, because compareTo returns 0; the alert then shows and the
			// previous chart stays in place, since the container has not been cleared yet.
			if (startDate.compareTo(endDate) >= 0) {
				AppGlobal.alert(AppGlobal.getAppConstants().fromDateEailier());
				return;
			}
		}
		
		// Clearing before adding keeps at most one image in the container; the loading style stays
		// until the new image's load handler removes it.
		content.removeAll();
		content.addStyleName("view-loading");
		
		// With no start date, 0 (the epoch) is sent, leaving the range open at the start.
		final long startTime = (startDate != null) ? startDate.getTime() : 0;
		final long endTime = (endDate != null) ? endDate.getTime() : 0;
		
		
		Integer simpleValue = comboReportBy.getSimpleValue();

		final Image image = new Image();
		// Kept hidden until loaded so no partly drawn or empty image shows while the servlet
		// works.
		image.setVisible(false);
		
		String chartURL = AppGlobal.getBaseURL() + "ChartServlet.hd?portlet="
			+ "time_spend";

		// The by parameter is left out entirely when no report-by value is selected.
		if (simpleValue != null) {
			chartURL+="&by="+simpleValue;
		}

		chartURL+="&unit="+comboUnit.getSimpleValue();
		
		// With untouched controls the URL reads
		// portlet=time_spend&by=0&unit=0&starttime=0&endtime= the current time in milliseconds,
		// followed by closed and tm.
		chartURL += "&starttime=" + startTime + "&endtime=" + endTime;
		chartURL += "&closed=" + _checkBox.getValue();
		
		chartURL += "&tm=" + System.currentTimeMillis();			// prevent caching
		image.setUrl(chartURL);
		
		image.addLoadHandler(new LoadHandler() {
			@Override
			public void onLoad(LoadEvent event) {
				// Showing the image and dropping the loading style happen together, only once the
				// browser reports the image as loaded.
				image.setVisible(true);
					
				content.removeStyleName("view-loading");
			}
		});
		
		content.add(image);
	}
}
