/*
 * Stores two organizations of customer 0, each with one mail domain, then updates the first.
 * Claiming the second's domain must throw ClientException and leave the stored domains as they
 * were. A new domain that no one claims is saved next to the old one, in the order given.
 */
package com.fentenia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.common.client.data.ClientException;
import com.fentenia.data.Domain;
import com.fentenia.data.Organization;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The mail domains of an organization (CustomerDao): a domain belongs to one organization of the
 * customer only.
 */
public class OrganizationDomainsTest extends ServerTestBase
{
	@Test
	public void aDomainOfAnotherOrganizationIsRefusedAndTheOwnDomainsStay() throws Exception
	{
		CustomerDao dao = DaoManager.getInstance().getCustomerDao();
		Organization acme = dao.addOrganization(organization("Acme", "acme.test"));
		dao.addOrganization(organization("Beta", "beta.test"));

		acme.setDomains(domains("acme.test", "beta.test"));
		try
		{
			dao.updateOrganization(acme);
			fail("beta.test is Beta's");
		}
		catch (ClientException e)
		{
		}
		// The refused update changed nothing: the stored list still holds only the original
		// domain.
		assertEquals("[acme.test]", names(dao.getOrganization(acme.getId())));

		acme.setDomains(domains("acme.test", "acme.example"));
		dao.updateOrganization(acme);
		assertEquals("[acme.test, acme.example]", names(dao.getOrganization(acme.getId())));
	}

	private static Organization organization(String name, String domain)
	{
		Organization org = new Organization();
		org.setName(name);
		org.setCustomerId(0);
		org.setDomains(domains(domain));
		return org;
	}

	private static List<Domain> domains(String... names)
	{
		List<Domain> domains = new ArrayList<Domain>();
		for (String name : names)
		{
			Domain domain = new Domain();
			domain.setDomain(name);
			domains.add(domain);
		}
		return domains;
	}

	private static String names(Organization org)
	{
		List<String> names = new ArrayList<String>();
		// An organization without a domain list prints as "[]", so a missing list and an empty one
		// compare alike.
		if (org.getDomains() != null)
			for (Domain domain : org.getDomains())
				names.add(domain.getDomain());
		return names.toString();
	}
}
