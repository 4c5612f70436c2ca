/*
 * RPC service for listing, searching, adding, deleting and reading the FAQs of the logged-in
 * user's customer. getFAQs copies the offset and limit into a SimplePagingConfig. Without a
 * condition property it pages through the FAQ DAO; with one it runs a keyword search on the
 * customer's Lucene FAQ index and loads each hit by ID through getFAQ. Each FAQ is then wrapped in
 * a ModelFAQ for the paging result. Users with role 3 get the enduser parameter when listing and
 * cannot add or delete.
 */
package com.fentenia.web.server;

import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.FAQ;
import com.fentenia.data.FAQSearchCondition;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.Indexer;
import com.fentenia.web.client.FAQService;
import com.fentenia.web.client.data.ModelFAQ;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;

public class FAQServiceImpl extends RemoteServiceBase implements FAQService {

	public PagingLoadResult<ModelFAQ> getFAQs(PagingLoadConfig loadConfig) {
		User user = getUser();
        // Without a logged-in user the result is null rather than an empty page.
        if (user == null)
            return null;
        
        List<ModelFAQ> faqModels = new ArrayList<ModelFAQ>();
		int start = loadConfig.getOffset();
		int limit = loadConfig.getLimit();
		SimplePagingConfig config = new SimplePagingConfig();
		config.setLimit(limit);
		config.setOffset(start);
		FAQSearchCondition condition = null;
		Map<String, Object> properties = loadConfig.getProperties();
		if(properties != null)
			condition = (FAQSearchCondition)properties.get("condition");
		
		List<FAQ> faqs = new ArrayList<FAQ>();
		long customerID = getCustomerID(user);
		// role 3 is the end user
		if(user.getRole() == 3)
			config.addParameter("enduser", "true");
		
		// Stays -1 when the index search fails.
		int total = -1;
		if(condition == null)
			total = DaoManager.getInstance().getFAQDao(customerID).getFAQs(config, faqs, condition);
		else
			total = searchFAQs(loadConfig, faqs, user, condition.getKeyword());			
		if(faqs != null && faqs.size() > 0){
			for(FAQ faq : faqs){
				ModelFAQ faqModel = new ModelFAQ();
				faqModel.setFAQ(faq);
				faqModels.add(faqModel);
			}
		}
		
		// The offset is echoed back from the request, and the total drives the client's pager.
		return new BasePagingLoadResult<ModelFAQ>(faqModels, start, total);
	}
	
	private int searchFAQs(PagingLoadConfig loadConfig, List<FAQ> faqs, User user, String key){
		int start = loadConfig.getOffset();
		int limit = loadConfig.getLimit();
		IndexSearcher searcher = null;
		int totalHits = -1;
		
		try{
			searcher = Indexer.getFaqIndexer(getCustomerIDFromSession()).createSearcher();
			TopScoreDocCollector result = Indexer.FaqIndexer.search(searcher, user, key);
			// topDocs(start, limit) returns the hits ranked from start to start plus limit minus
			// one. For example, offset 20 with limit 10 gives ranks 20 to 29.
			ScoreDoc[] hits = result.topDocs(start, limit).scoreDocs;
			
			for(ScoreDoc hit: hits){
				Document doc = searcher.doc(hit.doc);
				String id = doc.get("id");
				long faqID = Long.parseLong(id);
				FAQ faq = getFAQ(faqID);
				// Hits whose FAQ is not found are skipped, so a page can hold fewer than limit
				// rows while the total still counts them.
				if(faq != null)
					faqs.add(faq);				
			}
			// Set only after the loop, so any exception in it, such as a non-numeric id, leaves
			// the FAQs added so far in place and the total at -1.
			totalHits = result.getTotalHits();
		}catch(IOException e){
			_logger.error("lucene search io", e);
		}catch(Exception e){
			_logger.error("lucene search", e);
		}finally{
			// The searcher is closed in every case; a failure to close is only logged.
			if(searcher != null)
				try {
					searcher.close();
				} catch (IOException e) {
					_logger.error("", e);
				}
		}
		
		return totalHits;
	}

	public FAQ addFAQ(FAQ f) {
		if (f == null)
			return null;

		User user = getUser();
        // Role 3 users, like callers without a session user, get null instead of a stored FAQ.
        if (user == null || user.getRole() == 3)
            return null;
        long customerID = getCustomerID(user);
        
        return DaoManager.getInstance().getFAQDao(customerID).addFAQ(f);
	}
	
	public String deleteFAQ(long faqID){
		User user = getUser();
        if (user == null || user.getRole() == 3)
            return "failed";
        long customerID = getCustomerID(user);
        
        // The DAO's boolean result is mapped to succeed or failed.
        if (DaoManager.getInstance().getFAQDao(customerID).deleteFAQ(faqID))
        	return "succeed";
        else
        	return "failed";
	}

	/**
	 * Also called once per search hit by searchFAQs, and it looks up the current user again on
	 * each call.
	 */
	public FAQ getFAQ(long id) {
		User user = getUser();
        if (user == null)
            return null;
        long customerID = getCustomerID(user);
		return DaoManager.getInstance().getFAQDao(customerID).getFAQ(id);
	}

}
