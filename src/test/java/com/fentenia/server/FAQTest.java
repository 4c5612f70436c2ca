/*
 * Stores one FAQ with only a question and an answer, then lists FAQs as an end user would, through
 * the "enduser" parameter, and expects it back. An FAQ not marked hidden is therefore visible by
 * default.
 */
package com.fentenia.server;

import static org.junit.Assert.assertEquals;

import com.fentenia.data.FAQ;
import com.fentenia.data.SimplePagingConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FAQTest extends ServerTestBase
{
	@Test
	public void aFAQStoredWithoutHidingItIsListedToEndUsers() throws Exception
	{
		FAQ faq = new FAQ();
		faq.setQuestion("How do I reset my password?");
		faq.setAnswer("Use the link on the sign-in page.");
		DaoManager.getInstance().getFAQDao(0).addFAQ(faq);

		SimplePagingConfig config = new SimplePagingConfig();
		config.setLimit(10);
		config.addParameter("enduser", "true");
		List<FAQ> faqs = new ArrayList<FAQ>();
		// getFAQs returns the count and fills the given list; the third argument is left null
		// here.
		assertEquals(1, DaoManager.getInstance().getFAQDao(0).getFAQs(config, faqs, null));
		assertEquals("How do I reset my password?", faqs.get(0).getQuestion());
	}
}
