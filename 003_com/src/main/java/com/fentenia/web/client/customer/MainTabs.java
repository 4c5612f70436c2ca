/*
 * Builds the customer tab panel: seven tab items that each start empty with a fit layout, an icon
 * and a loading style. Each tab's content panel is created only on its first selection, by a
 * select listener that checks whether the tab is still empty. After the tabs are added in display
 * order, the start tab is picked from a jump check, the URL tab parameter, a ticket cookie or the
 * personal startup preference. Other code can reach a built panel by its short name through
 * getTabPanel, and the home panel opens tickets through the static viewTickets bridge.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.fentenia.web.client.AppCookie;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.comm.MainTabsBase;
import com.fentenia.web.client.tech.TabTicket;

public class MainTabs extends MainTabsBase
{
    /**
     * Package-visible so HomeTabSelectListener can check, fill and lay out this tab.
     */
    TabItem tabHome = new TabItem(AppGlobal.getAppConstants().tabHome());
        
    TabItem tabDashboard = new TabItem(AppGlobal.getAppConstants().tabDashboard());
        
    TabItem tabUser = new TabItem(AppGlobal.getAppConstants().tabUsers());
    
    TabItem tabTicket = new TabItem(AppGlobal.getAppConstants().tabTickets());
        
    TabItem tabFaq = new TabItem(AppGlobal.getAppConstants().tabFAQs());
        
    /**
     * Created in the constructor rather than at declaration, unlike the other tabs.
     */
    private TabItem _tabReport;
        
    TabItem tabPreference = new TabItem(AppGlobal.getAppConstants().tabAdmin());
    
    public MainTabs()
    {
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

        // Only the home tab's listener removes the loading style when it fills its tab; the other
        // listeners here leave it in place.
        tabHome.setStyleName("tab-panel tab-panel-loading");
        tabDashboard.setStyleName("tab-panel tab-panel-loading");
        tabUser.setStyleName("tab-panel tab-panel-loading");
        tabTicket.setStyleName("tab-panel tab-panel-loading");
        tabFaq.setStyleName("tab-panel tab-panel-loading");
        tabPreference.setStyleName("tab-panel tab-panel-loading");

        // The home tab uses a separate listener class that takes this MainTabs, since its panel
        // calls back into viewTickets.
        tabHome.addListener(Events.Select, new HomeTabSelectListener(MainTabs.this));
        
        tabDashboard.addListener(Events.Select, new Listener<ComponentEvent>()
        {
            @Override
            public void handleEvent(ComponentEvent ce)
            { 
                // Same lazy pattern as every tab: build on the first select, then layout so the
                // new child fills the tab.
                if (tabDashboard.getItemCount() == 0)
                {
                    tabDashboard.add(new DashboardPanel());
                    tabDashboard.layout();
                }
            }
        });
        
        tabUser.addListener(Events.Select, new Listener<ComponentEvent>()
        {
            @Override
            public void handleEvent(ComponentEvent ce)
            { 
                if (tabUser.getItemCount() == 0)
                {
                    tabUser.add(new UserTab());
                    tabUser.layout();
                }
            }
        });
        
        tabTicket.addListener(Events.Select, new Listener<ComponentEvent>()
        {
            @Override
            public void handleEvent(ComponentEvent ce)
            { 
                if (tabTicket.getItemCount() == 0)
                {
                    tabTicket.add(new TabTicket() 
                    {
                        @Override
                        protected void refreshRequired()
                        {
                            // Marks the ticket tab item with data "refresh" = "true" instead of
                            // rebuilding its panel here.
                            tabTicket.setData("refresh", "true");
                        }
                    });
                    tabTicket.layout();
                }
            }
        });

        tabFaq.addListener(Events.Select, new Listener<ComponentEvent>() {
            @Override
            public void handleEvent(ComponentEvent ce)
            { 
                if (tabFaq.getItemCount() == 0)
                {
                    tabFaq.add(new TabFAQs());
                    tabFaq.layout();
                }
            }
        });
        
        tabPreference.addListener(Events.Select, new Listener<ComponentEvent>()
        {
            @Override
            public void handleEvent(ComponentEvent ce)
            { 
                if (tabPreference.getItemCount() == 0)
                {
                    tabPreference.add(new TabPreference());
                    tabPreference.layout();
                    return;
                }
            }
        });
        
        _tabReport = new TabItem(AppGlobal.getAppConstants().tabReport());
        _tabReport.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.report()));
        _tabReport.setStyleName("tab-panel tab-panel-loading");
        _tabReport.setLayout(new FitLayout());
        _tabReport.addListener(Events.Select, new Listener<ComponentEvent>() {

            @Override
            public void handleEvent(ComponentEvent be)
            {
                if (_tabReport.getItemCount() == 0)
                {
                    _tabReport.add(new TabReport());
                    _tabReport.layout();
                }
            }
        });
        
        // The order of these adds is the order the tabs appear: Home, Dashboard, Tickets, Report,
        // FAQ, Users, Admin.
        add(tabHome);
        add(tabDashboard);
        add(tabTicket);
        add(_tabReport);
        add(tabFaq);
        add(tabUser);
        add(tabPreference);
        
        // Runs last so that any tab it selects is already added and its listener is attached.
        selectStartUpTab();
    }
    
    /**
     * Short tab names shared by getTabPanel and by the "tab" URL parameter in selectStartUpTab;
     * the home tab has no name here.
     */
    public static final String TAB_TICKET = "ticket";
    
    public static final String TAB_DASHBOARD = "dashboard";
    
    public static final String TAB_REPORT = "report";
    
    public static final String TAB_FAQ = "faq";
    
    public static final String TAB_USER = "user";
    
    public static final String TAB_ADMIN = "preference";
    
    /**
     * Returns the first child of the named tab, which is the panel its listener builds on first
     * selection. A name that matches none of the constants, including null, gives null.
     */
    public Component getTabPanel(String tabName)
    {
        if (TAB_TICKET.equals(tabName))
            return tabTicket.getItem(0);
        if (TAB_DASHBOARD.equals(tabName))
            return tabDashboard.getItem(0);
        if (TAB_REPORT.equals(tabName))
            return _tabReport.getItem(0);
        if (TAB_FAQ.equals(tabName))
            return tabFaq.getItem(0);
        if (TAB_USER.equals(tabName))
            return tabUser.getItem(0);
        if (TAB_ADMIN.equals(tabName))
            return tabPreference.getItem(0);
        
        return null;
    }

    /**
     * Picks the start tab by priority: a pending jump (checkJumpTab returns true) wins, then the
     * "tab" URL parameter, then the "_Tid" cookie, then the personal startup preference, with the
     * dashboard as the default.
     */
    @Override
    protected void selectStartUpTab()
    {
       if (checkJumpTab())
            return;
        // For example, "?tab=faq" selects the FAQ tab; a value such as "home" matches no constant
        // and selects nothing.
        String start = AppGlobal.getParameter("tab");
        if (start != null)
        {
            if (TAB_TICKET.equals(start))
                setSelection(tabTicket);
            else if (TAB_DASHBOARD.equals(start))
                setSelection(tabDashboard);
            else if (TAB_REPORT.equals(start))
                setSelection(_tabReport);
            else if (TAB_FAQ.equals(start))
                setSelection(tabFaq);
            else if (TAB_USER.equals(start))
                setSelection(tabUser);
            else if (TAB_ADMIN.equals(start))
                setSelection(tabPreference);
            // Any non-null parameter ends here, even an unrecognised one, so the cookie and
            // preference steps are skipped.
            return;
        }
        // If the "_Tid" cookie is present, the tickets tab opens, whatever the cookie's value.
        if (AppCookie.getCookie("_Tid") != null)
        {
            setSelection(tabTicket);
            return;
        }
        // No personal preferences or no startup tab setting falls back to the dashboard.
        if (AppGlobal.getPrefPersonal() == null || AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab() == null)
        {
            setSelection(tabDashboard);
            return;
        }
        // Preference codes use a different naming scheme from the URL names; for example, "t_pref"
        // selects the tab that the URL calls "preference".
        start = AppGlobal.getPrefPersonal().getPrefAppearance().getStartupTab().getStartUpTab();
        if ("t_dashboard".equals(start))
            setSelection(tabDashboard);
        else if ("t_user".equals(start))
            setSelection(tabUser);
        else if ("t_ticket".equals(start))
            setSelection(tabTicket);
        else if ("t_faq".equals(start))
            setSelection(tabFaq);
        else if ("t_report".equals(start))
            setSelection(_tabReport);
        else if ("t_pref".equals(start))
            setSelection(tabPreference);
        else
            setSelection(tabDashboard);
    }

    // Lets the home tab listener reach the inherited tabViewTickets.
    static boolean viewTickets(MainTabs tabs, String ticketType, String ticketCategory)
    {
        // Returns whatever the inherited tabViewTickets returns for this type and category.
        return tabs.tabViewTickets(ticketType, ticketCategory);
    }
}
