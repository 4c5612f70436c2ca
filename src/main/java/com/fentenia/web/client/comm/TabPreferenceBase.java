package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.user.client.Event;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.lang.AppConstants;

/**
 * A settings tab of icon links: each link stands for a type number, shows its icon and name, and
 * a click hands the number to linkClickHandler.
 */
public abstract class TabPreferenceBase extends LayoutContainer
{
	/**
	 * Opens what the link of the type number stands for.
	 */
	protected abstract void linkClickHandler(int type);

	/**
	 * Adds the link of the type number to the panel, in a centred cell.
	 */
	protected void addIconLink(ContentPanel p, final int type)
	{
		TableData td = new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
		td.setWidth("30%");
		p.add(new IconLink("img/hd/pref-" + type + ".png", getTextByType(type)) {
			@Override
			protected void createCallback() {
				linkClickHandler(type);
			}
		}, td);
	}

	/**
	 * The name of the link of the type number, also the heading of the dialog it opens.
	 */
	protected static String getTextByType(int type)
	{
		AppConstants c = AppGlobal.getAppConstants();
		switch (type)
		{
		case 100: return c.txtProfile();
		case 0: return c.personalSettings();
		case 2: return c.general();
		case 3: return c.group();
		case 4: return c.labelPermission();
		case 5: return c.txtCustomAttribute();
		case 6: return c.txtCategory();
		case 7: return c.supportEmail();
		case 9: return c.manageLabels();
		case 10: return c.smtpSettings();
		case 11: return c.changePassword();
		case 12: return c.rootUserManagement();
		case 13: return c.webServerInfo();
		case 14: return c.timeoutOfSession();
		case 15: return c.cannedReply();
		case 16: return c.workTime();
		case 17: return c.holiday();
		case 18: return c.notification();
		case 19: return c.slaRules();
		case 20: return c.txtLogoTitle();
		case 21: return c.labelOrganization();
		case 22: return c.ticketTemplate();
		case 23: return c.manageTicketViews();
		case 24: return c.customerSettings();
		case 25: return c.replyEmail();
		case 26: return c.announcement();
		case 27: return c.welcomePage();
		case 28: return c.ssoSettings();
		case 29: return c.homeWidgets();
		case 30: return c.eventLog();
		default: return "";
		}
	}

	/**
	 * An icon above its name; a click calls createCallback.
	 */
	public static class IconLink extends Html
	{
		public IconLink(String icon, String text)
		{
			super("<div class=\"pref-icon-link\" style=\"cursor:pointer;text-align:center\"><img src=\"" + icon
					+ "\"/><br/>" + text + "</div>");
			sinkEvents(Event.ONCLICK);
			addListener(Events.OnClick, new Listener<ComponentEvent>() {
				public void handleEvent(ComponentEvent e) {
					createCallback();
				}
			});
		}

		protected void createCallback()
		{
		}
	}

	/**
	 * A link whose click runs handle.
	 */
	public abstract static class IconLink2 extends IconLink
	{
		public IconLink2(String icon, String text)
		{
			super(icon, text);
		}

		@Override
		protected void createCallback()
		{
			handle();
		}

		public abstract void handle();
	}
}
