/*
 * Appends the main service's holiday list to HolidayPanel's grid store, and sends failures to the
 * app-wide request error handler.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelHoliday;

import java.util.ArrayList;

class HolidaysCallback implements AsyncCallback<ArrayList<ModelHoliday>> {

	final HolidayPanel panel;

	HolidaysCallback(HolidayPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onFailure(Throwable caught) {
		AppGlobal.handleRequestException(caught);
	}

	@Override
	public void onSuccess(ArrayList<ModelHoliday> result) {
		if (result != null && result.size() > 0) {
			// The reply already holds ModelHoliday beans, so they are read into BeanModels
			// directly without being wrapped; a null or empty reply adds nothing.
			ListLoadResult listLoadResult = new BeanModelReader().read(null, result);
			HolidayPanel.getGrid(panel).getStore().add(listLoadResult.getData());
		}		
	}
}
