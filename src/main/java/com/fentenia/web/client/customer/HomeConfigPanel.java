/*
 * Preference panel for the home page. It has two groups of checkboxes: one for what logged-in
 * users see (overview, welcome, announcement) and one for public access (welcome, announcement,
 * FAQ). The boxes are filled from the customer preferences when the panel is built. applySettings
 * turns them back into a new HomeConfig and stores it in those preferences.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.PrefPanel;
import com.vellelor.web.shared.HomeConfig;
import com.vellelor.web.shared.HomeConfig.HomeConfigItem;
import com.vellelor.web.shared.HomeConfig.HomeConfigPublicItem;

public class HomeConfigPanel extends PrefPanel {
	private CheckBox chkShowOverview;
	private CheckBox chkShowWelcome;
	private CheckBox chkShowAnnouncement;
	
	/**
	 * The boxes ending in 2 belong to the public-access group; they have the same labels as the
	 * logged-in boxes but feed the public config.
	 */
	private CheckBox chkShowWelcome2;
	private CheckBox chkShowAnnouncement2;
	private CheckBox chkShowFAQ2;
	
	public HomeConfigPanel() {
        setHeaderVisible(false);
	    setStyleAttribute("padding", "20px");
	    setStyleAttribute("backgroundColor", "white");
		setBorders(false);
		setBodyBorder(false);
		
		FieldSet fields = new FieldSet();
		fields.setHeadingHtml("When logged in");
		
		chkShowOverview = new CheckBox();
		chkShowOverview.setBoxLabel(AppGlobal.getAppConstants().showOverview());
		fields.add(chkShowOverview);
		
		chkShowWelcome = new CheckBox();
		chkShowWelcome.setBoxLabel(AppGlobal.getAppConstants().showWelcome());
		fields.add(chkShowWelcome);
		
		
		chkShowAnnouncement = new CheckBox();
		chkShowAnnouncement.setBoxLabel(AppGlobal.getAppConstants().showAnnouncement());
		fields.add(chkShowAnnouncement);
		
		this.add(fields);
		
		fields = new FieldSet();
		fields.setHeadingHtml("When public access");
		
		chkShowWelcome2 = new CheckBox();
		chkShowWelcome2.setBoxLabel(AppGlobal.getAppConstants().showWelcome());
		fields.add(chkShowWelcome2);
		
		
		chkShowAnnouncement2 = new CheckBox();
		chkShowAnnouncement2.setBoxLabel(AppGlobal.getAppConstants().showAnnouncement());
		fields.add(chkShowAnnouncement2);
		
		chkShowFAQ2 = new CheckBox();
		chkShowFAQ2.setBoxLabel(AppGlobal.getAppConstants().showFAQ());
		fields.add(chkShowFAQ2);
		
		this.add(fields);
		
		// Called last, because it writes into every checkbox created above.
		loadSettings();
	}
	
	private void loadSettings() {
		HomeConfig config = AppGlobal.getPrefCustomer().getHomeConfig();
		// A missing config is replaced with a fresh HomeConfig, so the defaults of that class fill
		// the boxes.
		if (config == null) config = new HomeConfig();
		
		HomeConfigItem configLogin = config.getConfig();
		// A missing section leaves its boxes at their initial values instead of failing.
		if (configLogin != null) {
		    chkShowOverview.setValue(configLogin.showOverview());
		    chkShowWelcome.setValue(configLogin.showWelcome());
		    chkShowAnnouncement.setValue(configLogin.showAnnouncement());
		}
		
		HomeConfigPublicItem configPublic = config.getPublicConfig();
		if (configPublic != null) {
			chkShowWelcome2.setValue(configPublic.showWelcome());
			chkShowAnnouncement2.setValue(configPublic.showAnnouncement());
			chkShowFAQ2.setValue(configPublic.showFaq());
		}
	}
	
	/**
	 * Always builds both sections from the current checkbox states, so the stored config never
	 * lacks either part, even if it lacked one when loaded.
	 */
	private HomeConfig buildConfig() {
		HomeConfig config = new HomeConfig();
		HomeConfigItem configItem = new HomeConfigItem();
		configItem.setShowOverview(chkShowOverview.getValue());
		configItem.setShowWelcome(chkShowWelcome.getValue());
		configItem.setShowAnnouncement(chkShowAnnouncement.getValue());
		config.setConfig(configItem);
		
		HomeConfigPublicItem publicItem = new HomeConfigPublicItem();
		publicItem.setShowWelcome(chkShowWelcome2.getValue());
		publicItem.setShowAnnouncement(chkShowAnnouncement2.getValue());
		publicItem.setShowFaq(chkShowFAQ2.getValue());
		config.setPublicConfig(publicItem);
		return config;
	}

	@Override
	public void applySettings() {
		HomeConfig config = buildConfig();
		// The new config is stored in the customer preferences before applyGlobalSettings is
		// called.
		AppGlobal.getPrefCustomer().setHomeConfig(config);
		applyGlobalSettings(4);
	}
}
