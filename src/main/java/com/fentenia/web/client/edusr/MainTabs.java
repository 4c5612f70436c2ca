/*
 * Builds the main tab strip: home, an optional ticket-search tab, my tickets, FAQs and profile.
 * Each tab starts empty with a loading style and builds its content only when it is first
 * selected, mostly inside GWT.runAsync so that code loads on demand. The search and history panels
 * set a "refresh" data flag on their tab when they need reloading, and the next selection of that
 * tab reloads the tickets and clears the flag. The constructor ends by choosing the start-up tab.
 */
package com.fentenia.web.client.edusr;

import com.common.client.ui.ClientState;
import com.common.client.ui.CommonClientBundle;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.data.PrefGlobal;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.comm.MainTabsBase;
import com.fentenia.web.client.comm.SearchTicketPanel;
import com.vellelor.web.client.end.HomePanel;

public class MainTabs extends MainTabsBase
{
	/**
	 * tabHome is created at field initialization and the other tabs in the constructor; tabSearch
	 * stays null when the user may not search.
	 */
	TabItem tabHome=new TabItem(AppGlobal.getAppConstants().tabHome());
	TabItem tabSearch;
	TabItem tabHistory;
	TabItem tabFaq;
	TabItem tabProfile;
	
	public MainTabs()
	{
		super();
		
		add(tabHome);
		tabHome.addListener(Events.Select, new Listener<ComponentEvent>(){
			@Override
			public void handleEvent(ComponentEvent be)
			{
				// An item count of zero means the home content has not been built yet, so later
				// selections reuse it; unlike the other tabs, home content is built without
				// runAsync.
				if (tabHome.getItemCount() == 0)
				{
					tabHome.removeStyleName("tab-panel-loading");
					tabHome.add((Widget) new HomePanel(false, ClientState.getInstance().isHostedEdition(), AppGlobal.getPrefCustomer().getHomeConfig()){
						@Override
						protected void viewTickets(String option, String ticketId) {
						} 
					});
					tabHome.layout();
				}
			}
		});

		PrefGlobal.PrefClientPermission prefClientPermission = AppGlobal.getPrefCustomer().getPrefPermission().getPrefClientPermission();
		// Search is offered when the client permission allows viewing all tickets, or when the
		// user's role is anything other than 3.
		boolean b = (prefClientPermission != null && prefClientPermission.canViewAllTickets())? true : false;
		// role 3 is the end user role
		b = b || (AppGlobal.getCurrentUser().getRole() != 3);
		if (b) {
			tabSearch = new TabItem(AppGlobal.getAppConstants().tabSearchTickets());
			tabSearch.setLayout(new FitLayout());
			tabSearch.setIcon(AbstractImagePrototype.create(CommonClientBundle.INSTANCE.search()));
			tabSearch.setStyleName("tab-panel tab-panel-loading");
			add(tabSearch);
			tabSearch.addListener(Events.Select, new Listener<ComponentEvent>(){
			@Override
				public void handleEvent(ComponentEvent be) {
					if (tabSearch.getItemCount() == 0) {
						// If loading fails, the shared handler reports the error and the tab stays
						// empty, so the next selection calls runAsync again.
						GWT.runAsync(new RunAsyncCallback() {
								public void onFailure(Throwable caught) {
									AppGlobal.handleRunAsyncException(caught);
								}
	
								public void onSuccess() {
									tabSearch.removeStyleName("tab-panel-loading");
									SearchTicketPanel p = new SearchTicketPanel(){
										@Override
										protected void refreshRequired() {
											tabSearch.setData("refresh", "true");
										}
									};
									tabSearch.add((Widget) p);
									tabSearch.layout();
								}
						});
					} else {
						// Reloads only when the built panel has flagged a refresh; the flag is
						// reset first, so one request triggers one reload.
						if ("true".equals(tabSearch.getData("refresh"))) {
							tabSearch.setData("refresh", "false");
							((SearchTicketPanel)tabSearch.getItem(0)).loadTickets();
						}
					}
				}
			});
		}

		tabHistory = new TabItem(AppGlobal.getAppConstants().tabMyTickets());
		tabFaq = new TabItem(AppGlobal.getAppConstants().tabFAQs());
		tabProfile = new TabItem(AppGlobal.getAppConstants().txtAdmin());

		tabHome.setLayout(new FitLayout());
		tabHistory.setLayout(new FitLayout());
		tabFaq.setLayout(new FitLayout());
		tabProfile.setLayout(new FitLayout());
		
		tabHome.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.home()));
		tabHistory.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.history()));
		tabFaq.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.faq()));
		tabProfile.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.preference()));

		tabHome.setStyleName("tab-panel tab-panel-loading");
		tabHistory.setStyleName("tab-panel tab-panel-loading");
		tabFaq.setStyleName("tab-panel tab-panel-loading");
		tabProfile.setStyleName("tab-panel tab-panel-loading");
		
		tabHistory.addListener(Events.Select, new Listener<ComponentEvent>(){
			@Override
			public void handleEvent(ComponentEvent be)
			{
				if(tabHistory.getItemCount()==0)
				{
					GWT.runAsync(new RunAsyncCallback(){

						public void onFailure(Throwable caught)
						{
							AppGlobal.handleRunAsyncException(caught);
						}

						public void onSuccess()
						{
							tabHistory.removeStyleName("tab-panel-loading");
							TabHistory tabHistoryPanel=new TabHistory(){
								@Override
								protected void refreshRequired()
								{
									tabHistory.setData("refresh","true");
								}
							};
							tabHistory.add((Widget) tabHistoryPanel);
							tabHistory.layout();
							// The new history panel fetches its data only after it is added and
							// laid out; later selections use loadTickets when flagged.
							tabHistoryPanel.loadHistory();
						}
					});
				}
				else
				{
					if("true".equals(tabHistory.getData("refresh")))
					{
						tabHistory.setData("refresh","false");
						((TabHistory)tabHistory.getItem(0)).loadTickets();
					}
				}
			}
		});
		
		tabFaq.addListener(Events.Select, new Listener<ComponentEvent>(){
			@Override
			public void handleEvent(ComponentEvent be)
			{
				if(tabFaq.getItemCount()==0)
				{
					GWT.runAsync(new RunAsyncCallback(){

						public void onFailure(Throwable caught)
						{
							AppGlobal.handleRunAsyncException(caught);
						}

						public void onSuccess()
						{
							tabFaq.removeStyleName("tab-panel-loading");
							TabFAQ tabFAQPanel=new TabFAQ();
							tabFaq.add((Widget) tabFAQPanel);
							tabFaq.layout();
							tabFAQPanel.loadFAQs();
						}
					});
				}
			}
		});
		
		tabProfile.addListener(Events.Select, new Listener<ComponentEvent>(){
			@Override
			public void handleEvent(ComponentEvent be)
			{
				if(tabProfile.getItemCount()==0)
				{
					GWT.runAsync(new RunAsyncCallback(){

						public void onFailure(Throwable caught)
						{
							AppGlobal.handleRunAsyncException(caught);
						}

						public void onSuccess()
						{
							tabProfile.removeStyleName("tab-panel-loading");
							tabProfile.add((Widget) new TabProfile());
							tabProfile.layout();
						}
					});
				}
				
			}
		});
		
		// These tabs are added after their listeners, and before selectStartUpTab, so that any of
		// them can be selected there.
		add(tabHistory);
		add(tabFaq);
		add(tabProfile);
		selectStartUpTab();
	}
	
	@Override
	protected void selectStartUpTab()
	{
		// Precedence: a jump handled by checkJumpTab, then the "tab" URL parameter, then a "_Tid"
		// cookie, then the personal start-up preference, and otherwise my tickets.
		if(checkJumpTab())
			return;
		String tabParam=AppGlobal.getParameter("tab");
		String jump=AppGlobal.getParameter("jump");
		if(tabParam!=null)
		{
			// A "jump" of "mine" counts only when a "tab" parameter is also present. Any "tab"
			// value returns here, so an unknown value, or "search" without a search tab, selects
			// nothing.
			if("history".equals(tabParam) || "mine".equals(jump))
			{
				setSelection(tabHistory);
			}
			else if("search".equals(tabParam))
			{
				if(tabSearch!=null)
					setSelection(tabSearch);
			}
			else if("faq".equals(tabParam))
			{
				setSelection(tabFaq);
			}
			else if("profile".equals(tabParam))
			{
				setSelection(tabProfile);
			}	
			return;
		}
		
		String tid=AppCookie.getCookie("_Tid");
		// Any "_Tid" cookie selects my tickets ahead of the stored preference.
		if(tid!=null)
		{
			setSelection(tabHistory);
			return;
		}
		
		if(AppGlobal.getPrefPersonal()!=null && AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab()!=null)
		{
			String tab = AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab().getStartUpTab();
			// Matches the keys that the appearance preference panel stores; any other value falls
			// back to my tickets.
			if("t_history".equals(tab))
			{
				setSelection(tabHistory);
			}
			else if("t_faq".equals(tab))
			{
				setSelection(tabFaq);
			}
			else if("t_profile".equals(tab))
			{
				setSelection(tabProfile);
			}
			else{
				setSelection(tabHistory);
			}
		}
		else{
			setSelection(tabHistory);
		}
	}
}
