/*
 * Serves XML REST endpoints for a customer's organizations under {cname}/organizations: listing,
 * fetching, creating, updating and deleting. Handlers that need the customer resolve it with
 * getCID, and all of them work through the customer DAO from the DaoManager singleton. Reads
 * render with an XStream from createXStream, and writes turn the body into an Organization through
 * parseOrganization, which relies on parseXml. Create and update return the organization id as
 * plain text, delete returns the text true, and a missing record produces 404.
 */
package com.fentenia.server.api;

import com.fentenia.data.Domain;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.server.DaoManager;
import com.thoughtworks.xstream.XStream;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

@Path("{cname}/organizations")
public class OrganizationResource extends ResourceBase {
	static Log _logger = LogFactory.getLog(OrganizationResource.class);

	@GET
	@Produces("application/xml")
	public String getOrganizations(@PathParam("cname") String cname) {
		long customerId = getCID(cname);
		List list = (DaoManager.getInstance().getCustomerDao()
				.getOrganizations(customerId));
		XStream xStream = createXStream();
		xStream.alias("organizations", List.class);
		return xStream.toXML(list);
	}

	@Path("/{id}")
	@GET
	@Produces("application/xml")
	public String getOrganization(@PathParam("id") long id) {
		Organization org = DaoManager.getInstance().getCustomerDao()
				.getOrganization(id);
		if (org == null) {
			throw new WebApplicationException(404);
		} else {
			return createXStream().toXML(org);
		}

	}

	@Path("/{id}")
	@DELETE
	@Produces("application/xml")
	public String deleteOrganization(@PathParam("cname") String cname,
			@PathParam("id") long id) {
		// Deletion goes through the DAO's batch delete with a one-element list. The stub carries
		// only the path id and the customer id, and a false result from the DAO becomes 404.
		long customerId = getCID(cname);
		List<Organization> orgs = new ArrayList<Organization>();
		Organization org = new Organization();
		org.setId(id);
		org.setCustomerId(customerId);
		orgs.add(org);
		boolean result = DaoManager.getInstance().getCustomerDao()
				.deleteOrganizations(orgs);
		if (!result) {
			throw new WebApplicationException(404);
		} else {
			return String.valueOf(result);
		}
	}

	@POST
	@Consumes("application/xml")
	public String addOrganization(@PathParam("cname") String cname, String xml)
			throws Exception {
		long customerId = getCID(cname);
		// Parse errors and DAO failures are logged with their stack trace and rethrown unchanged,
		// so the JAX-RS runtime's exception handling picks the response status.
		try {
			Organization org = parseOrganization(xml);
			// The customer id always comes from the path, because parseOrganization never sets it.
			org.setCustomerId(customerId);
			org = DaoManager.getInstance().getCustomerDao()
					.addOrganization(org);
			// The returned id is the one on the Organization handed back by addOrganization.
			return String.valueOf(org.getId());
		} catch (DocumentException e) {
			_logger.error("", e);
			throw e;
		} catch (Exception e) {
			_logger.error("", e);
			throw e;
		}
	}

	@Path("/{id}")
	@PUT
	@Consumes("application/xml")
	public String updateOrganization(@PathParam("cname") String cname, @PathParam("id")long id,
			String xml) throws Exception {
		long customerId = getCID(cname);
		try {
			// Existence is checked before parsing, so an unknown id gives 404 even when the body
			// is malformed. That WebApplicationException is caught by the generic catch below,
			// logged as an error and rethrown, so the 404 still reaches the client.
			if(DaoManager.getInstance().getCustomerDao().getOrganization(id)==null){
				throw new WebApplicationException(404);
			}
			Organization org = parseOrganization(xml);
			// The path id is set on the parsed object, since parseOrganization reads no
			// organization id from the body.
			org.setId(id);
			org.setCustomerId(customerId);
			org = DaoManager.getInstance().getCustomerDao()
					.updateOrganization(org);
			return String.valueOf(org.getId());
		} catch (DocumentException e) {
			_logger.error("", e);
			throw e;
		} catch (Exception e) {
			_logger.error("", e);
			throw e;
		}
	}

	// parses the request body without resolving external entities or DTDs
	private static Document parseXml(String xml) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(xml));
	}

	/**
	 * Builds an unsaved Organization from an organization document and leaves the id and customer
	 * id for the caller. A root element with any other name gives 400, and a missing name or
	 * description element leaves that field null.
	 */
	private Organization parseOrganization(String xml) throws DocumentException {
		Document doc = parseXml(xml);
		Organization org = new Organization();
		Element root = doc.getRootElement();
		if (!"organization".equals(root.getName())) {
			throw new WebApplicationException(400);
		}

		org.setName(root.elementTextTrim("name"));
		org.setDescription(root.elementTextTrim("description"));
		// Boolean.valueOf yields true only for "true" in any letter case, so a missing public
		// element or any other text gives false.
		org.setShared(Boolean.valueOf(root.elementTextTrim("public")));

		// 分组
		Element groupEl = root.element("group");
		if (groupEl != null) {
			// Once a group element is present its id is required: a missing or non-numeric id
			// makes Long.parseLong throw NumberFormatException. Only the id is set, so the Group
			// is just a reference.
			long groupId = Long.parseLong(groupEl.elementTextTrim("id"));
			Group group = new Group();
			group.setID(groupId);
			org.setGroup(group);
		}

		// 域名
		Element domainsEl = root.element("domains");
		if (domainsEl != null) {
			List domainEls = domainsEl.elements("domain");
			List<Domain> domains = new ArrayList<Domain>();
			for (Object obj : domainEls) {
				Element domainEl = (Element) obj;
				Domain domain = new Domain();
				// A domain's id is optional, so a new domain can be sent with only a name; for
				// example <domain><name>a.com</name></domain> yields a Domain with a name and no
				// id set.
				String str = domainEl.elementTextTrim("id");
				if (str != null) {
					domain.setId(Long.parseLong(str));
				}

				domain.setDomain(domainEl.elementTextTrim("name"));
				domains.add(domain);
			}
			// Domains are set only when a domains element exists; an empty domains element sets an
			// empty list.
			org.setDomains(domains);
		}
		return org;
	}

}
