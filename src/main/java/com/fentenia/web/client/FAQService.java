package com.fentenia.web.client;

import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.FAQ;
import com.fentenia.web.client.data.ModelFAQ;

/**
 * GWT RPC service for the FAQ list, search and editing. FAQServiceAsync mirrors it.
 */
public interface FAQService extends RemoteService {
	public PagingLoadResult<ModelFAQ> getFAQs(PagingLoadConfig loadConfig);

	public FAQ addFAQ(FAQ faq);

	public String deleteFAQ(long faqID);

	public FAQ getFAQ(long id);
}
