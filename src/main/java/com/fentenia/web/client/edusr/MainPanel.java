/*
 * Builds the main panel by placing a MainTabs instance in the center region of the inherited
 * border layout, with a margin of 1.
 */
package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.fentenia.web.client.comm.MainPanelBase;

public class MainPanel extends MainPanelBase
{
	public MainPanel()
	{
		super();
		
		BorderLayoutData cData = new BorderLayoutData(Style.LayoutRegion.CENTER);
		cData.setMargins(new Margins(1));	

		_mainTabs=new MainTabs();
		add(_mainTabs, cData);
	}
}
