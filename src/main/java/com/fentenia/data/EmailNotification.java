package com.fentenia.data;

import java.io.Serializable;

/**
 * A notification mail: the recipient (a user, or the User.REQUESTER / User.ASSIGNEE placeholder),
 * subject and content templates, and the language it is written in.
 */
public class EmailNotification implements Serializable {
    private User _to;
    private String _subject;
    private String _content;
    private String _lang;
    private boolean _checkInWorkTime;
    private boolean _appendValidationUrlIfNoValidated;

    public EmailNotification() {
    }

    public void setTo(User to) {
	_to = to;
    }

    public User getTo() {
	return _to;
    }

    public void setSubject(String subject) {
	_subject = subject;
    }

    public String getSubject() {
	return _subject;
    }

    public void setContent(String content) {
	_content = content;
    }

    public String getContent() {
	return _content;
    }

    public void setLang(String lang) {
	_lang = lang;
    }

    public String getLang() {
	return _lang;
    }

    /**
     * When set, the mail is only sent during the customer's work time.
     */
    public void setCheckInWorkTime(boolean checkInWorkTime) {
	_checkInWorkTime = checkInWorkTime;
    }

    public boolean isCheckInWorkTime() {
	return _checkInWorkTime;
    }

    /**
     * When set, a requester who has not validated the account gets the validation link appended.
     */
    public void setAppendValidationUrlIfNoValidated(boolean append) {
	_appendValidationUrlIfNoValidated = append;
    }

    public boolean isAppendValidationUrlIfNoValidated() {
	return _appendValidationUrlIfNoValidated;
    }
}
