package com.fentenia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Beans that are loaded more than once and then matched: a user's groups against the group list
 * (UserPanel), and the mailboxes being checked against a freshly loaded box (MailChecker).
 */
public class SharedBeanIdentityTest {

    private static Group group(long id, String name) {
	Group g = new Group();
	g.setID(id);
	g.setName(name);
	return g;
    }

    private static MailBox box(String email, String server) {
	MailBox b = new MailBox();
	b.setEmail(email);
	b.setServer(server);
	return b;
    }

    @Test
    public void groupsMatchByID() {
	List<Group> userGroups = Arrays.asList(group(7, "Support"));
	assertTrue(userGroups.contains(group(7, "Support (renamed)")));
	assertFalse(userGroups.contains(group(8, "Support")));
    }

    @Test
    public void mailboxesMatchByAddress() {
	Set<MailBox> checking = new HashSet<MailBox>();
	checking.add(box("help@example.com", "pop.example.com"));
	assertTrue(checking.contains(box("help@example.com", "mail.example.com")));
	assertFalse(checking.contains(box("sales@example.com", "pop.example.com")));
	checking.remove(box("help@example.com", null));
	assertEquals(0, checking.size());
    }
}
