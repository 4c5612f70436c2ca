package com.valdevel.appcore.server;

import com.pusher.rest.data.PresenceUser;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The auth endpoint pusher-js asks before it subscribes to a private or presence channel: a user
 * may join the channels of the domain of the email it signed in with. Presence members carry the
 * socket as their session id.
 */
public class RealtimeAuthServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String email = request.getParameter("email");
		String socketId = request.getParameter("socket_id");
		String channel = request.getParameter("channel_name");
		if (email == null || socketId == null || channel == null
				|| !channel.substring(channel.indexOf('-') + 1).equals(AppCoreServiceImpl.domainOf(email))) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		String answer;
		if (channel.startsWith("presence-")) {
			Map<String, String> info = new HashMap<String, String>();
			info.put("sessionId", socketId);
			info.put("email", email);
			answer = AppCoreServiceImpl.realtime().authenticate(socketId, channel, new PresenceUser(socketId, info));
		} else {
			answer = AppCoreServiceImpl.realtime().authenticate(socketId, channel);
		}
		response.setContentType("application/json");
		response.getWriter().write(answer);
	}
}
