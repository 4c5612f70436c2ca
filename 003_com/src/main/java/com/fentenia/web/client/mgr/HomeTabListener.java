/*
 * Fills the home tab lazily: on a component event it builds a HomeTabPanel only while the tab is
 * still empty, passing this listener so the panel can reach the owning MainTabs.
 */
package com.fentenia.web.client.mgr;

import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.fentenia.web.client.AppGlobal;

class HomeTabListener implements Listener<ComponentEvent> {

	final MainTabs owner;
	HomeTabListener(MainTabs owner){
		this.owner = owner;
	}
	@Override
	public void handleEvent(ComponentEvent be) {
		
		if(owner.tabHome.getItemCount() == 0){
			owner.tabHome.removeStyleName("tab-panel-loading");
			owner.tabHome.add(new HomeTabPanel(this,false,ClientState.getInstance().isHostedEdition(),
					AppGlobal.getPrefCustomer().getHomeConfig()));
			
			owner.tabHome.layout();
		}
		
	}

}
