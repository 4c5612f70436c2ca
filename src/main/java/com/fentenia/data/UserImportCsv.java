package com.fentenia.data;

import java.io.Serializable;

/**
 * Import of users from CSV text.
 */
public class UserImportCsv implements Serializable {

    public UserImportCsv() {
    }

    /**
     * How the CSV text is read: the field delimiter, a comma unless set, and whether users that
     * already exist are updated.
     */
    public static class UserImportCsvOption implements Serializable {

	private char _delimiterChar = ',';
	private boolean _updateExistingUsers;

	public UserImportCsvOption() {
	}

	public void setDelimiterChar(char delimiterChar) {
	    _delimiterChar = delimiterChar;
	}

	public char getDelimiterChar() {
	    return _delimiterChar;
	}

	public void setUpdateExistingUsers(boolean updateExistingUsers) {
	    _updateExistingUsers = updateExistingUsers;
	}

	public boolean updateExistingUsers() {
	    return _updateExistingUsers;
	}
    }
}
