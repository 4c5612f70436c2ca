package com.fentenia.web.client.edusr;

import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.TabPanel;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.ProfilePanel;

/**
 * The end user's own settings: the profile (with its password change) and the appearance (start
 * tab and ticket columns).
 */
public class TabProfile extends TabPanel {

	public TabProfile() {
		TabItem profile = new TabItem(AppGlobal.getAppConstants().txtProfile());
		profile.setLayout(new FitLayout());
		profile.add(new ProfilePanel(AppGlobal.getCurrentUser()));
		add(profile);

		TabItem appearance = new TabItem(AppGlobal.getAppConstants().txtAppearance());
		appearance.setLayout(new FitLayout());
		appearance.add(new PrefAppearancePanel());
		add(appearance);
	}
}
