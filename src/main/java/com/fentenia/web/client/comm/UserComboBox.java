package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelUser;

import java.util.ArrayList;

/**
 * Whose labels a rule sets: the customer's global labels (no user) or one technician's.
 */
public class UserComboBox extends SimpleComboBox2<User>
{
	private User _pendingUser;

	public UserComboBox()
	{
		setDisplayField("name");
		getStore().add(new SimpleComboStore<User>(AppGlobal.getAppConstants().global(), null, "name"));
		ServiceProvider.getInstance().getUserService().getAllTechnicians(new BaseAsyncCallback<ArrayList<ModelUser>>()
		{
			public void onSuccess(ArrayList<ModelUser> result)
			{
				for (int i = 0; result != null && i < result.size(); i++)
				{
					User user = result.get(i).getUser();
					String name = user.getDisplayName() == null || user.getDisplayName().length() == 0 ? user.getName() : user.getDisplayName();
					getStore().add(new SimpleComboStore<User>(name, user, "name"));
				}
				// A user set before the list arrived is selected now that its entry is there.
				if (_pendingUser != null)
				{
					setSimpleValue(_pendingUser);
				}
			}
		});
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
