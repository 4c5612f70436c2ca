package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.HtmlEditor;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;

/**
 * The "Insert token" button of a notification's subject or text: its menu lists the ticket
 * values the server fills in (TicketDao.replaceTokens), and a choice puts $name at the cursor of a text field, at the end of an editor's text.
 */
public class TokenPanel
{
	static final String[] TOKENS = { "ticket_id", "subject", "description", "category", "sub_category",
			"status", "priority", "ticket_type", "create_date", "due_date", "requester", "current_user",
			"current_user_full_name", "current_user_email", "current_user_phone" };

	public static Button createTokenButton(final TextField<String> field)
	{
		return createTokenButton(new Inserter()
		{
			public void insert(String token)
			{
				String value = field.getValue() == null ? "" : field.getValue();
				int pos = field.isRendered() ? Math.min(field.getCursorPos(), value.length()) : value.length();
				field.setValue(value.substring(0, Math.max(pos, 0)) + token + value.substring(Math.max(pos, 0)));
			}
		});
	}

	public static Button createTokenButton(final HtmlEditor editor)
	{
		return createTokenButton(new Inserter()
		{
			public void insert(String token)
			{
				editor.setValue((editor.getValue() == null ? "" : editor.getValue()) + token);
			}
		});
	}

	private interface Inserter
	{
		void insert(String token);
	}

	private static Button createTokenButton(final Inserter inserter)
	{
		Menu menu = new Menu();
		for (final String token : TOKENS)
		{
			menu.add(new MenuItem("$" + token, new SelectionListener<MenuEvent>()
			{
				@Override
				public void componentSelected(MenuEvent ce)
				{
					inserter.insert("$" + token);
				}
			}));
		}
		Button button = new Button("$");
		button.setMenu(menu);
		return button;
	}
}
