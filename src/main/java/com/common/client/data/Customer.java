package com.common.client.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A customer (tenant) as stored in customer_t. The domains are stored with a comma before and
 * after each name (",a.com,b.com,"), so that one domain can be found with LIKE '%,name,%'.
 */
public class Customer implements Serializable {

    private long _id = -1;
    private String _name;
    private Date _createTime;
    private String _dataSource;
    private String _urlTail;
    private short _status;
    private TimeZoneData _timeZoneData;
    private String _domains;
    private String _title;
    private String _logo;
    private int _wbListType;
    private short _edition;
    private short _passwordPolicy;
    private boolean _sub;

    public long getId() {
	return _id;
    }

    public void setId(long id) {
	_id = id;
    }

    public String getName() {
	return _name;
    }

    public void setName(String name) {
	_name = name;
    }

    public Date getCreateTime() {
	return _createTime;
    }

    public void setCreateTime(Date createTime) {
	_createTime = createTime;
    }

    public String getDataSource() {
	return _dataSource;
    }

    public void setDataSource(String dataSource) {
	_dataSource = dataSource;
    }

    public String getUrlTail() {
	return _urlTail;
    }

    public void setUrlTail(String urlTail) {
	_urlTail = urlTail;
    }

    public short getStatus() {
	return _status;
    }

    public void setStatus(short status) {
	_status = status;
    }

    /**
     * @return whether the customer is validated (status 1, as validated_c is set when validating)
     */
    public boolean validated() {
	return _status == 1;
    }

    public TimeZoneData getTimeZoneData() {
	return _timeZoneData;
    }

    public void setTimeZoneData(TimeZoneData timeZoneData) {
	_timeZoneData = timeZoneData;
    }

    /**
     * @return the domains in their stored form, ",a.com,b.com,"
     */
    public String getDomains() {
	return _domains;
    }

    public void setDomains(String domains) {
	_domains = domains;
    }

    /**
     * @return the domains as the user writes them, "a.com,b.com"
     */
    public String getUnFormattedDomains() {
	if (_domains == null) {
	    return "";
	}
	String domains = _domains;
	if (domains.startsWith(",")) {
	    domains = domains.substring(1);
	}
	if (domains.endsWith(",")) {
	    domains = domains.substring(0, domains.length() - 1);
	}
	return domains;
    }

    /**
     * Takes the domains as the user writes them, separated by commas, and stores them as
     * ",a.com,b.com,"; an empty string clears them.
     */
    public void setUnFormattedDomains(String domains) {
	StringBuilder sb = new StringBuilder();
	for (String d : domains.split(",")) {
	    d = d.trim();
	    if (d.length() > 0) {
		sb.append(",").append(d);
	    }
	}
	_domains = sb.length() == 0 ? "" : sb.append(",").toString();
    }

    public String[] getDomainArray() {
	String domains = getUnFormattedDomains();
	return domains.length() == 0 ? new String[0] : domains.split(",");
    }

    public String getTitle() {
	return _title;
    }

    public void setTitle(String title) {
	_title = title;
    }

    public String getLogo() {
	return _logo;
    }

    public void setLogo(String logo) {
	_logo = logo;
    }

    /**
     * @return 0 when only the listed items are allowed, 1 when they are blocked
     */
    public int getWBListType() {
	return _wbListType;
    }

    public void setWBListType(int type) {
	_wbListType = type;
    }

    public short getEdition() {
	return _edition;
    }

    public void setEdition(short edition) {
	_edition = edition;
    }

    public short getPasswordPolicy() {
	return _passwordPolicy;
    }

    public void setPasswordPolicy(short policy) {
	_passwordPolicy = policy;
    }

    public boolean isSub() {
	return _sub;
    }

    public void setSub(boolean sub) {
	_sub = sub;
    }
}
