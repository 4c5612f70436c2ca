/*
 * Handles the reply to adding a ticket template: a non-null template is appended to the shared
 * initial-data template list and then passed to the panel's submitCallback, a null reply shows the
 * add-failed alert, and errors go to the global handler.
 */
package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketTemplate;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;

class TicketTemplateCallback implements AsyncCallback<TicketTemplate>
{
	final AddTicketTemplatePanel panel;
	
	
	TicketTemplateCallback(AddTicketTemplatePanel panel)
	{
		this.panel = panel;
	}
	
	public void onFailure(Throwable caught) 
	{
	    AppGlobal.handleRequestException(caught);		
	}

	public void onSuccess(TicketTemplate result) 
	{
	    if(result != null)
	    {
	    	HelpDesk.getInitialData().templates.add(result);
	        panel.submitCallback(result);
	    }
	    else
	    {
	        AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
	    }
		
	}
}
