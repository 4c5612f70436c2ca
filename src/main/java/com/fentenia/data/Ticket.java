package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Maps the class to a <ticket> XML element. Fields marked XStreamOmitField are left out of the
 * XML: customer ID, mark, assigned techs, isNew and isFromEmail. Fields with no alias are written
 * under their field names.
 */
@XStreamAlias("ticket")
public class Ticket implements Serializable {

    /**
     * Priorities run from 0 to 3 in rising urgency. setPriority does not check that a value falls
     * in this range.
     */
    public static final short PRIORITY_LOW = 0;
    public static final short PRIORITY_NORMAL = 1;
    public static final short PRIORITY_HIGH = 2;
    public static final short PRIORITY_URGENT = 3;
    public static final String COLOR_LOW = "A0E0A1";
    public static final String COLOR_NORMAL = "FFFF55";
    public static final String COLOR_HIGH = "FA9100";
    public static final String COLOR_URGENT = "E180E1";
    /**
     * Only NON_TICKET, SPAM and TRASH have an is... check. Any other value, including
     * MARK_AS_NORMAL, makes all three checks return false.
     */
    public static final short MARK_AS_NORMAL = 0;
    public static final short MARK_AS_NON_TICKET = 1;
    public static final short MARK_AS_SPAM = 100;
    public static final short MARK_AS_TRASH = 101;
    /**
     * Marks an ID that has not been assigned yet. _id, _customerID and _linkedProblemID all start
     * here.
     */
    public static final long DEFAULT_ID = -1;
    @XStreamAlias("id")
    private long _id = DEFAULT_ID;
    @XStreamOmitField
    private long _customerID = DEFAULT_ID;
    @XStreamAlias("creator")
    private User _creator;
    @XStreamAlias("subject")
    private String _subject = "";
    @XStreamAlias("description")
    private String _description;
    private String _mailBox;
    @XStreamAlias("priority")
    private short _priority = PRIORITY_LOW;
    @XStreamAlias("status")
    private TicketStatus _status;
    @XStreamOmitField
    private short _mark = MARK_AS_NORMAL;
    @XStreamAlias("comments")
    private ArrayList<TicketComment> _comments;
    @XStreamAlias("category")
    private TicketCategory _category;
    @XStreamAlias("sub-category")
    private TicketSubCategory _subCategory;
    @XStreamOmitField
    private HashSet<User> _assignedTechs;
    @XStreamAlias("attachments")
    private ArrayList<Attach> _attaches;
    private ArrayList<String> _ccs;
    @XStreamAlias("from")
    private String _fromMail;
    private ArrayList<String> _recipients;
    @XStreamAlias("labels")
    private ArrayList<TicketLabel> _labels;
    @XStreamAlias("create-date")
    private Date _createDate;
    @XStreamAlias("last-modified")
    private Date _lastModifiedDate;
    @XStreamAlias("last-modified-by")
    private User _lastModifiedBy;
    @XStreamAlias("last-comment-by")
    private User _lastCommentBy;
    /**
     * The XML element is "time-spend", not "time-spent". Renaming the alias changes the XML
     * format.
     */
    @XStreamAlias("time-spend")
    private int _timeSpent = 0;
    @XStreamAlias("type")
    private TicketType _type;
    @XStreamAlias("linked-problem-id")
    private long _linkedProblemID = DEFAULT_ID;
    @XStreamAlias("due-date")
    private Date _dueDate;
    @XStreamOmitField
    private boolean _isNew;
    @XStreamOmitField
    private boolean _hot;
    @XStreamOmitField
    private boolean _isFromEmail;
    @XStreamOmitField
    private boolean _isSuper;
    @XStreamAlias("group")
    private Group _group;
    /**
     * Kept apart from _attaches. setAttaches and addAttaches do not update this count.
     */
    @XStreamAlias("hasAttaches")
    private int _hasAttaches = 0;
    private String messageId;
    /**
     * Custom properties keyed by Long. The setter stores the caller's map itself.
     */
    private HashMap<Long, TicketCustomProperty> _attrID2Prop;
    @XStreamAlias("assignees")
    private String _assignees;

    public Ticket() {
    }

    /**
     * set ticket ID
     *
     * @param id
     */
    public void setID(long id) {
	_id = id;
    }

    /**
     * get ticket ID
     *
     * @return the ticket ID
     */
    public long getID() {
	return _id;
    }

    /**
     * @param customerID
     */
    public void setCustomerID(long customerID) {
	_customerID = customerID;
    }

    public long getCustomerID() {
	return _customerID;
    }

    /**
     * set user who created this ticket
     *
     * @param creator
     */
    public void setCreator(User creator) {
	_creator = creator;
    }

    public User getCreator() {
	return _creator;
    }

    /**
     * set ticket subject
     *
     * @param subject
     */
    public void setSubject(String subject) {
	if (subject == null) {
	    subject = "";
	}
	_subject = subject;
    }

    public String getSubject() {
	return _subject;
    }

    /**
     * set ticket description
     *
     * @param desc
     */
    public void setDescription(String desc) {
	_description = desc;
    }

    public String getDescription() {
	return _description;
    }

    public void setMailBox(String box) {
	_mailBox = box;
    }

    public String getMailBox() {
	return _mailBox;
    }

    /**
     * set ticket priority
     *
     * @param priority
     */
    public void setPriority(short priority) {
	_priority = priority;
    }

    /**
     * @return the priority
     */
    public short getPriority() {
	return _priority;
    }

    /**
     * set ticket status
     *
     * @param status
     */
    public void setStatus(TicketStatus status) {
	_status = status;
    }

    /**
     * @return the status
     */
    public TicketStatus getStatus() {
	return _status;
    }

    public void setMarkAs(short mark) {
	_mark = mark;
    }

    public short getMarkAs() {
	return _mark;
    }

    public boolean isSpam() {
	return _mark == MARK_AS_SPAM;
    }

    public boolean isNonTicket() {
	return _mark == MARK_AS_NON_TICKET;
    }

    public boolean isTrash() {
	return _mark == MARK_AS_TRASH;
    }

    /**
     * @param type ticket type
     */
    public void setType(TicketType type) {
	_type = type;
    }

    /**
     * @return type
     */
    public TicketType getType() {
	return _type;
    }

    /**
     * set ticket comments
     *
     * @param comments
     */
    public void setComments(ArrayList<TicketComment> comments) {
	_comments = comments;
    }

    /**
     * get ticket comments
     *
     * @return list of ticket comments
     */
    public ArrayList<TicketComment> getComments() {
	return _comments;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(TicketCategory category) {
	_category = category;
    }

    /**
     *
     * @return the category
     */
    public TicketCategory getCategory() {
	return _category;
    }

    public void setSubCategory(TicketSubCategory category) {
	_subCategory = category;
    }

    public TicketSubCategory getSubCategory() {
	return _subCategory;
    }

    /**
     * @param tech the tech to set
     */
    public void addAssignTech(User tech) {
	if (_assignedTechs == null) {
	    _assignedTechs = new HashSet<User>();
	}
	_assignedTechs.add(tech);
    }
    /**
     * @param tech the tech to set
     */
    public void setAssignTech(User tech) {
	if (_assignedTechs == null) {
	    _assignedTechs = new HashSet<User>();
	} else {
	    _assignedTechs.clear();
	}
	_assignedTechs.add(tech);
    }

    /**
     * @param techs the techs to set
     */
    public void setAssignTechs(HashSet<User> techs) {
	_assignedTechs = techs;
    }

    /**
     *
     * @return the assigned techs
     */
    public HashSet<User> getAssignTechs() {
	return _assignedTechs;
    }

    /**
     * A null or empty set gives false. Otherwise each entry is compared with User.equals.
     */
    public boolean hasAssignTech(User tech) {
	if (_assignedTechs == null || _assignedTechs.size() == 0) {
	    return false;
	}
	for (User assignedTech : _assignedTechs) {
	    if (assignedTech.equals(tech)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * @param attaches
     */
    public void setAttaches(ArrayList<Attach> attaches) {
	_attaches = attaches;
    }

    /**
     * A null argument is ignored. The list is created on first use and new attachments are
     * appended. setAttaches, by contrast, replaces the whole list.
     */
    public void addAttaches(ArrayList<Attach> attaches) {
	if (attaches != null) {
	    if (_attaches == null) {
		_attaches = new ArrayList<Attach>();
	    }
	    _attaches.addAll(attaches);
	}
    }

    /**
     *
     * @return the attaches
     */
    public ArrayList<Attach> getAttaches() {
	return _attaches;
    }

    /**
     * @param mymail
     */
    public void setFrom(String mymail) {
	_fromMail = mymail;
    }

    /**
     * @return the mymail
     */
    public String getFrom() {
	return _fromMail;
    }

    /**
     * @param to the to to set
     */
    public void setRecipients(ArrayList<String> to) {
	_recipients = to;
    }

    /**
     * @return the to
     */
    public ArrayList<String> getRecipients() {
	return _recipients;
    }

    /**
     *
     * @param mails
     */
    public void setCcs(ArrayList<String> mails) {
	_ccs = mails;
    }

    /**
     *
     * @return the carbon copied mails
     */
    public ArrayList<String> getCcs() {
	return _ccs;
    }

    /**
     * @param labels
     */
    public void setLabels(ArrayList<TicketLabel> labels) {
	_labels = labels;
    }

    /**
     * @return the labels
     */
    public ArrayList<TicketLabel> getLabels() {
	return _labels;
    }

    /**
     *
     * @param createDate
     */
    public void setCreateDate(Date createDate) {
	_createDate = createDate;
    }

    /**
     *
     * @return created date
     */
    public Date getCreateDate() {
	return _createDate;
    }

    /**
     * @param modifiedDate the modifiedDate to set
     */
    public void setLastModifiedDate(Date modifiedDate) {
	_lastModifiedDate = modifiedDate;
    }

    /**
     * @return modifiedDate
     */
    public Date getLastModifiedDate() {
	return _lastModifiedDate;
    }

    public void setCustomProperties(HashMap<Long, TicketCustomProperty> props) {
	_attrID2Prop = props;
    }

    public HashMap<Long, TicketCustomProperty> getCustomProperties() {
	return _attrID2Prop;
    }

    /**
     *
     * @param linkedID
     */
    public void setLinkedProblemID(long linkedID) {
	_linkedProblemID = linkedID;
    }

    /**
     *
     * @return linkedProblemID
     */
    public long getLinkedProblemID() {
	return _linkedProblemID;
    }

    public void setDueDate(Date date) {
	_dueDate = date;
    }

    public Date getDueDate() {
	return _dueDate;
    }

    /**
     * @param isNew the isNew to set
     */
    public void setIsNew(boolean isNew) {
	_isNew = isNew;
    }

    /**
     * @return the isNew
     */
    public boolean isNew() {
	return _isNew;
    }

    public void setHot(boolean hot) {
	_hot = hot;
    }

    /**
     * The list icon's style: an unread ticket shows as new, a hot one also as hot.
     */
    public String getImage() {
	return (_hot ? "ticket-hot " : "") + (_isNew ? "ticket-new" : "ticket-read");
    }

    /**
     * Shown before the subject in ticket lists: the number of the problem a request is linked to.
     */
    public String getSubjectPrefix() {
	return _linkedProblemID > 0 ? "#" + _linkedProblemID + " " : "";
    }

    /**
     * @param isFromEmail
     */
    public void setFromEmail(boolean isFromEmail) {
	_isFromEmail = isFromEmail;
    }

    /**
     *
     * @return the isFromEmail
     */
    public boolean isFromEmail() {
	return _isFromEmail;
    }

    /**
     * @return whether the ticket is assigned to the super customer (no server data sets it yet)
     */
    public boolean isSuper() {
	return _isSuper;
    }

    public void setLastModifiedBy(User modifier) {
	_lastModifiedBy = modifier;
    }

    public User getLastModifiedBy() {
	return _lastModifiedBy;
    }

    public void setLastCommentBy(User commentator) {
	_lastCommentBy = commentator;
    }

    public User getLastCommentBy() {
	return _lastCommentBy;
    }

    /**
     *
     * @param hours
     */
    public void setTimeSpent(int hours) {
	_timeSpent = hours;
    }

    /**
     * @return the time spent
     */
    public int getTimeSpent() {
	return _timeSpent;
    }

    public void setGroup(Group group) {
	_group = group;
    }

    /**
     *
     * @return group
     */
    public Group getGroup() {
	return _group;
    }

    /**
     * @param hasAttaches the hasAttaches to set
     */
    public void setHasAttaches(int hasAttaches) {
	_hasAttaches = hasAttaches;
    }

    /**
     *
     * @return the hasAttaches
     */
    public int hasAttaches() {
	return _hasAttaches;
    }

    /**
     *
     * @param assignees contains names of assigned techs
     */
    public void setAssignees(String assignees) {
	_assignees = assignees;
    }

    /**
     *
     * @return assignee names
     */
    public String getAssignees() {
	return _assignees;
    }

    /**
     * Equality rests on the ID alone. Tickets still at DEFAULT_ID are therefore all equal to one
     * another.
     */
    @Override
    public boolean equals(Object o) {
	if (o instanceof Ticket) {
	    Ticket ticket = (Ticket) o;
	    return getID() == ticket.getID();
	}
	return false;
    }

    @Override
    public int hashCode() {
	// Consistent with equals. Long's hash folds the high and low 32 bits together, so ID -1 hashes
	// to 0.
	return Long.valueOf(getID()).hashCode();
    }

    @Override
    public String toString() {
	StringBuilder builder = new StringBuilder();
	// The output starts with a space, e.g. " id: 5 subject: Printer type: null category: null".
	builder.append(" id: ").append(getID());
	builder.append(" subject: ").append(getSubject());
	// Appending a null object writes "null", which matches the literal used in the category
	// branch.
	builder.append(" type: ").append(getType() == null ? null : getType().getName());
	builder.append(" category: ").append(getCategory() == null ? "null" : getCategory().getCategory());
	return builder.toString();
    }

    public String getMessageId() {
	return messageId;
    }

    public void setMessageId(String messageId) {
	this.messageId = messageId;
    }

    /**
     * The ticket fields that conditions, rules and history items refer to. The ID is the value
     * stored in fm_ticket_history.property_c, so it must not change once stored.
     */
    public enum Property {
	SUBJECT(0), DESCRIPTION(1), STATUS(2), PRIORITY(3), DUE_DATE(4), CREATOR(5), CATEGORY(6),
	SUB_CATEGORY(7), REQUEST_TYPE(8), GROUP(9), ASSIGNED_TO(10), CC(11), FROM(12), TO(13),
	COMMENT(14), LINKED_PROBLEM(15), CREATE_DATE(16), LABEL(17), MARK(18), ORGANIZATION(19),
	SIZE(20);

	private short _id;

	private Property(int id) {
	    _id = (short) id;
	}

	public short getID() {
	    return _id;
	}
    }

    /**
     * The kind of an address in fm_ticket_mail.type_c.
     */
    public enum MailType {
	FROM(0), TO(1), CC(2);

	private int _id;

	private MailType(int id) {
	    _id = id;
	}

	public int getID() {
	    return _id;
	}
    }
}
