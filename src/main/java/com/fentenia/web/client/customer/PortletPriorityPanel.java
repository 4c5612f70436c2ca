/*
 * Shows a ticket-by-priority portlet: a toolbar with two date fields and a go button, then a
 * two-column table that holds a server-drawn chart image and a clickable legend. Pressing the
 * button runs refreshContent, which turns the dates into epoch milliseconds and calls loadChart.
 * loadChart clears the table and requests the image. Only after the image has loaded does it ask
 * the portlet service for the counts, which renderStatistics turns into the legend. Each legend
 * count opens the ticket list filtered by that priority and by the same time range.
 */
package com.fentenia.web.client.customer;

import com.common.client.data.ChartStatisticInfo;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.IconButton;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.layout.TableLayout;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Image;
import com.fentenia.data.Condition;
import com.fentenia.data.Condition.Comparator;
import com.fentenia.data.Condition.NumberCondition;
import com.fentenia.data.Ticket.Property;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.BaseAsyncCallback;
import com.fentenia.web.client.comm.PortletContentPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PortletPriorityPanel extends PortletContentPanel  {

	private DateField startDateField;
	private DateField endDateField;	
	/**
	 * Two-column table with the chart in its first cell and the legend in its second; it is
	 * emptied at the start of every load.
	 */
	private LayoutContainer content;
	
	public PortletPriorityPanel() {
		setHeaderVisible(false);
		setScrollMode(Scroll.AUTO);
		setStyleName("portlet-priority-panel");
			
		HorizontalPanel toolBarPanel = new HorizontalPanel();

		startDateField = new DateField();
	
		toolBarPanel.add(new Html("&nbsp;<span style=\"font-weight:bold;color:rgb(55,128,99)\">"+AppGlobal.getAppConstants().from()+":&nbsp; </span>"));
		toolBarPanel.add(startDateField);
		
		
		toolBarPanel.add(new Html("&nbsp;<span style=\"font-weight:bold;color:rgb(55,128,99)\">"+AppGlobal.getAppConstants().to()+":&nbsp; </span>"));

		endDateField = new DateField();
		toolBarPanel.setVerticalAlign(VerticalAlignment.MIDDLE);
		toolBarPanel.add(endDateField);
		toolBarPanel.add(new IconButton("icon-btn-go",new SelectionListener<IconButtonEvent>(){

			@Override
			public void componentSelected(IconButtonEvent ce) {
				refreshContent();
			}
			
		}));
		
		add(new Html("<div style=\"height:3px;overflow:hidden\"></div>"));
		add(toolBarPanel);
		add(new Html("<div style=\"height:7px;overflow:hidden;padding:3px 0px\"><div style=\"height:1px;overflow:hidden;background:rgb(225,225,225)\"></div></div>"));
		
		TableLayout tl = new TableLayout(2);
		tl.setCellVerticalAlign(VerticalAlignment.MIDDLE);
		tl.setWidth("98%");
		tl.setHeight("80%");
		 content = new LayoutContainer(tl);
		 content.setLayoutOnChange(true);	
		 add(content);
	
	}
	
	/**
	 * Rebuilds the table for one request. A startTime and endTime of 0 mean no range, and
	 * refreshContent passes that whenever either date is empty.
	 */
	private void loadChart(final long startTime,final long endTime){
		content.removeAll();
		content.addStyleName("view-loading");
		
		// Kept hidden so that no partial image shows while the "view-loading" style marks the
		// table as busy.
		final Image chart = new Image();
		chart.setVisible(false);
		// The current time in the URL makes every request address different, so the browser
		// fetches a new image instead of reusing a cached one.
		String url = AppGlobal.getBaseURL()+"ChartServlet.hd?portlet="+"ticket_by_priority"+"&time="+System.currentTimeMillis();
		// a time range is only sent when both dates are set and in order
		if(startTime<endTime)
			url += "&starttime="+startTime+"&endtime="+endTime;
		chart.setUrl(url);
		
		chart.addLoadHandler(new LoadHandler(){

			@Override
			public void onLoad(LoadEvent event) { 
				chart.setVisible(true);
				content.removeStyleName("view-loading");
				// the chart servlet keeps the counts it drew in the session for the legend
				ServiceProvider.getInstance().getPortletService().getCharInfo("ticket_by_priority", new BaseAsyncCallback<List<ChartStatisticInfo>>() {
					public void onSuccess(List<ChartStatisticInfo> stats) {
						// The legend is added after the chart, so it lands in the table's second
						// column. The same time range is passed on so that legend clicks filter by
						// it.
						renderStatistics(stats, startTime, endTime);
					}
				});
			}
			
		});

	
		// The chart takes the right-aligned 52% cell, which leaves the 45% cell beside it for the
		// legend.
		TableData td = new TableData();
		td.setWidth("52%");
		td.setHorizontalAlign(HorizontalAlignment.RIGHT);
		content.add(chart,td);

	}

	@Override
	public void refreshContent() {
		// Both dates must be set for a range. Example: start 1,000 and end 2,000 send that range;
		// with only one date set, both times stay 0 and no range is sent; with end before start,
		// the times are set but loadChart still omits them.
		Date startdate = startDateField.getValue(); 
		Date enddate =  endDateField.getValue();
		long startTime = 0;
		long endTime = 0;
		if(startdate!=null&&enddate!=null){
			startTime = startdate.getTime();
			endTime = enddate.getTime();
		}	
		loadChart(startTime,endTime);
	}
	
	private void renderStatistics(List<ChartStatisticInfo> stats,final long startTime,final long endTime){
		// A missing or empty list leaves the chart alone in the table, with no legend.
		if(stats==null||stats.size()==0) return;
		LayoutContainer container = new LayoutContainer();
		Iterator<ChartStatisticInfo> iterator = stats.iterator();
		for(;iterator.hasNext();){
			final ChartStatisticInfo csi = iterator.next();
			
			
			
			HorizontalPanel hp  = new HorizontalPanel();
			hp.setVerticalAlign(VerticalAlignment.MIDDLE);
			Html label = new Html();
			label.setHtml("<div style=\"margin:5px;width:10px;height:10px;overflow:hidden;border:1px solid gray;background:rgb("+csi.getColor().getR()+","+csi.getColor().getG()+","+csi.getColor().getB()+");\">&nbsp;</div>");
			hp.add(label);
			hp.add(new Html(SafeHtmlUtils.htmlEscape(String.valueOf(priorityLabel((Short)csi.getKey())))));
			
			String val = "";
			// Zero counts render gray with a text cursor and other counts blue and underlined.
			// Both kinds are still links with the same click handler.
			if(csi.getValue().intValue()==0){
				val = "<span style=\"font-size:10px;font-weight:bold;color:gray;cursor:text\">"+csi.getValue()+"</span>";
			}else{
				val = "<span style=\"font-size:10px;color:blue;font-weight:bold;text-decoration:underline\">"+csi.getValue()+"</span>";
			}
		 
			Anchor link = new Anchor(val,true);
			link.setStyleName("lnk-portlet");
			link.addClickHandler(new ClickHandler(){

				@Override
				public void onClick(ClickEvent event) {
					Short priority = (Short)csi.getKey();
					// A null key or -1 opens the full ticket list for the range with no
					// conditions. Any other key adds a single PRIORITY IS condition for that key.
					if(priority==null||(priority!=null&&priority==-1)){
						HelpDesk.getMainPanel().openAllTicketList(-1L, startTime, endTime,null);
					}else if(priority!=null){
						List<Condition> conditions = new ArrayList<Condition>();
						NumberCondition c = new NumberCondition();
						c.setComparator(Comparator.IS);
						c.setProperty(Property.PRIORITY);
						c.setValue(priority);
						conditions.add(c);
						HelpDesk.getMainPanel().openAllTicketList(-1L, startTime, endTime,conditions);
					}
				}
				
			});
			hp.add(link);
			container.add(hp);
		}
		TableData td = new TableData();
		td.setWidth("45%");
		td.setHorizontalAlign(HorizontalAlignment.LEFT);
		content.add(container,td);
		
	}
	
	/**
	 * Uses the same app-wide priority lookup that PortletStatusPanel uses for its priority rows.
	 */
	private String priorityLabel(Short priorityCode){
		return AppGlobal.getPriorityLabel(priorityCode);
	}
}
