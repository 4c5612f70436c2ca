/*
 * Shows a page of icon links in a three-column table and opens the chosen setting in a
 * ConfirmDialog sized for it. The numbers passed to addIconLink are the same type values that
 * linkClickHandler switches on, and getTextByType gives the dialog title for that type. The dialog
 * gets an OK button only when its panel is a PrefPanel; OK then calls applySettings.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.TableLayout;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.LabelManagePanel;
import com.fentenia.web.client.comm.ManageTicketTemplatePanel;
import com.fentenia.web.client.comm.ManageTicketViewPanel;
import com.fentenia.web.client.comm.PrefPanel;
import com.fentenia.web.client.comm.ProfilePanel;
import com.fentenia.web.client.comm.TabPreferenceBase;

/**
 * The Admin tab of a technician: the personal settings an administrator finds under the same name
 * (profile, personal settings, ticket labels, ticket templates, ticket views), each in a dialog.
 */
public class TabPreference extends TabPreferenceBase {
	/**
	 * A new dialog is assigned on every click. The personal settings panel hides whichever dialog
	 * this field holds when its apply finishes.
	 */
	private ConfirmDialog dialog;

	public TabPreference() {
		setStyleName("preference-panel");
		setStyleAttribute("padding", "20px");
		setScrollMode(Style.Scroll.AUTO);
		ContentPanel p = new ContentPanel();
		p.setStyleName("pref-panel-item");
		p.setWidth(860);
		TableLayout l = new TableLayout(3);
		l.setWidth("98%");
		l.setCellSpacing(20);
		l.setCellHorizontalAlign(Style.HorizontalAlignment.CENTER);
		l.setCellVerticalAlign(Style.VerticalAlignment.MIDDLE);
		p.setLayout(l);
		p.setHeadingHtml(AppGlobal.getAppConstants().personalSettings());
		addIconLink(p, 100); // My Profile
		addIconLink(p, 0); // Personal Settings
		addIconLink(p, 9); // manage ticket labels
		addIconLink(p, 22); // manage ticket templates
		addIconLink(p, 23); // manage ticket views
		add(p);
	}

	@Override
	protected void linkClickHandler(int type) {
		// OK applies settings only for PrefPanel widgets. For other panels the OK button is hidden
		// below, so this branch is not reached from them.
		dialog = new ConfirmDialog(true) {
			@Override
			protected void doOk() {
				if (getWidget() instanceof PrefPanel) {
					((PrefPanel) getWidget()).applySettings();
				}
			}
		};
		// The default size, 660 by 520, applies to the profile and personal settings panels; the
		// cases below set their own sizes.
		int w = 660;
		int h = 520;
		LayoutContainer p = null;
		switch (type) {
		case 100:
			p = new ProfilePanel(AppGlobal.getCurrentUser());
			break;
		case 0:
			p = new PersonalSettingsPanel() {
				@Override
				protected void applyCallback() {
					dialog.setVisible(false);
				}
			};
			break;
		case 9:
			p = new LabelManagePanel();
			w = 700;
			h = 460;
			break;
		case 22:
			p = new ManageTicketTemplatePanel();
			w = 680;
			h = 560;
			break;
		case 23:
			p = new ManageTicketViewPanel();
			w = 680;
			h = 560;
			break;
		// An unknown type returns before anything is shown, and the dialog created above is never
		// displayed.
		default:
			return;
		}
		dialog.setWidget(p);
		if (!(p instanceof PrefPanel)) {
			dialog.hideOkButton();
		}
		// Auto-size is turned off so that the fixed size set next takes effect, and the panel
		// fills it through FitLayout.
		dialog.setAutoSize(false);
		dialog.setSize(w, h);
		dialog.setLayout(new FitLayout());
		dialog.setHeading(getTextByType(type));
		dialog.show();
	}
}
