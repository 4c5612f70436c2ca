package com.allarel.server.servlets;

import com.allarel.server.servlets.cometd.DesktopService;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The relay of the remote desktop between the controller (ControllerMain) and the agent whose
 * screen it shows; id is the agent's ID.
 * <ul>
 * <li>action=start (color, interval), event (events) and stop, from the controller: handed to the
 * agent over cometd as a "screenshot" message with cmd start, event or stop.</li>
 * <li>action=upload, from the agent: the request body is its screen image (PNG).</li>
 * <li>action=image, from the controller: the agent's last screen image, or 204 while there is
 * none.</li>
 * </ul>
 */
public class RemoteImageServlet extends HttpServlet {
	private static final Map<String, byte[]> _images = new ConcurrentHashMap<String, byte[]>();

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String id = request.getParameter("id");
		String action = request.getParameter("action");
		if (id == null || action == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "id and action wanted");
		} else if ("image".equals(action)) {
			byte[] image = _images.get(id);
			if (image == null) {
				response.setStatus(HttpServletResponse.SC_NO_CONTENT);
				return;
			}
			response.setContentType("image/png");
			response.setContentLength(image.length);
			response.getOutputStream().write(image);
		} else if ("upload".equals(action)) {
			_images.put(id, request.getInputStream().readAllBytes());
		} else if ("start".equals(action) || "event".equals(action) || "stop".equals(action)) {
			if ("stop".equals(action)) {
				_images.remove(id);
			}
			HashMap<String, Object> msg = new HashMap<String, Object>();
			msg.put("action", "screenshot");
			msg.put("to", id);
			msg.put("cmd", action);
			msg.put("color", request.getParameter("color"));
			msg.put("interval", request.getParameter("interval"));
			msg.put("events", request.getParameter("events"));
			HashSet<String> targets = new HashSet<String>();
			targets.add(id);
			DesktopService.sendMessage(msg, targets, null);
		} else {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown action");
		}
	}
}
