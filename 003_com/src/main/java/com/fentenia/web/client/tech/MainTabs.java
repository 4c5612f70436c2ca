/*
 * Builds the application's main tab bar: home, dashboard, tickets, report, FAQ, users and admin
 * tabs, each with an icon and a fit layout. Tab content is created on the tab's Select event
 * rather than up front; the home handler builds its panel on the first selection only. Tabs are
 * added in a different order from the fields: home, dashboard, ticket, report, FAQ, user,
 * preference. Once every tab is in place, selectStartUpTab picks the tab to open.
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.comm.MainTabsBase;
import com.vellelor.web.client.agent.HomePanel;

public class MainTabs extends MainTabsBase
{
	TabItem tabHome			= new TabItem(AppGlobal.getAppConstants().tabHome());
	TabItem tabDashboard	= new TabItem(AppGlobal.getAppConstants().tabDashboard());
	TabItem tabUser			= new TabItem(AppGlobal.getAppConstants().tabUsers());
	TabItem tabTicket		= new TabItem(AppGlobal.getAppConstants().tabTickets());
	TabItem tabFaq			= new TabItem(AppGlobal.getAppConstants().tabFAQs());
	/**
	 * Built in the constructor rather than in an initializer; it gets an icon, a layout and a
	 * Select listener, but no style names.
	 */
	private TabItem _tabReport;
	TabItem tabPreference	= new TabItem(AppGlobal.getAppConstants().tabAdmin());

	public MainTabs()
	{
		tabHome.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.home()));
		tabDashboard.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.dashboard()));
		tabUser.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.users()));
		tabTicket.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.tickets()));
		tabFaq.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.faq()));
		tabPreference.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.preference()));

		tabHome.setStyleName("tab-panel tab-panel-loading");
		tabDashboard.setStyleName("tab-panel tab-panel-loading");
		tabUser.setStyleName("tab-panel tab-panel-loading");
		tabTicket.setStyleName("tab-panel tab-panel-loading");
		tabFaq.setStyleName("tab-panel tab-panel-loading");
		tabPreference.setStyleName("tab-panel tab-panel-loading");

		tabHome.setLayout(new FitLayout());
		tabDashboard.setLayout(new FitLayout());
		tabUser.setLayout(new FitLayout());
		tabTicket.setLayout(new FitLayout());
		tabFaq.setLayout(new FitLayout());
		tabPreference.setLayout(new FitLayout());

		tabHome.addListener(Events.Select, new Listener<ComponentEvent>()
		{
			public void handleEvent(ComponentEvent be)
			{
				// An empty tab means the home panel has not been built yet, so it is created once
				// and later selections reuse it.
				if (tabHome.getItemCount() == 0)
				{
					tabHome.removeStyleName("tab-panel-loading");
					HomePanel homePanel = new HomePanel(false, ClientState.getInstance().isHostedEdition(),AppGlobal.getPrefCustomer().getHomeConfig())
					{
						@Override
						protected void viewTickets(String ticketIDs, String title)
						{
							tabViewTickets(ticketIDs, title);
						}
					};
					
					tabHome.add(homePanel);
					// Lays out again after adding so that the fit layout sizes the new home panel.
					tabHome.layout();
				}
			}
		});
		tabDashboard.addListener(Events.Select, new MainTabs$2(this));
		tabUser.addListener(Events.Select, new MainTabs$3(this));
		tabTicket.addListener(Events.Select, new MainTabs$4(this));
		tabFaq.addListener(Events.Select, new MainTabs$5(this));
		tabPreference.addListener(Events.Select, new MainTabs$6(this));
		_tabReport = new TabItem(AppGlobal.getAppConstants().tabReport());
		_tabReport.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.report()));
		_tabReport.setLayout(new FitLayout());
		_tabReport.addListener(Events.Select, new MainTabs$7(this));
		this.add(tabHome);
		this.add(tabDashboard);
		this.add(tabTicket);
		this.add(_tabReport);
		this.add(tabFaq);
		this.add(tabUser);
		this.add(tabPreference);
		// Runs last because setSelection can only pick tabs that have already been added.
		selectStartUpTab();
	}
	
	@Override
	protected void selectStartUpTab()
	{
		// Checks sources in a fixed order and stops at the first that applies: checkJumpTab, then
		// the "tab" URL parameter, then the "_Tid" cookie, then the personal startup tab, and
		// finally the ticket tab.
		if (checkJumpTab())
		{
			return;
		}
		
		/*Check URL parameters*/
		String tab = AppGlobal.getParameter("tab");
		// Any "tab" parameter ends the search, even one that is not recognised; for example
		// tab=home matches no branch, so no setSelection call is made and the cookie and
		// preference are never consulted.
		if (tab != null)
		{
			if ("ticket".equals(tab))
			{
				setSelection(this.tabTicket);
			}
			else if ("dashboard".equals(tab))
			{
				setSelection(this.tabDashboard);
			}
			else if ("report".equals(tab))
			{
				setSelection(this._tabReport);
			}
			else if ("faq".equals(tab))
			{
				setSelection(this.tabFaq);
			}
			else if ("user".equals(tab))
			{
				setSelection(this.tabUser);
			}
			else if ("preference".equals(tab))
			{
				setSelection(this.tabPreference);
			}
			return;
		}
			
		/*Check cookies*/
		if (AppCookie.getCookie("_Tid") != null)
		{
			setSelection(this.tabTicket);
			return;
		}

		// The startup preference is used only when both the personal preferences and their startup
		// tab entry are non-null.
		if (AppGlobal.getPrefPersonal() != null
				&& AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab() != null)
		{
			String startupID = AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab().getStartUpTab();
			// Preference IDs carry a "t_" prefix; there is no case for the home tab, so an
			// unrecognised ID such as "t_home" falls through to the ticket tab.
			if ("t_dashboard".equals(startupID))
			{
				setSelection(this.tabDashboard);
			}
			else if ("t_user".equals(startupID))
			{
				setSelection(this.tabUser);
			}
			else if ("t_ticket".equals(startupID))
			{
				setSelection(this.tabTicket);
			}
			else if ("t_faq".equals(startupID))
			{
				setSelection(this.tabFaq);
			}
			else if ("t_report".equals(startupID))
			{
				setSelection(this._tabReport);
			}
			else if ("t_pref".equals(startupID))
			{
				setSelection(this.tabPreference);
			}
			else
			{
				setSelection(this.tabTicket);
			}
		}
		else
		{
			setSelection(this.tabTicket);
		}
	}
	
}
