/*
 * Runs the inventory search queries for one customer, each returning a single page of results
 * together with the total number of matches. The getAll...Info methods pass a fixed table name, a
 * filter property and value to NormalSearchSQLMaker. They ask it for a page statement and a total
 * statement, then copy named columns into the matching inventory model. The other searches build
 * their SQL text themselves, page it through SQL.getPagingSQL, and get the total by wrapping the
 * unpaged text in select count(*), binding the same parameters again. Every method opens its own
 * connection with getConnection, closes the first statement before preparing the count, and
 * releases everything through DBUtils.close in a finally block. Device searches also call
 * InventoryDao on the same open connection, for IP addresses and for the properties of manual
 * devices.
 */
package com.allarel.server;

import com.common.client.data.Customer;
import com.common.server.DBUtils;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.allarel.inventory.BIOS;
import com.allarel.inventory.CDRom;
import com.allarel.inventory.Component;
import com.allarel.inventory.Computer;
import com.allarel.inventory.CustomerPatchInfo;
import com.allarel.inventory.CustomerSoftwareInfo;
import com.allarel.inventory.Device;
import com.allarel.inventory.DeviceType;
import com.allarel.inventory.HardDisk;
import com.allarel.inventory.Keyboard;
import com.allarel.inventory.Monitor;
import com.allarel.inventory.Motherboard;
import com.allarel.inventory.NetworkAdapter;
import com.allarel.inventory.Patch;
import com.allarel.inventory.PointingDevice;
import com.allarel.inventory.Processor;
import com.allarel.inventory.SerialPort;
import com.allarel.inventory.Software;
import com.allarel.inventory.Sound;
import com.allarel.inventory.USBController;
import com.allarel.inventory.USBHub;
import com.allarel.inventory.Video;
import com.allarel.server.sql.NormalSearchSQLMaker;
import com.allarel.server.sql.SearchSQLMaker;
import com.allarel.user.User;
import com.allarel.web.client.PagingList;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.naming.NamingException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Takes getCustomerID, getConnection and getRecordCount from Dao4Customer. An instance is bound to
 * one customer, because the ID is fixed when the object is constructed.
 */
public class SearchDao extends Dao4Customer {
	/**
	 * Map keyed by String, fetched from the DBConstruction singleton each time a SearchDao is
	 * created.
	 */
	protected HashMap<String, TableObject> _tbConstruction = DBConstruction.getInstance().getTableConstruction();
	/**
	 * Shared by all instances. Only the four software and patch searches write to it, logging a
	 * failure before rethrowing it.
	 */
	static Log _logger = LogFactory.getLog(SearchDao.class);

	/**
	 * The ID given here is what getCustomerID returns. It scopes every search below except
	 * searchCustomersOfUserByCustomerName, which filters by user name instead.
	 */
	public SearchDao(long customerID) {
		super(customerID);
	}
	/**
	 * Returns one page of network adapter rows matching propName and obj, with each adapter tagged
	 * with its computer's display name. The total comes from a second statement built by the same
	 * SQL maker, so both statements share one filter.
	 */
	public PagingList getAllNetworkAdapterInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		
		// The maker gets the table name, the filter property and value, and the customer ID. It
		// produces both statements used below, so the page and the total cannot drift apart.
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("NETWORK_ADAPTER", propName, obj, getCustomerID());
		// Paging comes straight from the client config: the limit becomes the page size and the
		// offset is passed as the current page index.
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ptmt = sqlMaker.getQueryStatement(conn);
			rs = ptmt.executeQuery();
			while (rs.next()) {
				NetworkAdapter netAdapter = new NetworkAdapter();				
				// cmpCount is read with getLong, which returns 0 for a SQL NULL. The same holds
				// for every getLong and getInt read in this class.
				netAdapter.setCount(rs.getLong("cmpCount"));
				netAdapter.setName(rs.getString("name_c"));
				netAdapter.setManufacturer(rs.getString("manufacturer_c"));
				netAdapter.setMac(rs.getString("mac_c"));
				netAdapter.setDnsDomain(rs.getString("dns_domain_c"));
				netAdapter.setDnsHostname(rs.getString("dns_host_name_c"));
				// The flag is stored as a number. A value of 1 gives true, 0 gives false, and a
				// SQL NULL reads as 0 through getInt, so it also gives false.
				netAdapter.setDhcpEnabled(rs.getInt("dhcp_enabled_c") > 0);
				// getDate returns null for a SQL NULL, so an adapter without lease data keeps null
				// dates rather than a default.
				netAdapter.setDhcpLeaseExpires(rs.getDate("dhcp_lease_expires_c"));
				netAdapter.setDhcpLeaseObtained(rs.getDate("dhcp_lease_obtained_c"));
				netAdapter.setDhcpServer(rs.getString("dhcp_server_c"));
				netAdapter.setDefaultIPGateway(rs.getString("dhcp_default_gateway_c"));
				// The owning computer's name has no setter of its own. It is stored as a generic
				// property under the key computerName, the same key every getAll...Info method
				// uses.
				netAdapter.setProperty("computerName", rs.getString("display_name_c"));				
				list.getData().add(netAdapter);	
			}						
			// This close is required because ptmt is reassigned on the next line and the finally
			// block only sees the last statement. Under JDBC, closing the statement also closes
			// rs.
			ptmt.close();
			
			// The total counts matches across all pages. It is kept apart from the page data, so a
			// page of 20 can report a total of 45.
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));			
		} finally {
			// Runs on success and on failure alike, releasing the connection together with
			// whichever statement and result set are current.
			DBUtils.close(conn, ptmt, rs);
		}			
		return list;
	}
	
	/**
	 * Same flow as the network adapter search, over USB_CONTROLLERS, reading only name,
	 * manufacturer, status and the computer name for each row.
	 */
	public PagingList getAllUSBControllerInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("USB_CONTROLLERS", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();		
			
			while (rs.next()) {
				USBController usbController = new USBController();	
				usbController.setCount(rs.getLong("cmpCount"));
				usbController.setName(rs.getString("name_c"));
				usbController.setManufacturer(rs.getString("manufacturer_c"));
				usbController.setStatus(rs.getString("status_c"));
				usbController.setProperty("computerName", rs.getString("display_name_c"));
				list.getData().add(usbController);	
			}				
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}	
		
		return list;
	}	
	
	/**
	 * Same page-then-total flow over the SOUND table, filling name, manufacturer, status and
	 * computer name.
	 */
	public PagingList getAllSoundInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("SOUND", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();	
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();	
			while (rs.next()) {
				Sound sound = new Sound();				
				sound.setCount(rs.getLong("cmpCount"));
				sound.setName(rs.getString("name_c"));
				sound.setManufacturer(rs.getString("manufacturer_c"));
				sound.setStatus(rs.getString("status_c"));
				sound.setProperty("computerName", rs.getString("display_name_c"));
				list.getData().add(sound);	
			}				
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	
			
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}			
		
		return list;
	}

	/**
	 * Same flow over POINTING_DEVICE, adding interface, button count and pointing type to the
	 * common fields.
	 */
	public PagingList getAllPointingDeviceInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("POINTING_DEVICE", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ptmt = sqlMaker.getQueryStatement(conn);
			rs = ptmt.executeQuery();
			while (rs.next()) {
				PointingDevice pointDevice = new PointingDevice();				
				pointDevice.setCount(rs.getLong("cmpCount"));
				pointDevice.setName(rs.getString("name_c"));
				pointDevice.setManufacturer(rs.getString("manufacturer_c"));
				pointDevice.setDeviceInterface(rs.getString("device_interface_c"));
				// Read through getInt, so a NULL button count shows as 0 buttons.
				pointDevice.setNumberOfButtons(rs.getInt("number_of_buttons_c"));
				pointDevice.setPointingType(rs.getString("pointing_type_c"));
				pointDevice.setStatus(rs.getString("status_c"));
				pointDevice.setProperty("computerName", rs.getString("display_name_c"));
				list.getData().add(pointDevice);		
			}						
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}			
		return list;
	}
	
	/**
	 * Same flow over PROCESSORS, copying the widest set of columns of any getAll...Info search,
	 * including speed and voltage.
	 */
	public PagingList getAllProcessorInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("PROCESSORS", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			ptmt = sqlMaker.getQueryStatement(conn);
			rs = ptmt.executeQuery();
			while (rs.next()) {
				Processor processor = new Processor();				
				processor.setCount(rs.getLong("cmpCount"));				
				processor.setName(rs.getString("name_c"));
				processor.setManufacturer(rs.getString("manufacturer_c"));
				processor.setDescription(rs.getString("description_c"));
				processor.setFamily(rs.getString("family_c"));
				processor.setVersion(rs.getString("version_c"));
				processor.setSocketDesignation(rs.getString("socket_designation_c"));
				processor.setProcessorType(rs.getString("processor_type_c"));
				// Speed is read as a long and voltage as a float on the next lines. A NULL gives 0
				// and 0.0 respectively.
				processor.setSpeed(rs.getLong("speed_c"));
				processor.setStepping(rs.getString("stepping_c"));
				processor.setVoltage(rs.getFloat("voltage_c"));
				processor.setProperty("computerName", rs.getString("display_name_c"));
				list.getData().add(processor);		
			}		
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));				
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}			
		
		return list;		

	}
	
	/**
	 * Same flow over MOTHERBOARD, adding product, serial number and version to the common fields.
	 */
	public PagingList getAllMotherboardInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("MOTHERBOARD", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();
			
			while (rs.next()) {
				Motherboard mbInfo = new Motherboard();
				mbInfo.setCount(rs.getLong("cmpCount"));
				mbInfo.setName(rs.getString("name_c"));
				mbInfo.setManufacturer(rs.getString("manufacturer_c"));
				mbInfo.setProduct(rs.getString("product_c"));
				mbInfo.setSerialNumber(rs.getString("serial_number_c"));
				mbInfo.setVersion(rs.getString("version_c"));				
				mbInfo.setProperty("computerName", rs.getString("display_name_c"));
				
				list.getData().add(mbInfo);		
			}
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	
			
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}			
		
		return list;		
	}
	
	/**
	 * Same flow over MONITOR, adding height, width and monitor type.
	 */
	public PagingList getAllMonitorInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("MONITOR", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		
		try {
			conn = getConnection();
			
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();	
			
			while (rs.next()) {
				Monitor monitor = new Monitor();				
				monitor.setCount(rs.getLong("cmpCount"));	
				monitor.setName(rs.getString("name_c"));
				monitor.setManufacturer(rs.getString("manufacturer_c"));
				// Height and width are read with getInt, so a NULL dimension becomes 0.
				monitor.setHeight(rs.getInt("height_c"));
				monitor.setWidth(rs.getInt("width_c"));
				monitor.setMonitorType(rs.getString("monitor_type_c"));				
				monitor.setStatus(rs.getString("status_c"));
				monitor.setProperty("computerName", rs.getString("display_name_c"));
			
				list.getData().add(monitor);		
			}
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}
	
		return list;	
	}

	
	/**
	 * Same flow over HARDDISK, filling only the common name, manufacturer, status and computer
	 * name.
	 */
	public PagingList getAllHardDiskInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("HARDDISK", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;		
		try {
			conn = getConnection();
			
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();	
			while (rs.next()) {
				HardDisk hardDisk = new HardDisk();				
				
				hardDisk.setCount(rs.getLong("cmpCount"));
				hardDisk.setName(rs.getString("name_c"));
				hardDisk.setManufacturer(rs.getString("manufacturer_c"));

				hardDisk.setStatus(rs.getString("status_c"));
				hardDisk.setProperty("computerName", rs.getString("display_name_c"));
			
				list.getData().add(hardDisk);		
			}	
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}		

		return list;	
	}

	/**
	 * Same flow over BIOS, adding version and two dates.
	 */
	public PagingList getAllBiosInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("BIOS", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();	
			
			while (rs.next()) {
				BIOS bios = new BIOS();				
				bios.setCount(rs.getLong("cmpCount"));	
				bios.setName(rs.getString("name_c"));
				bios.setManufacturer(rs.getString("manufacturer_c"));
				bios.setVersion(rs.getString("version_c"));
				bios.setReleaseDate(rs.getDate("release_date_c"));
				// The install date comes from the installation_year_c column through getDate, so
				// the value must be readable by the driver as a date.
				bios.setInstallDate(rs.getDate("installation_year_c"));
				
				bios.setStatus(rs.getString("status_c"));
				bios.setProperty("computerName", rs.getString("display_name_c"));
			
				list.getData().add(bios);		
			}		
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));						
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}						
		return list;	

	}
	
	/**
	 * Same flow over CD_ROM, adding a description to the common fields.
	 */
	public PagingList getAllCDRomInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("CD_ROM", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();	
			while (rs.next()) {
				CDRom cdRom = new CDRom();				
				
				cdRom.setCount(rs.getLong("cmpCount"));
				cdRom.setName(rs.getString("name_c"));
				cdRom.setManufacturer(rs.getString("manufacturer_c"));

				cdRom.setStatus(rs.getString("status_c"));
				cdRom.setDescription(rs.getString("description_c"));
				cdRom.setProperty("computerName", rs.getString("display_name_c"));
			
				list.getData().add(cdRom);		
			}	
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}		
		return list;	
	}
	
	/**
	 * Same flow over VIDEO, adding driver, memory, compatibility, install date and resolution.
	 */
	public PagingList getAllVideoInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("VIDEO", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		
		try {
			conn = getConnection();
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();
			while (rs.next()) {
				Video video = new Video();		
				
				video.setCount(rs.getLong("cmpCount"));					
				video.setName(rs.getString("name_c"));
				video.setManufacturer(rs.getString("manufacturer_c"));
				video.setStatus(rs.getString("status_c"));
				video.setDriverVersion(rs.getString("driver_version_c"));
				// Adapter memory is read as a long, and both resolutions as ints. A NULL in any of
				// them becomes 0.
				video.setAdapterRam(rs.getLong("adapter_ram_c"));
				video.setAdapterCompatibility(rs.getString("adapter_compatibility_c"));
				video.setInstallDate(rs.getDate("install_date_c"));
				video.setHorizontalResolution(rs.getInt("horizontal_resolution_c"));
				video.setVerticalResolution(rs.getInt("vertical_resolution_c"));
				video.setProperty("computerName", rs.getString("display_name_c"));
				list.getData().add(video);	
			}				
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	

		} finally {
			DBUtils.close(conn, ptmt, rs);
		}		
		
		return list;	

	}
		
	/**
	 * Same flow over KEYBOARD, adding a description to the common fields.
	 */
	public PagingList getAllKeyboardInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("KEYBOARD", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		
		try {
			conn = getConnection();
			
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();	
			while (rs.next()) {
				Keyboard keyboard = new Keyboard();	
				keyboard.setCount(rs.getLong("cmpCount"));
				keyboard.setName(rs.getString("name_c"));
				keyboard.setManufacturer(rs.getString("manufacturer_c"));
				keyboard.setStatus(rs.getString("status_c"));
				keyboard.setDescription(rs.getString("description_c"));
				keyboard.setProperty("computerName", rs.getString("display_name_c"));
				list.getData().add(keyboard);	
			}				
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}		
		
		return list;	

	}
	
	/**
	 * Same flow over USB_HUBS with the common fields only.
	 */
	public PagingList getAllUSBHubInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("USB_HUBS", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		
		try {
			conn = getConnection();
		
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();	
			while (rs.next()) {
				USBHub usbHub = new USBHub();				
				usbHub.setCount(rs.getLong("cmpCount"));
				usbHub.setName(rs.getString("name_c"));
				usbHub.setManufacturer(rs.getString("manufacturer_c"));
				usbHub.setStatus(rs.getString("status_c"));
				usbHub.setProperty("computerName", rs.getString("display_name_c"));
				list.getData().add(usbHub);	
			}				
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}		
		
		return list;	

	}	
	
	/**
	 * Same flow over SERIAL_PORT, adding the maximum baud rate and a binary transfer flag.
	 */
	public PagingList getAllSerialPortInfo(PagingLoadConfig config, String propName, Serializable obj) throws SQLException, NamingException {
		PagingList list = new PagingList();
		SearchSQLMaker sqlMaker = new NormalSearchSQLMaker("SERIAL_PORT", propName, obj, getCustomerID());
		sqlMaker.setPageSize(config.getLimit()); 
		sqlMaker.setCurrentPageIndex(config.getOffset());
		
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			ptmt = sqlMaker.getQueryStatement(conn);	
			rs = ptmt.executeQuery();
			while (rs.next()) {
				SerialPort serialPort = new SerialPort();				
				serialPort.setCount(rs.getLong("cmpCount"));
				serialPort.setName(rs.getString("name_c"));
				serialPort.setManufacturer(rs.getString("manufacturer_c"));
				serialPort.setStatus(rs.getString("status_c"));
				serialPort.setMaxBaudRate(rs.getLong("max_baud_rate_c"));
				
				// Stored as a number: any positive value gives true, while 0 or a SQL NULL gives
				// false.
				serialPort.setBinaryDataTransfered(rs.getInt("binary_data_transfered_c") > 0);
				serialPort.setProperty("computerName", rs.getString("display_name_c"));
				list.getData().add(serialPort);	
			}				
			ptmt.close();
			
			ptmt = sqlMaker.getRecordsTotalStatement(conn);
			list.setRecordTotal(this.getRecordCount(ptmt));	
		} finally {
			DBUtils.close(conn, ptmt, rs);
		}		
		
		return list;	

	}
	
	/**
	 * Groups the customer's components by name, manufacturer and hardware type and counts the
	 * components in each group. Only groups whose manufacturer contains value, ignoring case, are
	 * kept. A null config returns every group, reported at offset 0.
	 */
	public PagingLoadResult<Component> getHardwaresByManufacturer(PagingLoadConfig config, String value) throws NamingException, SQLException {
		List<Component> list = new ArrayList<Component>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT b.name_c, b.manufacturer_c, b.hardware_type_c, count(component_id_c) as componentCount ");
		sql.append("FROM device_t a, component_t b ");
		sql.append("WHERE a.device_id_c=b.device_id_c AND a.customer_id_c=? And upper(b.manufacturer_c) like ? ");
		sql.append("GROUP BY name_c, manufacturer_c, hardware_type_c");
		// value must not be null, since toUpperCase is called on it. For example, "intel" becomes
		// "%INTEL%", which matches an upper-cased manufacturer of "GENUINEINTEL". A % or _ typed
		// into value still acts as a LIKE wildcard.
		final String pattern = "%" + value.toUpperCase() + "%";
		String _sql = sql.toString(); 
		// Without a config the unpaged text runs as it is. Otherwise the text from
		// SQL.getPagingSQL for this offset and limit runs, and the binds below assume it keeps
		// both placeholders in the same order.
		if (config != null) {
			_sql = SQL.getInstance().getPagingSQL(sql.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			
			pstm = con.prepareStatement(_sql);
			
			final long customerID = getCustomerID();
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);
			
			rs = pstm.executeQuery();

			
			while(rs.next()) {
				Component hdInfo = new Component();
				// Columns are read by position in SELECT order: 1 name, 2 manufacturer, 3 hardware
				// type, 4 component count.
				hdInfo.setName(rs.getString(1));
				hdInfo.setManufacturer(rs.getString(2));
				hdInfo.setHardwareType(rs.getString(3));
				hdInfo.setCount(rs.getLong(4));
				list.add(hdInfo);
			}
			pstm.close();
			
			// The total wraps the unpaged text. With 45 matching groups and a limit of 20, the
			// page holds at most 20 entries while the total stays 45.
			pstm = con.prepareStatement("select count(*) from ( " + sql + " ) t");
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);
			// The reported offset echoes the config, or 0 when none was given. getRecordCount runs
			// the count statement prepared just above.
			return new BasePagingLoadResult<Component>(list, config == null ? 0 : config.getOffset(), this.getRecordCount(pstm));
		} finally {
			DBUtils.close(con, pstm, rs);
		}
	}
	
	/**
	 * Mirrors getHardwaresByManufacturer, but matches the upper-cased pattern against the
	 * component name instead of the manufacturer.
	 */
	public PagingLoadResult<Component> getHardwaresByName(PagingLoadConfig config, String value) throws NamingException, SQLException {
		List<Component> list = new ArrayList<Component>();
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT b.name_c, b.manufacturer_c, b.hardware_type_c, count(component_id_c) as componentCount ");
		
		sql.append("FROM device_t a, component_t b ");
		// Placeholder 1 is the customer and placeholder 2 is the name pattern. The count query
		// below binds them in the same order.
		sql.append("WHERE a.device_id_c=b.device_id_c AND a.customer_id_c=? AND upper(b.name_c) like ? ");
		sql.append("GROUP BY name_c, manufacturer_c, hardware_type_c");
		final String pattern = "%" + value.toUpperCase() + "%";
		
		String _sql = sql.toString(); 
		if (config != null) {
			_sql = SQL.getInstance().getPagingSQL(sql.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			
			pstm = con.prepareStatement(_sql);
			
			final long customerID = getCustomerID();
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);

			rs = pstm.executeQuery();

			
			while(rs.next()) {
				Component hdInfo = new Component();
				hdInfo.setName(rs.getString(1));
				hdInfo.setManufacturer(rs.getString(2));
				hdInfo.setHardwareType(rs.getString(3));
				hdInfo.setCount(rs.getLong(4));
				list.add(hdInfo);
			}
			pstm.close();
			
			pstm = con.prepareStatement("select count(*) from ( " + sql + " ) t");
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);
			return new BasePagingLoadResult<Component>(list, config == null ? 0 : config.getOffset(), this.getRecordCount(pstm));
		} finally {
			DBUtils.close(con, pstm, rs);
		}		
	}
	
	/**
	 * Lists software whose publisher contains value, ignoring case. There is one entry per
	 * software and license row group, counting the customer's devices that have the software
	 * installed.
	 */
	public PagingList<CustomerSoftwareInfo> getSoftwaresByManufacturer(PagingLoadConfig config, String value) throws NamingException, SQLException {

		PagingList<CustomerSoftwareInfo> list = new PagingList<CustomerSoftwareInfo>();
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT a.SOFTWARE_ID_C, a.NAME_C, a.VERSION_C, a.PUBLISHER_C, ");
		sql.append("b.type_c, b.license_count_c, b.purchased_date_c, b.expiry_date_c, count(c.device_id_c) as deviceCount ");
		sql.append("FROM software_t a, software_license_t b, installed_software_t c, device_t d ");

		// The license row joins through the device's customer, so only licenses held by the same
		// customer that owns the installing device are included.
		sql.append("WHERE a.SOFTWARE_ID_C=c.software_id_c AND a.software_id_c=b.software_id_c AND b.customer_id_c=d.customer_id_c AND c.device_id_c=d.device_id_c AND d.customer_id_c=? And upper(a.PUBLISHER_C) like ? ");
		// The license columns are part of the grouping. One software with two license rows for the
		// customer therefore yields two entries, each with its own license data.
		sql.append("GROUP BY a.SOFTWARE_ID_C, a.NAME_C, a.VERSION_C, a.PUBLISHER_C, b.type_c, b.license_count_c, b.purchased_date_c, b.expiry_date_c ");
		final String pattern = "%" + value.toUpperCase() + "%";

		
		// Paged exactly as in the hardware searches. A null config runs the full unpaged query.
		String _sql = sql.toString(); 
		if (config != null) {
			_sql = SQL.getInstance().getPagingSQL(sql.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			final long customerID = getCustomerID();
			con = getConnection();
			pstm = con.prepareStatement(_sql);
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);
			rs = pstm.executeQuery();
			while (rs.next()) {
				Software software = new Software();
				// Positions 1 to 4 fill the Software and positions 5 to 9 fill the license data
				// and device count, in SELECT order. The license type is read as an int.
				software.setId(rs.getLong(1));
				software.setName(rs.getString(2));
				software.setVersion(rs.getString(3));
				software.setManufacturer(rs.getString(4));
				
				CustomerSoftwareInfo csi = new CustomerSoftwareInfo();
				csi.setType(rs.getInt(5));
				csi.setLicenseCount(rs.getLong(6));
				csi.setPurchasDate(rs.getDate(7));
				csi.setExpiryDate(rs.getDate(8));
				csi.setCount(rs.getLong(9));
				// The Software is nested inside the CustomerSoftwareInfo, so each list entry
				// carries both the product and the customer's license for it.
				csi.setSoftware(software);

				list.getData().add(csi);
			}
			pstm.close();
			
			// The count reuses the unpaged text and the same two binds, so the total is the number
			// of groups, not the number of devices.
			pstm = con.prepareStatement("select count(*) from ( " + sql + " ) t");
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);
			
			list.setRecordTotal(this.getRecordCount(pstm));
		} catch (Exception e) {
			_logger.error("error", e);
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
		} finally {
			DBUtils.close(con, pstm, rs);				
		}
		
		return list;

	}	
	
	/**
	 * Same as getSoftwaresByManufacturer except that the pattern is matched against the software
	 * name.
	 */
	public PagingList<CustomerSoftwareInfo> getSoftwaresByName(PagingLoadConfig config, String value) throws NamingException, SQLException {

		PagingList<CustomerSoftwareInfo> list = new PagingList<CustomerSoftwareInfo>();
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT a.SOFTWARE_ID_C, a.NAME_C, a.VERSION_C, a.PUBLISHER_C, ");
		sql.append("b.type_c, b.license_count_c, b.purchased_date_c, b.expiry_date_c, count(c.device_id_c) as deviceCount ");
		sql.append("FROM software_t a, software_license_t b, installed_software_t c, device_t d ");
		
		// Only the last condition differs from the publisher search. The joins and grouping are
		// identical, so the entries have the same shape.
		sql.append("WHERE a.SOFTWARE_ID_C=c.software_id_c AND a.software_id_c=b.software_id_c AND b.customer_id_c=d.customer_id_c AND c.device_id_c=d.device_id_c AND d.customer_id_c=? And upper(a.NAME_C) like ? ");
		sql.append("GROUP BY a.SOFTWARE_ID_C, a.NAME_C, a.VERSION_C, a.PUBLISHER_C, b.type_c, b.license_count_c, b.purchased_date_c, b.expiry_date_c ");
		final String pattern = "%" + value.toUpperCase() + "%";

		
		String _sql = sql.toString(); 
		if (config != null) {
			_sql = SQL.getInstance().getPagingSQL(sql.toString(), config.getOffset(), config.getLimit());
		}
		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			final long customerID = getCustomerID();
			con = getConnection();

			pstm = con.prepareStatement(_sql);
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);

			rs = pstm.executeQuery();
			while (rs.next()) {
				Software software = new Software();
				software.setId(rs.getLong(1));
				software.setName(rs.getString(2));
				software.setVersion(rs.getString(3));
				software.setManufacturer(rs.getString(4));
				
				CustomerSoftwareInfo csi = new CustomerSoftwareInfo();
				csi.setType(rs.getInt(5));
				csi.setLicenseCount(rs.getLong(6));
				csi.setPurchasDate(rs.getDate(7));
				csi.setExpiryDate(rs.getDate(8));
				csi.setCount(rs.getLong(9));
				csi.setSoftware(software);

				list.getData().add(csi);
			}		
			pstm.close();
			pstm = con.prepareStatement("select count(*) from ( " + sql + " ) t");
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);
			
			list.setRecordTotal(this.getRecordCount(pstm));
		} catch (Exception e) {
			_logger.error("error", e);
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
		} finally {
			DBUtils.close(con, pstm, rs);				
		}
		
		return list;
	}
	
	/**
	 * Lists patches on the customer's devices whose name contains value, ignoring case, with the
	 * number of installed_patch_t rows found for each patch.
	 */
	public PagingList<CustomerPatchInfo> getPatchesByName(PagingLoadConfig config, String value) throws NamingException, SQLException {


		PagingList<CustomerPatchInfo> list = new PagingList<CustomerPatchInfo>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT a.patch_ID_C, a.hotfix_id_c, a.description_c, a.details_c, a.service_pack_c, count(b.device_id_c) as n ");
		sql.append("FROM patch_t a, installed_patch_t b, device_t c ");
		
		// The filter uses NAME_C even though that column is neither selected nor grouped. The
		// returned Patch therefore carries no name from this query.
		sql.append("WHERE a.patch_ID_C=b.patch_id_c AND b.device_id_c=c.device_id_c AND c.customer_id_c=? AND upper(a.NAME_C) like ? ");
		sql.append("GROUP BY a.patch_ID_C, a.hotfix_id_c, a.description_c, a.details_c, a.service_pack_c ");
		final String pattern = "%" + value.toUpperCase() + "%";
		
		String _sql = sql.toString(); 
		if (config != null) {
			_sql = SQL.getInstance().getPagingSQL(sql.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {

			final long customerID = getCustomerID();
			con = getConnection();
			pstm = con.prepareStatement(_sql);
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);
			rs = pstm.executeQuery();
			
			while (rs.next()) {
				Patch patch = new Patch();
				// The ID and the count (positions 1 and 6) are read by index, while the other
				// columns are read by label. Both refer to the same SELECT list.
				patch.setId(rs.getLong(1));
				patch.setHotfixID(rs.getString("hotfix_id_c"));
				patch.setDescription(rs.getString("description_c"));
				patch.setDetails(rs.getString("details_c"));
				patch.setServicePack(rs.getString("service_pack_c"));
				
				CustomerPatchInfo cpi = new CustomerPatchInfo();
				cpi.setPatch(patch);
				// The count from column 6 goes on the CustomerPatchInfo, not on the Patch, so the
				// same Patch data could carry different counts per customer.
				cpi.setCount(rs.getLong(6));
				
				list.getData().add(cpi);
			}	
			pstm.close();
			
			// The count wraps the unpaged grouped text, giving the number of distinct patches, not
			// installations.
			pstm = con.prepareStatement("select count(*) from ( " + sql + " ) t");
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);
			list.setRecordTotal(this.getRecordCount(pstm));
		} catch (Exception e) {
			_logger.error("error", e);
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
		} finally {
			DBUtils.close(con, pstm, rs);
		}
		
		return list;
	
	}	

	/**
	 * Same as getPatchesByName except that the pattern is matched against PUBLISHER_C.
	 */
	public PagingList<CustomerPatchInfo> getPatchesByManufacturer(PagingLoadConfig config, String value) throws NamingException, SQLException {


		PagingList<CustomerPatchInfo> list = new PagingList<CustomerPatchInfo>();
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT a.patch_ID_C, a.hotfix_id_c, a.description_c, a.details_c, a.service_pack_c, count(b.device_id_c) as n ");
		sql.append("FROM patch_t a, installed_patch_t b, device_t c ");
		
		sql.append("WHERE a.patch_ID_C=b.patch_id_c AND b.device_id_c=c.device_id_c AND c.customer_id_c=? AND upper(a.PUBLISHER_C) like ? ");
		sql.append("GROUP BY a.patch_id_c, a.hotfix_id_c, a.description_c, a.details_c, a.service_pack_c ");
		final String pattern = "%" + value.toUpperCase() + "%";
		
		String _sql = sql.toString(); 
		if (config != null) {
			_sql = SQL.getInstance().getPagingSQL(sql.toString(), config.getOffset(), config.getLimit());
		}

		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			final long customerID = getCustomerID();

			con = getConnection();
			pstm = con.prepareStatement(_sql);
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);
			rs = pstm.executeQuery();
			while (rs.next()) {
				Patch patch = new Patch();
				patch.setId(rs.getLong(1));
				patch.setHotfixID(rs.getString("hotfix_id_c"));
				patch.setDescription(rs.getString("description_c"));
				patch.setDetails(rs.getString("details_c"));
				patch.setServicePack(rs.getString("service_pack_c"));
				
				CustomerPatchInfo cpi = new CustomerPatchInfo();
				cpi.setPatch(patch);
				cpi.setCount(rs.getLong(6));
				
				list.getData().add(cpi);
			}		
			pstm.close();
			
			pstm = con.prepareStatement("select count(*) from ( " + sql + " ) t");
			pstm.setLong(1, customerID);
			pstm.setString(2, pattern);
			list.setRecordTotal(this.getRecordCount(pstm));
		} catch (Exception e) {
			_logger.error("error", e);
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
		} finally {
			DBUtils.close(con, pstm, rs);
		}
		
		return list;
	
	}
	
	/**
	 * Pages the customer's devices with type, IPs, manual flag and last scan time, optionally
	 * filtered by manufacturer. A null value drops the filter, and a null config returns every
	 * device at offset 0.
	 */
	public PagingLoadResult<Device> getDevicesByManufacturer(PagingLoadConfig config, String value)
			throws  SQLException {
		
		StringBuffer sB = new StringBuffer();
		sB.append("select a.device_id_c, a.name_c, a.manufacturer_c, a.type_c as aType, b.type_c as bType, a.manual_c, last_scan_c from device_t a, device_type_t b ");
		
		sB.append("WHERE a.customer_id_c=? AND a.type_c=b.code_c");
		// With a null value, both the LIKE clause and its placeholder are left out, so only
		// parameter 1 is bound in the query and in the count.
		if (value != null) {
			sB.append(" and upper(a.manufacturer_c) like ?");
		}
		
		String _sql = sB.toString();
		if (config != null) {
			_sql = SQL.getInstance().getPagingSQL(sB.toString(), config.getOffset(), config.getLimit());
		}
		
		List<Device> list = new ArrayList<Device>();
		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			pstm = con.prepareStatement(_sql);
			
			final long customerID = getCustomerID();
			
			pstm.setLong(1, customerID);
			if (value != null) {
				pstm.setString(2, "%" + value.toUpperCase() + "%");
			}
			rs = pstm.executeQuery();
			
			while(rs.next()) {
				Device device = new Device();
				device.setId(rs.getLong(1));
				device.setName(rs.getString(2));
				device.setManufacturer(rs.getString(3));
				// Column 4 is the device's own type code and column 5 is the description from
				// device_type_t. The join a.type_c=b.code_c keeps the code and description from
				// the same type.
				int typeID = rs.getInt(4);
				String typeDesc = rs.getString(5);
				device.setType(new DeviceType(typeID, typeDesc));
				// Runs one extra lookup per device on the same connection while rs is still being
				// read, so a page of 20 devices issues 20 IP lookups.
				device.setIp(InventoryDao.getComputerIPs(device.getId(), con));	
				device.setManual(rs.getBoolean(6));
				
				// Only devices flagged manual get their properties loaded. This goes through the
				// InventoryDao that DaoManager returns for this customer, reusing the open
				// connection.
				if (device.isManual()) {
					DaoManager.getInstance().getInventoryDao(getCustomerID()).setDeviceProperties(device, con);
				}
				
				// The scan time is the seventh column, read by label rather than by position.
				device.setScanTime(rs.getTimestamp("last_scan_c"));
				
				list.add(device);
			}
			pstm.close();
			
			// The count repeats the unpaged text and the same optional bind, so the total ignores
			// the page limits.
			pstm = con.prepareStatement("select count(*) from (" + sB + " ) t");
			pstm.setLong(1, customerID);
			if (value != null) {
				pstm.setString(2, "%" + value.toUpperCase() + "%");
			}
			return new BasePagingLoadResult<Device>(list, config == null ? 0 : config.getOffset(), this.getRecordCount(pstm));
		} finally {
			DBUtils.close(con, pstm, rs);
		}

	}
	
	/**
	 * Pages the customer's devices, optionally filtered by type description. Unlike the other
	 * device searches, it loads neither IPs nor scan time. config must not be null here, since its
	 * offset and limit are read directly.
	 */
	public PagingLoadResult<Device> getDevicesByDeviceType(PagingLoadConfig config, String value)
			throws SQLException {
		Connection connection = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		
		try {
			List<Device> list = new ArrayList<Device>();
			connection = getConnection();
			
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append("SELECT d.device_id_c, d.NAME_C, d.MANUFACTURER_C, d.MANUAL_C, dt.TYPE_C, dt.CODE_C FROM device_t d");
			sbSQL.append(" INNER JOIN device_type_t dt ON d.TYPE_C=dt.CODE_C");
			// The customer ID is written into the SQL text rather than bound. When the type filter
			// is present, it is therefore parameter 1 in both statements.
			sbSQL.append(" WHERE d.CUSTOMER_ID_C=").append(this.getCustomerID());
			
			if (value != null) {
				// Matches the upper-cased description from device_type_t, so "serv" would find any
				// type whose description contains SERV.
				sbSQL.append(" AND UPPER(dt.TYPE_C) LIKE ?");
			}
			
			String sSQL = sbSQL.toString();
			String _sql = "";			
			_sql = SQL.getInstance().getPagingSQL(sSQL, config.getOffset(), config.getLimit());
			
			ptmt = connection.prepareStatement(_sql);
			if (value != null) {
				ptmt.setString(1, "%" + value.toUpperCase() + "%");
			}
			rs = ptmt.executeQuery();
			
			while(rs.next()) {
				Device  device = new Device();
				device.setId(rs.getLong(1));
				device.setName(rs.getString(2));
				device.setManufacturer(rs.getString(3));	
				
				// Column 6 is CODE_C and column 5 is TYPE_C. Through the join, the code equals
				// d.TYPE_C, which is the same type ID the other device searches read from the
				// device row.
				int typeID = rs.getInt(6);
				String typeDesc = rs.getString(5);
				device.setType(new DeviceType(typeID, typeDesc));
				device.setManual(rs.getBoolean(4));	
				
				if (device.isManual()) {
					DaoManager.getInstance().getInventoryDao(this.getCustomerID()).setDeviceProperties(device, connection);
				}
				
				list.add(device);
			}				
			ptmt.close();
		
			// The count uses the unpaged text and binds only the optional type pattern, since the
			// customer ID is already in the text.
			ptmt = connection.prepareStatement("select count(*) from (" + sSQL + " ) t");
			if (value != null) {
				ptmt.setString(1, "%" + value.toUpperCase() + "%");
			}
			
			return new BasePagingLoadResult<Device> (list, config.getOffset(), this.getRecordCount(ptmt));
		} finally {
			DBUtils.close(connection, ptmt, rs);
		}

	}
		
	
	/**
	 * Same as getDevicesByManufacturer but filters on the device name. A null value again lists
	 * every device of the customer.
	 */
	public PagingLoadResult<Device> getDevicesByDeviceName(PagingLoadConfig config, String value)
			throws NamingException, SQLException {
		
		StringBuffer sB = new StringBuffer();
		sB.append("select a.device_id_c, a.name_c, a.manufacturer_c, a.type_c as aType, b.type_c as bType, a.manual_c, a.last_scan_c from device_t a, device_type_t b ");
		
		// Placeholder 1 is always the customer. Placeholder 2 exists only when value is non-null,
		// and the binds below follow that rule for both statements.
		sB.append("WHERE a.customer_id_c=? AND a.type_c=b.code_c");
		if (value != null) {
			sB.append(" and upper(a.name_c) like ?");
		}
		
		String _sql = sB.toString();
		if (config != null) {
			_sql = SQL.getInstance().getPagingSQL(sB.toString(), config.getOffset(), config.getLimit());
		}
		
		List<Device> list = new ArrayList<Device>();
		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			pstm = con.prepareStatement(_sql);			
			final long customerID = getCustomerID();			
			pstm.setLong(1, customerID);
			if (value != null) {
				pstm.setString(2, "%" + value.toUpperCase() + "%");
			}
			rs = pstm.executeQuery();

			while(rs.next()) {
				Device device = new Device();
				device.setId(rs.getLong(1));
				device.setName(rs.getString(2));
				device.setManufacturer(rs.getString(3));
				int typeID = rs.getInt(4);
				String typeDesc = rs.getString(5);	
				device.setType(new DeviceType(typeID, typeDesc));
				device.setIp(InventoryDao.getComputerIPs(device.getId(), con));
				device.setManual(rs.getBoolean(6));
				
				if (device.isManual()) {
					DaoManager.getInstance().getInventoryDao(getCustomerID()).setDeviceProperties(device, con);
				}
				
				device.setScanTime(rs.getTimestamp("last_scan_c"));
				list.add(device);
			}
			pstm.close();
			
			pstm = con.prepareStatement("select count(*) from (" + sB + " ) t");
			pstm.setLong(1, customerID);
			if (value != null) {
				pstm.setString(2, "%" + value.toUpperCase() + "%");
			}
			return new BasePagingLoadResult<Device>(list, config == null ? 0 : config.getOffset(), this.getRecordCount(pstm));
		} finally {
			DBUtils.close(con, pstm, rs);
		}
	}
	
	/**
	 * Pages customers whose name contains value, ignoring case, and whose ID appears in a user_t
	 * row carrying aUser's name, sorted by name. The DAO's own customer ID plays no part. Both
	 * value and aUser must be non-null.
	 */
	public PagingLoadResult<Customer> searchCustomersOfUserByCustomerName(User aUser, String value, PagingLoadConfig config) throws NamingException, SQLException{
		List<Customer> list = new ArrayList<Customer>();	
		int recordCount = 0;
		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			StringBuffer sB = new StringBuffer();
			sB.append("select customer_id_c, customer_name_c from customer_t where UPPER(customer_name_c) like ?");
			// The IN subquery admits a customer once, even when several user_t rows with that name
			// point to it.
			sB.append(" and customer_id_c in (select customer_id_c from user_t where name_c=?)");
			sB.append(" order by customer_name_c ASC ");
			final String pattern = "%" + value.toUpperCase() + "%";
			String sql = sB.toString();
			
			// Paging wraps the ordered text, so each page follows customer_name_c ascending.
			if (config != null) {
				sql = SQL.getInstance().getPagingSQL(sB.toString(), config.getOffset(), config.getLimit());
			}		
			
			pstm = con.prepareStatement(sql);
			pstm.setString(1, pattern);
			pstm.setString(2, aUser.getName());
			
			rs = pstm.executeQuery();
			
			while(rs.next()) {
				Long customerID = rs.getLong(1);
				String customerName = rs.getString(2);
								
				Customer customer = new Customer();
				customer.setId(customerID);
				customer.setName(customerName);
				
				list.add(customer);
			}
			pstm.close();					
			// The count wraps the same ordered, unpaged text and binds the pattern and the user
			// name again, in the same order as the page query.
			pstm = con.prepareStatement("select count(*) from (" + sB.toString() + ") t");
			pstm.setString(1, pattern);
			pstm.setString(2, aUser.getName());
			recordCount = this.getRecordCount(pstm);
			
			return new BasePagingLoadResult<Customer>(list,
					config == null ? 0 : config.getOffset(), recordCount);
		} finally {
			DBUtils.close(con, pstm, rs);
		}
	}	
	
	/**
	 * Pages the distinct property names found on the customer's devices and on their components,
	 * optionally restricted to names containing value, ignoring case.
	 */
	public PagingLoadResult<String> searchPropertyNames(PagingLoadConfig config, String value)
			throws NamingException, SQLException {
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		List<String> list = new ArrayList<String>();
		
		try {
			conn = getConnection();
			StringBuffer sB = new StringBuffer();
			sB.append("select distinct( dp.name_c ) from device_property_t dp, device_t d where ");
			sB.append(" dp.device_id_c = d.device_id_c AND d.customer_id_c = ? ");
		
			if (value != null) {
				sB.append(" AND UPPER(dp.name_c) like ?");
			}
		
			// UNION drops duplicates. A name used by both a device property and a component
			// property, or by many of either, therefore appears only once.
			sB.append(" union select (cp.name_c ) from component_property_t cp , component_t c, device_t d where  ");
			sB.append(" cp.component_id_c = c.component_id_c AND c.device_id_c = d.device_id_c AND d.customer_id_c = ? ");
			if (value != null) {
				sB.append(" AND UPPER(cp.name_c) like ?");
			}
		
			String _sql = sB.toString();
			if (config != null) {
				_sql = SQL.getInstance().getPagingSQL(sB.toString(), config.getOffset(), config.getLimit());
			}
		
			ptmt = conn.prepareStatement(_sql);
			// the name filter, when present, follows each customer parameter
			int index = 1;
			// With value "cpu" the binds are 1 = customer ID, 2 = "%CPU%", 3 = customer ID and 4 =
			// "%CPU%". With a null value they are only 1 and 2, both set to the customer ID.
			ptmt.setLong(index++, this.getCustomerID());
			if (value != null) {
				ptmt.setString(index++, "%" + value.toUpperCase() + "%");
			}
			ptmt.setLong(index++, this.getCustomerID());
			if (value != null) {
				// index is not advanced after the last bind, because nothing follows it.
				ptmt.setString(index, "%" + value.toUpperCase() + "%");
			}
			rs = ptmt.executeQuery();
		
			while(rs.next()) {
				list.add(rs.getString(1));
			}	
			ptmt.close();
		
			StringBuffer sBuffer = new StringBuffer();
			// Wrapping the union in a count gives the number of distinct names, not the number of
			// property rows.
			sBuffer.append("select count(*) from ( ").append(sB).append(") t");
			ptmt = conn.prepareStatement(sBuffer.toString());
			// The count query has the same placeholders as the page query, so the whole bind
			// sequence is repeated from index 1.
			index = 1;
			ptmt.setLong(index++, this.getCustomerID());
			if (value != null) {
				ptmt.setString(index++, "%" + value.toUpperCase() + "%");
			}
			ptmt.setLong(index++, this.getCustomerID());
			if (value != null) {
				ptmt.setString(index, "%" + value.toUpperCase() + "%");
			}
		
			int recordTotalCount = this.getRecordCount(ptmt);
			
			return new BasePagingLoadResult<String>(list, config == null ? 0 : config.getOffset(), recordTotalCount);
			} finally {
				DBUtils.close(conn, ptmt, rs);
			}

	}	
	
	/**
	 * Pages the customer's computers whose model equals model exactly, with case kept as given.
	 * Entries are Computer objects and no IPs are loaded. config must not be null, since its
	 * offset and limit are read directly.
	 */
	public PagingList<Computer> searchComputersByModel(String model,
			PagingLoadConfig config) throws  SQLException {

		String sB = "select a.device_id_c, a.name_c, a.manufacturer_c, a.type_c as aType, b.type_c as bType, a.manual_c, last_scan_c from device_t a, device_type_t b, computer_t c " + 
				    "WHERE a.customer_id_c=? AND a.type_c=b.code_c AND a.device_id_c=c.device_id_c AND c.model_c=?";
		// Paging is applied unconditionally here, unlike the searches that accept a null config.
		String _sql = SQL.getInstance().getPagingSQL(sB, config.getOffset(), config.getLimit());
		PagingList list = new PagingList<Computer>();
		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			pstm = con.prepareStatement(_sql);
			
			final long customerID = getCustomerID();
			
			pstm.setLong(1, customerID);
			pstm.setString(2, model);
			rs = pstm.executeQuery();
			
			while(rs.next()) {
				Computer device = new Computer();
				// Columns 1 to 6 follow the SELECT order shared with the device searches, ending
				// with manual_c at position 6.
				device.setId(rs.getLong(1));
				device.setName(rs.getString(2));
				device.setManufacturer(rs.getString(3));
				int typeID = rs.getInt(4);
				String typeDesc = rs.getString(5);
				device.setType(new DeviceType(typeID, typeDesc));
				device.setManual(rs.getBoolean(6));
				
				if (device.isManual()) {
					DaoManager.getInstance().getInventoryDao(getCustomerID()).setDeviceProperties(device, con);
				}
				
				device.setScanTime(rs.getTimestamp("last_scan_c"));
				
				list.getData().add(device);
			}
			pstm.close();
			
			// The count wraps the unpaged text and binds the customer and the model again.
			pstm = con.prepareStatement("select count(*) from (" + sB + " ) t");
			pstm.setLong(1, customerID);
			pstm.setString(2, model);
			list.setRecordTotal(this.getRecordCount(pstm));
		} finally {
			DBUtils.close(con, pstm, rs);
		}
		
		return list;
		
	}

	/**
	 * Pages the customer's computers that own a component whose name equals value exactly. The
	 * component match is not limited by hardware type. config must not be null.
	 */
	public PagingList<Computer> searchComputersByProcessor(String value,
			PagingLoadConfig config) throws SQLException {
		String sB = "select a.device_id_c, a.name_c, a.manufacturer_c, a.type_c as aType, b.type_c as bType, a.manual_c, last_scan_c from device_t a, device_type_t b, computer_t c, component_t d " + 
			    	"WHERE a.customer_id_c=? AND a.type_c=b.code_c AND a.device_id_c=c.device_id_c AND a.device_id_c=d.device_id_c AND d.name_c=?";
		String _sql = SQL.getInstance().getPagingSQL(sB, config.getOffset(), config.getLimit());
		
		PagingList list = new PagingList<Computer>();
		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		
		try {
			con = getConnection();
			pstm = con.prepareStatement(_sql);
			
			final long customerID = getCustomerID();
			
			pstm.setLong(1, customerID);
			pstm.setString(2, value);
			rs = pstm.executeQuery();
			
			while(rs.next()) {
				Computer device = new Computer();
				device.setId(rs.getLong(1));
				device.setName(rs.getString(2));
				device.setManufacturer(rs.getString(3));
				int typeID = rs.getInt(4);
				String typeDesc = rs.getString(5);
				device.setType(new DeviceType(typeID, typeDesc));
				device.setManual(rs.getBoolean(6));
				
				if (device.isManual()) {
					DaoManager.getInstance().getInventoryDao(getCustomerID()).setDeviceProperties(device, con);
				}
				
				device.setScanTime(rs.getTimestamp("last_scan_c"));
				
				list.getData().add(device);
			}
			pstm.close();
			
			// The count is built over the same unpaged join, so it counts the same rows the pages
			// are drawn from.
			pstm = con.prepareStatement("select count(*) from (" + sB + " ) t");
			pstm.setLong(1, customerID);
			pstm.setString(2, value);
			list.setRecordTotal(this.getRecordCount(pstm));
		} finally {
			DBUtils.close(con, pstm, rs);
		}
		
		return list;
	}

	/**
	 * Finds the customer's computers that have a component with an IP entry equal to value, then
	 * loads all of each device's IPs. A null config returns every match at offset 0.
	 */
	public PagingLoadResult<Device> getDevicesByIP(PagingLoadConfig config,
			String value) throws  SQLException {
		
		StringBuffer sB = new StringBuffer();
		sB.append("select a.device_id_c, a.name_c, a.manufacturer_c, a.type_c as aType, b.type_c as bType, a.manual_c, last_scan_c from device_t a, device_type_t b, computer_t c, component_t d, ip_t e ");
		// The join runs from device through computer_t and component_t to ip_t, so only devices
		// that are computers and own a component with that exact IP are returned.
		sB.append("WHERE a.customer_id_c=? AND a.type_c=b.code_c AND a.device_id_c=c.device_id_c AND a.device_id_c=d.device_id_c AND d.component_id_c=e.component_id_c AND e.ip_c=?");
		String _sql = sB.toString();
		if (config != null) {
			_sql = SQL.getInstance().getPagingSQL(sB.toString(), config.getOffset(), config.getLimit());
		}
		
		List<Device> list = new ArrayList<Device>();
		Connection con = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			con = getConnection();
			pstm = con.prepareStatement(_sql);
			
			final long customerID = getCustomerID();
			
			pstm.setLong(1, customerID);
			pstm.setString(2, value);
			rs = pstm.executeQuery();
			
			while(rs.next()) {
				// Built as a Computer, because the join through computer_t admits only computers,
				// though the list and result are typed as Device.
				Computer device = new Computer();
				device.setId(rs.getLong(1));
				device.setName(rs.getString(2));
				device.setManufacturer(rs.getString(3));
				int typeID = rs.getInt(4);
				String typeDesc = rs.getString(5);
				device.setType(new DeviceType(typeID, typeDesc));
				// Loads every IP of the device, not only the one that matched, using the same open
				// connection.
				device.setIp(InventoryDao.getComputerIPs(device.getId(), con));	
				device.setManual(rs.getBoolean(6));
				
				if (device.isManual()) {
					DaoManager.getInstance().getInventoryDao(getCustomerID()).setDeviceProperties(device, con);
				}
				
				device.setScanTime(rs.getTimestamp("last_scan_c"));
				
				list.add(device);
			}	
			pstm.close();
			
			// The count binds the customer and the exact IP again on the unpaged text, so the
			// total covers all matching rows.
			pstm = con.prepareStatement("select count(*) from (" + sB + " ) t");
			pstm.setLong(1, customerID);
			pstm.setString(2, value);
			return new BasePagingLoadResult<Device>(list, config == null ? 0 : config.getOffset(), this.getRecordCount(pstm));
		} finally {
			DBUtils.close(con, pstm, rs);
		}
	}
}
