package com.fentenia.server;

import com.common.client.data.UserEmail;
import com.common.server.ServerUtils;
import com.fentenia.data.Organization;
import com.fentenia.data.User;
import com.fentenia.data.UserImportAD.UserImportAdOption;
import com.fentenia.data.UserImportCsv.UserImportCsvOption;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.supercsv.io.CsvListReader;
import org.supercsv.prefs.CsvPreference;

/**
 * Reads end users to import. A CSV line is: name, email, display name, phone, organization (the
 * last three may be left out); a first line whose email cell holds no "@" is a header. Lines that
 * cannot be used are reported in the message buffer as "line N: reason".
 */
public class UserImporter {
	private final long _customerID;

	private UserImporter(long customerID) {
		_customerID = customerID;
	}

	public static UserImporter getInstance(long customerID) {
		return new UserImporter(customerID);
	}

	public List<User> doImport(String csv, StringBuffer sb, UserImportCsvOption option) {
		List<User> users = new ArrayList<User>();
		CsvPreference preference = new CsvPreference.Builder('"', option.getDelimiterChar(), "\n").build();
		CsvListReader reader = new CsvListReader(new StringReader(csv), preference);
		try {
			List<String> cells;
			while ((cells = reader.read()) != null) {
				int line = reader.getLineNumber();
				String name = cell(cells, 0);
				String email = cell(cells, 1);
				if (line == 1 && (email == null || email.indexOf('@') < 0))
					continue;
				if (name == null || email == null || email.indexOf('@') < 0) {
					sb.append("line ").append(line).append(": a name and an email are needed; ");
					continue;
				}
				users.add(createUser(name, email, cell(cells, 2), cell(cells, 3), cell(cells, 4)));
			}
		} catch (IOException e) {
			sb.append(e.getMessage());
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				sb.append(e.getMessage());
			}
		}
		return users;
	}

	/**
	 * The help desk keeps no directory server to read from, so this finds no user and says so.
	 */
	public List<User> doImport(UserImportAdOption option, StringBuffer sb) {
		sb.append("no_active_directory");
		return new ArrayList<User>();
	}

	private static String cell(List<String> cells, int i) {
		String s = i < cells.size() ? cells.get(i) : null;
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}

	private User createUser(String name, String email, String displayName, String phone, String organization) {
		User user = new User();
		user.setName(name);
		UserEmail userEmail = new UserEmail();
		userEmail.setEmail(email);
		user.addEmail(userEmail);
		user.setCustomerID(_customerID);
		user.setDisplayName(displayName);
		user.setPhone(phone);
		if (organization != null) {
			Organization org = new Organization();
			org.setName(organization);
			org.setCustomerId(_customerID);
			List<Organization> orgs = new ArrayList<Organization>();
			orgs.add(org);
			user.setOrganizations(orgs);
		}
		user.setRole(3);
		String tempPwd = ServerUtils.generateRandomPassword();
		user.setPlainPassword(tempPwd);
		user.setPassword(DigestUtils.md5Hex(tempPwd));
		return user;
	}
}
