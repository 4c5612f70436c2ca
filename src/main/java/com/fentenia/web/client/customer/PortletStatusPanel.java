/*
 * Shows a ticket-status portlet. A combo box chooses how tickets are broken down (by type, group,
 * technician, category or priority), and the table below lists, for each key, how many tickets are
 * open, on hold and overdue. Choosing a combo entry or calling refreshContent runs loadStatuses,
 * which clears the table, requests the counts from the portlet service and builds a header row,
 * one row per key and, for some breakdowns, a totals row. Every count is a link into
 * openStatusTab, which turns the breakdown, the row's key and the chosen status into filter
 * conditions and opens a closable tab holding a filtered TicketList. The shared requestSeq counter
 * ensures that only the latest request's reply draws the table.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.CategoryCondition;
import com.fentenia.data.Condition;
import com.fentenia.data.Condition.Comparator;
import com.fentenia.data.Condition.NumberCondition;
import com.fentenia.data.Ticket.Property;
import com.fentenia.data.TicketByStatus;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.User;
import com.fentenia.data.UserCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.PortletContentPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PortletStatusPanel extends PortletContentPanel {

	/**
	 * Receives the header, data and totals rows, each a HorizontalPanel; it is emptied at the
	 * start of each load.
	 */
	private LayoutContainer content;
	
	/**
	 * Each entry's value is the breakdown key sent to the server, and it is matched by the label
	 * and condition code below.
	 */
	private SimpleComboBox2<String> combo;
	
	/**
	 * Incremented on each load. A reply whose captured number no longer matches belongs to an
	 * older request and is ignored.
	 */
	private int requestSeq;
	
	public PortletStatusPanel() {
		setHeaderVisible(false);
		
		content = new LayoutContainer();
		setScrollMode(Scroll.AUTO);
		setStyleName("portlet-status-panel");
		
	
		content.setLayoutOnChange(true);
			
		
	    combo = new SimpleComboBox2<String>();
	    combo.setDisplayField("by");
	    ListStore<SimpleComboStore<String>> store = new ListStore<SimpleComboStore<String>>();
	    combo.setStore(store);
		
	    store.add(new SimpleComboStore(AppGlobal.getAppConstants().byType(),"by_type","by"));
	    store.add(new SimpleComboStore(AppGlobal.getAppConstants().byGroup(),"by_group","by"));
	    
	    // Kept in a variable so that it can be selected below as the default, which makes
	    // technician the first breakdown shown.
	    SimpleComboStore<String> combo2 = new SimpleComboStore<String>(AppGlobal.getAppConstants().byTechnician(),"by_technician","by");

	    store.add(combo2);

	    store.add(new SimpleComboStore(AppGlobal.getAppConstants().byCategory(),"by_category","by"));

	    store.add(new SimpleComboStore(AppGlobal.getAppConstants().byPriority(),"by_priority","by"));

		combo.setEditable(false);
		
	    combo.setValue(combo2);
	    
	    combo.addListener(Events.Select, new Listener<BaseEvent>() {

			@Override
			public void handleEvent(BaseEvent be) {
				loadStatuses(combo.getSimpleValue());
				
			}});
	    
	    HorizontalPanel toolPanel = new HorizontalPanel();
	    toolPanel.setVerticalAlign(VerticalAlignment.MIDDLE);
	    toolPanel.add(new Html("<div style=\"font-weight:bold;font-size:12px;padding:1px 2px 1px 10px\">"+AppGlobal.getAppConstants().ticketsBy()+":&nbsp; </div>"));
	    toolPanel.add(combo);
	    
	    
	    add(new Html("<div style=\"height:3px;overflow:hidden\"></div>"));
	    add(toolPanel);
	    add(new Html("<div style=\"height:7px;overflow:hidden;padding:3px 0px\"><div style=\"height:1px;overflow:hidden;background:rgb(225,225,225)\"></div></div>"));
	    
	    
	    content.setSize("100%", "80%");
	    add(content);
	}
	
	/**
	 * For a priority breakdown the row label comes from the priority lookup; every other breakdown
	 * uses the key text from the server.
	 */
	private String getStatusKeyLabel(TicketByStatus status){
		// a priority's key is its number
		if("by_priority".equals(status.getType()))
			return AppGlobal.getPriorityLabel((Short)status.getKeyID());
		return status.getKey();
	}

	/**
	 * Header text for the first column. An unrecognised key yields a non-breaking space, so the
	 * cell is not left empty.
	 */
	private String getBreakdownLabel(String by){
		if("by_type".equals(by))
			return AppGlobal.getAppConstants().labelType();
		else if("by_category".equals(by))
			return AppGlobal.getAppConstants().txtCategory();
		else if("by_group".equals(by))
			return AppGlobal.getAppConstants().labelGroupName();
		else if("by_technician".equals(by))
			return AppGlobal.getAppConstants().labelTechnician();
		else if("by_priority".equals(by))
			return AppGlobal.getAppConstants().labelPriority();
		else
			return "&nbsp;";
	}
	
	private void loadStatuses(final String by){
		// Example: two quick combo selections get seq 1 and seq 2. If reply 1 arrives last,
		// requestSeq is already 2, so reply 1 is dropped and the table shows the later breakdown.
		final int seq = ++requestSeq;
		content.removeAll();
		content.addStyleName("view-loading");
		ServiceProvider.getInstance().getPortletService().getTicketByStatus(by, new AsyncCallback<List<TicketByStatus>>() {
			@Override
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
				
			}

			@Override
			public void onSuccess(List<TicketByStatus> statuses) {
				if(seq!=requestSeq) return;
				// A null list leaves the table empty, with the loading style still set.
				if(statuses==null) return;
				content.removeStyleName("view-loading");
				
				HorizontalPanel hp = new HorizontalPanel();
				hp.setTableWidth("90%");
				hp.setSpacing(0);
				
				hp.setStyleName("portlet-status-hp");
				
				// The 40/20/20/20 column widths are repeated in every row so that the separate
				// panels line up as one table.
				TableData td = new TableData();
				td.setWidth("40%");
				hp.add(new Html("<div class=\"t by\">"+getBreakdownLabel(by)+"</div>"),td);
				
				 td = new TableData();
				td.setWidth("20%");
				hp.add(new Html("<div class=\"t\">"+AppGlobal.getAppConstants().statusOpen()+"</div>"),td);
				
				 td = new TableData();
				td.setWidth("20%");
				hp.add(new Html("<div class=\"t\">"+AppGlobal.getAppConstants().statusOnhold()+"</div>"),td);
				
				 td = new TableData();
				td.setWidth("20%");
				hp.add(new Html("<div class=\"t\">"+AppGlobal.getAppConstants().statusOverDue()+"</div>"),td);
				

				
				content.add(hp);		
				Iterator<TicketByStatus> iterator = statuses.iterator();
				
				// Running totals for the last row. Zero counts are skipped, which leaves the sums
				// unchanged.
				int opentotal = 0;
				int onholdtotal = 0;
				int overduetotal = 0;
				
				for(;iterator.hasNext();){
					final TicketByStatus status = iterator.next();
				
					hp = new HorizontalPanel();
					hp.setTableWidth("90%");
					hp.setStyleAttribute("margin", "1px 0px");
					hp.setStyleName("portlet-status-hp");
					hp.setSpacing(0);
					td = new TableData();
					td.setWidth("40%");
					// The label is HTML-escaped because it comes from the service reply and the
					// Html widget renders markup.
					hp.add(new Html("<div class=\"l\">"+SafeHtmlUtils.htmlEscape(String.valueOf(getStatusKeyLabel(status)))+"</div>"),td);
					
					// Anchor's second argument makes the count render as HTML. Zero counts get the
					// "dc" class and others get "c", but every count is clickable.
					Anchor link = new Anchor((status.getNumberOpen()==0?"<span class=\"n dc\">"+status.getNumberOpen()+"</span>":"<span class=\"n c\">"+status.getNumberOpen()+"</span>"),true);
					link.setStyleName("lnk-portlet-status");
					if(status.getNumberOpen()!=0){
						opentotal+=status.getNumberOpen();
					}
					
					link.addClickHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							// Passes 0 for open tickets; the next two links pass 1 for on hold and
							// -1 for overdue, which is how openStatusTab tells the columns apart.
							openStatusTab(by,status,(short)0);
						}
					});

					td = new TableData();
					td.setWidth("20%");
					hp.add(link,td);
					
					link = new Anchor(status.getNumberOnHold()==0?"<span class=\"n dc\">"+status.getNumberOnHold()+"</span>":"<span class=\"n c\">"+status.getNumberOnHold()+"</span>",true);
					link.setStyleName("lnk-portlet-status");
					if(status.getNumberOnHold()!=0){
						onholdtotal+=status.getNumberOnHold();
					}
					link.addClickHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							openStatusTab(by,status,(short)1);
						}
					});
					td = new TableData();
					td.setWidth("20%");
					hp.add(link,td);
					
					link = new Anchor(status.getNumberOverDue()==0?"<span class=\"n dc\">"+status.getNumberOverDue()+"</span>":"<span class=\"n c\">"+status.getNumberOverDue()+"</span>",true);
					link.setStyleName("lnk-portlet-status");
					if(status.getNumberOverDue()!=0){
						overduetotal+=status.getNumberOverDue();
					}
					link.addClickHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							openStatusTab(by,status,(short)-1);
						}
					});
					td = new TableData();
					td.setWidth("20%");
					hp.add(link,td);
										
					content.add(hp);
				}
				
				// no totals row for group and technician breakdowns
				if(!"by_group".equals(combo.getSimpleValue())&&!"by_technician".equals(combo.getSimpleValue())){
					 // The totals row uses the "ll", "ldc" and "lc" classes. Its links pass a null
					 // status, so openStatusTab adds no key condition and titles the tab with the
					 // total label.
					 hp = new HorizontalPanel();
					hp.setStyleName("portlet-status-hp");
					hp.setSpacing(0);
					hp.setTableWidth("90%");
					hp.setStyleAttribute("margin", "1px 0px");
					
					 td = new TableData();
					td.setWidth("40%");
					hp.add(new Html("<div class=\"ll\">"+AppGlobal.getAppConstants().total()+"</div>"),td);
					
					
					 td = new TableData();
					td.setWidth("20%");
					Anchor link = new Anchor(opentotal==0?"<span class=\"n ldc\">"+opentotal+"</span>":"<span class=\"n lc\">"+opentotal+"</span>",true);
					link.setStyleName("lnk-portlet-status");
					hp.add(link,td);
					link.addClickHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							openStatusTab(by,null,(short)0);
						}
					});
					
					 td = new TableData();
					td.setWidth("20%");
					
					link = new Anchor(onholdtotal==0?"<span class=\"n ldc\">"+onholdtotal+"</span>":"<span class=\"n lc\">"+onholdtotal+"</span>",true);
					link.setStyleName("lnk-portlet-status");
					hp.add(link,td);
					link.addClickHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							openStatusTab(by,null,(short)1);
						}
					});
					
					 td = new TableData();
					td.setWidth("20%");
					
					link = new Anchor(overduetotal==0?"<span class=\"n ldc\">"+overduetotal+"</span>":"<span class=\"n lc\">"+overduetotal+"</span>",true);
					link.setStyleName("lnk-portlet-status");
					hp.add(link,td);
					link.addClickHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							openStatusTab(by,null,(short)-1);
						}
					});
					
					content.add(hp);
					
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void openStatusTab(String by,TicketByStatus status,short ticketStatus){
		final List<Condition> conditions = new ArrayList<Condition>();
		String title = "";
		if(status!=null){
			title+=SafeHtmlUtils.htmlEscape(String.valueOf(getStatusKeyLabel(status)));
			if("by_type".equals(by)){
				NumberCondition c = new NumberCondition();
				c.setProperty(Property.REQUEST_TYPE);
				c.setComparator(Comparator.IS);
				c.setValue((Long)status.getKeyID());
				conditions.add(c);
			}else if("by_group".equals(by)){
				NumberCondition c = new NumberCondition();
				c.setComparator(Comparator.IS);
				c.setProperty(Property.GROUP);
				// The key is converted to text and parsed, as is also done for categories below.
				// Any key whose string form is a whole number works; a non-numeric key throws
				// NumberFormatException.
				c.setValue(Long.parseLong(""+status.getKeyID()));
				conditions.add(c);
			}else if("by_priority".equals(by)){
				NumberCondition c = new NumberCondition();
				c.setComparator(Comparator.IS);
				c.setProperty(Property.PRIORITY);
				c.setValue((Short)status.getKeyID());
				conditions.add(c);
			}else if("by_technician".equals(by)){
				UserCondition c = new UserCondition();
				c.setComparator(Comparator.IS);
				c.setProperty(Property.ASSIGNED_TO);
				// The user value is set only when both id and name are present. Otherwise the
				// ASSIGNED_TO condition is still added, but without a value.
				if(status.getKeyID()!=null&&status.getKey()!=null){
					User user = new User();
					user.setId((Long)status.getKeyID());
					user.setName(status.getKey());
					c.setValue(user);
				}
				conditions.add(c);
				
			}else if("by_category".equals(by)){
				
				CategoryCondition c = new CategoryCondition();
				c.setComparator(Comparator.IS);
				c.setProperty(Property.CATEGORY);
				long l = Long.parseLong(""+status.getKeyID());
				TicketCategory category = new TicketCategory();
				category.setID(l);
				c.setValue(category);
				conditions.add(c);
			}
			
			if(status.getKey()!=null){
				
			}
		}else
			title +=AppGlobal.getAppConstants().total();
		
		
		
		// -1 stands for overdue tickets
		if(ticketStatus!=-1){
			// For open and on hold, the status code itself becomes a STATUS IS condition, and the
			// status name is put in front of the title.
			NumberCondition c = new NumberCondition();
			c.setComparator(Comparator.IS);
			c.setProperty(Property.STATUS);
			c.setValue(ticketStatus);
			conditions.add(c);
			
			if(ticketStatus==0){
				title = AppGlobal.getAppConstants().statusOpen()+"/"+title;
			}else if(ticketStatus==1){
				title = AppGlobal.getAppConstants().statusOnhold()+"/"+title;
			}
		}else{
			title +="/"+AppGlobal.getAppConstants().statusOverDue();
			// Overdue means the status is neither 3 nor 2 and the due date is earlier than now
			// minus 24*3600000 ms (one day). Example: with now at 100,000,000, due dates below
			// 13,600,000 match.
			NumberCondition c0 = new NumberCondition();
			c0.setComparator(Comparator.IS_NOT);
			c0.setProperty(Property.STATUS);
			c0.setValue((short)3);
			conditions.add(c0);
			
			NumberCondition c1 = new NumberCondition();
			c1.setComparator(Comparator.IS_NOT);
			c1.setProperty(Property.STATUS);
			c1.setValue((short)2);
			conditions.add(c1);
			
			NumberCondition c = new NumberCondition();
			c.setProperty(Property.DUE_DATE);
			c.setComparator(Comparator.LT);
			c.setValue(System.currentTimeMillis()-(24*3600000));
			conditions.add(c);
		}
			
		if(title.length()==0){
			title = "View Tickets";
		}
					
		final TabItem tab = new TabItem(title);
		tab.setLayout(new FitLayout());
		tab.setClosable(true);
		// The anonymous subclass runs the filter from onRender, so filtering waits until the list
		// has been rendered; -1 is passed through unchanged.
		final TicketList list = new TicketList(tab){

			@Override
			protected void onRender(Element parent, int index) {
				super.onRender(parent, index);
				filter(-1, conditions);
			}
		};
	
		tab.add(list);
		HelpDesk.getMainPanel().getMainTabs().add(tab);
		HelpDesk.getMainPanel().getMainTabs().setSelection(tab);
		// Each later selection of the tab reloads its list.
		tab.addListener(Events.Select,new Listener<BaseEvent>() {

			@Override
			public void handleEvent(BaseEvent be) {

				list.refresh(tab);
			}
			
		});

		
	}
	
	

	@Override
	public void refreshContent() {
		if(combo!=null&&combo.getValue()!=null){
			loadStatuses(combo.getSimpleValue());
		}else{
			loadStatuses("by_technician");
		}
	}
}
