/*
 * Reply handler for the asset request of TabTicket$52. Only the reply "succeed" closes that
 * panel's tabNewTicket; any other reply leaves the tab open.
 */
package com.fentenia.web.client.tech;

import com.allarel.web.client.LogoutCallback;
import com.fentenia.web.client.HelpDesk;

class TabTicket$52$1 extends LogoutCallback<String> {

	final TabTicket$52 this$1;

	public void doSuccess(String re) {
		if("succeed".equals(re)) {
			HelpDesk.getMainPanel().getMainTabs().remove(this$1.tabNewTicket);
		}
	}
	
	TabTicket$52$1(TabTicket$52 panel) {
		this$1 = panel;
	}
}
