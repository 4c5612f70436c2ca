package com.fentenia.web.client;

import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.extjs.gxt.ui.client.widget.Dialog;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.User;

/**
 * The sign-in side of the client: the dialogs that change a user's addresses
 * (UserService.addUserEmail).
 */
public class LoginModule
{
	/** Asks for an e-mail address and adds it to the user. */
	public void createAddEmailDialog(final User user)
	{
		MessageBox.prompt(AppGlobal.getAppConstants().addEmailAddress(), AppGlobal.getAppConstants().emailAddress(),
				new Listener<MessageBoxEvent>()
				{
					public void handleEvent(MessageBoxEvent be)
					{
						if (!Dialog.OK.equals(be.getButtonClicked().getItemId()))
						{
							return;
						}
						ServiceProvider.getInstance().getUserService().addUserEmail(user, be.getValue(), new AsyncCallback<String>()
						{
							public void onFailure(Throwable caught)
							{
								AppGlobal.handleRequestException(caught);
							}

							public void onSuccess(String result)
							{
								// The server sends the new address a validation mail.
								if (!"succeed".equals(result))
								{
									AppGlobal.alert(result);
								}
							}
						});
					}
				});
	}
}
