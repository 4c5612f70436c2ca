/*
 * Fills the shared home page with the end user's content. buildSummary fetches a map of ticket
 * counts and renders it as three fieldsets of count links (overview, priority and overdue).
 * buildAnnouncement fetches the news list and hands it to the base class's buildNewsPanel. Each
 * call puts a loading style on its container for as long as the request is pending. On failure it
 * writes the error's text into that container.
 */
package com.vellelor.web.client.end;

import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.vellelor.web.client.VelleLor;
import com.vellelor.web.client.ServiceProvider;
import com.vellelor.web.client.common.HomePanelBase;
import com.vellelor.web.shared.Announcement;
import com.vellelor.web.shared.HomeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePanel extends HomePanelBase {

	public HomePanel(boolean home, boolean hostEdition, HomeConfig config) {
		super(home, hostEdition, config);
	}

	public void buildSummary(final LayoutContainer container) {
		container.addStyleName("summary-panel-loading");
		ServiceProvider.getInstance().getHomeService().getSummary(new AsyncCallback<HashMap<String, String>>() {
			public void onSuccess(HashMap<String, String> result) {
				container.removeStyleName("summary-panel-loading");
				buildTicketSummary(container, result);
			}

			public void onFailure(Throwable caught) {
				container.removeStyleName("summary-panel-loading");
				// The Throwable is concatenated, so its toString text is what appears inside the
				// div.
				container.add(new Html("<div>" + caught + "</div>"));
			}
		});
	}

	public void buildAnnouncement(final LayoutContainer container) {
		container.addStyleName("news-panel-loading");
		final HashMap req = VelleLor.prepareRequestParameters();
		ServiceProvider.getInstance().getHomeService().getNews(req, new AsyncCallback<ArrayList<Announcement>>() {
			public void onSuccess(ArrayList<Announcement> result) {
				container.removeStyleName("news-panel-loading");
				addNewsPanel(container, result);
			}

			public void onFailure(Throwable caught) {
				container.removeStyleName("news-panel-loading");
				container.add(new Html("<div>" + caught + "</div>"));
			}
		});
	}

	/**
	 * A null map adds nothing. Each count is read by key (totalTicket, openTicket, pendingTicket,
	 * solvedTicket, closedTicket, overdueTicket, dueTodayTicket) and turned into a link with
	 * expand "mine" and a view name. With _home true, an open count of "2" links to the helpdesk
	 * page with jump=mine&view=open&r=2.
	 */
	private void buildTicketSummary(LayoutContainer container, Map<String, String> result) {
		if (result == null)
			return;
		ContentPanel panel = new ContentPanel();
		panel.setHeadingHtml("My Tickets");
		panel.setStyleName("summary-content-panel");

		LayoutContainer ct = new LayoutContainer();
		ct.setStyleName("summary-body");

		FieldSet fieldSet = new FieldSet();
		fieldSet.setHeadingHtml(CONSTANTS.overview());
		LayoutContainer ct3 = new LayoutContainer();
		ct3.setStyleName("row");
		ct3.add(createItem(createLink(result.get("totalTicket"), "mine", "total"), CONSTANTS.total(),
				"item-total item-first"));
		ct3.add(createClear());
		fieldSet.add(ct3);
		ct.add(fieldSet);

		fieldSet = new FieldSet();
		fieldSet.setHeadingHtml(CONSTANTS.priority());
		ct3 = new LayoutContainer();
		ct3.setStyleName("row");
		ct3.add(createItem(createLink(result.get("openTicket"), "mine", "open"), CONSTANTS.open(),
				"item-open item-first"));
		ct3.add(createItem(createLink(result.get("pendingTicket"), "mine", "pending"), CONSTANTS.pending(),
				"item-normal"));
		ct3.add(createItem(createLink(result.get("solvedTicket"), "mine", "solved"), CONSTANTS.solved(), "item-solved"));
		ct3.add(createItem(createLink(result.get("closedTicket"), "mine", "closed"), CONSTANTS.closed(), "item-closed"));
		ct3.add(createClear());
		fieldSet.add(ct3);
		ct.add(fieldSet);

		fieldSet = new FieldSet();
		fieldSet.setHeadingHtml(CONSTANTS.overdue());
		ct3 = new LayoutContainer();
		ct3.setStyleName("row");
		ct3.add(createItem(createLink(result.get("overdueTicket"), "mine", "overdue"), CONSTANTS.overdue(),
				"item-overdue item-first"));
		ct3.add(createItem(createLink(result.get("dueTodayTicket"), "mine", "due"), CONSTANTS.dueToday(), "item-due"));
		ct3.add(createClear());
		fieldSet.add(ct3);
		ct.add(fieldSet);

		panel.add(ct);
		// Inserting at index 0 keeps the ticket summary above the welcome panel, which
		// buildWelcome appends, whichever response arrives first.
		container.insert(panel, 0);
	}

	/**
	 * A null or empty news list adds nothing to the container.
	 */
	private void addNewsPanel(LayoutContainer container, List<Announcement> announcements) {
		buildNewsPanel(container, announcements);
	}
}
