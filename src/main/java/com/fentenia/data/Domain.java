/*
 * Holds one mail domain name with its own ID and its customer's ID, mapped to XML through XStream
 * annotations.
 */
package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;

/**
 * A mail domain of an organization (fm_domain). Written as <domain><id/><name/></domain>, the
 * form OrganizationResource reads back.
 */
@XStreamAlias("domain")
public class Domain implements Serializable {

    @XStreamAlias("id")
    private long _id = -1;
    /**
     * Left out of the XML, so the customer ID is neither written into nor read back from it.
     */
    @XStreamOmitField
    private long _customerId = -1;
    /**
     * The XML element is "name" although the field holds the domain itself.
     */
    @XStreamAlias("name")
    private String _domain;

    public Domain() {
    }

    public void setId(long id) {
	_id = id;
    }

    public long getId() {
	return _id;
    }

    public void setCustomerId(long customerId) {
	_customerId = customerId;
    }

    public long getCustomerId() {
	return _customerId;
    }

    public void setDomain(String domain) {
	_domain = domain;
    }

    public String getDomain() {
	return _domain;
    }
}
