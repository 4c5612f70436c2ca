package com.fentenia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UserAndPreferencesTest {

    /**
     * TicketReader turns last_modified_by_c -100 and -101 back into SYSTEM and RULE, and
     * TicketRuler recognises the REQUESTER and ASSIGNEE placeholders of a rule read back from the
     * database, so a copy with the same ID must be equal.
     */
    @Test
    public void usersAreEqualByIdAndThePlaceholdersKeepTheirIds() {
	assertEquals(-100, User.SYSTEM.getId());
	assertEquals(-101, User.RULE.getId());

	User copy = new User();
	copy.setId(User.REQUESTER.getId());
	assertTrue(User.REQUESTER.equals(copy));
	assertEquals(User.REQUESTER.hashCode(), copy.hashCode());
	assertFalse(User.ASSIGNEE.equals(copy));
	assertFalse(User.SYSTEM.equals(User.RULE));
    }

    @Test
    public void inOrganizationMatchesTheOrganizationId() {
	Organization org = new Organization();
	org.setId(7);
	Organization other = new Organization();
	other.setId(8);
	User user = new User(1, "ann");
	assertFalse(user.inOrganization(org));

	List<Organization> orgs = new ArrayList<Organization>();
	Organization loaded = new Organization();
	loaded.setId(7);
	orgs.add(loaded);
	user.setOrganizations(orgs);
	assertTrue(user.inOrganization(org));
	assertFalse(user.inOrganization(other));
    }

    @Test
    public void usersSortByNameIgnoringCase() {
	List<User> users = new ArrayList<User>(Arrays.asList(new User(1, "carl"), new User(2, "Bob"), new User(3, "anna")));
	java.util.Collections.sort(users);
	assertEquals("anna", users.get(0).getName());
	assertEquals("Bob", users.get(1).getName());
    }
}
