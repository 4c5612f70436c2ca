package com.vellelor.web.client;

import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.vellelor.web.shared.HomeData;

import java.util.HashMap;
import java.util.Map;

/**
 * The home page's header for a signed-in user, built from the HomeData that the server hands the
 * page: the customer's logo and title, the user, and where its links lead.
 */
public class VelleLorGwtTest extends GWTTestCase {
	@Override
	public String getModuleName() {
		return "com.vellelor.VelleLorTest";
	}

	public void testHeaderLeadsIntoTheHelpDeskAndStaffToTheInventory() {
		HomeData data = new HomeData();
		data.setLogin(true);
		data.setRole(1);
		data.setUser("ann");
		data.setTitle("Acme support");
		data.setLogo("acme.png");
		data.setBinding(true);
		data.setCustomerId(5);
		FlowPanel header = VelleLor.createHeader(data);
		assertTrue(((Image) header.getWidget(0)).getUrl().endsWith("/data/acme.png"));
		assertTrue(header.getElement().getInnerText().contains("Acme support"));
		assertTrue(header.getElement().getInnerText().contains("ann"));
		Map<String, String> links = links(header);
		assertTrue(links.get("Help desk").endsWith("/helpdesk.html" + Window.Location.getQueryString()));
		assertTrue(links.get("iDesktop").endsWith("/index.html?cid=5"));
		assertTrue(links.containsKey("Logout"));

		// an end user has no way into the inventory
		data.setRole(3);
		assertFalse(links(VelleLor.createHeader(data)).containsKey("iDesktop"));
	}

	private static Map<String, String> links(FlowPanel header) {
		Map<String, String> links = new HashMap<String, String>();
		for (Widget w : header)
			if (w instanceof Anchor)
				links.put(((Anchor) w).getText(), ((Anchor) w).getHref());
		return links;
	}
}
