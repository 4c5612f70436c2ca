/*
 * Callback form of FAQService, with the same methods and parameters plus a trailing callback typed
 * by each synchronous return type.
 */
package com.fentenia.web.client;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.FAQ;
import com.fentenia.web.client.data.ModelFAQ;

/**
 * Client-side twin of FAQService.
 */
public interface FAQServiceAsync {
	/**
	 * Takes GXT's PagingLoadConfig (offset, limit, sort) and answers one page of ModelFAQ rows as
	 * a PagingLoadResult.
	 */
	public void getFAQs(PagingLoadConfig loadConfig, AsyncCallback<PagingLoadResult<ModelFAQ>> callback);

	public void addFAQ(FAQ faq, AsyncCallback<FAQ> callback);

	public void deleteFAQ(long faqID, AsyncCallback<String> callback);

	public void getFAQ(long id, AsyncCallback<FAQ> callback);
}
