package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps the class to a <comment> XML element. The ticket ID, summary, visible, best and send flags
 * are left out of the XML. Fields with no alias are written under their field names.
 */
@XStreamAlias("comment")
public class TicketComment implements Serializable {

    @XStreamAlias("id")
    private long _id = -1;
    @XStreamAlias("commenter")
    private User _commenter;
    /**
     * Links the comment to its ticket. Stays -1 until setTicketID runs.
     */
    @XStreamOmitField
    private long _ticketID = -1;
    @XStreamAlias("content")
    private String _content;
    @XStreamOmitField
    private String _summary;
    @XStreamAlias("attachments")
    private ArrayList<Attach> _attaches;
    /**
     * The reply email, recipients, ccs and subject hold the outgoing mail for this comment. Each
     * setter stores the caller's object itself.
     */
    private ReplyEmail _replyEmail;
    private List<String> _recipients;
    private List<String> _ccs;
    @XStreamOmitField // dont display this in xml
    private boolean _visible = true;
    @XStreamOmitField // dont display this in xml
    private boolean _best;
    @XStreamAlias("date")
    private Date _date;
    @XStreamOmitField
    private boolean _sendEmailAsWell;
    /**
     * Same "time-spend" element name as Ticket's time field. The XML name differs from the field
     * name here too.
     */
    @XStreamAlias("time-spend")
    private int _timeSpend = 0;
    /**
     * Has neither an alias nor an omit mark, so it is written under its field name.
     */
    private boolean _changeStatusToPending;
    private String _subject;

    public TicketComment() {
    }

    public void setID(long id) {
	_id = id;
    }

    public long getID() {
	return _id;
    }

    public void setCommenter(User commenter) {
	_commenter = commenter;
    }

    public User getCommenter() {
	return _commenter;
    }

    public void setTicketID(long id) {
	_ticketID = id;
    }

    public long getTicketID() {
	return _ticketID;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
	_content = content;
    }

    /**
     * @return the content
     */
    public String getContent() {
	return _content;
    }

    /**
     *
     * @param summary
     */
    public void setSummary(String summary) {
	_summary = summary;
    }

    /**
     *
     * @return the summary of comment
     */
    public String getSummary() {
	return _summary;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
	_date = date;
    }

    /**
     * @return the date
     */
    public Date getDate() {
	return _date;
    }

    /**
     * @param attaches the attaches to set
     */
    public void setAttaches(ArrayList<Attach> attaches) {
	_attaches = attaches;
    }

    /**
     * @return the attaches
     */
    public ArrayList<Attach> getAttaches() {
	return _attaches;
    }

    /**
     *
     * @param email
     */
    public void setReplyEmail(ReplyEmail email) {
	_replyEmail = email;
    }

    /**
     *
     * @return the reply email
     */
    public ReplyEmail getReplyEmail() {
	return _replyEmail;
    }

    public void setRecipients(List<String> recipients) {
	_recipients = recipients;
    }

    public List<String> getRecipients() {
	return _recipients;
    }

    /**
     *
     * @param ccs
     */
    public void setCcs(List<String> ccs) {
	_ccs = ccs;
    }

    /**
     * get ccs of reply email
     *
     * @return
     */
    public List<String> getCcs() {
	return _ccs;
    }

    /**
     * @param best the best to set
     */
    public void setBest(boolean best) {
	_best = best;
    }

    /**
     * @return the best
     */
    public boolean isBest() {
	return _best;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
	_visible = visible;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
	return _visible;
    }

    /**
     *
     * @param sendMail
     */
    public void setSendMailAsWell(boolean sendMail) {
	_sendEmailAsWell = sendMail;
    }

    /**
     *
     * @return sendMailAsWell
     */
    public boolean sendMailAsWell() {
	return _sendEmailAsWell;
    }

    /**
     *
     * @param hours
     */
    public void setTimeSpend(int hours) {
	_timeSpend = hours;
    }

    /**
     * @return the time spent
     */
    public int getTimeSpend() {
	return _timeSpend;
    }

    /**
     * @param changeStatusToPending the changeStatusToPending to set
     */
    public void setChangeStatusToPending(boolean changeStatusToPending) {
	_changeStatusToPending = changeStatusToPending;
    }

    /**
     * @return the changeStatusToPending
     */
    public boolean changeStatusToPending() {
	return _changeStatusToPending;
    }

    /**
     *
     * @param subject set subject of reply email
     */
    public void setSubject(String subject) {
	_subject = subject;
    }

    /**
     *
     * @return subject of reply email
     */
    public String getSubject() {
	return _subject;
    }
}
