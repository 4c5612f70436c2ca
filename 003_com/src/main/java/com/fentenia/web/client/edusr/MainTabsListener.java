/*
 * Fills the home tab lazily: on the first event that finds tabHome empty, it drops the loading
 * style, adds a HomePanel whose ticket-view requests go back to MainTabs.showTickets, and lays the
 * tab out.
 */
package com.fentenia.web.client.edusr;

import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.fentenia.web.client.AppGlobal;
import com.vellelor.web.client.end.HomePanel;

class MainTabsListener implements Listener<ComponentEvent> {
    final MainTabs mainTabs;

    MainTabsListener(MainTabs tabs) {
        mainTabs = tabs;
    }

    public void handleEvent(ComponentEvent event) {
        // Later events find the panel already added and do nothing, so the panel is built only
        // once.
        if (mainTabs.tabHome.getItemCount() == 0) {
            mainTabs.tabHome.removeStyleName("tab-panel-loading");
            mainTabs.tabHome.add(new HomePanel(false,
                        ClientState.getInstance().isHostedEdition(),
                        AppGlobal.getPrefCustomer().getHomeConfig()) {
                    @Override
                    protected void viewTickets(String stat, String filter) {
                        MainTabs.showTickets(mainTabs, stat, filter);
                    }
                });
            mainTabs.tabHome.layout();
        }
    }
}
