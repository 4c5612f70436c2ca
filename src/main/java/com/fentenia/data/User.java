package com.fentenia.data;

import com.common.client.data.TimeZoneData;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Date;
import java.util.List;

/**
 * A help-desk user (a row of user_t) with its groups, organizations and reply addresses.
 * Equal users have equal IDs. The static users stand for the actors that are not persons; their
 * negative IDs are what last_modified_by_c and last_comment_by_c hold for them. In the REST API's
 * XML it is a <user> element with the fields that UserResource reads back; the password is left out.
 */
@XStreamAlias("user")
public class User extends com.common.client.data.User implements Comparable<User> {

    public static final User SYSTEM = new User(-100, "System");
    public static final User RULE = new User(-101, "Rule");
    public static final User EMAIL = new User(-102, "Email");
    public static final User REQUESTER = new User(-103, "Requester");
    public static final User ASSIGNEE = new User(-104, "Assignee");

    @XStreamOmitField
    private String _photo;
    @XStreamAlias("phone")
    private String _phone;
    @XStreamAlias("address")
    private String _address;
    @XStreamAlias("postcode")
    private String _postCode;
    @XStreamAlias("local-postcode")
    private String _postLocalCode;
    @XStreamOmitField
    private TimeZoneData _timeZoneData;
    @XStreamAlias("validated")
    private boolean _validated;
    @XStreamAlias("register-date")
    private Date _registerDate;
    @XStreamAlias("suspended")
    private boolean _suspended;
    @XStreamAlias("last-login")
    private Date _lastLogin;
    @XStreamOmitField
    private long _passwordExpireTime;
    @XStreamOmitField
    private boolean _passwordExpired;
    @XStreamOmitField
    private String _plainPassword;
    @XStreamOmitField
    private List<Group> _groups;
    @XStreamOmitField
    private List<Organization> _organizations;
    @XStreamOmitField
    private List<ReplyEmail> _replyEmails;
    @XStreamOmitField
    private String _key;
    @XStreamOmitField
    private String _remoteIP;
    @XStreamOmitField
    private String _language;
    @XStreamAlias("mark")
    private int _mark;

    public User() {
    }

    public User(long id, String name) {
	super(id, name);
    }

    public String getPhoto() {
	return _photo;
    }

    public void setPhoto(String photo) {
	_photo = photo;
    }

    public String getPhone() {
	return _phone;
    }

    public void setPhone(String phone) {
	_phone = phone;
    }

    public String getAddress() {
	return _address;
    }

    public void setAddress(String address) {
	_address = address;
    }

    public String getPostCode() {
	return _postCode;
    }

    public void setPostCode(String postCode) {
	_postCode = postCode;
    }

    public String getPostLocalCode() {
	return _postLocalCode;
    }

    public void setPostLocalCode(String postLocalCode) {
	_postLocalCode = postLocalCode;
    }

    public TimeZoneData getTimeZoneData() {
	return _timeZoneData;
    }

    public void setTimeZoneData(TimeZoneData timeZoneData) {
	_timeZoneData = timeZoneData;
    }

    public String getTimezoneID() {
	return _timeZoneData == null ? null : _timeZoneData.getId();
    }

    public int getTimezoneOffset() {
	return _timeZoneData == null ? 0 : _timeZoneData.getOffset();
    }

    // ImportServlet reads users.csv back through these two
    public void setTimezoneID(String id) {
	if (_timeZoneData == null)
	    _timeZoneData = new TimeZoneData();
	_timeZoneData.setId(id);
    }

    public void setTimezoneOffset(int offset) {
	if (_timeZoneData == null)
	    _timeZoneData = new TimeZoneData();
	_timeZoneData.setOffset(offset);
    }

    public boolean isValidated() {
	return _validated;
    }

    public void setValidated(boolean validated) {
	_validated = validated;
    }

    public Date getRegisterDate() {
	return _registerDate;
    }

    public void setRegisterDate(Date registerDate) {
	_registerDate = registerDate;
    }

    public boolean isSuspended() {
	return _suspended;
    }

    public void setSuspended(boolean suspended) {
	_suspended = suspended;
    }

    public Date getLastLogin() {
	return _lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
	_lastLogin = lastLogin;
    }

    /**
     * @return the time in milliseconds when the password expires, 0 when it never does
     */
    public long getPasswordExpireTime() {
	return _passwordExpireTime;
    }

    public void setPasswordExpireTime(long time) {
	_passwordExpireTime = time;
    }

    public boolean isPasswordExpired() {
	return _passwordExpired;
    }

    public void setPasswordExpired(boolean expired) {
	_passwordExpired = expired;
    }

    /**
     * The password before it is hashed, kept only to mail it to a user created automatically.
     */
    public String getPlainPassword() {
	return _plainPassword;
    }

    public void setPlainPassword(String password) {
	_plainPassword = password;
    }

    public List<Group> getGroups() {
	return _groups;
    }

    public void setGroups(List<Group> groups) {
	_groups = groups;
    }

    public List<Organization> getOrganizations() {
	return _organizations;
    }

    public void setOrganizations(List<Organization> organizations) {
	_organizations = organizations;
    }

    /**
     * @return whether one of this user's organizations has the ID of the given one
     */
    public boolean inOrganization(Organization organization) {
	if (_organizations != null) {
	    for (Organization o : _organizations) {
		if (o.getId() == organization.getId()) {
		    return true;
		}
	    }
	}
	return false;
    }

    public List<ReplyEmail> getReplyEmails() {
	return _replyEmails;
    }

    public void setReplyEmails(List<ReplyEmail> replyEmails) {
	_replyEmails = replyEmails;
    }

    /**
     * The key a user who still has to set a password opens the web client with.
     */
    public String getKey() {
	return _key;
    }

    public void setKey(String key) {
	_key = key;
    }

    /**
     * The address the request came from, sent back when nobody is logged in.
     */
    public String getRemoteIP() {
	return _remoteIP;
    }

    public void setRemoteIP(String ip) {
	_remoteIP = ip;
    }

    /**
     * @return the locale to open the client in, or null for the default
     */
    public String getLanguage() {
	return _language;
    }

    public void setMark(int mark) {
	_mark = mark;
    }

    @Override
    public boolean equals(Object object) {
	return object instanceof User && ((User) object).getId() == getId();
    }

    @Override
    public int hashCode() {
	return (int) (getId() ^ (getId() >>> 32));
    }

    /**
     * Orders users by name.
     */
    public int compareTo(User user) {
	String name = getName() == null ? "" : getName();
	return name.compareToIgnoreCase(user.getName() == null ? "" : user.getName());
    }
}
