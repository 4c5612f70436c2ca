/*
 * Callback form of LabelService, with one method per service method and a trailing callback.
 */
package com.fentenia.web.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketLabel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Client-side twin of LabelService.
 */
public interface LabelServiceAsync {
	public void getLabels(AsyncCallback<ArrayList<TicketLabel>> callback);

	public void addLabel(TicketLabel label, AsyncCallback<TicketLabel> callback);

	/**
	 * The service's primitive int result arrives boxed, so the callback is typed
	 * AsyncCallback<Integer>.
	 */
	public void deleteLabel(TicketLabel label, AsyncCallback<Integer> callback);

	public void sortLabels(Map<Long, Short> labels, AsyncCallback<String> callback);

	public void applyLabels(ArrayList<Long> labelIDs, ArrayList<Long> ticketIDs, AsyncCallback<String> callback);
}
