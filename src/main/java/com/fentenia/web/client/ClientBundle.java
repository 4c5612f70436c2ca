/*
 * Declares the help desk's icons as a GWT resource bundle, so GWT generates the implementation. It
 * extends GWT's own ClientBundle by its full name because this interface has the same simple name.
 */
package com.fentenia.web.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;

/**
 * The help desk's icons (src/main/resources/com/fentenia/web/client/*.png).
 */
public interface ClientBundle extends com.google.gwt.resources.client.ClientBundle {

	/**
	 * The single shared instance that GWT.create builds. Callers use ClientBundle.INSTANCE.user()
	 * and the like, and never implement this interface themselves.
	 */
	ClientBundle INSTANCE = GWT.create(ClientBundle.class);

	@Source("user.png")
	ImageResource user();

	@Source("cannedReply.png")
	ImageResource cannedReply();

	@Source("all.png")
	ImageResource all();

	@Source("assignTo.png")
	ImageResource assignTo();

	@Source("category.png")
	ImageResource category();

	@Source("closed.png")
	ImageResource closed();

	@Source("createNew.png")
	ImageResource createNew();

	@Source("customAttribute.png")
	ImageResource customAttribute();

	@Source("customers.png")
	ImageResource customers();

	@Source("dashboard.png")
	ImageResource dashboard();

	@Source("delete.png")
	ImageResource delete();

	@Source("edit.png")
	ImageResource edit();

	@Source("faq.png")
	ImageResource faq();

	@Source("filter.png")
	ImageResource filter();

	@Source("history.png")
	ImageResource history();

	@Source("home.png")
	ImageResource home();

	@Source("label.png")
	ImageResource label();

	@Source("lastMonth.png")
	ImageResource lastMonth();

	@Source("lastWeek.png")
	ImageResource lastWeek();

	@Source("onHold.png")
	ImageResource onHold();

	@Source("open.png")
	ImageResource open();

	@Source("preference.png")
	ImageResource preference();

	@Source("report.png")
	ImageResource report();

	@Source("solved.png")
	ImageResource solved();

	@Source("tickets.png")
	ImageResource tickets();

	@Source("unclosed.png")
	ImageResource unclosed();

	/**
	 * A new icon needs both a method here and its PNG in the same resource package.
	 */
	@Source("users.png")
	ImageResource users();
}
