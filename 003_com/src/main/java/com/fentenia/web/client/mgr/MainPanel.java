/*
 * Main manager panel: adds a MainTabs widget with centre border-layout data and a one-pixel
 * margin, and after rendering may open the site setup dialog, with its configureSiteCallback
 * override following up with the SMTP dialog.
 */
package com.fentenia.web.client.mgr;

import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.google.gwt.user.client.Element;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.comm.MainPanelBase;

public class MainPanel extends MainPanelBase{

	public MainPanel() {

		BorderLayoutData bcData = new BorderLayoutData(LayoutRegion.CENTER);
		bcData.setMargins(new Margins(1));
		
		MainTabs tabs = new MainTabs();
		add(tabs, bcData);
	}

	@Override
	public void onRender(Element target, int index) {  
    	super.onRender(target, index);

    	// Site setup opens only for a validated customer and user whose initial data has no site.
    	if (AppGlobal.getCustomer().validated() && AppGlobal.getCurrentUser().isValidated()) {
    		if (HelpDesk.getInitialData().site == null) {
        		showConfigSiteDialog();
    		}
    	}
	}

	@Override
	protected void configureSiteCallback() {
		showConfigSMTPDialog();
	}
}
