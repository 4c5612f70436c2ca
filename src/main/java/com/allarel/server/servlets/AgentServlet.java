/*
 * Takes agent registrations and scan uploads over HTTP and turns each upload into the device's
 * inventory and its change history. doPost dispatches on action; parse builds a Computer from the
 * optional hardware, software and patches texts; store replaces the stored device with it and
 * records what differs from the previous scan. Any exception, a bad customerID among them, ends in
 * a 500 reply carrying its message.
 */
package com.allarel.server.servlets;

import com.allarel.common.AgentRegisterResult;
import com.allarel.inventory.Component;
import com.allarel.inventory.Computer;
import com.allarel.inventory.ComputerChanges;
import com.allarel.inventory.DeviceType;
import com.allarel.inventory.SoftwareItem;
import com.allarel.server.DaoManager;
import com.allarel.server.HardwareParserLinux;
import com.allarel.server.InventoryDao;
import com.allarel.server.PatchesParser;
import com.allarel.server.SoftwareParser;
import com.allarel.web.common.AgentInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.dom4j.DocumentHelper;

/**
 * Where agents register and hand in their scans (POST, form parameters, customerID with each).
 * <ul>
 * <li>action=register, with mac, deviceName, domain, machineType, domainRole, version and
 * buildNumber: answers the agent's ID (the one it had when its MAC is known).</li>
 * <li>action=upload, with agentID, hardware (the XML that HardwareParserLinux reads), software
 * (the blocks SoftwareParser reads) and patches (the blocks PatchesParser reads), each optional:
 * the scan replaces the device's stored inventory, and its changes go into the history.</li>
 * </ul>
 */
public class AgentServlet extends HttpServlet {
	static Log _logger = LogFactory.getLog(AgentServlet.class);

	/** The device type of a scanned computer (device_type_t). */
	public static final DeviceType COMPUTER = new DeviceType(1, "Computer");

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain; charset=UTF-8");
		try {
			// A missing or non-numeric customerID throws here and is answered by the catch below.
			long customerID = Long.parseLong(request.getParameter("customerID"));
			if ("register".equals(request.getParameter("action"))) {
				AgentInfo agent = new AgentInfo();
				agent.setCustomerID(customerID);
				agent.setMac(request.getParameter("mac"));
				agent.setDeviceName(request.getParameter("deviceName"));
				agent.setDomain(request.getParameter("domain"));
				agent.setMachineType(request.getParameter("machineType"));
				agent.setDomainRole(request.getParameter("domainRole"));
				agent.setVersion(request.getParameter("version"));
				agent.setBuildNumber(request.getParameter("buildNumber"));
				AgentRegisterResult result = DaoManager.getInstance().getAgentDao(customerID).registerAgent(agent);
				// The reply body is only the agent ID as text.
				response.getWriter().print(result.getAgentID());
			} else if ("upload".equals(request.getParameter("action"))) {
				long agentID = Long.parseLong(request.getParameter("agentID"));
				AgentInfo agent = DaoManager.getInstance().getAgentDao(customerID).getAgent(agentID);
				// An agent stored under another customer is answered as not found, the same as an
				// unknown ID.
				if (agent == null || agent.getCustomerID() != customerID) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, "unknown agent");
					return;
				}
				store(agent, parse(request.getParameter("hardware"), request.getParameter("software"), request.getParameter("patches")));
				response.getWriter().print("ok");
			} else {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown action");
			}
		} catch (Exception e) {
			_logger.error("agent request failed", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
		}
	}

	public static Computer parse(String hardware, String software, String patches) throws Exception {
		Computer computer = new Computer();
		// Each part is parsed only when sent; a missing one leaves that part of the Computer as
		// its constructor left it.
		if (hardware != null) {
			new HardwareParserLinux().setHardwares(computer, DocumentHelper.parseText(hardware).getRootElement());
		}
		if (software != null) {
			computer.setSoftwares(new SoftwareParser(software).getSoftwares());
		}
		if (patches != null) {
			computer.setPatches(PatchesParser.parse(patches));
		}
		return computer;
	}

	/**
	 * The agent's scanned computer becomes its device (same ID), replacing the last scan.
	 */
	public static void store(AgentInfo agent, Computer computer) throws Exception {
		long customerID = agent.getCustomerID();
		computer.setId(agent.getAgentID());
		computer.setCustomerID(customerID);
		// Name and domain from the scan win; the values from registration only fill gaps.
		if (computer.getName() == null) {
			computer.setName(agent.getDeviceName());
		}
		if (computer.getDomain() == null) {
			computer.setDomain(agent.getDomain());
		}
		computer.setType(COMPUTER);
		computer.setScanTime(new Date());
		InventoryDao dao = DaoManager.getInstance().getInventoryDao(customerID);
		// The previous computer and its software have to be read before deleteDevice removes them,
		// since the changes are computed against them.
		Computer old = dao.getComputer(computer.getId());
		List<SoftwareItem> oldSoftware = DaoManager.getInstance().getSoftwareDao(customerID).getSoftwareItems(computer.getId());
		dao.deleteDevice(computer.getId());
		dao.store(computer);

		ComputerChanges changes = new ComputerChanges();
		changes.setDeviceID(computer.getId());
		// allNew marks a first scan; with no old computer every new component counts as added and
		// none as removed.
		changes.setAllNew(old == null);
		changes.setAddedHardware(missing(computer, old));
		changes.setRemovedHardware(missing(old, computer));
		changes.setAddedSoftware(missing(computer.getSoftwares(), oldSoftware));
		changes.setRemovedSoftware(missing(oldSoftware, computer.getSoftwares()));
		// The scan history is stored first because its ID goes into the change record.
		changes.setHistoryID(dao.storeScanHistory(computer));
		dao.storeComputerChanges(changes);
	}

	/**
	 * The components of a that b has not, by hardware type and name.
	 */
	private static List<Component> missing(Computer a, Computer b) {
		List<Component> list = new ArrayList<Component>();
		if (a == null) {
			return list;
		}
		// Components are grouped by hardware type; one counts as missing when b has none of the
		// same name under the same type, e.g. a disk "sdb" is added when the old list of that type
		// held only "sda".
		for (Map.Entry<String, List<Component>> entry : a.getComponents().entrySet()) {
			for (Component c : entry.getValue()) {
				if (c != null && (b == null || !contains(b.getComponents(entry.getKey()), c))) {
					// The type is written onto the component itself so the change record keeps it.
					c.setHardwareType(entry.getKey());
					list.add(c);
				}
			}
		}
		return list;
	}

	private static boolean contains(List<Component> list, Component c) {
		for (Component other : list) {
			// Names pass through String.valueOf, so two null names match as "null".
			if (other != null && String.valueOf(other.getName()).equals(String.valueOf(c.getName()))) {
				return true;
			}
		}
		return false;
	}

	private static List<SoftwareItem> missing(List<SoftwareItem> a, List<SoftwareItem> b) {
		List<SoftwareItem> list = new ArrayList<SoftwareItem>();
		if (a != null) {
			for (SoftwareItem item : a) {
				// Matching uses SoftwareItem.equals through contains: old {A, B} and new {B, C}
				// give added C and removed A.
				if (b == null || !b.contains(item)) {
					list.add(item);
				}
			}
		}
		return list;
	}
}
