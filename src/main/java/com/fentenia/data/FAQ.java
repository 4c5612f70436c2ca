/*
 * Holds one FAQ entry as a bean: its ID, owning customer, question, answer, visibility and source
 * ticket.
 */
package com.fentenia.data;

import java.io.Serializable;

/**
 * A FAQ entry. The ticket is the one the FAQ was made from, if any.
 */
public class FAQ implements Serializable {

    /**
     * -1 marks an entry not yet given an ID; the customer ID starts the same way.
     */
    private long _id = -1;
    private long _customerID = -1;
    private String _question;
    private String _answer;
    /**
     * A new entry starts visible; within this class only setVisible(false) hides it.
     */
    private boolean _visible = true;
    /**
     * Null when the entry was not made from a ticket.
     */
    private Ticket _ticket;

    public FAQ() {
    }

    public void setID(long id) {
	_id = id;
    }

    public long getID() {
	return _id;
    }

    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public long getCustomerID() {
	return _customerID;
    }

    public void setQuestion(String question) {
	_question = question;
    }

    public String getQuestion() {
	return _question;
    }

    public void setAnswer(String answer) {
	_answer = answer;
    }

    public String getAnswer() {
	return _answer;
    }

    public void setVisible(boolean visible) {
	_visible = visible;
    }

    public boolean isVisible() {
	return _visible;
    }

    public void setTicket(Ticket ticket) {
	_ticket = ticket;
    }

    public Ticket getTicket() {
	return _ticket;
    }
}
