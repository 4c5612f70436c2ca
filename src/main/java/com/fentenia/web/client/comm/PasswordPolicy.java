package com.fentenia.web.client.comm;

/**
 * The customer's password policy (customer_t.password_level_c): 0 low, at least 4 characters;
 * 1 medium, at least 6 with letters and digits; 2 high, at least 8 with upper- and lower-case
 * letters, digits and another sign. Kept apart from ChangePasswordPanel so that the rule holds no
 * widget.
 */
public class PasswordPolicy {

	public static final short LOW = 0;
	public static final short MEDIUM = 1;
	public static final short HIGH = 2;

	public static boolean accepts(String password, short policy) {
		if (password == null) {
			return false;
		}
		boolean upper = false, lower = false, digit = false, other = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= '0' && c <= '9') {
				digit = true;
			} else {
				other = true;
			}
		}
		if (policy >= HIGH) {
			return password.length() >= 8 && upper && lower && digit && other;
		}
		if (policy == MEDIUM) {
			return password.length() >= 6 && (upper || lower) && digit;
		}
		return password.length() >= 4;
	}
}
