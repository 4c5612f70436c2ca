package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelUser;

import java.util.ArrayList;

/**
 * The recipient of a rule's e-mail: the ticket's requester, its assignees (the rule engine's
 * User.REQUESTER and User.ASSIGNEE), or one of the technicians.
 */
public class NotificationUserCombobox extends SimpleComboBox2<User>
{
	private User _pendingUser;

	public NotificationUserCombobox()
	{
		setDisplayField("name");
		addUser(User.REQUESTER);
		addUser(User.ASSIGNEE);
		ServiceProvider.getInstance().getUserService().getAllTechnicians(new BaseAsyncCallback<ArrayList<ModelUser>>()
		{
			public void onSuccess(ArrayList<ModelUser> result)
			{
				for (int i = 0; result != null && i < result.size(); i++)
				{
					addUser(result.get(i).getUser());
				}
				// A user set before the list arrived is selected now that its entry is there.
				if (_pendingUser != null && getUser() == null)
				{
					setSimpleValue(_pendingUser);
				}
			}
		});
	}

	private void addUser(User user)
	{
		String name = user.getDisplayName() == null || user.getDisplayName().length() == 0 ? user.getName() : user.getDisplayName();
		getStore().add(new SimpleComboStore<User>(name, user, "name"));
	}

	public User getUser()
	{
		return getSimpleValue();
	}

	public void setUser(User user)
	{
		_pendingUser = user;
		setSimpleValue(user);
	}
}
