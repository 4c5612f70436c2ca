package com.fentenia.data;

import com.common.client.data.SMTPSettings;

import java.io.Serializable;

/**
 * An address agents can reply from (fm_reply_email), sent through its SMTP server. The add-to
 * flags are only read when the address is added: they give it to the admins and to all
 * non-admin agents as well. Addresses loaded separately are the same address when their IDs
 * match, so the reply-from combo can select the one a comment was sent from.
 */
public class ReplyEmail implements Serializable {

    private long _id = -1;
    private String _email;
    private SMTPSettings _smtpSetting;
    private boolean _default;
    private boolean _addToAdmin;
    private boolean _addToAgents;

    public ReplyEmail() {
    }

    public void setId(long id) {
	_id = id;
    }

    public long getId() {
	return _id;
    }

    public void setEmail(String email) {
	_email = email;
    }

    public String getEmail() {
	return _email;
    }

    public void setSmtpSetting(SMTPSettings smtpSetting) {
	_smtpSetting = smtpSetting;
    }

    public SMTPSettings getSmtpSetting() {
	return _smtpSetting;
    }

    public void setDefault(boolean isDefault) {
	_default = isDefault;
    }

    public boolean isDefault() {
	return _default;
    }

    public void setAddToAdmin(boolean addToAdmin) {
	_addToAdmin = addToAdmin;
    }

    public boolean getAddToAdmin() {
	return _addToAdmin;
    }

    public void setAddToAgents(boolean addToAgents) {
	_addToAgents = addToAgents;
    }

    public boolean getAddToAgents() {
	return _addToAgents;
    }

    @Override
    public boolean equals(Object object) {
	return object instanceof ReplyEmail && ((ReplyEmail) object).getId() == getId();
    }

    @Override
    public int hashCode() {
	return (int) (getId() ^ (getId() >>> 32));
    }
}
