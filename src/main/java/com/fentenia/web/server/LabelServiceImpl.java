/*
 * Exposes the label DAO of the logged-in user's customer: listing, adding, deleting and reordering
 * labels, and applying labels to tickets. Each instance method first resolves the session user;
 * without one it returns null, 0 or "failed". The static getLabels needs no session, so
 * getInitialData in LoginServiceImpl uses it with an explicit customer ID.
 */
package com.fentenia.web.server;

import com.fentenia.data.TicketLabel;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.web.client.LabelService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LabelServiceImpl extends RemoteServiceBase implements LabelService {

	public ArrayList<TicketLabel> getLabels() {
		User user = getUser();
		if (user == null)
			return null;
		// The list is copied into an ArrayList because that is the type this method declares.
		return new ArrayList<TicketLabel>(getLabels(getCustomerID(user), user));
	}

	public static List<TicketLabel> getLabels(long customerID, User user) {
		return DaoManager.getInstance().getLabelDao(customerID).getLabels(user);
	}

	public TicketLabel addLabel(TicketLabel label) {
		User user = getUser();
		if (user == null)
			return null;
		long customerID = getCustomerID(user);
		return DaoManager.getInstance().getLabelDao(customerID).addLabel(label, user);
	}

	public int deleteLabel(TicketLabel label) {
		User user = getUser();
		if (user == null)
			return 0;
		long customerID = getCustomerID(user);
		return DaoManager.getInstance().getLabelDao(customerID).deleteLabel(label);
	}

	public String sortLabels(Map<Long, Short> labels) {
		User user = getUser();
		if (user == null)
			return "failed";
		long customerID = getCustomerID(user);
		// The DAO's boolean is turned into the "succeed" or "failed" string that the service
		// returns.
		return DaoManager.getInstance().getLabelDao(customerID).sortLabels(labels) ? "succeed" : "failed";
	}

	public String applyLabels(ArrayList<Long> labelIDs, ArrayList<Long> ticketIDs) {
		User user = getUser();
		if (user == null)
			return "failed";
		long customerID = getCustomerID(user);
		return DaoManager.getInstance().getLabelDao(customerID).applyLabels(labelIDs, ticketIDs) ? "succeed" : "failed";
	}
}
