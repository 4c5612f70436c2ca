/*
 * Shows the server's event log for one day as rows of date, operator, action, description and a
 * Summary link. Each link shows or hides a hidden block with that event's summary. Picking a date
 * in the header's date menu clears the rows and requests that day's events. Responses arrive
 * through EventLogsCallback, and only the callback from the latest request may add rows. Text
 * fields are escaped as plain text, while the summary is passed through a simple HTML sanitizer so
 * that basic markup survives.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.extjs.gxt.ui.client.widget.menu.DateMenu;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelLogEvent;

import java.util.Date;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import java.util.ArrayList;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;

public class EventLogPanel extends ContentPanel {
	/**
	 * Holds one child per event row; it is emptied each time a new day is requested.
	 */
	private LayoutContainer container;
	/**
	 * Identity of the callback for the newest request, compared by reference to drop responses for
	 * earlier dates.
	 */
	private EventLogsCallback pendingLoad;
	
	public EventLogPanel() {
		setHeaderVisible(false);
		setLayoutOnChange(true);
		setLayout(new FitLayout());
		buildHeader();
		container = new LayoutContainer();
		container.setStyleAttribute("padding", "10px");
		container.setLayoutOnChange(true);
		container.setScrollMode(Scroll.AUTO);
		add(container);
		// The first load uses today's date; later loads come from the date menu.
		loadEvents(new Date());
	}
	
	private void loadEvents(Date date) {
		// Rows are removed at once, so the old day disappears before the new response arrives.
		container.removeAll();
		EventLogsCallback callback = new EventLogsCallback(this);
		// This is set before the request is sent, so any response from an earlier request no
		// longer matches and is ignored.
		pendingLoad = callback;
		ServiceProvider.getInstance().getMainService().getEventLogs(date, callback);
	}
	
	private void buildHeader() {
		LayoutContainer panelHeader = new LayoutContainer();
		panelHeader.setStyleAttribute("padding", "3px 10px");
		panelHeader.setStyleName("log-header");
		HorizontalPanel panel = new HorizontalPanel();
	    panel.setTableWidth("100%");
	    
	    TableData td_date = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
	    HorizontalPanel hpData = new HorizontalPanel();
	    final Button button = new Button();
        button.setIconStyle("icon-btn-date-picker");
        hpData.add(new Html("Date"), td_date);
        hpData.add(new Html("&nbsp;"));
	    final DateMenu date = new DateMenu();
	    button.addSelectionListener(new SelectionListener<ButtonEvent>() {
	      public void componentSelected(ButtonEvent ce) {
	        // Opens the calendar 106 pixels to the left of the button's left edge and 20 pixels
	        // below its top.
	        date.showAt(button.getAbsoluteLeft() - 106, button.getAbsoluteTop() + 20);
	      }
	    });
	    hpData.add(button, new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE));
	    date.addListener(Events.Select, new DateSelectListener(this, date));
	    td_date = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
	    // The header widths of 180, 120, 80, flexible and 80 are repeated in addLogRow; change
	    // both places together or the columns will not line up.
	    td_date.setWidth("180px");
	    panel.add(hpData, td_date);
	    
	    TableData td_user = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
	    td_user.setWidth("120px");
	    panel.add(new Html("Operator"), td_user);
	    TableData td_action = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
	    td_action.setWidth("80px");
	    panel.add(new Html("Action"), td_action);
	    TableData td_des = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
	    panel.add(new Html("Description"), td_des);
	    TableData td_summary = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
	    td_summary.setWidth("80px");
	    panel.add(new Html("More"), td_summary);
	    
	    panelHeader.add(panel);
	    panelHeader.setStyleAttribute("borderBottom", "1px solid rgb(225,225,225)");
	    panel.setStyleAttribute("fontWeight", "bold");
	    
        setTopComponent(panelHeader); 
	}
	
	/**
	 * Builds one event line and a summary block below it, starts with the summary hidden, and
	 * appends both to the container in response order.
	 */
	private void addLogRow(ModelLogEvent model) {
		final LayoutContainer containerSummary = new LayoutContainer();	
	    containerSummary.add(new Html(sanitize(model.getSummary())));
		containerSummary.setVisible(false);
		containerSummary.setStyleAttribute("padding", "8px");
		containerSummary.setStyleAttribute("marginBottom", "8px");
		containerSummary.setStyleAttribute("backgroundColor", "#FBFBFB");
		
		final LayoutContainer panelLine = new LayoutContainer();
		panelLine.setStyleName("event-log");
        
	    HorizontalPanel panel = new HorizontalPanel();
	    panel.setTableWidth("100%");
	    TableData td_date = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
	    td_date.setWidth("180px");
	    panel.add(new Html(escape(model.getDate())), td_date);
	    
	    TableData td_user = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
	    td_user.setWidth("120px");
	    panel.add(new Html(escape(model.getUser())), td_user);
	    TableData td_action = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
	    td_action.setWidth("80px");
	    panel.add(new Html(escape(model.getAction())), td_action);
	    TableData td_des = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);	    
	    panel.add(new Html(escape(model.getDescription())), td_des);
	    Anchor anchor = new Anchor("Summary");
	    anchor.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				containerSummary.setVisible(!containerSummary.isVisible());
				// The line is laid out again so its height follows the summary being shown or
				// hidden.
				panelLine.layout();
			}
		});
	    TableData td_summary = new TableData(HorizontalAlignment.LEFT, VerticalAlignment.MIDDLE);
	    td_summary.setWidth("80px");
	    panel.add(anchor, td_summary);
	    
	    panelLine.add(panel);
	    panelLine.add(containerSummary);
	    container.add(panelLine);
	}

	/**
	 * Null passes through unchanged rather than becoming text.
	 */
	private static String escape(String text) {
		return text == null ? null : SafeHtmlUtils.htmlEscape(text);
	}

	private static String sanitize(String html) {
		return html == null ? null : SimpleHtmlSanitizer.sanitizeHtml(html).asString();
	}

	/**
	 * These static wrappers let the nested static classes reach the private methods.
	 */
	static void addLogRowTo(EventLogPanel panel, ModelLogEvent model) {
		panel.addLogRow(model);
	}

	static void loadEventsFor(EventLogPanel panel, Date date) {
		panel.loadEvents(date);
	}

	static class EventLogsCallback implements AsyncCallback<ArrayList<ModelLogEvent>> {
		final EventLogPanel owner;

		EventLogsCallback(final EventLogPanel panel) {
			this.owner = panel;
		}

		public void onFailure(Throwable e) {
			AppGlobal.handleRequestException(e);
		}

		public void onSuccess(ArrayList<ModelLogEvent> result) {
			// Only the most recent request may fill the list.
			if (this.owner.pendingLoad != this) {
				return;
			}
			// A null or empty result leaves the list empty, because loadEvents has already cleared
			// it.
			if ((result != null) && (result.size() > 0)) {
				for (ModelLogEvent model : result) {
					EventLogPanel.addLogRowTo(this.owner, model);
				}
			}
		}
	}

	static class DateSelectListener implements Listener<MenuEvent> {
		final DateMenu menu;
		final EventLogPanel owner;

		DateSelectListener(final EventLogPanel panel, DateMenu dateMenu) {
			this.owner = panel;
			this.menu = dateMenu;
		}

		public void handleEvent(MenuEvent me) {
			// The menu is closed first, then the day it holds is loaded, which replaces the
			// current rows.
			this.menu.hide();
			EventLogPanel.loadEventsFor(this.owner, this.menu.getDate());
		}
	}
}
