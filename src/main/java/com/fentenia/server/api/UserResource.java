/*
 * Serves XML REST endpoints for a customer's users under {cname}/users: paged listing, fetching by
 * id, creating, updating and deleting. Reads render through createXStream. Create and update share
 * parseUser, which reads the body through parseXml and sets only the fields that are present, so
 * an update merges onto the stored user. Create and delete name an acting user taken from the
 * session's USER_NAME attribute, or api when it is unset.
 */
package com.fentenia.server.api;

import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.thoughtworks.xstream.XStream;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

@Path("{cname}/users")
public class UserResource extends ResourceBase {
	static Log _logger = LogFactory.getLog(UserResource.class);

	@GET
	@Produces("application/xml")
	public String getUsers(@PathParam("cname") String cname,@DefaultValue("1") @QueryParam("page_no") int page,
			@DefaultValue("50") @QueryParam("page_size") int pageSize) {
		SimplePagingConfig config = new SimplePagingConfig();
		config.setLimit(pageSize);
		// Offset comes from the 1-based page number in the same way (page 2 of 50 skips 50 rows),
		// and null is passed as the DAO's filter argument.
		config.setOffset(pageSize*(page-1));
		List list = new ArrayList();
		int total = DaoManager.getInstance().getUserDao(getCID(cname))
				.getUsers(config, list, null);
		PagingResult pr = new PagingResult();
		pr.setTotal(total);
		pr.setList(list);
		XStream xStream = createXStream();
		xStream.alias("users", pr.getClass());
		return xStream.toXML(pr);
	}

	@Path("/{id}")
	@GET
	@Produces("application/xml")
	public String getUser(@PathParam("cname") String cname,
			@PathParam("id") long id) {
		User user = DaoManager.getInstance().getUserDao(getCID(cname))
				.getUser(id);
		if (user == null) {
			throw new WebApplicationException(404);
		} else {
			return createXStream().toXML(user);
		}
	}

	@POST
	@Consumes("application/xml")
	public Response addUsers(@PathParam("cname") String cname, String xml) throws DocumentException {
		long customerId = getCID(cname);
		try {
			User user = parseUser(null, xml);
			user.setCustomerID(customerId);
			User creator = new User();
			// The creator is a User holding only a name: the session's USER_NAME value, or "api"
			// when that attribute is absent.
			creator.setName(req.getSession().getAttribute("USER_NAME")==null?"api":req.getSession().getAttribute("USER_NAME").toString());
			// This is set after parseUser runs, so a new user is always validated whatever the
			// body's validated element says.
			user.setValidated(true);
			user = DaoManager.getInstance().getUserDao(customerId)
					.addUser(user, creator);
			// Answers 201 Created with a Location header formed from the request path plus the new
			// user's id.
			return Response.created(
					ui.getAbsolutePathBuilder()
							.segment(String.valueOf(user.getId())).build())
					.build();
		} catch (DocumentException e) {
			// Malformed XML maps to 400. Any other failure, such as a non-numeric role or mark, is
			// logged and becomes 500.
			_logger.error("", e);
			throw new WebApplicationException(400);
		} catch (Exception e) {
			_logger.error("", e);
			throw new WebApplicationException(500);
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
	 * Fills the given User, or a new one when null is passed, and overwrites only the fields whose
	 * elements are present. For example, a body holding just display-name changes only the display
	 * name of a loaded user.
	 */
	private User parseUser(User user, String xml) throws DocumentException {
		if (user == null) {
			user = new User();
		}
		Document doc = parseXml(xml);
		Element root = doc.getRootElement();
		//name
		String userId = root.elementTextTrim("name");
		if (userId != null) {
			user.setName(userId);
		}
	
		//password: optional
		String pass = root.elementTextTrim("password");
		if (pass != null) {
			// The password is set as the lowercase hex MD5 digest of the trimmed text.
			user.setPassword(DigestUtils.md5Hex(pass));
		}
		//role: optional
		String role = root.elementTextTrim("role");
		if (role != null) {
			// Role and mark must be integers; any other text throws NumberFormatException.
			user.setRole(Integer.parseInt(role));
		}
		//display name: optional
		String name = root.elementTextTrim("display-name");
		if (name != null) {
			user.setDisplayName(name);
		}
		//phone: optional
		String phone = root.elementTextTrim("phone");
		if (phone != null) {
			user.setPhone(phone);
		}
		//address: optional
		String addr = root.elementTextTrim("address");
		if (addr != null) {
			user.setAddress(addr);
		}
		//postcode: optional
		String zip = root.elementTextTrim("postcode");
		if (zip != null) {
			user.setPostCode(zip);
		}
		//local postcode: optional
		String vNumber = root.elementTextTrim("local-postcode");
		if (vNumber != null) {
			user.setPostLocalCode(vNumber);
		}
		//validated: optional
		String validated = root.elementTextTrim("validated");
		if(validated!=null){
			// Boolean.valueOf gives true only for "true" in any letter case, so any other value
			// present sets false.
			user.setValidated(Boolean.valueOf(validated));
		}
		//mark: optional
		String mark = root.elementTextTrim("mark");
		if (mark != null) {
			user.setMark(Integer.parseInt(mark));
		}
		//whether suspended: optional
		String suspended = root.elementTextTrim("suspended");
		if (suspended != null) {
			user.setSuspended(Boolean.valueOf(suspended));
		}
		return user;
	}

	@Path("/{id}")
	@PUT
	@Consumes("application/xml")
	public String updateUser(@PathParam("cname") String cname,
			@PathParam("id") long id, String xml) throws DocumentException {
		long customerId = getCID(cname);
		// The stored user is loaded first, giving 404 if absent, so that parseUser merges the body
		// onto it. A null result from modifyUser gives 400. Only DocumentException is caught, so a
		// NumberFormatException from parseUser leaves this handler as is.
		User user = DaoManager.getInstance().getUserDao(customerId)
				.getUser(id);
		if(user==null){
			throw new WebApplicationException(404);
		}
		try {
			user = parseUser(user,xml);
			// The path id is set after parsing, because parseUser reads no id from the body.
			user.setId(id);
			user = DaoManager.getInstance().getUserDao(customerId)
					.modifyUser(user);
			if (user == null) {
				throw new WebApplicationException(400);
			}
			return String.valueOf(user.getId());
		} catch (DocumentException e) {
			_logger.error("", e);
			throw new WebApplicationException(400);
		}
	}

	@Path("/{id}")
	@DELETE
	@Produces("application/xml")
	public String deleteUser(@PathParam("cname") String cname,
			@PathParam("id") long id) {
		long customerId = getCID(cname);
		// Deletion passes a stub holding only the id and customer id, along with the acting user
		// from the session or "api". A false result becomes 404.
		User user = new User();
		user.setId(id);
		user.setCustomerID(customerId);
		User creator = new User();
		creator.setName(req.getSession().getAttribute("USER_NAME")==null?"api":req.getSession().getAttribute("USER_NAME").toString());
		
		boolean result = DaoManager.getInstance().getUserDao(customerId)
				.deleteUser(user, creator);
		if (!result) {
			throw new WebApplicationException(404);
		} else {
			return String.valueOf(result);
		}
	}

}
