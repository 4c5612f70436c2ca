/*
 * Handles the reply to a ticket view request for a ManageTicketViewPanel: it stores the views in
 * HelpDesk's initial data, refreshes the header's views menu and adds the views to the panel's
 * grid.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketView;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.data.ModelTicketView;

import java.util.ArrayList;
import java.util.List;

class TicketViewsCallback implements AsyncCallback<ArrayList<TicketView>> 
{
	final ManageTicketViewPanel panel;
	
	TicketViewsCallback(ManageTicketViewPanel panel)
	{
		this.panel = panel;
	}
	
	public void onFailure(Throwable caught) {
	   AppGlobal.handleRequestException(caught);
	}

	/**
	 * The cache and menu are updated even for a null or empty reply, and the rows are added to the
	 * store without clearing it first.
	 */
	public void onSuccess(ArrayList<TicketView> views) 
	{
		HelpDesk.getInitialData().views = views;
		// Refresh the menu
		HelpDesk.getMainPanel().getAppHeader().refreshTicketViewsMenu();
		
		if(null != views && views.size() > 0)
        {
   	        List<ModelTicketView> mviews = new ArrayList<ModelTicketView>();
        	for(TicketView view : views)
        	{
        		ModelTicketView model = new ModelTicketView();
        		model.setTicketView(view);
        		mviews.add(model);
        	}
   	        BeanModelReader b = new BeanModelReader();
   	            ListLoadResult templateResult = b.read(null, mviews);
   	            ManageTicketViewPanel.getGrid(panel).getStore().add(templateResult.getData());
        }
      }
}
