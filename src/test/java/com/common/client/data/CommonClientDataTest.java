package com.common.client.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class CommonClientDataTest {

    private static TimeZoneData zone(String id, int offset) {
	TimeZoneData data = new TimeZoneData(id);
	data.setOffset(offset);
	return data;
    }

    /**
     * The client looks up the display name of a zone read from the database in a table built from
     * the GWT zone data: only the ID may decide.
     */
    @Test
    public void timeZoneDataIsFoundInAMapByItsIdAlone() {
	Map<TimeZoneData, String> names = new LinkedHashMap<TimeZoneData, String>();
	TimeZoneData table = zone("Europe/Paris", 60);
	table.setJson("{...}");
	names.put(table, "(GMT+01:00) Brussels, Copenhagen, Madrid, Paris");

	assertEquals("(GMT+01:00) Brussels, Copenhagen, Madrid, Paris", names.get(zone("Europe/Paris", 120)));
	assertNull(names.get(zone("Europe/Berlin", 60)));
	assertFalse(new TimeZoneData().equals(table));
	assertTrue(new TimeZoneData().equals(new TimeZoneData()));
    }

    /**
     * CustomerDao finds a customer by one domain with host_c LIKE '%,domain,%'.
     */
    @Test
    public void domainsAreStoredWithACommaAroundEachName() {
	Customer customer = new Customer();
	customer.setUnFormattedDomains(" a.com, ,b.org ");
	assertEquals(",a.com,b.org,", customer.getDomains());
	assertEquals("a.com,b.org", customer.getUnFormattedDomains());
	assertArrayEquals(new String[] { "a.com", "b.org" }, customer.getDomainArray());

	customer.setUnFormattedDomains("");
	assertEquals("", customer.getDomains());
	assertEquals(0, customer.getDomainArray().length);
    }

    @Test
    public void hostedEditionLimitsFollowTheCustomerEditionCode() {
	assertFalse(HostedEdition.getEdition(HostedEdition.FREE).supportSSL());
	assertTrue(HostedEdition.getEdition(HostedEdition.PROFESSIONAL).supportSSL());
	// AppHeader offers a professional customer with 8 staff only the upgrade
	assertEquals(8, HostedEdition.getEdition(HostedEdition.PROFESSIONAL).getMaxAgentCount());
	assertTrue(HostedEdition.getEdition(HostedEdition.ENTERPRISE).getMaxRuleCount()
		> HostedEdition.getEdition(HostedEdition.PROFESSIONAL).getMaxRuleCount());
	// an unknown code gets the most restrictive limits
	assertSame(HostedEdition.getEdition(HostedEdition.FREE), HostedEdition.getEdition((short) 9));
    }

    /**
     * A user created from a mail gets its one address with addEmail; UserDao.addUser stores only the
     * primary address.
     */
    @Test
    public void theFirstAddressAddedIsThePrimaryOne() {
	User user = new User();
	UserEmail first = new UserEmail();
	first.setEmail("Ann@Example.com");
	UserEmail second = new UserEmail();
	second.setEmail("ann@other.org");
	user.addEmail(first);
	user.addEmail(second);

	assertSame(first, user.getPrimaryEmail());
	assertEquals("Ann@Example.com", user.getPrimaryEmailAccount());
	assertFalse(second.isPrimary());
	assertSame(first, user.getEmail("ann@example.com"));

	UserEmail copy = new UserEmail();
	copy.setEmail("ann@other.org");
	user.removeEmail(copy);
	assertNull(user.getEmail("ann@other.org"));
	assertEquals(1, user.getEmails().size());
    }
}
