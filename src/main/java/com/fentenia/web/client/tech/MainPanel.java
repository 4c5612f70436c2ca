/*
 * Adds a MainTabs instance to the center region of the layout with a margin of 1 on each side. It
 * is stored in the inherited _mainTabs field, which other code reads back through getMainTabs.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.fentenia.web.client.comm.MainPanelBase;

public class MainPanel extends MainPanelBase  {

	public MainPanel() {
		super();
 
        // center
        BorderLayoutData cData = new BorderLayoutData(Style.LayoutRegion.CENTER);
        cData.setMargins(new Margins(1));
        _mainTabs = new MainTabs();
        add(_mainTabs, cData);
	}

}
