package com.fentenia.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;
import java.util.List;

/**
 * An organization of end users (fm_organization). Maps to the same <organization> element that
 * OrganizationResource parses: id, name, description, public, group and domains. Organizations
 * loaded separately are the same organization when their IDs match, so a combo can select one
 * fetched on its own.
 */
@XStreamAlias("organization")
public class Organization implements Serializable {

    @XStreamAlias("id")
    private long _id = -1;
    @XStreamOmitField
    private long _customerId = -1;
    @XStreamAlias("name")
    private String _name;
    @XStreamAlias("description")
    private String _description;
    @XStreamAlias("group")
    private Group _group;
    @XStreamAlias("public")
    private boolean _shared;
    @XStreamAlias("domains")
    private List<Domain> _domains;

    public Organization() {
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

    public void setName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    public void setDescription(String description) {
	_description = description;
    }

    public String getDescription() {
	return _description;
    }

    /**
     * The group new tickets of this organization go to; null for none.
     */
    public void setGroup(Group group) {
	_group = group;
    }

    public Group getGroup() {
	return _group;
    }

    /**
     * A shared organization lets its members see each other's tickets.
     */
    public void setShared(boolean shared) {
	_shared = shared;
    }

    public boolean shared() {
	return _shared;
    }

    public void setDomains(List<Domain> domains) {
	_domains = domains;
    }

    public List<Domain> getDomains() {
	return _domains;
    }

    @Override
    public boolean equals(Object object) {
	return object instanceof Organization && ((Organization) object).getId() == getId();
    }

    @Override
    public int hashCode() {
	return (int) (getId() ^ (getId() >>> 32));
    }
}
