/*
 * Builds the customer tab set, where each tab fills its content only when first selected. Each tab
 * starts empty with a loading style. Its Select listener checks that the tab has no items, then
 * removes the style, adds the panel, lays it out and starts the first data load; every tab except
 * Home does this through GWT.runAsync. The Ticket tab also keeps a refresh flag in its own data,
 * which the panel sets and later selections consume. selectStartUpTab chooses the first tab to
 * show, and getTabPanel hands callers a loaded panel by name.
 */
package com.fentenia.web.client.customer;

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
import com.fentenia.web.client.tech.TabFAQ;
import com.fentenia.web.client.tech.TabTicket;
import com.vellelor.web.client.agent.HomePanel;

public class MainTabs extends MainTabsBase {

  TabItem tabHome = new TabItem(AppGlobal.getAppConstants().tabHome());
  TabItem tabDashboard = new TabItem(AppGlobal.getAppConstants().tabDashboard());
  TabItem tabUser = new TabItem(AppGlobal.getAppConstants().tabUsers());
  TabItem tabTicket = new TabItem(AppGlobal.getAppConstants().txtTickets());
  TabItem tabFaq = new TabItem(AppGlobal.getAppConstants().tabFAQs());
  private TabItem _tabReport;
  TabItem tabPreference = new TabItem(AppGlobal.getAppConstants().tabAdmin());

  /**
   * These are the names accepted by getTabPanel and by the tab URL parameter in selectStartUpTab;
   * the Home tab has none.
   */
  public static final String TAB_TICKET = "ticket";
  public static final String TAB_DASHBOARD = "dashboard";
  public static final String TAB_REPORT = "report";
  public static final String TAB_FAQ = "faq";
  public static final String TAB_USER = "user";
  public static final String TAB_ADMIN = "preference";

  public MainTabs() {
    tabHome.setLayout(new FitLayout());
    tabDashboard.setLayout(new FitLayout());
    tabUser.setLayout(new FitLayout());
    tabTicket.setLayout(new FitLayout());
    tabFaq.setLayout(new FitLayout());
    tabPreference.setLayout(new FitLayout());

    tabHome.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.home()));
    tabDashboard.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.dashboard()));
    tabUser.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.users()));
    tabTicket.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.tickets()));
    tabFaq.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.faq()));
    tabPreference.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.preference()));

    // tab-panel-loading marks a tab whose content has not been built yet; each load path removes
    // it just before adding the content.
    tabHome.setStyleName("tab-panel tab-panel-loading");
    tabDashboard.setStyleName("tab-panel tab-panel-loading");
    tabUser.setStyleName("tab-panel tab-panel-loading");
    tabTicket.setStyleName("tab-panel tab-panel-loading");
    tabFaq.setStyleName("tab-panel tab-panel-loading");
    tabPreference.setStyleName("tab-panel tab-panel-loading");

    // Home is built synchronously on first selection, without a split point, and the HomePanel's
    // ticket view requests are forwarded to tabViewTickets.
    tabHome.addListener(Events.Select, new Listener<ComponentEvent>() {
      public void handleEvent(ComponentEvent componentEvent) {
        if (tabHome.getItemCount() == 0) {
          tabHome.removeStyleName("tab-panel-loading");
          tabHome.add((Widget) new HomePanel(false, ClientState.getInstance().isHostedEdition(), AppGlobal.getPrefCustomer().getHomeConfig()){
          	@Override
          	protected void viewTickets(final String type, final String view) {
          		tabViewTickets(type, view);
          	}
          });
          tabHome.layout();
        }
      }
    });

    tabDashboard.addListener(Events.Select, new Listener<ComponentEvent>() {
      public void handleEvent(ComponentEvent componentEvent) {
        // An item count of zero means the panel has not been built yet, so the split code is
        // fetched only on first selection and later selections do nothing.
        if (tabDashboard.getItemCount() == 0) {
          // If the async load fails, no item is added and the tab keeps its loading style, so the
          // next selection tries again.
          GWT.runAsync(new RunAsyncCallback() {
            public void onFailure(Throwable throwable) {
              AppGlobal.handleRunAsyncException(throwable);
            }

            public void onSuccess() {
              tabDashboard.removeStyleName("tab-panel-loading");
              TabDashboard tabDashboardPanel = new TabDashboard();
              tabDashboard.add((Widget) tabDashboardPanel);
              tabDashboard.layout();

              // Data is fetched only after the panel has been added and laid out.
              tabDashboardPanel.refresh();
            }
          });
        }
      }
    });

    tabUser.addListener(Events.Select, new Listener<ComponentEvent>() {
      public void handleEvent(ComponentEvent event) {
        if (tabUser.getItemCount() == 0) {
          GWT.runAsync(new RunAsyncCallback() {
            public void onFailure(Throwable throwable) {
              AppGlobal.handleRunAsyncException(throwable);
            }

            public void onSuccess() {
              tabUser.removeStyleName("tab-panel-loading");
              TabUser tabUserPanel = new TabUser() {
                @Override
                public void onComplete() {
                  load();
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
        if (tabTicket.getItemCount() == 0) {
          GWT.runAsync(new RunAsyncCallback() {
            public void onFailure(Throwable throwable) {
              AppGlobal.handleRunAsyncException(throwable);
            }

            public void onSuccess() {
              tabTicket.removeStyleName("tab-panel-loading");

              // The panel sets the tab's "refresh" data to "true" when it needs reloading; the
              // else branch below consumes that flag.
              TabTicket tabTicketPanel = new TabTicket() {
                @Override
                protected void refreshRequired() {
                  tabTicket.setData("refresh", "true");
                }
              };
              tabTicket.add((Widget) tabTicketPanel);
              tabTicket.layout();
            }
          });
        } else {
          // Later selections reload tickets once per refresh request: the flag is reset to "false"
          // before loadTickets(false) runs, so selecting the tab again without a new request does
          // nothing.
          if ("true".equals(tabTicket.getData("refresh"))) {
            tabTicket.setData("refresh", "false");
            ((TabTicket)tabTicket.getItem(0)).loadTickets(false);
          }
          // This flag lives on the MainTabs itself, not on the ticket tab. Only the exact value
          // "false" triggers one label reload, after which the flag becomes "true"; a missing
          // value does nothing.
          if ("false".equals(getData("labels"))) {
        	setData("labels", "true");
            ((TabTicket)tabTicket.getItem(0)).reloadTicketLabels(true);
          }
        }
      }
    });

    tabFaq.addListener(Events.Select, new Listener<ComponentEvent>() {
      public void handleEvent(ComponentEvent event) {
        if (tabFaq.getItemCount() == 0) {
          GWT.runAsync(new RunAsyncCallback() {
            public void onFailure(Throwable throwable) {
              AppGlobal.handleRunAsyncException(throwable);
            }

            public void onSuccess() {
              tabFaq.removeStyleName("tab-panel-loading");
              TabFAQ tabFAQPanel = new TabFAQ();
              tabFaq.add((Widget) tabFAQPanel);
              tabFaq.layout();
              // FAQ data loads right after the panel is laid out.
              tabFAQPanel.loadFAQs();
            }
          });
        }
      }
    });

    tabPreference.addListener(Events.Select, new Listener<ComponentEvent>() {
      public void handleEvent(ComponentEvent event) {
        if (tabPreference.getItemCount() == 0) {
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

    _tabReport = new TabItem(AppGlobal.getAppConstants().tabReport());
    _tabReport.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.report()));
    _tabReport.setStyleName("tab-panel tab-panel-loading");
    _tabReport.setLayout(new FitLayout());
    _tabReport.addListener(Events.Select, new Listener<ComponentEvent>() {
      public void handleEvent(ComponentEvent event) {
        if (_tabReport.getItemCount() == 0) {
          GWT.runAsync(new RunAsyncCallback() {
            public void onFailure(Throwable throwable) {
              AppGlobal.handleRunAsyncException(throwable);
            }

            public void onSuccess() {
              _tabReport.removeStyleName("tab-panel-loading");
              ReportPanel panel = new ReportPanel(true);
              _tabReport.add((Widget) panel);
              _tabReport.layout();

              panel.refresh();
            }
          });
        }
      }
    });

    // The add order sets the visible tab order. The listeners are registered before
    // selectStartUpTab, so selecting the start tab there can trigger its lazy load.
    add(tabHome);
    add(tabDashboard);
    add(tabTicket);
    add(_tabReport);
    add(tabFaq);
    add(tabUser);
    add(tabPreference);
    selectStartUpTab();
  }

  /**
   * Returns the built content of a named tab, which is the single item its Select listener added,
   * so the tab must already have been loaded. Unknown names and null return null.
   */
  public Component getTabPanel(String tabName) {
    if (TAB_TICKET.equals(tabName)) {
      return tabTicket.getItem(0);

    } else if (TAB_DASHBOARD.equals(tabName)) {
      return tabDashboard.getItem(0);

    } else if (TAB_REPORT.equals(tabName)) {
      return _tabReport.getItem(0);

    } else if (TAB_FAQ.equals(tabName)) {
      return tabFaq.getItem(0);

    } else if (TAB_USER.equals(tabName)) {
      return tabUser.getItem(0);

    } else if (TAB_ADMIN.equals(tabName)) {
      return tabPreference.getItem(0);
    }
    return null;
  }

  @Override
  protected void selectStartUpTab() {
    // Precedence runs from checkJumpTab, to the tab URL parameter, to the _Tid cookie, to the
    // saved startup tab, and finally to Dashboard.
    if (checkJumpTab()) return;
    String tabParam = AppGlobal.getParameter("tab");
    // Once a tab parameter is present, the method returns even when the value matches no name; for
    // example, tab=home selects nothing here.
    if (tabParam != null) {
      if (TAB_TICKET.equals(tabParam)) {
        setSelection(tabTicket);

      } else if (TAB_DASHBOARD.equals(tabParam)) {
        setSelection(tabDashboard);

      } else if (TAB_REPORT.equals(tabParam)) {
        setSelection(_tabReport);

      } else if (TAB_FAQ.equals(tabParam)) {
        setSelection(tabFaq);

      } else if (TAB_USER.equals(tabParam)) {
        setSelection(tabUser);

      } else if (TAB_ADMIN.equals(tabParam)) {
        setSelection(tabPreference);
      }
      return;
    }

    // Any _Tid cookie value, even an empty one, opens the ticket tab.
    String tid = AppCookie.getCookie("_Tid");
    if (tid != null) {
      setSelection(tabTicket);
    } else if (AppGlobal.getPrefPersonal() != null && AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab() != null) {
      String tab = AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab().getStartUpTab();
      if ("t_dashboard".equals(tab)) {
        setSelection(tabDashboard);
      } else if ("t_user".equals(tab)) {
        setSelection(tabUser);
      } else if ("t_ticket".equals(tab)) {
        setSelection(tabTicket);
      } else if ("t_faq".equals(tab)) {
        setSelection(tabFaq);
      } else if ("t_report".equals(tab)) {
        setSelection(_tabReport);
      } else if ("t_pref".equals(tab)) {
        setSelection(tabPreference);
      } else {
        setSelection(tabDashboard);
      }
    } else {
      setSelection(tabDashboard);
    }
  }

}
