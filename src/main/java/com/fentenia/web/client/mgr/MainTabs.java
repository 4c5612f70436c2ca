/*
 * Builds four manager tabs: home, dashboard, customers and preferences. Each tab is filled lazily.
 * Every tab starts empty with a loading style, and its Select listener creates the content only
 * while the tab holds no items. The listener then drops the loading style and lays the tab out
 * again. The home panel is built directly. The other three are loaded through GWT.runAsync, so
 * their code can arrive as a separate fragment, and a failed load is passed to
 * AppGlobal.handleRunAsyncException. The constructor ends by choosing the start-up tab.
 */
package com.fentenia.web.client.mgr;

import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Widget;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.comm.MainTabsBase;
import com.vellelor.web.client.mgr.HomePanel;

public class MainTabs extends MainTabsBase {

	TabItem tabHome = new TabItem(AppGlobal.getAppConstants().tabHome());
	TabItem tabDashboard = new TabItem(AppGlobal.getAppConstants().tabDashboard());
	TabItem tabCustomers = new TabItem(AppGlobal.getAppConstants().tabCustomers());
	TabItem tabManage = new TabItem(AppGlobal.getAppConstants().tabPreferences());

	public MainTabs() {
		super();

		tabHome.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.home()));
		tabDashboard.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.dashboard()));
		tabCustomers.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.customers()));
		tabManage.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.preference()));

		// The loading class stays on until the tab's content arrives, and each Select handler
		// removes it just before adding that content.
		tabHome.setStyleName("tab-panel tab-panel-loading");
		tabDashboard.setStyleName("tab-panel tab-panel-loading");
		tabCustomers.setStyleName("tab-panel tab-panel-loading");
		tabManage.setStyleName("tab-panel tab-panel-loading");

		tabHome.addListener(Events.Select, new Listener<ComponentEvent>() {
			@Override
			public void handleEvent(ComponentEvent be) {
				// The empty-tab check makes the build happen once, so later selections find the
				// panel already there and do nothing.
				if (tabHome.getItemCount() == 0) {
					tabHome.removeStyleName("tab-panel-loading");
					// The anonymous subclass passes the ticket type and status requested on the
					// home panel to tabViewTickets.
					tabHome.add((Widget) new HomePanel(false, ClientState.getInstance().isHostedEdition(),
							AppGlobal.getPrefCustomer().getHomeConfig()) {
						@Override
						protected void viewTickets(String type, String status) {
							tabViewTickets(type, status);
						}
					});
					tabHome.layout();
				}
			}
		});

		tabDashboard.addListener(Events.Select, new Listener<ComponentEvent>() {
			@Override
			public void handleEvent(ComponentEvent be) {
				if (tabDashboard.getItemCount() == 0) {
					// The dashboard code is fetched asynchronously, so nothing is added until
					// onSuccess runs.
					GWT.runAsync(new RunAsyncCallback() {
						@Override
						public void onFailure(Throwable reason) {
							AppGlobal.handleRunAsyncException(reason);
						}

						@Override
						public void onSuccess() {
							tabDashboard.removeStyleName("tab-panel-loading");
							TabDashboard tabDash = new TabDashboard();
							tabDashboard.add((Widget) tabDash);
							tabDashboard.layout();
							// refresh is called only after the panel has been added and laid out
							// inside the tab.
							tabDash.refresh();
						}
					});
				}
			}
		});

		tabCustomers.addListener(Events.Select, new Listener<ComponentEvent>() {
			@Override
			public void handleEvent(ComponentEvent be) {
				if (tabCustomers.getItemCount() == 0) {
					GWT.runAsync(new RunAsyncCallback() {

						@Override
						public void onFailure(Throwable reason) {
							AppGlobal.handleRunAsyncException(reason);
						}

						@Override
						public void onSuccess() {
							tabCustomers.removeStyleName("tab-panel-loading");
							TabCustomer tabTicket = new TabCustomer();
							tabCustomers.add((Widget) tabTicket);
							tabCustomers.layout();
						}
					});
				}
			}
		});

		tabManage.addListener(Events.Select, new Listener<ComponentEvent>() {
			@Override
			public void handleEvent(ComponentEvent be) {
				if (tabManage.getItemCount() == 0) {
					GWT.runAsync(new RunAsyncCallback() {
						@Override
						public void onFailure(Throwable reason) {
							AppGlobal.handleRunAsyncException(reason);
						}

						@Override
						public void onSuccess() {
							tabManage.removeStyleName("tab-panel-loading");
							tabManage.add((Widget) new TabManage());
							tabManage.layout();
						}
					});
				}
			}
		});

		// FitLayout makes the single content widget of each tab fill the whole tab area.
		tabHome.setLayout(new FitLayout());
		tabDashboard.setLayout(new FitLayout());
		tabCustomers.setLayout(new FitLayout());
		tabManage.setLayout(new FitLayout());

		add(tabHome);
		add(tabDashboard);
		add(tabCustomers);
		add(tabManage);

		// This runs after all four tabs are added, because setSelection can only pick a tab that
		// already belongs to this panel.
		selectStartUpTab();

	}

	@Override
	protected void selectStartUpTab() {

		// A jump handled by checkJumpTab takes priority over the tab parameter.
		if (checkJumpTab()) {
			return;
		}

		// A missing or unrecognised value leaves the default selection. For example, tab=customer
		// selects the customers tab, and no value selects home.
		String tabIndex = AppGlobal.getParameter("tab");
		if (tabIndex == null) {
			return;
		}

		if ("dashboard".equals(tabIndex)) {
			setSelection(tabDashboard);
		} else if ("customer".equals(tabIndex)) {
			setSelection(tabCustomers);
		} else if ("manage".equals(tabIndex)) {
			setSelection(tabManage);
		}
	}

}
