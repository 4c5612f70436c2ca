package com.vellelor.web.shared;

import java.io.Serializable;

/**
 * A FAQ entry as the public home page lists it.
 */
public class PublicFAQ implements Serializable {

    private long _id;
    private long _customerId;
    private String _question;
    private String _answer;
    private boolean _readMore;

    public long getId() {
	return _id;
    }

    public void setId(long id) {
	_id = id;
    }

    public long getCustomerId() {
	return _customerId;
    }

    public void setCustomerId(long customerId) {
	_customerId = customerId;
    }

    public String getQuestion() {
	return _question;
    }

    public void setQuestion(String question) {
	_question = question;
    }

    public String getAnswer() {
	return _answer;
    }

    public void setAnswer(String answer) {
	_answer = answer;
    }

    /**
     * @return whether the list shows a link to open the whole entry
     */
    public boolean readMore() {
	return _readMore;
    }

    public void setReadMore(boolean readMore) {
	_readMore = readMore;
    }
}
