package com.fentenia.web.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.TicketLabel;

import java.util.ArrayList;
import java.util.Map;

/**
 * GWT RPC service for ticket labels. LabelServiceAsync mirrors it.
 */
public interface LabelService extends RemoteService {
	public ArrayList<TicketLabel> getLabels();

	/**
	 * Adds the label, or updates it when it carries the ID of an existing one.
	 */
	public TicketLabel addLabel(TicketLabel label);

	public int deleteLabel(TicketLabel label);

	/**
	 * Stores the display order: label ID to its position.
	 */
	public String sortLabels(Map<Long, Short> labels);

	public String applyLabels(ArrayList<Long> labelIDs, ArrayList<Long> ticketIDs);
}
