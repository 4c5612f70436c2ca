package com.valdevel.appcore.server;

import com.valdevel.appcore.shared.License;
import com.valdevel.appcore.shared.LicenseState;
import com.valdevel.appcore.shared.event.LicenseStateChangedEvent;
import com.valdevel.appcore.shared.event.LicenseStatePropertyChangedEvent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.HashMap;

/**
 * The core's service for the browser tests; a GET answers with the payload the service would push
 * for two licence events, with a property name of the given length.
 */
public class PushedEventsService extends AppCoreServiceImpl {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		StringBuilder property = new StringBuilder("accounts");
		while (property.length() < Integer.parseInt(request.getParameter("length"))) {
			property.append('s');
		}
		HashMap<String, Integer> state = new HashMap<String, Integer>();
		state.put("accounts", 2);
		response.setContentType("text/plain");
		response.getWriter().write(pushedPayload(new LicenseStatePropertyChangedEvent(property.toString(), 2),
				new LicenseStateChangedEvent(new LicenseState(new License(UNLICENSED, 0), state))));
	}
}
