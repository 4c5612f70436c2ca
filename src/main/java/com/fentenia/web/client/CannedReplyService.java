package com.fentenia.web.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.CannedReply;

import java.util.List;

/**
 * GWT RPC service for the canned replies offered when writing a reply. CannedReplyServiceAsync
 * mirrors it.
 */
public interface CannedReplyService extends RemoteService {
	public List<CannedReply> getCannedReplies();

	/** Stores a new canned reply of the signed-in user; answers it with its ID, or null. */
	public CannedReply addCannedReply(CannedReply cannedReply);
}
