package com.fentenia.web.server;

import com.fentenia.data.CannedReply;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.web.client.CannedReplyService;

import java.util.List;

public class CannedReplyServiceImpl extends RemoteServiceBase implements CannedReplyService {

	/**
	 * The canned replies the logged-in user may use.
	 */
	public List<CannedReply> getCannedReplies() {
		User user = getUser();
		if (user == null)
			return null;
		return DaoManager.getInstance().getUserDao(getCustomerID(user)).getCannedReplies(user);
	}

	/**
	 * Stores a new canned reply of the logged-in user.
	 */
	public CannedReply addCannedReply(CannedReply cannedReply) {
		User user = getUser();
		if (user == null)
			return null;
		return DaoManager.getInstance().getUserDao(getCustomerID(user)).addCannedReply(cannedReply, user);
	}
}
