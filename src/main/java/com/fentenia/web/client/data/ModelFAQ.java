package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.FAQ;

import java.io.Serializable;

/**
 * Wrapper for an FAQ as the FAQ lists receive it.
 */
public class ModelFAQ implements Serializable, BeanModelTag {

	private FAQ _faq;

	public void setFAQ(FAQ faq) {
		_faq = faq;
	}

	public FAQ getFAQ() {
		return _faq;
	}
}
