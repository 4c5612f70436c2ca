/*
 * Serves XML REST endpoints for a customer's tickets under /{cname}/tickets: paged listings (all,
 * by assignee, by creator, by label), fetching one ticket, creating, updating, replying and
 * deleting. Every handler first requires getUser() to be non-null and answers 401 otherwise. The
 * listing handlers share one recipe: build a SimplePagingConfig from page_no and page_size, pass
 * the current user's name as the user parameter, add at most one search condition, and wrap the
 * DAO's total and filled list in a PagingResult. Request bodies go through parseXml, and
 * parseTicket turns them into a Ticket whose referenced records carry only ids.
 */
package com.fentenia.server.api;

import com.fentenia.data.Condition.Comparator;
import com.fentenia.data.Condition.NumberCondition;
import com.fentenia.data.Group;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.User;
import com.fentenia.data.UserCondition;
import com.fentenia.server.DaoManager;
import com.thoughtworks.xstream.XStream;

import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

@Path("/{cname}/tickets")
public class TicketResource extends ResourceBase {
	static Log _logger = LogFactory.getLog(TicketResource.class);

	@GET
	@Produces("application/xml")
	public String getTickets(@PathParam("cname") String cname,@DefaultValue("1") @QueryParam("page_no") int page,
			@DefaultValue("50") @QueryParam("page_size") int pageSize) {
		if(getUser()==null){
			throw new WebApplicationException(401);
		}
		SimplePagingConfig config = new SimplePagingConfig();
		config.setLimit(pageSize);
		// Offset is the number of skipped rows for a 1-based page number: page_no 3 with page_size
		// 50 gives offset 100, and page 1 gives 0.
		config.setOffset(pageSize*(page-1));
		Map params = new HashMap();
		// The DAO receives the requesting user's name as the user parameter, and the empty
		// TicketSearchCondition adds no filter.
		params.put("user",this.getUser().getName());
		config.setParameters(params);
		
		List list = new ArrayList();
		// searchTickets fills list with the requested page and returns the count that becomes the
		// PagingResult total.
		int total = DaoManager.getInstance().getTicketDao(getCID(cname)).searchTickets(config, list, new TicketSearchCondition());
		
		PagingResult pr = new PagingResult();
		pr.setTotal(total);
		pr.setList(list);
		
		XStream xStream = createXStream();
		xStream.alias("tickets", pr.getClass());
		// UserConverter controls how the User values inside the tickets are written to XML.
		xStream.registerConverter(new UserConverter());		
		return xStream.toXML(pr);
	}
	
	@Path("/assigned-to/{user}")
	@GET
	@Produces("application/xml")
	public String getTicketsByAssignee(@PathParam("cname") String cname,
			@PathParam("user") String userName, 
			@DefaultValue("1") @QueryParam("page_no") int page,@DefaultValue("50") @QueryParam("page_size") int pageSize) {
		if(getUser()==null){
			throw new WebApplicationException(401);
		}
		long customerId = getCID(cname);
		SimplePagingConfig config = new SimplePagingConfig();
		config.setLimit(pageSize);
		config.setOffset(pageSize*(page-1));
		Map params = new HashMap();
		params.put("user",this.getUser().getName());
		config.setParameters(params);
		
		List list = new ArrayList();
		TicketSearchCondition cond = new TicketSearchCondition();
		List conditions = new ArrayList();
		UserCondition user = new UserCondition();
		user.setProperty(Ticket.Property.ASSIGNED_TO);
		// The assignee is resolved by name through the customer's user DAO. The resulting User,
		// which may be null for an unknown name, becomes the condition value and is compared with
		// IS.
		User userCond = DaoManager.getInstance().getUserDao(customerId).getUser(userName);
		user.setValue(userCond);
		user.setComparator(Comparator.IS);
		conditions.add(user);
		cond.setConditions(conditions);
		
		int total = DaoManager.getInstance().getTicketDao(customerId).searchTickets(config, list, cond);
		
		PagingResult pr = new PagingResult();
		pr.setTotal(total);
		pr.setList(list);
		
		XStream xStream = createXStream();
		xStream.alias("tickets", pr.getClass());
		xStream.registerConverter(new UserConverter());		
		return xStream.toXML(pr);
	}
	
	@Path("/created-by/{user}")
	@GET
	@Produces("application/xml")
	public String getTicketsByCreator(@PathParam("cname") String cname,
			@PathParam("user") String userName, 
			@DefaultValue("1") @QueryParam("page_no") int page,@DefaultValue("50") @QueryParam("page_size") int pageSize) {
		if(getUser()==null){
			throw new WebApplicationException(401);
		}
		long customerId = getCID(cname);
		SimplePagingConfig config = new SimplePagingConfig();
		config.setLimit(pageSize);
		config.setOffset(pageSize*(page-1));
		Map params = new HashMap();
		params.put("user",this.getUser().getName());
		config.setParameters(params);
		
		List list = new ArrayList();
		TicketSearchCondition cond = new TicketSearchCondition();
		List conditions = new ArrayList();
		UserCondition user = new UserCondition();
		// Same as the assignee listing, but the condition is on the CREATOR property.
		user.setProperty(Ticket.Property.CREATOR);
		User userCond = DaoManager.getInstance().getUserDao(customerId).getUser(userName);
		user.setValue(userCond);
		user.setComparator(Comparator.IS);
		conditions.add(user);
		cond.setConditions(conditions);
		
		int total = DaoManager.getInstance().getTicketDao(customerId).searchTickets(config, list, cond);
		
		PagingResult pr = new PagingResult();
		pr.setTotal(total);
		pr.setList(list);
		
		XStream xStream = createXStream();
		xStream.alias("tickets", pr.getClass());
		xStream.registerConverter(new UserConverter());		
		return xStream.toXML(pr);
	}
	
	@Path("/with-label/{label_id}")
	@GET
	@Produces("application/xml")
	public String getTicketsByLabel(@PathParam("cname") String cname,
			@PathParam("label_id") long labelId, 
			@DefaultValue("1") @QueryParam("page_no") int page,@DefaultValue("50") @QueryParam("page_size") int pageSize) {
		if(getUser()==null){
			throw new WebApplicationException(401);
		}
		long customerId = getCID(cname);
		SimplePagingConfig config = new SimplePagingConfig();
		config.setLimit(pageSize);
		config.setOffset(pageSize*(page-1));
		Map params = new HashMap();
		params.put("user",this.getUser().getName());
		config.setParameters(params);
		
		List list = new ArrayList();
		TicketSearchCondition cond = new TicketSearchCondition();
		List conditions = new ArrayList();
		// The label filter compares the LABEL property with the numeric label_id, so it uses a
		// NumberCondition instead of a UserCondition.
		NumberCondition user = new NumberCondition();
		user.setProperty(Ticket.Property.LABEL);
		user.setValue(labelId);
		user.setComparator(Comparator.IS);
		conditions.add(user);
		cond.setConditions(conditions);
		
		int total = DaoManager.getInstance().getTicketDao(customerId).searchTickets(config, list, cond);
		
		PagingResult pr = new PagingResult();
		pr.setTotal(total);
		pr.setList(list);
		
		XStream xStream = createXStream();
		xStream.alias("tickets", pr.getClass());
		xStream.registerConverter(new UserConverter());		
		return xStream.toXML(pr);
	}

	@Path("/{id}")
	@GET
	@Produces("application/xml")
	public String getTicket(@PathParam("cname") String cname,
			@PathParam("id") long tid) {
		User user = getUser();
		if(user==null){
			throw new WebApplicationException(401);
		}
		// The ticket reader is given the current user and true. A null result means no ticket was
		// found for that id and is answered with 404.
		Ticket ticket = DaoManager.getInstance().getTicketDao(getCID(cname))
				.getTicketReader().getTicket(tid, user, true);
		if (ticket == null) {
			throw new WebApplicationException(404);
		} else {
			XStream xStream = createXStream();
			xStream.registerConverter(new UserConverter());
			return xStream.toXML(ticket);
		}

	}

	@POST
	@Consumes("application/xml")
	public Response createTicket(@PathParam("cname") String cname, String xml)
			throws DocumentException, ParseException {
		if(getUser()==null){
			throw new WebApplicationException(401);
		}
		long customerId = getCID(cname);
		// Only DocumentException is logged here. A NumberFormatException from an id field passes
		// through unlogged, and a ParseException from a date also propagates after parseTicket has
		// logged it.
		try {
			Ticket ticket = parseTicket(customerId, xml);
			ticket = DaoManager.getInstance().getTicketDao(customerId)
					.addTicket(ticket, getUser());
			// Answers 201 Created with a Location header made by appending the new ticket id to
			// the request path; for example, a post to /c1/tickets that creates ticket 42 gives
			// /c1/tickets/42.
			return Response.created(
					ui.getAbsolutePathBuilder()
							.segment(String.valueOf(ticket.getID())).build())
					.build();

		} catch (DocumentException e) {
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
	 * Builds a Ticket from the body without reading any stored ticket, so on update every field
	 * missing from the body is also unset on the object passed to editTicket. Status, type, group,
	 * category and sub-category get only their ids, while assignees are looked up by name. The
	 * creator is always set to the current user, and the create date falls back to the current
	 * time.
	 */
	private Ticket parseTicket(long customerId, String xml)
			throws DocumentException, ParseException {
		Ticket ticket = new Ticket();
		Document doc = parseXml(xml);
		Element root = doc.getRootElement();

		ticket.setSubject(root.elementTextTrim("subject"));
		ticket.setDescription(root.elementTextTrim("description"));

		// Status uses an absolute XPath, so it matches the first ticket/status/id text found in
		// the document. Its text is not trimmed, so Short.parseShort fails on surrounding
		// whitespace such as a newline.
		Node statusId = root.selectSingleNode("//ticket/status/id/text()");
		String status = (statusId == null) ? null : statusId.getText();
		if (status != null) {
			ticket.setStatus(new TicketStatus(Short.parseShort(status)));
		}

		String priority = root.elementTextTrim("priority");
		if (priority != null) {
			ticket.setPriority(Short.parseShort(priority));
		}

		String dueDate = root.elementTextTrim("due-date");
		if (dueDate != null) {
			try {
				// The due date must match getDateFormat(). On a mismatch the ParseException is
				// logged and propagates out of the request.
				ticket.setDueDate(getDateFormat().parse(dueDate));
			} catch (ParseException e) {
				_logger.error("", e);
				throw e;
			}
		}

		String linkedProblemId = root.elementTextTrim("linked-problem-id");
		if (linkedProblemId != null) {
			ticket.setLinkedProblemID(Long.parseLong(linkedProblemId));
		}

		Node typeId = root.selectSingleNode("//ticket/type/id/text()");

		String type = (typeId == null) ? null : typeId.getText();
		if (type != null) {
			TicketType ticketType = new TicketType();
			ticketType.setID(Long.parseLong(type));
			ticket.setType(ticketType);
		}

		String assignees = root.elementTextTrim("assignees");
		if (assignees != null) {
			// Assignees is a comma-separated list of names, and each name is looked up exactly as
			// written: "ann, bob" looks up "ann" and " bob". Names with no matching user are
			// dropped and do not fail the request.
			String[] assigneeNames = assignees.split(",");
			HashSet<User> users = new HashSet<User>();
			for (String assigneeName : assigneeNames) {
				User user = DaoManager.getInstance().getUserDao(customerId)
						.getUser(assigneeName);
				if (user != null) {
					users.add(user);
				}
			}
			ticket.setAssignTechs(users);
		}

		ticket.setCreator(getUser());

		// A group element without a numeric id makes Long.parseLong throw NumberFormatException.
		Element group = root.element("group");
		if (group != null) {
			String groupId = group.elementTextTrim("id");
			Group grp = new Group();
			grp.setID(Long.parseLong(groupId));
			ticket.setGroup(grp);
		}

		Element category = root.element("category");
		if (category != null) {
			String categoryId = category.elementTextTrim("id");
			TicketCategory cat = new TicketCategory();
			cat.setID(Long.parseLong(categoryId));
			ticket.setCategory(cat);

			// sub-category is read only inside the category branch, so a sub-category sent without
			// a category is ignored. Its category id is copied from cat.
			Element subCategory = root.element("sub-category");
			if (subCategory != null) {
				String subCategoryId = subCategory.elementTextTrim("id");
				TicketSubCategory subCat = new TicketSubCategory();
				subCat.setID(Long.parseLong(subCategoryId));
				subCat.setCategoryID(cat.getID());
				ticket.setSubCategory(subCat);
			}
		}

		String createDate = root.elementTextTrim("create-date");
		if (createDate != null) {
			try {
				ticket.setCreateDate(getDateFormat().parse(createDate));
			} catch (ParseException e) {
				_logger.error("", e);
				throw e;
			}
		} else {
			// Without a create-date element the ticket is stamped with the server's current time.
			ticket.setCreateDate(new Date());
		}

		return ticket;
	}

	@Path("/{id}")
	@PUT
	@Consumes("application/xml")
	public String updateTicket(@PathParam("cname") String cname,
			@PathParam("id") long id, String xml) throws DocumentException,
			ParseException {
		if(getUser()==null){
			throw new WebApplicationException(401);
		}
		long customerId = getCID(cname);
		try {
			// The body is parsed into a fresh Ticket and given the path id before editTicket runs.
			// The handler returns null, which JAX-RS sends as 204 No Content.
			Ticket ticket = parseTicket(customerId, xml);
			if (ticket == null) {
				throw new WebApplicationException(404);
			}
			ticket.setID(id);
			DaoManager.getInstance().getTicketDao(customerId)
					.editTicket(ticket, getUser());
			return null;
		} catch (DocumentException e) {
			_logger.error("", e);
			throw e;
		}
	}

	@Path("/{id}/reply")
	@PUT
	@Consumes("application/xml")
	public String replyTicket(@PathParam("cname") String cname,
			@PathParam("id") long id, String xml) throws DocumentException {
		if(getUser()==null){
			throw new WebApplicationException(401);
		}
		try {
			// A reply needs only a content element; a missing one leaves the content null. The
			// ticket id comes from the path and the commenter is the current user, and returning
			// null gives 204.
			Document doc = parseXml(xml);
			Element root = doc.getRootElement();
			User user = getUser();
			TicketComment tc = new TicketComment();
			tc.setTicketID(id);
			tc.setCommenter(user);
			tc.setContent(root.elementTextTrim("content"));
			DaoManager.getInstance().getTicketDao(getCID(cname))
					.replyTicket(tc);
			return null;
		} catch (DocumentException e) {
			_logger.error("", e);
			throw e;
		}
	}

	@Path("/{id}")
	@DELETE
	@Produces("application/xml")
	public String deleteTicket(@PathParam("cname") String cname,
			@PathParam("id") long id) {
		if(getUser()==null){
			throw new WebApplicationException(401);
		}
		// Existence is checked first through the reader, with a null user and false, so a missing
		// ticket gives 404 before deleteTicket runs. Otherwise the writer's boolean is returned as
		// text.
		Ticket ticket = DaoManager.getInstance().getTicketDao(getCID(cname)).getTicketReader().getTicket(id, null, false);
		if(ticket==null){
			throw new WebApplicationException(404);
		}
		boolean result = DaoManager.getInstance().getTicketDao(getCID(cname)).getTicketWriter()
				.deleteTicket(id);
		return String.valueOf(result);
	}

	@Path("/suoyou")
	@DELETE
	@Produces("application/xml")
	public String deleteAllTickets(@PathParam("cname") String cname) {
		if(getUser()==null){
			throw new WebApplicationException(401);
		}
		long customerId = getCID(cname);
		// Removes the tickets of the customer resolved from cname through the ticket writer and
		// returns the writer's result as text.
		boolean result = DaoManager.getInstance().getTicketDao(customerId).getTicketWriter()
				.deleteCustomerTickets(customerId);
		return String.valueOf(result);
	}
}
