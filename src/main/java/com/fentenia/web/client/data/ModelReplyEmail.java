package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.ReplyEmail;

import java.io.Serializable;

/**
 * List row wrapper for a reply e-mail address (display field email).
 */
public class ModelReplyEmail implements Serializable, BeanModelTag {

	private ReplyEmail _replyEmail;

	public void setReplyEmail(ReplyEmail replyEmail) {
		_replyEmail = replyEmail;
	}

	public ReplyEmail getReplyEmail() {
		return _replyEmail;
	}

	public String getEmail() {
		return _replyEmail.getEmail();
	}

	/** The host of the SMTP server the address sends through. */
	public String getSmtp() {
		return _replyEmail.getSmtpSetting() == null ? "" : _replyEmail.getSmtpSetting().getHost();
	}
}
