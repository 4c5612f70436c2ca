package com.common.client.ui;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.toolbar.FillToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.extjs.gxt.ui.client.widget.tips.ToolTipConfig;
import com.fentenia.web.client.AppGlobal;
import com.google.gwt.user.client.Window;

/**
 * Small helpers the panels share: help links, the paging bar's refresh text, alerts.
 */
public class UIUtils
{
	/**
	 * Attaches the help page at url to a component: a tool bar gets a help button at its right end,
	 * any other component a tool tip that links to the page.
	 */
	public static void attachHelp(Component component, final String url)
	{
		String help = AppGlobal.getAppConstants().help();
		if (component instanceof ToolBar)
		{
			ToolBar toolBar = (ToolBar) component;
			toolBar.add(new FillToolItem());
			toolBar.add(new Button(help, new SelectionListener<ButtonEvent>()
			{
				public void componentSelected(ButtonEvent ce)
				{
					Window.open(url, "_blank", "");
				}
			}));
		}
		else
		{
			component.setToolTip(new ToolTipConfig(help, "<a href=\"" + url + "\" target=\"_blank\">" + help + "</a>"));
		}
	}

	public static void setRefreshButtonText(PagingToolBar toolBar)
	{
		toolBar.getMessages().setRefreshText(AppGlobal.getAppConstants().refresh());
	}

	public static void showAlert(String title, String message)
	{
		MessageBox.alert(title, message, null);
	}
}
