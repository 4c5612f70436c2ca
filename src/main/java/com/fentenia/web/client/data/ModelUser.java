/*
 * Wraps one User as a bean model for the user grid and turns its fields into display strings.
 * Missing text becomes "" (a missing last login becomes "-"), lists are joined, role numbers get
 * localized names and AppGlobal formats the dates. setUser must run before any getter other than
 * getUser.
 */
package com.fentenia.web.client.data;

import com.common.client.data.UserEmail;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;

import java.io.Serializable;
import java.util.List;

public class ModelUser implements Serializable, BeanModelTag, Comparable {
	
	private User _user;
	
	public void setUser(User user) {
		_user = user;
	}
	
	public User getUser() {
		return _user;
	}
	
	public String getDisplayName() {
		return (_user.getDisplayName() == null) ? "" : _user.getDisplayName();
	}

	public String getName() {
		// With a display name the result is "display(login)", so "Support" and "sup1" give
		// "Support(sup1)"; without one, only the user name is returned.
		String name = _user.getDisplayName();
		if (name == null) {
			return getUserName();
		}
		return name + "(" + getUserName() + ")";
	}

	public String getUserName() {
		return _user.getName();
	}

	public String getEmail() {
		return (_user.getPrimaryEmail() == null || _user.getPrimaryEmail().getEmail() == null) ? 
				("") : _user.getPrimaryEmail().getEmail();
	}
	
	public String getEmails() {
		String emails = "";
		// Each address gets a trailing comma and the last one is cut off, so two addresses give
		// "a,b" with no space; a null or empty list gives "".
		if (_user.getEmails() != null && _user.getEmails().size() > 0) { 
			for (UserEmail e : _user.getEmails()) {
				emails += e.getEmail() + ",";
			}
			emails = emails.substring(0, emails.length() - 1); 
		}
		return emails;
	}

	public String getPhone() {
		return (_user.getPhone() == null) ? ("") : _user.getPhone();
	}

	public String getRole() {
		// Role numbers 0 to 3 map to root, admin, technician and end user; any other value shows
		// as unknown.
		switch (_user.getRole()) {
		case 0:	return AppGlobal.getAppConstants().txtRoot();
		case 1:	return AppGlobal.getAppConstants().txtAdmin();
		case 2:	return AppGlobal.getAppConstants().labelTechnician();
		case 3:	return AppGlobal.getAppConstants().txtEndUser();
		}
		return AppGlobal.getAppConstants().unknown();
	}

	public boolean getValidated() {
		return _user.isValidated();
	}

	public String getRegisterDate() {
		if (_user.getRegisterDate() == null)
			return "";
		return AppGlobal.formatDate(_user.getRegisterDate(), DateFormat.YMD);
	}

	public String getGroups() {
		List<Group> groups = _user.getGroups();
		if (groups == null || groups.size() == 0) return "";
		
		// Names are joined with ", " and no trailing separator, so three groups give "A, B, C";
		// getOrganizations builds its string the same way.
		String tmps = "";
		int count = groups.size();
		for (int i = 0; i < count; i++) {
			tmps += groups.get(i).getName();
			if (i < count - 1) {
				tmps += ", ";
			}
		}
		return tmps;
	}
	
	public String getOrganizations() {
		List<Organization> orgs = _user.getOrganizations();
		if (orgs == null || orgs.size() == 0) return "";
		
		String tmps = "";
		int count = orgs.size();
		for (int i = 0; i < count; i++) {
			tmps += orgs.get(i).getName();
			if (i < count - 1) {
				tmps += ", ";
			}
		}
		return tmps;
	}
	
	public String getAddress() {
		return (_user.getAddress() == null) ? ("") : _user.getAddress();
	}

	public String getPostCode() {
		return (_user.getPostCode() == null) ? ("") : _user.getPostCode();
	}
	
	public String getPostLocalCode() {
		return (_user.getPostLocalCode() == null) ? ("") : _user.getPostLocalCode();
	}
	
	public String getPostCode2() {
		// The local code is added after a hyphen only when it is non-empty, so "123" and "4567"
		// give "123-4567" and "123" alone stays "123".
		String po = getPostCode();
		if(getPostLocalCode().length() > 0)
			po = po + "-" + getPostLocalCode();
		return po;
	}
	public boolean getSuspended() {
		return _user.isSuspended();
	}

	public String getLastLogin() {
		if (_user.getLastLogin() == null) {
			return "-";
		}
		return AppGlobal.formatDate(_user.getLastLogin(), DateFormat.YMD);
	}

	public int compareTo(Object o) {
		// A null argument sorts after this model; any other argument is cast to ModelUser and
		// compared through User.compareTo.
		if (o == null) return 1;
		return _user.compareTo(((ModelUser)o)._user);
	}
}
