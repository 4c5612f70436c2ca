package com.fentenia.data;

import java.io.Serializable;

/**
 * Import of users from Active Directory.
 */
public class UserImportAD implements Serializable {

    public UserImportAD() {
    }

    /**
     * Whether users that already exist are updated by the import.
     */
    public static class UserImportAdOption implements Serializable {

	private boolean _updateExistingUsers;

	public UserImportAdOption() {
	}

	public void setUpdateExistingUsers(boolean updateExistingUsers) {
	    _updateExistingUsers = updateExistingUsers;
	}

	public boolean updateExistingUsers() {
	    return _updateExistingUsers;
	}
    }
}
