package com.fentenia.data;

import java.io.Serializable;

/**
 * Finds FAQs holding any word of the keyword, in the question, the answer or both.
 */
public class FAQSearchCondition implements Serializable {

    public enum Search {
	BY_ALL, BY_QUESTION, BY_ANSWER
    }

    private String _keyword;
    private Search _search = Search.BY_ALL;

    public FAQSearchCondition() {
    }

    public void setKeyword(String keyword) {
	_keyword = keyword;
    }

    public String getKeyword() {
	return _keyword;
    }

    public void setSearch(Search search) {
	_search = search;
    }

    public Search getSearch() {
	return _search;
    }
}
