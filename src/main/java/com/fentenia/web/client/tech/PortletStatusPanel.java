/*
 * A dashboard portlet that shows counts of open, on-hold and overdue tickets, grouped by type,
 * category or priority as chosen in a combo. Each load clears the content, marks it as loading and
 * sends getTicketByStatus with a fresh TicketByStatusCallback stored in pending. Only the callback
 * that is still pending may fill the content, so a reply to an older choice is dropped. Every
 * count is a link that builds search conditions for those tickets and opens them in a closable
 * advanced-search tab among the main tabs.
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style;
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
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.Condition;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketByStatus;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.PortletContentPanel;

import java.util.ArrayList;
import java.util.List;

public class PortletStatusPanel extends PortletContentPanel
{
	private LayoutContainer content;
	private SimpleComboBox2<String> combo;
	/**
	 * Callback of the latest request, compared by identity; a newer load replaces it, which makes
	 * earlier replies stale.
	 */
	private TicketByStatusCallback pending;

	public PortletStatusPanel()
	{
		this.setHeaderVisible(false);
		this.setStyleName("portlet-status-panel");
		
		//Content
		content = new LayoutContainer();
		content.setStyleName("portlet-status-panel-c");
		content.setLayoutOnChange(true);
		setScrollMode(Style.Scroll.AUTO);
		
		//Grouping selection combo
		combo = new SimpleComboBox2<String>();
		combo.setDisplayField("statusby");
		ListStore<SimpleComboStore<String>> statusbyStore = new ListStore<SimpleComboStore<String>>();
		combo.setStore(statusbyStore);
		// Every entry pairs a display label with the key sent to the service: "by_type",
		// "by_category" or "by_priority".
		statusbyStore.add(new SimpleComboStore<String>(AppGlobal.getAppConstants().byType(), "by_type", "statusby"));
		SimpleComboStore<String> cmbStore	= new SimpleComboStore<String>(AppGlobal.getAppConstants().byCategory(), "by_category", "statusby");
		statusbyStore.add(cmbStore);
		statusbyStore.add(new SimpleComboStore<String>(AppGlobal.getAppConstants().byPriority(), "by_priority", "statusby"));
		combo.setEditable(false);
		// Category is preset, so refreshContent loads "by_category" until the user picks another
		// entry.
		combo.setValue(cmbStore);
		combo.addListener(Events.Select, new Listener<BaseEvent>()
		{
			public void handleEvent(BaseEvent be)
			{
				SimpleComboStore<String> selection = combo.getValue();
				if (selection == null)
					return;
				
				loadPortletByStatus(selection.getValue());
			}
		});

		HorizontalPanel up = new HorizontalPanel();
		up.setVerticalAlign(Style.VerticalAlignment.MIDDLE);
		up.add(new Html("<div style=\"font-weight:bold;font-size:12px;padding:1px 2px 1px 10px\">"+AppGlobal.getAppConstants().ticketsBy()+":&nbsp; </div>"));
		up.add(combo);

		add(new Html("<div style=\"height:3px;overflow:hidden\"></div>"));
		add(up);
		add(new Html("<div style=\"height:7px;overflow:hidden;padding:3px 0px\"><div style=\"height:1px;overflow:hidden;background:rgb(225,225,225)\"></div></div>"));
		add(content);
	}

	private String getTypeLabel(String key)
	{
		if ("by_type".equals(key))
		{
			return AppGlobal.getAppConstants().labelType();
		}
		if ("by_category".equals(key))
		{
			return AppGlobal.getAppConstants().txtCategory();
		}
		if ("by_priority".equals(key))
		{
			return AppGlobal.getAppConstants().labelPriority();
		}
		return "&nbsp;";
	}
	
	/**
	 * Builds the search for one clicked count: an IS condition on the breakdown's property with
	 * the row's key ID, then a status condition, then one assigning the tickets to the current
	 * user. For example, the on-hold count of a category row with key ID 7 gives CATEGORY IS 7,
	 * STATUS IS 1 and ASSIGNED_TO IS the user's name. The totals row passes a null tbs, so only
	 * the status and assignee conditions are used.
	 */
	private void addStatusSearchTab(String key, TicketByStatus tbs, short status)
	{
		final List<Condition> conditions = new ArrayList<Condition>();
		if (tbs != null)
		{
			if ("by_type".equals(key))
			{
				Condition.NumberCondition nc = new Condition.NumberCondition();
				nc.setProperty(Ticket.Property.REQUEST_TYPE);
				nc.setComparator(Condition.Comparator.IS);
				// The casts require the key ID to be a Long for type and a Short for priority;
				// category goes through a string, so any numeric ID works, for example Integer 7
				// becomes "7" and then 7L.
				nc.setValue((Long) tbs.getKeyID());
				conditions.add(nc);
			}
			else if ("by_priority".equals(key))
			{
				Condition.NumberCondition nc = new Condition.NumberCondition();
				nc.setComparator(Condition.Comparator.IS);
				nc.setProperty(Ticket.Property.PRIORITY);
				nc.setValue((Short) tbs.getKeyID());
				conditions.add(nc);
			}
			else if ("by_category".equals(key))
			{
				Condition.NumberCondition nc = new Condition.NumberCondition();
				nc.setComparator(Condition.Comparator.IS);
				nc.setProperty(Ticket.Property.CATEGORY);
				nc
						.setValue(Long.parseLong(""
								+ tbs.getKeyID()));
				conditions.add(nc);
			}
			if (tbs.getKey() == null)
			{
			}
		}

		// Codes 0 and 1 match the status directly, while -1 means overdue: due date earlier than
		// the current time in milliseconds, with no status condition.
		if (status != -1)
		{
			Condition.NumberCondition nc = new Condition.NumberCondition();
			nc.setComparator(Condition.Comparator.IS);
			nc.setProperty(Ticket.Property.STATUS);
			nc.setValue(status);
			conditions.add(nc);
		} else
		{
			Condition.NumberCondition nc = new Condition.NumberCondition();
			nc.setProperty(Ticket.Property.DUE_DATE);
			nc.setComparator(Condition.Comparator.LT);
			nc.setValue(System.currentTimeMillis());
			conditions.add(nc);
		}
		Condition.StringCondition nc = new Condition.StringCondition();
		nc.setProperty(Ticket.Property.ASSIGNED_TO);
		nc.setComparator(Condition.Comparator.IS);
		nc.setValue(AppGlobal.getCurrentUser().getName());
		conditions.add(nc);

		final TabItem tab = new TabItem(AppGlobal.getAppConstants().txtAdvancedSearch());
		tab.setLayout(new FitLayout());
		tab.setClosable(true);
		final AdvancedSearchPanel content = new AdvancedSearchPanel(tab, conditions)
		{
			protected void submitSearch()
			{
			}
		};
		tab.add((Widget) content);
		HelpDesk.getMainPanel().getMainTabs().add(tab);
		// The new tab is added to the main tabs and brought to the front straight away.
		HelpDesk.getMainPanel().getMainTabs().setSelection(tab);
		tab.addListener(Events.Select, new Listener<BaseEvent>()
		{
			public void handleEvent(BaseEvent be)
			{
				if (tab.getItemCount() == 0)
				{
					content.advanceSearch();
				}
			}
		});
	}
	
	private void loadPortletByStatus(final String key)
	{
		// Old rows are removed at once, so the loading style shows on an empty area until the
		// reply arrives.
		content.removeAll();
		content.addStyleName("view-loading");
		pending = new TicketByStatusCallback(this, key);
		ServiceProvider.getInstance().getPortletService().getTicketByStatus(key, pending);
	}
	
	@Override
	public void refreshContent()
	{
		if (combo != null && combo.getValue() != null)
		{
			loadPortletByStatus(combo.getSimpleValue());
		} else
		{
			// "by_technician" is not one of the combo entries, so getTypeLabel gives "&nbsp;" for
			// it.
			loadPortletByStatus("by_technician");
		}
	}

	/**
	 * Shows the counts of one breakdown: a row per key with its open, on-hold and overdue counts,
	 * then their totals; a count opens its tickets.
	 */
	static class TicketByStatusCallback implements AsyncCallback<List<TicketByStatus>>
	{
		private PortletStatusPanel panel;
		private String key;

		TicketByStatusCallback(PortletStatusPanel panel, String key)
		{
			this.panel = panel;
			this.key = key;
		}

		public void onFailure(Throwable caught)
		{
			// Only the current request clears the loading style; the error is reported for stale
			// requests too.
			if (panel.pending == this)
				panel.content.removeStyleName("view-loading");
			AppGlobal.handleRequestException(caught);
		}

		public void onSuccess(List<TicketByStatus> statuses)
		{
			// A stale reply is dropped; a null list also returns, leaving the loading style and
			// adding no rows.
			if (panel.pending != this)
				return;
			if (statuses == null)
				return;
			panel.content.removeStyleName("view-loading");
			// The header row uses the breakdown's label and the three status names, with no links.
			panel.content.add(row("<div class=\"t by\">" + panel.getTypeLabel(key) + "</div>", "<div class=\"t\">" + AppGlobal.getAppConstants().statusOpen() + "</div>",
					"<div class=\"t\">" + AppGlobal.getAppConstants().statusOnhold() + "</div>", "<div class=\"t\">" + AppGlobal.getAppConstants().statusOverDue() + "</div>", false, null));
			int[] totals = new int[3];
			for (TicketByStatus tbs : statuses)
			{
				// Priority rows show the label for the Short key ID, and other rows show the key
				// text; String.valueOf turns a null key into "null" before it is escaped.
				String label = "by_priority".equals(tbs.getType()) ? AppGlobal.getPriorityLabel((Short) tbs.getKeyID()) : tbs.getKey();
				panel.content.add(row("<div class=\"l\">" + SafeHtmlUtils.htmlEscape(String.valueOf(label)) + "</div>", count(tbs.getNumberOpen(), "c"),
						count(tbs.getNumberOnHold(), "c"), count(tbs.getNumberOverDue(), "c"), true, tbs));
				// Column totals accumulate per status, for example open counts 3 and 2 give an
				// open total of 5.
				totals[0] += tbs.getNumberOpen();
				totals[1] += tbs.getNumberOnHold();
				totals[2] += tbs.getNumberOverDue();
			}
			// The totals row links with a null tbs, so its searches cover all keys.
			panel.content.add(row("<div class=\"ll\">" + AppGlobal.getAppConstants().total() + "</div>", count(totals[0], "lc"), count(totals[1], "lc"), count(totals[2], "lc"), true, null));
		}

		private static String count(int n, String style)
		{
			// a zero count is dimmed ("dc", "ldc")
			return "<span class=\"n " + (n == 0 ? (style.startsWith("l") ? "ldc" : "dc") : style) + "\">" + n + "</span>";
		}

		/**
		 * A row of a 40% label cell and three 20% cells; with links, the cells open the open (0),
		 * on-hold (1) and overdue (-1) tickets of tbs (null: of all keys).
		 */
		private HorizontalPanel row(String label, String open, String onHold, String overDue, boolean links, final TicketByStatus tbs)
		{
			HorizontalPanel hp = new HorizontalPanel();
			hp.setTableWidth("90%");
			hp.setSpacing(0);
			hp.setStyleName("portlet-status-hp");
			TableData td = new TableData();
			td.setWidth("40%");
			hp.add(new Html(label), td);
			String[] cells = {open, onHold, overDue};
			final short[] codes = {0, 1, -1};
			for (int i = 0; i < 3; i++)
			{
				td = new TableData();
				td.setWidth("20%");
				if (!links)
				{
					hp.add(new Html(cells[i]), td);
					continue;
				}
				// The second argument makes the anchor treat the cell as HTML, so the span markup
				// renders instead of showing as text.
				Anchor link = new Anchor(cells[i], true);
				link.setStyleName("lnk-portlet-status");
				// The code is copied into a final local so each anonymous handler captures its own
				// column's code.
				final short code = codes[i];
				link.addClickHandler(new ClickHandler()
				{
					public void onClick(ClickEvent event)
					{
						panel.addStatusSearchTab(key, tbs, code);
					}
				});
				hp.add(link, td);
			}
			return hp;
		}
	}
}
