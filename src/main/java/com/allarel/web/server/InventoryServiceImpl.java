/*
 * Answers the client's inventory requests for devices, computers, hardware components, installed
 * software, patches, license compliance counts and lists, asset tickets and agent scans, each
 * scoped to the current customer through DAOs fetched from DaoManager with getCustomerID. Most
 * methods forward to an InventoryDao, SoftwareDao or SearchDao and, when the DAO throws, log the
 * error and return null, false or 0, so a caller cannot tell a failure from an empty answer.
 * Methods without a try block let exceptions reach the RPC layer. Scans reach agents as a message
 * through DesktopService, either at once or on a DesktopScheduler trigger.
 */
package com.allarel.web.server;

import com.allarel.inventory.Component;
import com.allarel.inventory.ComponentProperty;
import com.allarel.inventory.Computer;
import com.allarel.inventory.ComputerBySoftware;
import com.allarel.inventory.ComputerChanges;
import com.allarel.inventory.CustomerPatchInfo;
import com.allarel.inventory.CustomerSoftwareInfo;
import com.allarel.inventory.Device;
import com.allarel.inventory.DeviceType;
import com.allarel.inventory.PatchItem;
import com.allarel.inventory.SoftwareItem;
import com.allarel.server.DaoManager;
import com.allarel.server.DesktopScheduler;
import com.allarel.server.InventoryDao;
import com.allarel.server.SoftwareDao;
import com.allarel.server.servlets.cometd.DesktopService;
import com.allarel.task.TaskTriggerData;
import com.allarel.web.client.inventory.InventoryService;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.data.ModelTicket;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class InventoryServiceImpl extends RemoteServiceBase implements
		InventoryService {
	static Log _logger = LogFactory.getLog(InventoryServiceImpl.class);
	
	@Override
	public void scan(long agentID) {
		// Sends one message with action "scan" to a single target, the agent ID as a string, so
		// agent 42 is addressed as "42".
		HashMap<String, String> msg = new HashMap<String, String>();
		msg.put("action", "scan");
		HashSet<String> targets = new HashSet<String>();
		targets.add(agentID + "");
		DesktopService.sendMessage(msg, targets, null);
	}

	/**
	 * The agent's scan schedule is the job of its ID in the DesktopScheduler group "scans": each
	 * firing of the trigger scans the agent. Null removes it.
	 */
	@Override
	public void scheduleScan(final long agentID, TaskTriggerData triggerData) {
		if (triggerData == null) {
			DesktopScheduler.getInstance().removeTask(agentID + "", "scans");
			return;
		}
		// scan reads only the agent ID and no request state, so the Runnable does not depend on
		// the request that scheduled it.
		DesktopScheduler.getInstance().scheduleRunnable(agentID, "scans", new Runnable() {
			public void run() {
				scan(agentID);
			}
		}, triggerData);
	}

	@Override
	public List<DeviceType> getDeviceTypes() {
	    try {
	    	return getInventoryDao().getDeviceTypes();
		} catch (Exception e) {
			_logger.error("error", e);
		}    	
	    
    	return null;
	}

	@Override
	public boolean addDevice(Device device) {
	    try {
	    	return getInventoryDao().addDevice(device);
		} catch (Exception e) {
			_logger.error("error", e);
		}    	
	    
    	return false;
	}

	@Override
	public boolean modifyDevice(Device device) {
	    try {
	    	return getInventoryDao().modifyDevice(device);
		} catch (Exception e) {
			_logger.error("error", e);
		}    	
	    
    	return false;
	}

	@Override
	public boolean removeDevice(List<Long> deviceIDs) {
	    try {
	    	return getInventoryDao().removeDevices(deviceIDs);
		} catch (Exception e) {
			_logger.error("error", e);
		}    	
	    
    	return false;
	}

	@Override
	public PagingLoadResult<Device> getDevices(PagingLoadConfig config) {
	    try {
	    	Map<String, Object> props = config.getProperties();
	    	// Searching needs both a non-null search_type and a keyword in search_kw; without a
	    	// type the plain device list below is returned.
	    	if (props != null) {
	    		if (props.get("search_type") != null) {
	    			String searchKeyword = (String) props.get("search_kw");
	    			// The type must be stored as an Integer; any other class throws
	    			// ClassCastException, which is caught below and returns null.
	    			int iType = (Integer) props.get("search_type");
	    			// search type codes: 11 device type, 8 manufacturer, 7 device name
	    			switch (iType) {
	    			
		    	    	case 11:
		    	    		return DaoManager.getInstance()
				    				.getSearchDao(getCustomerID())
						    		.getDevicesByDeviceType(config, searchKeyword);
		    	    	case 8:
		    	    		return DaoManager.getInstance()
				    				.getSearchDao(getCustomerID())
						    		.getDevicesByManufacturer(config, searchKeyword);
		    	    	case 7:
		    	    		return DaoManager.getInstance()
				    				.getSearchDao(getCustomerID())
						    		.getDevicesByDeviceName(config, searchKeyword);
	    			}
	    		}
	    	}
	    	// Also reached by an unlisted search type, such as 3, which falls out of the switch
	    	// and returns the plain device list.
	    	return getInventoryDao().getDevices(config);
		} catch (Exception e) {
			_logger.error("error", e);
		}    	
	    
    	return null;
	}

	public Computer getComputer(long id) {
		try {
			return getInventoryDao().getComputer(id);
        } catch (Exception e) {
            _logger.error("error", e);
        }

		return null;
	}
	
	/**
	 * Has no try block, so DAO exceptions propagate to the caller.
	 */
	public List<Component> getComponentsByDevice(long deviceID, String type) {
		return getInventoryDao().getComponentsByDevice(deviceID, type);
	}
	
	public List<SoftwareItem> getSoftwaresByDevice(long deviceID) {
		try {
			return getSoftwareDao().getSoftwareItems(deviceID);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return null;
	}
	
	public PagingLoadResult<CustomerSoftwareInfo> getSoftwares(PagingLoadConfig config) {
		try {
			return getSoftwareDao().getSoftwares(config);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return null;
	}
	
	/**
	 * Only SQLException and NamingException are caught; others propagate.
	 */
	public PagingLoadResult<ComputerBySoftware> getComputersBySoftware(long softwareID, PagingLoadConfig config) {
		try {
			return getSoftwareDao().getComputersBySoftware(softwareID, config);
		} catch (SQLException e) {
			_logger.error("", e);
		} catch (NamingException e) {
			_logger.error("", e);
		}
		
		return null;
	}
	
	public List<PatchItem> getPatchItems(long deviceID) {
		try {
			return getSoftwareDao().getPatchItems(deviceID);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return null;
	}
	
	public PagingLoadResult<CustomerPatchInfo> getPatches(PagingLoadConfig config) {
		try {
			return getSoftwareDao().getPatches(config);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return null;
	}
	
	public PagingLoadResult<ComputerBySoftware> getComputersByPatch(long patchID, PagingLoadConfig config) {
		try {
			return getSoftwareDao().getComputersByPatch(patchID, config);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return null;
	}
	
	
	public PagingLoadResult<Component> getHardwares(PagingLoadConfig config) {
		try {
			return getInventoryDao().getHardwares(config);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return null;
	}
	
	public PagingLoadResult<Computer> getComputersByHardware(String hardwareName, PagingLoadConfig config) {
		try {
			return getInventoryDao().getComputersByHardware(hardwareName, config);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return null;
	}

	public boolean updateLicenseInfo(CustomerSoftwareInfo software) {
		try {
			return getSoftwareDao().updateLicenseInfo(software);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return false;
	}

	public boolean updateSoftwareType(List<CustomerSoftwareInfo> softwares) {
		try {
			return getSoftwareDao().updateSoftwareType(softwares);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return false;
	}
	
	public boolean addComponentProperty(ComponentProperty property) {
		try {
			return getInventoryDao().addComponentProperty(property);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return false;
	}

	/**
	 * Removal maps to the DAO's removeAdditionalProperties, and editing below maps to
	 * editAdditionalProperties.
	 */
	public boolean removeComponentProperty(ComponentProperty property) {
		try {
			return getInventoryDao().removeAdditionalProperties(property);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return false;
	}
	
	public boolean editComponentProperty(ComponentProperty property) {
		try {
			return getInventoryDao().editAdditionalProperties(property);
		} catch (Exception e) {
			_logger.error("error", e);
		}
		
		return false;
	}
	
	public List<ComputerChanges> getChangesHistory(long deviceID) {
	    try {
	    	return getInventoryDao().getChangesHistory(deviceID);
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return null;
	}
	
	@Override
	public PagingLoadResult<String> getDeviceManufacturers(
			PagingLoadConfig config, String searchManufacturer) {
	    try {
	    	return getInventoryDao().getDeviceManufacturers(config, searchManufacturer);
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return null;
	}

	@Override
	public PagingLoadResult<Device> getDeviceByType(DeviceType deviceType, PagingLoadConfig config) {
	    try {
	    	return getInventoryDao().getDeviceByType(deviceType, config);
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return null;
	}
	
	/**
	 * On failure this returns 0, which looks the same as a customer with no software.
	 */
	public long getTotalSoftwareCount() {
	    try {
	    	long l = DaoManager.getInstance()
	    			.getSoftwareDao(getCustomerID())
					.getSoftwaresCount();
	    	
	    	return l;
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return 0;
	}
	
	public long getUnderLicensedSoftwareCount() {
	    try {
	    	return DaoManager.getInstance()
	    			.getSoftwareDao(getCustomerID())
					.getSoftwareCountByLicenseCountType(1);
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return 0;
	}
	
	public long getOverLicensedSoftwareCount() {
	    try {
	    	return DaoManager.getInstance()
	    			.getSoftwareDao(getCustomerID())
					.getSoftwareCountByLicenseCountType(2);
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return 0;
	}
	
	public long getInComplianceSoftwareCount() {
	    try {
	    	return DaoManager.getInstance()
	    			.getSoftwareDao(getCustomerID())
					.getSoftwareCountByLicenseCountType(3);
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return 0;
	}
	
	public long getExpiredLicenseSoftwareCount() {
	    try {
	    	return DaoManager.getInstance()
	    			.getSoftwareDao(getCustomerID())
					.getExpireLicensedSoftwareCount();
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return 0;
	}
	
	
	public PagingLoadResult<CustomerSoftwareInfo> getInComplianceSoftwares(PagingLoadConfig config) {
		try {
	    	return DaoManager.getInstance()
	    			.getSoftwareDao(getCustomerID())
					.getSoftwaresByLicenseCountType(config, 3);
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return null;
	}

	public PagingLoadResult<CustomerSoftwareInfo> getUnderLicensedSoftwares(PagingLoadConfig config) {
		try {
	    	return DaoManager.getInstance()
	    			.getSoftwareDao(getCustomerID())
					.getSoftwaresByLicenseCountType(config, 1);
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return null;
	}
	
	public PagingLoadResult<CustomerSoftwareInfo> getOverLicensedSoftwares(PagingLoadConfig config) {
		try {
	    	return DaoManager.getInstance()
	    			.getSoftwareDao(getCustomerID())
					.getSoftwaresByLicenseCountType(config, 2);
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return null;
	}
	
	public PagingLoadResult<CustomerSoftwareInfo> getExpireLicensedSoftwares(PagingLoadConfig config) {
		try {
	    	return DaoManager.getInstance()
	    			.getSoftwareDao(getCustomerID())
					.getExpireLicensedSoftwares(config);
		} catch (Exception e) {
			_logger.error("error", e);
		}
	    
    	return null;
	}
	
	/**************************************
	 * Implements for asset-ticket 
	 *************************************/
	public String addTicketAssets(long ticketID, List<Device> devices) {
		// Reports the DAO's boolean as the string "succeed" or "failed"; a DAO exception is not
		// caught here.
		if (DaoManager.getInstance()
				.getInventoryDao(getCustomerID())
				.addTicketAssets(ticketID, devices))
			return "succeed";
		else
			return "failed";
	}
	
	/**
	 * No try block, so a DAO exception reaches the caller.
	 */
	public List<Device> getTicketAssets(long ticketID){
		return DaoManager.getInstance().getInventoryDao(getCustomerID()).getTicketAssets(ticketID);
	}
	
	public PagingLoadResult<ModelTicket> getAssetTickets(PagingLoadConfig pagingLoadConfig){
		
		List<Ticket> tickets = new ArrayList<Ticket>();
		// -1 is passed to the DAO when the client gives no device ID.
		long deviceID = -1;
		
		Map<String, Object> props = pagingLoadConfig.getProperties();
		
		for (Map.Entry<String, Object> entry : props.entrySet()) {
		}
		
		if (props != null) {
    		if (props.get("deviceID") != null) {
    			// The value must be a Long; an Integer here throws ClassCastException, which
    			// nothing in this method catches.
    			deviceID = (Long) props.get("deviceID");
    		}
    	}
		
		int offset = pagingLoadConfig.getOffset();
		int limit = pagingLoadConfig.getLimit();
		// The DAO fills tickets with one page and returns the total used for paging.
		int total = DaoManager.getInstance().getInventoryDao(getCustomerID()).getAssetTickets(deviceID, offset, limit, tickets);
	
		List<ModelTicket> mdTickets = new ArrayList<ModelTicket>();
		
		// Each Ticket is wrapped in a ModelTicket for the client, keeping order; with none found
		// the page is empty but the total is still reported.
		if (tickets != null && tickets.size() > 0) {
			for (Ticket ticket : tickets) {
				ModelTicket mdTicket = new ModelTicket();
				mdTicket.setTicket(ticket);
				mdTickets.add(mdTicket);
			}
		}
		
		return new BasePagingLoadResult<ModelTicket>(mdTickets, pagingLoadConfig.getOffset(), total);
	}
	
	/**
	 * Looks the DAO up again on every call, so it always follows the customer of the current
	 * request.
	 */
	private InventoryDao getInventoryDao() {
		return DaoManager.getInstance()
				.getInventoryDao(getCustomerID());
	}
	
	private SoftwareDao getSoftwareDao() {
		return DaoManager.getInstance()
				.getSoftwareDao(getCustomerID());
	}
}
