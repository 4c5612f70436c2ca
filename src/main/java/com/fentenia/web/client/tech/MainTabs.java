/*
 * Builds the main tabbed workspace of seven tabs, each with an icon and a fit layout, whose
 * content panels are created only on the tab's first selection. The home panel is built at once,
 * and the others are built inside GWT.runAsync so their code loads on demand. Each select listener
 * treats an empty tab (item count zero) as not yet built, so later selections skip creation. The
 * ticket tab also acts on later selections, using "refresh" and "labels" data flags. Once all tabs
 * are added, selectStartUpTab picks the first tab to show.
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.comm.MainTabsBase;
import com.fentenia.web.client.comm.ReportPanel;
import com.vellelor.web.client.agent.HomePanel;

public class MainTabs extends MainTabsBase  {

	TabItem tabHome = new TabItem(AppGlobal.getAppConstants().tabHome());
	TabItem tabDashboard = new TabItem(AppGlobal.getAppConstants().tabDashboard());
	TabItem tabUser = new TabItem(AppGlobal.getAppConstants().tabUsers());
	TabItem tabTicket = new TabItem(AppGlobal.getAppConstants().txtTickets());
	TabItem tabFaq = new TabItem(AppGlobal.getAppConstants().tabFAQs());
	/**
	 * Built in the constructor rather than here, and never given the loading style that the other
	 * six tabs carry.
	 */
	private TabItem _tabReport ;
	TabItem tabPreference = new TabItem(AppGlobal.getAppConstants().tabAdmin());
	
	public MainTabs() {
		tabHome.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.home()));
		tabDashboard.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.dashboard()));
		tabUser.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.users()));
		tabTicket.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.tickets()));
		tabFaq.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.faq()));
		tabPreference.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.preference()));
		
		// The "tab-panel-loading" class stays on until a panel is added, because each creation
		// path removes it just before adding content.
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
		
		// Tab contents are created lazily on first selection
		tabHome.addListener(Events.Select, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent componentEvent) {
				// An empty tab means the panel was never built, so reselecting the home tab after
				// the first time does nothing.
				if (tabHome.getItemCount()==0) {
					tabHome.removeStyleName("tab-panel-loading");
					// The anonymous subclass sends the home panel's ticket-view requests to
					// tabViewTickets on this object, passing the filter type and value through
					// unchanged.
					tabHome.add((Widget) new HomePanel(false, ClientState.getInstance().isHostedEdition(), AppGlobal.getPrefCustomer().getHomeConfig()) {
						@Override
						protected void viewTickets(String filterType, String filterValue) {
							MainTabs.this.tabViewTickets(filterType, filterValue);
						}
					});
					tabHome.layout();
				}
			}
		});
		
		tabDashboard.addListener(Events.Select, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent componentEvent) {
				if (tabDashboard.getItemCount()==0) {
					// If loading fails, the error goes to the shared handler and the tab stays
					// empty and styled as loading, so the next selection tries again.
					GWT.runAsync(new RunAsyncCallback() {
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRunAsyncException(throwable);
						}
						public void onSuccess() {
							tabDashboard.removeStyleName("tab-panel-loading");
							TabDashboard tabDashboardPanel = new TabDashboard();
							tabDashboard.add((Widget) tabDashboardPanel);
							tabDashboard.layout();
							// The refresh runs after layout, once the panel is attached and sized
							// inside the tab.
							tabDashboardPanel.refresh();
						}
					});
				}
			}
		});
		
		tabUser.addListener(Events.Select, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent event) {
				if (tabUser.getItemCount()==0) {
					GWT.runAsync(new RunAsyncCallback() {
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRunAsyncException(throwable);
						}
						public void onSuccess() {
							tabUser.removeStyleName("tab-panel-loading");
							// When the user panel reports completion, it loads its data and
							// collapses its search panel.
							TabUser tabUserPanel = new TabUser() {
			        			@Override
			        			public void onComplete() {
			        				load();
			        				collapseSearchPanel(true);
			        			}
			        		};
							tabUser.add((Widget) tabUserPanel);
							tabUser.layout();
						}
					});
				}
			}
		});
		
		tabTicket.addListener(Events.Select, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent event) {
				if (tabTicket.getItemCount()==0) {
					GWT.runAsync(new RunAsyncCallback() {
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRunAsyncException(throwable);
						}
						public void onSuccess() {
							tabTicket.removeStyleName("tab-panel-loading");
							TabTicket tabTicketPanel = new TabTicket() {
			        			@Override
			        			protected void refreshRequired() {
			        				// The flag is only recorded here, and the ticket list is
			        				// reloaded the next time the already-built tab is selected.
			        				MainTabs.this.tabTicket.setData("refresh", "true");
			        			}
			        			@Override
			        			public void onComplete() {
			        				// The first load passes true, and the reload on reselection
			        				// passes false.
			        				loadTickets(true);
			        			}
			        		};
							tabTicket.add((Widget) tabTicketPanel);
							tabTicket.layout();
						}
					});
				} else {
					// The flag is reset before the reload, so one refresh request causes exactly
					// one reload.
					if ("true".equals(tabTicket.getData("refresh"))) {
						tabTicket.setData("refresh", "false");
						((TabTicket)tabTicket.getItem(0)).loadTickets(false);
					}
					// This flag is read from the MainTabs object itself, not from the tab. Only
					// the exact string "false" triggers a label reload, so a null or "true" value
					// leaves the labels alone.
					if ("false".equals(getData("labels"))) {
						setData("labels", "true");
						((TabTicket)tabTicket.getItem(0)).reloadTicketLabels(true);
					}
				}
			}
		});
		
		tabFaq.addListener(Events.Select, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent event) {
				if (tabFaq.getItemCount()==0) {
					GWT.runAsync(new RunAsyncCallback() {
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRunAsyncException(throwable);
						}
						public void onSuccess() {
							tabFaq.removeStyleName("tab-panel-loading");
							TabFAQ tabFAQPanel = new TabFAQ();
							tabFaq.add((Widget) tabFAQPanel);
							tabFaq.layout();
							// The FAQ list is fetched after the panel has been added and laid out.
							tabFAQPanel.loadFAQs();
						}
					});
				}
			}
		});
		
		tabPreference.addListener(Events.Select, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent event) {
				if (tabPreference.getItemCount()==0) {
					GWT.runAsync(new RunAsyncCallback() {
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRunAsyncException(throwable);
						}
						public void onSuccess() {
							tabPreference.removeStyleName("tab-panel-loading");
							TabPreference tabPreferencePanel = new TabPreference();
							tabPreference.add((Widget) tabPreferencePanel);
							tabPreference.layout();
						}
					});
				}
			}
		});
		
		// The report panel is created with false and refreshed once on first selection. The report
		// tab has no loading style to remove.
		_tabReport = new TabItem(AppGlobal.getAppConstants().tabReport());
		_tabReport.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.report()));
		_tabReport.setLayout(new FitLayout());
		_tabReport.addListener(Events.Select, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent event) {
				if (_tabReport.getItemCount()==0) {
					GWT.runAsync(new RunAsyncCallback() {
						public void onFailure(Throwable throwable) {
							AppGlobal.handleRunAsyncException(throwable);
						}
						public void onSuccess() {
							ReportPanel panel = new ReportPanel(false);
							_tabReport.add((Widget) panel);
							_tabReport.layout();
							panel.refresh();
						}
					});
				}
			}
		});
		
		// The order of the add calls sets the display order: home, dashboard, tickets, report,
		// FAQ, users, then admin.
		add(tabHome);
		add(tabDashboard);
		add(tabTicket);
		add(_tabReport);
		add(tabFaq);
		add(tabUser);
		add(tabPreference);
		
		// This runs last, so every tab it may select has already been added.
		selectStartUpTab();
	}

	/**
	 * The panels that reach other tabs ask for the ticket tab ("ticket"); its panel exists once
	 * that tab has been opened, and null is returned before.
	 */
	@Override
	public Component getTabPanel(String tabName) {
		// Only the ticket tab can be looked up, and its single built panel is item 0. For example,
		// "faq" returns null even after that tab has been opened.
		if ("ticket".equals(tabName) && tabTicket.getItemCount() > 0) {
			return tabTicket.getItem(0);
		}
		return null;
	}

	@Override
	protected void selectStartUpTab() {
		// When the jump check returns true, the parameter, the cookie and the preference are all
		// ignored.
		if (checkJumpTab()) return;
		
		String tabParam = AppGlobal.getParameter("tab");
		// Any non-null "tab" parameter ends the method, even one that is not recognized. For
		// example, "home" matches no case, so nothing is selected here.
		if (tabParam !=null) {
			if ("ticket".equals(tabParam)) {
				setSelection(tabTicket);
			} else if ("dashboard".equals(tabParam)) {
				setSelection(tabDashboard);
			} else if ("report".equals(tabParam)) {
				setSelection(_tabReport);
			} else if ("faq".equals(tabParam)) {
				setSelection(tabFaq);
			} else if ("user".equals(tabParam)) {
				setSelection(tabUser);
			} else if ("preference".equals(tabParam)) {
				setSelection(tabPreference);
			}
			return;
		}
		
		// Only the presence of the "_Tid" cookie matters; its value is not read.
		String tid = AppCookie.getCookie("_Tid");
		if (tid!=null) {
			setSelection(tabTicket);
			return;
		}
		
		// When there is no personal preference or no startup tab, the ticket tab is chosen. An
		// unrecognized value such as "t_home" also falls back to the ticket tab, so this path
		// never selects the home tab.
		if (AppGlobal.getPrefPersonal() != null && AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab() != null) {
			String tab = AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab().getStartUpTab();
			if ("t_dashboard".equals(tab)) {
				setSelection(tabDashboard);
			} else if ("t_user".equals(tab)) {
				setSelection(tabUser);
			} else if ("t_ticket".equals(tab)) {
				setSelection(tabTicket);
			} else if ("t_faq".equals(tab)){
				setSelection(tabFaq);
			} else if ("t_report".equals(tab)) {
				setSelection(_tabReport);
			} else if ("t_pref".equals(tab)) {
				setSelection(tabPreference);
			} else {
				setSelection(tabTicket);
			}
		} else {
			setSelection(tabTicket);
		}
	}

}
