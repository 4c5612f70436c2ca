package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.layout.RowData;
import com.extjs.gxt.ui.client.widget.layout.RowLayout;

/**
 * The support e-mail settings: the mailboxes tickets are read from above the servers replies are
 * sent through.
 */
public class SupportEmailSettingPanel extends LayoutContainer {

	public SupportEmailSettingPanel() {
		setLayout(new RowLayout());
		setScrollMode(Scroll.AUTOY);
		add(new EmailIncomingSettingsPanel(), new RowData(1, -1));
		add(new EmailOutgoingSettingsPanel(), new RowData(1, -1));
	}
}
