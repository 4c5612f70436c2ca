/*
 * Fills the home tab the first time it is selected while still empty. It removes the loading
 * style, adds a HomePanel built from the client's hosted-edition flag and the customer's home
 * configuration, and sends that panel's ticket requests to MainTabs.viewTickets so the tab panel
 * can open tickets.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.vellelor.web.client.agent.HomePanel;
import com.fentenia.web.client.AppGlobal;

/**
 * Builds the home panel the first time the home tab is selected.
 */
class HomeTabSelectListener implements Listener<ComponentEvent>
{
    
    final MainTabs tabs;
    
    HomeTabSelectListener(MainTabs tabs)
    {
        this.tabs = tabs;
    }

    public void handleEvent(ComponentEvent ce)
    {
        // The empty check means later selections do nothing, so the panel is built only once per
        // MainTabs.
        if (tabs.tabHome.getItemCount() == 0)
        {
            tabs.tabHome.removeStyleName("tab-panel-loading");
            tabs.tabHome.add(new HomePanel(false, ClientState.getInstance().isHostedEdition(), AppGlobal.getPrefCustomer().getHomeConfig()) 
            {
                @Override
                protected void viewTickets(String ticketType, String ticketCategory)
                {
                    // The anonymous panel has no direct route to its tab panel, so it calls back
                    // through the captured MainTabs.
                    MainTabs.viewTickets(tabs, ticketType, ticketCategory);
                }
            });
            tabs.tabHome.layout();
            return;
        }
        
    }
}
