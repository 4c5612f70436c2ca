package com.fentenia.server.api;

import com.fentenia.data.Customer;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DateConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

/**
 * Base of the REST resources: the request and its URI, the customer named in the path, the user
 * logged in on the session, and the XML writer, which takes the element names from the beans'
 * XStream annotations. Dates are read and written as DATE_FORMAT.
 */
public class ResourceBase {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Context
	protected HttpServletRequest req;

	@Context
	protected UriInfo ui;

	/**
	 * The ID of the customer whose URL tail is cname; 404 when there is none.
	 */
	protected long getCID(String cname) {
		Customer customer = DaoManager.getInstance().getCustomerDao().getCustomerByURL(cname);
		if (customer == null)
			throw new WebApplicationException(404);
		return customer.getId();
	}

	/**
	 * The user logged in on the request's session, or null.
	 */
	protected User getUser() {
		HttpSession session = req.getSession(false);
		if (session == null)
			return null;
		Long customerID = (Long) session.getAttribute("USER_CUSTOMER_ID");
		if (customerID == null)
			return null;
		return DaoManager.getInstance().getUserDao(customerID).getUser((String) session.getAttribute("USER_NAME"));
	}

	protected XStream createXStream() {
		XStream xStream = new XStream();
		xStream.autodetectAnnotations(true);
		xStream.registerConverter(new DateConverter(DATE_FORMAT, new String[0], TimeZone.getDefault()));
		return xStream;
	}

	protected DateFormat getDateFormat() {
		return new SimpleDateFormat(DATE_FORMAT);
	}
}
