package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Domain;
import com.fentenia.data.Organization;

import java.io.Serializable;

/**
 * Grid and combo wrapper for an Organization (columns name, description, domain, group, shared).
 */
public class ModelOrganization implements Serializable, BeanModelTag {

	private Organization _organization;

	public void setOrganization(Organization organization) {
		_organization = organization;
	}

	public Organization getOrganization() {
		return _organization;
	}

	public String getName() {
		return _organization.getName();
	}

	public String getDescription() {
		return _organization.getDescription();
	}

	/**
	 * The domains joined with ", ", as groups and organizations are in ModelUser; none gives "".
	 */
	public String getDomain() {
		String domains = "";
		if (_organization.getDomains() != null) {
			for (Domain d : _organization.getDomains()) {
				if (domains.length() > 0) {
					domains += ", ";
				}
				domains += d.getDomain();
			}
		}
		return domains;
	}

	public String getGroup() {
		return _organization.getGroup() == null ? "" : _organization.getGroup().getName();
	}

	public boolean getShared() {
		return _organization.shared();
	}
}
