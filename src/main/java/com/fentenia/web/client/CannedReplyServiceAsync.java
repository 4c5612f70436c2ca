/*
 * Callback form of CannedReplyService: each call returns at once, and the server's answer or
 * failure arrives later in the given callback.
 */
package com.fentenia.web.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.CannedReply;

import java.util.List;

/**
 * Client-side twin of CannedReplyService.
 */
public interface CannedReplyServiceAsync {
	public void getCannedReplies(AsyncCallback<List<CannedReply>> callback);

	public void addCannedReply(CannedReply cannedReply, AsyncCallback<CannedReply> callback);
}
