/*
 * Persists a customer's hardware and software inventory in relational tables and reads it back,
 * and records scan history and change alerts. Storing a scanned computer writes a device row and a
 * computer row first. Each hardware component then gets a shared component_t row, whose generated
 * ID keys a type-specific detail row and any child rows such as partitions, caches, slots or IPs.
 * Software and patches go through a separate software DAO on the same connection. Reading reverses
 * this: computer_t is joined with device_t, each component type is joined from component_t and its
 * detail table, and stored name/value properties are added on top. Listing methods build an
 * unpaged query, wrap it for paging, and count the unpaged query to get the total.
 */
package com.allarel.server;

import com.common.server.DBUtils;
import com.common.server.Dao;
import com.common.server.Dao4Customer;
import com.common.server.SQL;
import com.allarel.alert.Alert;
import com.allarel.alert.AlertSettings;
import com.allarel.inventory.BIOS;
import com.allarel.inventory.CDRom;
import com.allarel.inventory.Component;
import com.allarel.inventory.ComponentProperty;
import com.allarel.inventory.Computer;
import com.allarel.inventory.ComputerChanges;
import com.allarel.inventory.CustomerSoftwareInfo;
import com.allarel.inventory.Device;
import com.allarel.inventory.DeviceType;
import com.allarel.inventory.HardDisk;
import com.allarel.inventory.IP;
import com.allarel.inventory.Keyboard;
import com.allarel.inventory.LinuxOS;
import com.allarel.inventory.MBCache;
import com.allarel.inventory.MBSlot;
import com.allarel.inventory.Monitor;
import com.allarel.inventory.Motherboard;
import com.allarel.inventory.NetworkAdapter;
import com.allarel.inventory.OperatingSystem;
import com.allarel.inventory.Partition;
import com.allarel.inventory.PatchItem;
import com.allarel.inventory.PointingDevice;
import com.allarel.inventory.Printer;
import com.allarel.inventory.Processor;
import com.allarel.inventory.SerialPort;
import com.allarel.inventory.Software;
import com.allarel.inventory.SoftwareItem;
import com.allarel.inventory.Sound;
import com.allarel.inventory.USBController;
import com.allarel.inventory.USBHub;
import com.allarel.inventory.Video;
import com.allarel.inventory.WindowsOS;
import com.extjs.gxt.ui.client.Style.SortDir;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.Ticket;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Bound to one customer ID at construction. The listing queries and most ID-based writes add a
 * customer_id_c condition or an ownership check against that ID.
 */
public class InventoryDao extends Dao4Customer {
	static Log _logger = LogFactory.getLog(InventoryDao.class);
	/**
	 * Java runs field initializers after the super(customerID) call, so getCustomerID() is read
	 * only after the base class has been built with this instance's ID.
	 */
	private SoftwareDao _softwareDao = DaoManager.getInstance().getSoftwareDao(getCustomerID());
	/**
	 * All the ticket and asset methods at the end of this class delegate to this DAO.
	 */
	private InventoryTicketDao _ticketDao = new InventoryTicketDao(getCustomerID());

	public InventoryDao(long customerID) {
		super(customerID);
	}

	/**
	 * Writes one scanned computer and everything attached to it over a single connection, which
	 * the finally block closes. The device row must come first and the computer row second,
	 * because later rows refer to device_id_c. Each component is written as a component_t row
	 * first, and the returned ID is set on the object before the detail insert reads it with
	 * getId(). Failures in the device, computer or OS inserts propagate to the caller. A failure
	 * in any single component, software item or patch is logged, and the loop moves on to the next
	 * item.
	 */
	public void store(Computer device) throws NamingException, SQLException {
		_logger.info("storing inventory of computer: " + device.getName() + ", device id: " + device.getId());
		Connection conn = null;

		try {
			conn = getConnection();
			// The device ID comes from the incoming Computer and is not generated here, so the
			// caller must assign it before calling.
			long deviceID = device.getId();
			// DEVICE
			insertDevice(device, conn);

			// COMPUTER
			insertComputer(device, conn);

			// OPERATING SYSTEM
			OperatingSystem os = device.getOperatingSystem();
			// The OS object carries its own device ID, which insertOperatingSystem writes to
			// os_t.device_id_c.
			os.setDeviceID(device.getId());
			insertOperatingSystem(os, conn);

			// Hardware
			// COMPONENT
			List<Component> processors = device.getComponents("PROCESSORS");
			// Every component type below follows the same pattern. Set the device ID and hardware
			// type, insert into component_t, copy the new ID back with setId, then insert the
			// detail row keyed by that ID. The hardware type string is also the key passed to
			// getComponents here and to setComponents in loadComputerComponents, so both places
			// must use identical strings.
			for (Component processor : processors) {
				try {
					String hwType = "PROCESSORS";
					Processor p = (Processor) processor;
					p.setDeviceID(deviceID);
					p.setHardwareType(hwType);
					// The catch is per processor, so a cast failure or SQL error on one processor
					// skips only that processor.
					long componentID = insertComponent(p, conn);
					p.setId(componentID);
					insertProcessor(p, conn);
				} catch (Exception e) {
					_logger.error("", e);
				}
			}
			try {
				// Motherboard and BIOS are single components fetched with getComponent. A null
				// means there is none, and nothing is written.
				Motherboard mb = (Motherboard) device.getComponent("MOTHERBOARD");
				if (mb != null) {
					String hwType = "MOTHERBOARD";
					mb.setDeviceID(deviceID);
					mb.setHardwareType(hwType);
					long componentID = insertComponent(mb, conn);
					mb.setId(componentID);
					insertMotherboard(mb, conn);
				}
			} catch (Exception e) {
				_logger.error("", e);
			}
			try {
				BIOS bios = (BIOS) device.getComponent("BIOS");
				if (bios != null) {
					String hwType = "BIOS";
					bios.setDeviceID(deviceID);
					bios.setHardwareType(hwType);
					long componentID = insertComponent(bios, conn);
					bios.setId(componentID);
					insertBIOS(bios, conn);
				}
			} catch (Exception e) {
				_logger.error("", e);
			}
			// Multi-valued types are null-checked before the loop, so a type missing from the scan
			// is skipped.
			List<Component> harddisks = device.getComponents("HARDDISK");
			if (harddisks != null) {
				for (Component harddisk : harddisks) {
					try {
						String hwType = "HARDDISK";
						HardDisk hd = (HardDisk) harddisk;
						hd.setDeviceID(deviceID);
						hd.setHardwareType(hwType);
						long componentID = insertComponent(hd, conn);
						hd.setId(componentID);
						insertHardDisk(hd, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			List<Component> cdRoms = device.getComponents("CD_ROM");
			if (cdRoms != null) {
				for (Component cdRom : cdRoms) {
					try {
						String hwType = "CD_ROM";
						CDRom cd = (CDRom) cdRom;
						cd.setDeviceID(deviceID);
						cd.setHardwareType(hwType);
						long componentID = insertComponent(cd, conn);
						cd.setId(componentID);
						insertCDRom(cd, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			List<Component> monitors = device.getComponents("MONITOR");
			if (monitors != null) {
				for (Component monitor : monitors) {
					try {
						String hwType = "MONITOR";
						Monitor m = (Monitor) monitor;
						m.setDeviceID(deviceID);
						m.setHardwareType(hwType);
						long componentID = insertComponent(m, conn);
						m.setId(componentID);
						insertMonitor(m, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			Keyboard keyboard = (Keyboard) device.getComponent("KEYBOARD");
			if (keyboard != null) {
				try {
					String hwType = "KEYBOARD";
					keyboard.setDeviceID(deviceID);
					keyboard.setHardwareType(hwType);
					long componentID = insertComponent(keyboard, conn);
					keyboard.setId(componentID);
					insertKeyboard(keyboard, conn);
				} catch (Exception e) {
					_logger.error("", e);
				}
			}
			PointingDevice pd = (PointingDevice) device.getComponent("POINTING_DEVICE");
			if (pd != null) {
				try {
					String hwType = "POINTING_DEVICE";
					pd.setDeviceID(deviceID);
					pd.setHardwareType(hwType);
					long componentID = insertComponent(pd, conn);
					pd.setId(componentID);
					insertPointingDevice(pd, conn);
				} catch (Exception e) {
					_logger.error("", e);
				}
			}
			// Each adapter's IP rows are written inside insertNetworkAdapter, after the adapter's
			// detail row.
			List<Component> networkAdapters = device.getComponents("NETWORK_ADAPTER");
			if (networkAdapters != null) {
				for (Component networkAdapter : networkAdapters) {
					try {
						String hwType = "NETWORK_ADAPTER";
						NetworkAdapter na = (NetworkAdapter) networkAdapter;
						na.setDeviceID(deviceID);
						na.setHardwareType(hwType);
						long componentID = insertComponent(na, conn);
						na.setId(componentID);
						insertNetworkAdapter(na, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			List<Component> sounds = device.getComponents("SOUND");
			if (sounds != null) {
				for (Component sound : sounds) {
					try {
						String hwType = "SOUND";
						Sound s = (Sound) sound;
						s.setDeviceID(deviceID);
						s.setHardwareType(hwType);
						long componentID = insertComponent(s, conn);
						s.setId(componentID);
						insertSound(s, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			List<Component> videos = device.getComponents("VIDEO");
			if (videos != null) {
				for (Component video : videos) {
					try {
						String hwType = "VIDEO";
						Video v = (Video) video;
						v.setDeviceID(deviceID);
						v.setHardwareType(hwType);
						long componentID = insertComponent(v, conn);
						v.setId(componentID);
						insertVideo(v, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			List<Component> serialPorts = device.getComponents("SERIAL_PORT");
			if (serialPorts != null) {
				for (Component serialPort : serialPorts) {
					try {
						String hwType = "SERIAL_PORT";
						SerialPort sp = (SerialPort) serialPort;
						sp.setDeviceID(deviceID);
						sp.setHardwareType(hwType);
						long componentID = insertComponent(sp, conn);
						sp.setId(componentID);
						insertSerialPort(sp, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			List<Component> usbControllers = device.getComponents("USB_CONTROLLERS");
			if (usbControllers != null) {
				for (Component usbController : usbControllers) {
					try {
						String hwType = "USB_CONTROLLERS";
						USBController uc = (USBController) usbController;
						uc.setDeviceID(deviceID);
						uc.setHardwareType(hwType);
						long componentID = insertComponent(uc, conn);
						uc.setId(componentID);
						insertUSBController(uc, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			List<Component> usbHubs = device.getComponents("USB_HUBS");
			if (usbHubs != null) {
				for (Component usbHub : usbHubs) {
					try {
						String hwType = "USB_HUBS";
						USBHub uh = (USBHub) usbHub;
						uh.setDeviceID(deviceID);
						uh.setHardwareType(hwType);
						long componentID = insertComponent(uh, conn);
						uh.setId(componentID);
						insertUSBHub(uh, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			List<Component> printers = device.getComponents("PRINTER");
			if (printers != null) {
				for (Component printer : printers) {
					try {
						String hwType = "PRINTER";
						Printer p = (Printer) printer;
						p.setDeviceID(deviceID);
						p.setHardwareType(hwType);
						long componentID = insertComponent(p, conn);
						p.setId(componentID);
						insertPrinter(p, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			// Software is stored in three steps on the shared connection: the catalogue entry,
			// whose returned ID is set on the Software object, then the license info, then the
			// per-device item. setId runs before the last two calls, so they receive the Software
			// object with its stored ID already set.
			List<SoftwareItem> softwares = device.getSoftwares();
			if (softwares != null) {
				for (SoftwareItem software : softwares) {
					try {
						software.setDeviceID(deviceID);
						long sID = _softwareDao.storeInSoftwareTable(software.getSoftware(), conn);
						software.getSoftware().setId(sID);

						_softwareDao.storeLicenseInfo(software.getCustomerSoftwareInfo(), conn);

						_softwareDao.storeSoftwareItem(software, conn);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
			List<PatchItem> patches = device.getPatches();
			if (patches != null) {
				for (PatchItem p : patches) {
					try {
						p.setDeviceID(deviceID);
						// Patches use a two-step version of the software pattern: the patch
						// catalogue row first with its ID set on the Patch, then the per-device
						// patch item. A duplicate key is logged as a warning with the item, any
						// other failure is logged as an error, and the loop continues either way.
						long pID = _softwareDao.storeInPatchTable(p.getPatch(), conn);
						p.getPatch().setId(pID);
						_softwareDao.storePatchItem(p, conn);
					} catch (SQLException e) {
						// Firebird's and MySQL's codes of a duplicate key
						if (e.getErrorCode() == 335544665 || e.getErrorCode() == 1062)
							_logger.warn("Duplicate key. PatchItem:" + p);
						else
							_logger.error("", e);
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
			}
		} finally {
			// Only the connection is closed here, because each helper closes its own statement in
			// its own finally block.
			DBUtils.close(conn, null, null);
		}
	}

	/**
	 * Writes the base device row, converting the scan time to a SQL timestamp. A null scan time or
	 * null type throws NullPointerException before the insert runs.
	 */
	private void insertDevice(Device device, Connection conn) throws SQLException {
		String sql = "INSERT INTO device_t (device_id_c, name_c, customer_id_c, manufacturer_c, type_c, last_scan_c, manual_c) values(?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, device.getId());
			ps.setString(2, device.getName());
			ps.setLong(3, device.getCustomerID());
			ps.setString(4, device.getManufacturer());
			ps.setInt(5, device.getType().getCode());
			ps.setTimestamp(6, new java.sql.Timestamp(device.getScanTime().getTime()));
			ps.setBoolean(7, device.isManual());
			ps.executeUpdate();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Total memory is divided by 1024*1024 and rounded before it is stored, so 8589934592 becomes
	 * 8192 and 1610612736 becomes 1536. getComputer reads this column back unchanged, so a loaded
	 * Computer holds the converted number, not the original.
	 */
	private void insertComputer(Computer computer, Connection conn) throws SQLException {
		String sql = "INSERT INTO computer_t (device_id_c, display_name_c, system_type_c, model_c, total_memory_c, domain_c, identifying_number_c) values(?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, computer.getId());
			ps.setString(2, computer.getDisplayName());
			ps.setString(3, computer.getSystemType());
			ps.setString(4, computer.getModel());
			ps.setLong(5, Math.round(computer.getMemory() / (1024.0 * 1024.0)));
			ps.setString(6, computer.getDomain());
			ps.setString(7, computer.getIdentifyingNumber());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Allocates the component ID up front with Dao.nextID() and returns it. Callers must set it on
	 * the component before inserting the detail row, because the detail row is keyed on getId().
	 */
	private long insertComponent(Component c, Connection conn) throws SQLException {
		String sql = "INSERT INTO component_t (component_id_c, device_id_c, name_c, manufacturer_c, hardware_type_c ) values(?,?,?,?,?)";
		PreparedStatement ps = null;
		long id = Dao.nextID();
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, id);
			ps.setLong(2, c.getDeviceID());
			ps.setString(3, c.getName());
			ps.setString(4, c.getManufacturer());
			ps.setString(5, c.getHardwareType());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
		return id;
	}

	/**
	 * The generated ID is set on the OS object before insertWindowsOS runs, because that method
	 * binds os.getId() as the os_windows_t key. Any other OperatingSystem subtype gets only the
	 * os_t row, and getOtherOperatingSystem later relies on that to tell it apart.
	 */
	private long insertOperatingSystem(OperatingSystem os, Connection conn) throws SQLException {
		String sql = "INSERT INTO os_t(os_id_c, device_id_c, name_c, version_c) values(?,?,?,?)";
		PreparedStatement ps = null;
		long id = Dao.nextID();
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, id);
			ps.setLong(2, os.getDeviceID());
			ps.setString(3, os.getName());
			ps.setString(4, os.getVersion());
			ps.execute();

			os.setId(id);
			if (os instanceof WindowsOS)
				insertWindowsOS((WindowsOS) os, conn);
		} finally {
			DBUtils.close(null, ps, null);
		}
		return id;
	}

	/**
	 * Windows-specific columns live in a separate table that shares os_id_c.
	 * getOperatingSystemByDeviceID joins the two tables to rebuild a WindowsOS.
	 */
	private void insertWindowsOS(WindowsOS os, Connection conn) throws SQLException {
		String sql = "INSERT INTO os_windows_t(os_id_c, service_pack_c, registered_user_c, serial_number_c, cd_key_c) values(?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, os.getId());
			ps.setString(2, os.getServicePack());
			ps.setString(3, os.getRegisteredUser());
			ps.setString(4, os.getSerialNumber());
			ps.setString(5, os.getCDKey());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * A core count of 0 is stored as 1, and getProcessors applies the same rule when reading.
	 */
	private void insertProcessor(Processor p, Connection conn) throws SQLException {
		String sql = "INSERT INTO processor_t(component_id_c, processor_type_c, speed_c, stepping_c, family_c, socket_designation_c, voltage_c, description_c, version_c, status_c, number_of_cores_c) values(?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, p.getId());
			ps.setString(2, p.getProcessorType());
			ps.setLong(3, p.getSpeed());
			ps.setString(4, p.getStepping());
			ps.setString(5, p.getFamily());
			ps.setString(6, p.getSocketDesignation());
			ps.setFloat(7, p.getVoltage());
			ps.setString(8, p.getDescription());
			ps.setString(9, p.getVersion());
			ps.setString(10, p.getStatus());
			ps.setInt(11, p.getNumberOfCores() == 0 ? 1 : p.getNumberOfCores());

			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * The detail row's statement is closed before the child lists are written. Each list is
	 * written only when it is non-null and non-empty, and both child tables are keyed by the
	 * motherboard's component ID.
	 */
	private void insertMotherboard(Motherboard mb, Connection conn) throws SQLException {
		String sql = "INSERT INTO motherboard_t(component_id_c, version_c, product_c, serial_number_c) values(?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, mb.getId());
			ps.setString(2, mb.getVersion());
			ps.setString(3, mb.getProduct());
			ps.setString(4, mb.getSerialNumber());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}

		List<MBCache> caches = mb.getCaches();
		if (caches != null && caches.size() > 0) {
			insertMBCaches(caches, mb.getId(), conn);
		}

		List<MBSlot> slots = mb.getSlots();
		if (slots != null && slots.size() > 0) {
			insertMBSlots(slots, mb.getId(), conn);
		}
	}

	/**
	 * All caches go into one JDBC batch on a single statement. Numeric fields are stored as
	 * strings through String.valueOf (level 2 becomes "2"), and loadMBCaches parses them back with
	 * Integer.valueOf. setBoardID also updates each in-memory cache so it matches the stored row.
	 */
	private void insertMBCaches(List<MBCache> list, long boardID, Connection conn) throws SQLException {
		String sql = "INSERT INTO mbcache_t(board_id_c, device_id_c, error_correct_type_c, installed_size_c, level_c, cache_type_c, write_policy_c) values(?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			for (MBCache c : list) {
				c.setBoardID(boardID);
				ps.setLong(1, c.getBoardID());
				ps.setString(2, c.getWMIDeviceID());
				ps.setString(3, String.valueOf(c.getErrorCorrectType()));
				ps.setLong(4, c.getInstalledSize());
				ps.setString(5, String.valueOf(c.getLevel()));
				ps.setString(6, String.valueOf(c.getCacheType()));
				ps.setString(7, String.valueOf(c.getWritePolicy()));
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Batched the same way as the caches. The board ID is copied onto every slot before binding,
	 * so the rows and the objects agree.
	 */
	private void insertMBSlots(List<MBSlot> list, long boardID, Connection conn) throws SQLException {
		String sql = "INSERT INTO mbslot_t(board_id_c, number_c, slot_designation_c, max_data_width_c, connector_type_c, current_usage_c, description_c) values(?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			for (MBSlot s : list) {
				s.setBoardID(boardID);
				ps.setLong(1, s.getBoardID());
				ps.setLong(2, s.getNumber());
				ps.setString(3, s.getSlotDesignation());
				ps.setLong(4, s.getMaxDataWidth());
				ps.setString(5, s.getConnectorType());
				ps.setLong(6, s.getCurrentUsage());
				ps.setString(7, s.getDescription());
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Null release or install dates are bound as SQL NULL, and non-null java.util.Date values are
	 * converted to java.sql.Date. The service tag column is bound to NULL on this path.
	 */
	private void insertBIOS(BIOS bios, Connection conn) throws SQLException {
		String sql = "INSERT INTO bios_t(component_id_c, version_c, release_date_c, installation_year_c, service_tag_c, status_c) values(?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, bios.getId());
			ps.setString(2, bios.getVersion());
			java.util.Date releaseDate = bios.getReleaseDate();
			ps.setDate(3, releaseDate == null ? null : new Date(releaseDate.getTime()));
			java.util.Date installationYear = bios.getInstallDate();
			ps.setDate(4, installationYear == null ? null : new Date(installationYear.getTime()));
			ps.setString(5, null);
			ps.setString(6, bios.getStatus());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * As with the motherboard, partitions are written only after the hard disk row, and only when
	 * the list is non-empty.
	 */
	private void insertHardDisk(HardDisk hd, Connection conn) throws SQLException {
		String sql = "INSERT INTO hard_disk_t(component_id_c, status_c) values(?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, hd.getId());
			ps.setString(2, hd.getStatus());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}

		List<Partition> partitions = hd.getPartitions();
		if (partitions != null && partitions.size() > 0) {
			insertPartitions(partitions, hd.getId(), conn);
		}
	}

	/**
	 * Sizes are divided by 1024^3 and rounded, so a 500107862016-byte partition is stored as 466
	 * and a 400000000-byte one as 0. loadPartitions reads these rounded numbers back as the
	 * partition's size and free space.
	 */
	private void insertPartitions(List<Partition> list, long hardDiskID, Connection conn) throws SQLException {
		String sql = "INSERT INTO partitions_t(hard_disk_id_c, name_c, file_system_c, size_c, free_c) values(?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			for (Partition p : list) {
				p.setDiskID(hardDiskID);
				ps.setLong(1, p.getDiskID());
				ps.setString(2, p.getName());
				ps.setString(3, p.getFileSystem());
				ps.setLong(4, Math.round(p.getSize() / (1024.0 * 1024.0 * 1024.0)));
				ps.setLong(5, Math.round(p.getFreeSpace() / (1024.0 * 1024.0 * 1024.0)));
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	private void insertCDRom(CDRom cd, Connection conn) throws SQLException {
		String sql = "INSERT INTO cd_rom_t(component_id_c, status_c, description_c) values(?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, cd.getId());
			ps.setString(2, cd.getStatus());
			ps.setString(3, cd.getDescription());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Height is bound before width, matching this column list. getMonitors selects the two columns
	 * in the opposite order and indexes them to match.
	 */
	private void insertMonitor(Monitor m, Connection conn) throws SQLException {
		String sql = "INSERT INTO monitor_t(component_id_c, monitor_type_c, height_c, width_c, status_c) values(?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, m.getId());
			ps.setString(2, m.getMonitorType());
			ps.setLong(3, m.getHeight());
			ps.setLong(4, m.getWidth());
			ps.setString(5, m.getStatus());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	private void insertKeyboard(Keyboard keyboard, Connection conn) throws SQLException {
		String sql = "INSERT INTO keyboard_t(component_id_c, status_c, description_c) values(?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, keyboard.getId());
			ps.setString(2, keyboard.getStatus());
			ps.setString(3, keyboard.getDescription());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Handedness goes through String.valueOf before binding, so the column holds its text form.
	 */
	private void insertPointingDevice(PointingDevice pd, Connection conn) throws SQLException {
		String sql = "INSERT INTO pointing_device_t(component_id_c, number_of_buttons_c, handedness_c, device_interface_c, pointing_type_c, status_c) values(?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, pd.getId());
			ps.setInt(2, pd.getNumberOfButtons());
			ps.setString(3, String.valueOf(pd.getHandedness()));
			ps.setString(4, pd.getDeviceInterface());
			ps.setString(5, pd.getPointingType());
			ps.setString(6, pd.getStatus());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Null DHCP lease dates become SQL NULL. The adapter's IPs are inserted afterwards on the same
	 * connection using the adapter's component ID, so setId must already have been called.
	 */
	private void insertNetworkAdapter(NetworkAdapter na, Connection conn) throws SQLException {
		String sql = "INSERT INTO network_adapter_t(component_id_c, mac_c, dns_domain_c, dns_host_name_c, dhcp_enabled_c, dhcp_lease_obtained_c, dhcp_lease_expires_c, dhcp_server_c, dhcp_default_gateway_c) values(?,?,?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, na.getId());
			ps.setString(2, na.getMac());
			ps.setString(3, na.getDnsDomain());
			ps.setString(4, na.getDnsHostname());
			ps.setBoolean(5, na.isDhcpEnabled());
			java.util.Date dhcpLeaseObtained = na.getDhcpLeaseObtained();
			ps.setDate(6, dhcpLeaseObtained == null ? null : new Date(dhcpLeaseObtained.getTime()));
			java.util.Date dhcpLeaseExpires = na.getDhcpLeaseExpires();
			ps.setDate(7, dhcpLeaseExpires == null ? null : new Date(dhcpLeaseExpires.getTime()));
			ps.setString(8, na.getDhcpServer());
			ps.setString(9, na.getDefaultIPGateway());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}

		insertIPs(na, conn);
	}

	/**
	 * Each IP row is linked to its adapter through component_id_c, and the whole list goes in one
	 * batch. An empty list runs an empty batch.
	 */
	private void insertIPs(NetworkAdapter na, Connection conn) throws SQLException {
		List<IP> ips = na.getIps();
		String sql = "INSERT INTO ip_t(ip_c, mask_c, component_id_c) values(?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			for (IP ip : ips) {
				ps.setString(1, ip.getIp());
				ps.setString(2, ip.getMask());
				ps.setLong(3, na.getId());
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	private void insertSound(Sound s, Connection conn) throws SQLException {
		String sql = "INSERT INTO sound_t(component_id_c, status_c) values(?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, s.getId());
			ps.setString(2, s.getStatus());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Adapter RAM is divided by 1024*1024 and rounded, so 268435456 is stored as 256. getVideos
	 * returns the stored number unchanged as ADAPTER_RAM.
	 */
	private void insertVideo(Video v, Connection conn) throws SQLException {
		String sql = "INSERT INTO video_t(component_id_c, adapter_compatibility_c, adapter_ram_c, horizontal_resolution_c, vertical_resolution_c, driver_version_c, install_date_c, status_c) values(?,?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, v.getId());
			ps.setString(2, v.getAdapterCompatibility());
			ps.setLong(3, Math.round(v.getAdapterRam() / (1024.0 * 1024.0)));
			ps.setInt(4, v.getHorizontalResolution());
			ps.setInt(5, v.getVerticalResolution());
			ps.setString(6, v.getDriverVersion());
			java.util.Date installDate = v.getInstallDate();
			ps.setDate(7, installDate == null ? null : new Date(installDate.getTime()));
			ps.setString(8, v.getStatus());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * The second column receives the component's WMI device ID string, which getSerialPorts later
	 * returns as the DEVICE_ID property.
	 */
	private void insertSerialPort(SerialPort sp, Connection conn) throws SQLException {
		String sql = "INSERT INTO serial_port_t(component_id_c, device_id_c, binary_data_transfered_c, max_baud_rate_c, status_c) values(?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, sp.getId());
			ps.setString(2, sp.getWMIDeviceID());
			ps.setBoolean(3, sp.isBinaryDataTransfered());
			ps.setLong(4, sp.getMaxBaudRate());
			ps.setString(5, sp.getStatus());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	private void insertUSBController(USBController uc, Connection conn) throws SQLException {
		String sql = "INSERT INTO usb_controllers_t(component_id_c, status_c) values(?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, uc.getId());
			ps.setString(2, uc.getStatus());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	private void insertUSBHub(USBHub uh, Connection conn) throws SQLException {
		String sql = "INSERT INTO usb_hubs_t(component_id_c, status_c) values(?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, uh.getId());
			ps.setString(2, uh.getStatus());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	private void insertPrinter(Printer p, Connection conn) throws SQLException {
		String sql = "INSERT INTO printer_t(component_id_c, port_name_c, status_c) values(?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, p.getId());
			ps.setString(2, p.getPortName());
			ps.setString(3, p.getStatus());
			ps.execute();
		} finally {
			DBUtils.close(null, ps, null);
		}
	}

	/**
	 * Calls the paged form with a null config, which adds no ORDER BY and no paging, so the whole
	 * list is returned.
	 */
	public List<Device> getDevices() throws NamingException, SQLException {
		return getDevices((PagingLoadConfig) null).getData();
	}

	/**
	 * Unlike getDevices(), this method logs errors and returns null instead of throwing.
	 */
	public List<Component> getHardwares() {
		try {
			return getHardwares((PagingLoadConfig) null).getData();
		} catch (Exception e) {
			_logger.error("error", e);
		}
		return null;
	}

	/**
	 * Lists one customer's devices of a single type, with no ordering added. A null type returns
	 * an empty result with offset 0 and total 0. Paging is applied only when config is present.
	 * The total comes from a second query that wraps the unpaged SQL in count(*), so it counts
	 * every matching device, not just the current page.
	 */
	public PagingLoadResult<Device> getDeviceByType(DeviceType type, PagingLoadConfig config) throws NamingException,
	SQLException {
		// The last column is read by its label, last_scan_c, while the others are read by
		// position.
		String sql = "select a.device_id_c, a.name_c, a.manufacturer_c, a.manual_c, last_scan_c from device_t a WHERE a.customer_id_c=? AND a.type_c = ? ";
		String pagingSql = sql;

		if (config != null) { // if you need paging
			pagingSql = SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit());
		}

		List<Device> list = new ArrayList<Device>();

		// This check must stay ahead of getConnection so the early return opens no connection. It
		// also keeps type.getCode() below from being called on null.
		if (type == null)
			return new BasePagingLoadResult<Device>(list, 0, 0);

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.prepareStatement(pagingSql);
			long customerID = getCustomerID();
			stmt.setLong(1, customerID);
			stmt.setInt(2, type.getCode());
			rs = stmt.executeQuery();
			// A row that fails is logged and skipped, so the page can hold fewer devices than
			// matched while the total still counts them.
			while (rs.next()) {
				try {
					Device device = new Device();
					device.setId((rs.getLong(1)));
					device.setName((rs.getString(2)));
					device.setManufacturer(rs.getString(3));
					device.setScanTime(rs.getTimestamp("last_scan_c"));
					device.setType(type);
					device.setManual(rs.getBoolean(4));
					// Extra name/value properties are loaded only for manually added devices.
					if (device.isManual())
						setDeviceProperties(device, conn);
					list.add(device);
				} catch (Exception e) {
					_logger.error("device error", e);
				}
			}

			// The same statement variable is reused for the count query, so the first statement
			// must be closed here, because the finally block closes only the second.
			stmt.close();
			stmt = conn.prepareStatement("select count(*) from (" + sql + " ) t");
			stmt.setLong(1, customerID);
			stmt.setInt(2, type.getCode());
			int totalLength = getRecordCount(stmt);
			return new BasePagingLoadResult<Device>(list, config == null ? 0 : config.getOffset(), totalLength);
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
	}

	/**
	 * Returns 0 if the count query yields no row. A null type throws NullPointerException at
	 * getCode().
	 */
	public int getDeviceCountByType(DeviceType type) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.prepareStatement("select count(a.device_id_c) from device_t a WHERE a.customer_id_c=? AND a.type_c = ? ");
			stmt.setLong(1, getCustomerID());
			stmt.setInt(2, type.getCode());
			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;
			return rs.getInt(1);
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
	}

	/**
	 * Differs from getDeviceByType in two ways: the join also returns each type's name, and each
	 * device's IP list is loaded. Sort fields "name", "manufacturer", "type" and "last_scan" add
	 * an ORDER BY, descending only for SortDir.DESC. Any other sort field adds no ORDER BY. For
	 * example, sort field "name" with DESC appends "order by a.name_c  desc " before the paging
	 * wrapper is applied.
	 */
	public PagingLoadResult<Device> getDevices(PagingLoadConfig config) throws NamingException, SQLException {
		String sql = "select a.device_id_c, a.name_c, a.manufacturer_c, a.type_c as aType, b.type_c as bType, a.manual_c, last_scan_c from device_t a, device_type_t b WHERE a.customer_id_c=? AND a.type_c=b.code_c ";
		String pagingSql = sql;

		if (config != null) { // if you need paging
			// The ORDER BY is appended to sql itself before pagingSql is built, so both the paging
			// wrapper and the later count query contain it.
			if ("name".equals(config.getSortField()))
				sql += " order by a.name_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			else if ("manufacturer".equals(config.getSortField()))
				sql += " order by a.manufacturer_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			else if ("type".equals(config.getSortField()))
				sql += " order by a.type_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			else if ("last_scan".equals(config.getSortField()))
				sql += " order by last_scan_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			pagingSql = SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit());
		}

		List<Device> list = new ArrayList<Device>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.prepareStatement(pagingSql);
			long customerID = getCustomerID();
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				try {
					Device device = new Device();
					device.setId((rs.getLong(1)));
					device.setName((rs.getString(2)));
					device.setManufacturer(rs.getString(3));
					int deviceTypeID = rs.getInt(4);
					String deviceTypeName = rs.getString(5);
					device.setType(new DeviceType(deviceTypeID, deviceTypeName));
					device.setManual(rs.getBoolean(6));
					device.setScanTime(rs.getTimestamp("last_scan_c"));
					// Runs one extra IP query per device on the same connection. Devices without a
					// computer_t row get an empty list, because the IP query joins through
					// computer_t.
					device.setIp(getComputerIPs(device.getId(), conn));
					if (device.isManual())
						setDeviceProperties(device, conn);

					list.add(device);
				} catch (Exception e) {
					_logger.error("Device error", e);
				}
			}

			stmt.close();
			stmt = conn.prepareStatement("select count(*) from (" + sql + " ) t");
			stmt.setLong(1, customerID);
			int totalLength = getRecordCount(stmt);
			return new BasePagingLoadResult<Device>(list, config == null ? 0 : config.getOffset(), totalLength);
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
	}

	/**
	 * Static, and uses the caller's connection without opening or closing it. Follows computer →
	 * components → network adapters → IP rows, so a device with no computer row or no adapters
	 * yields an empty list, never null. No customer filter is applied.
	 */
	public static List<String> getComputerIPs(long deviceID, Connection conn) throws SQLException {
		String sql = "select d.ip_c from computer_t a, component_t b, network_adapter_t c, ip_t d WHERE a.device_id_c=? AND a.device_id_c=b.device_id_c AND b.component_id_c=c.component_id_c AND c.component_id_c=d.component_id_c";
		List<String> list = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(rs.getString("ip_c"));
			}
			return list;
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Copies each device_property_t row onto the device through setAdditionalProperty, using the
	 * caller's connection and leaving it open.
	 */
	public void setDeviceProperties(Device device, Connection conn) throws SQLException {
		String sql = "SELECT NAME_C, value_c FROM device_property_t where device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, device.getId());
			rs = stmt.executeQuery();
			while (rs.next()) {
				device.setAdditionalProperty(rs.getString(1), rs.getString(2));
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Aggregates instead of listing. Components of all this customer's devices are grouped by
	 * name, manufacturer and hardware type, and each group becomes one Component with the group
	 * size as its count and no ID. For example, three devices each holding a component with the
	 * same name, manufacturer and type give one row with count 3. Sort fields "name",
	 * "manufacturer", "type" and "count" map to ORDER BY columns, as in getDevices.
	 */
	public PagingLoadResult<Component> getHardwares(PagingLoadConfig config) throws NamingException, SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT b.name_c, b.manufacturer_c, b.hardware_type_c, count(component_id_c) as componentCount FROM component_t b WHERE b.device_id_c IN  (SELECT device_id_c FROM device_t WHERE customer_id_c=?)  GROUP BY name_c, manufacturer_c, hardware_type_c";
		String pagingSql = sql;

		if (config != null) { // if you need paging
			if ("name".equals(config.getSortField()))
				sql += " order by b.name_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			else if ("manufacturer".equals(config.getSortField()))
				sql += " order by b.manufacturer_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			else if ("type".equals(config.getSortField()))
				sql += " order by b.hardware_type_c " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			else if ("count".equals(config.getSortField()))
				sql += " order by componentCount " + (config.getSortDir() == SortDir.DESC ? " desc " : "");
			pagingSql = SQL.getInstance().getPagingSQL(sql, config.getOffset(), config.getLimit());
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.prepareStatement(pagingSql);
			long customerID = getCustomerID();
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Component component = new Component();
				component.setName((rs.getString(1)));
				component.setManufacturer(rs.getString(2));
				component.setHardwareType(rs.getString(3));
				component.setCount(rs.getLong(4));
				list.add(component);
			}

			stmt.close();
			// Counts grouped rows, so the total is the number of name/manufacturer/type groups,
			// not the number of components.
			stmt = conn.prepareStatement("select count(*) from ( " + sql + " ) t");
			stmt.setLong(1, customerID);
			int totalLength = getRecordCount(stmt);
			return new BasePagingLoadResult<Component>(list, config == null ? 0 : config.getOffset(), totalLength);
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
	}

	/**
	 * Each ID found is loaded through getComputer, which opens its own connection. Two connections
	 * are therefore in use during each iteration, and a full round of component queries runs per
	 * computer.
	 */
	public List<Computer> getComputers() throws NamingException, SQLException {
		List<Computer> list = new ArrayList<Computer>();
		Connection conn = null;
		// The join keeps only devices that have a computer_t row.
		String sql = "select device_t.device_id_c from device_t, computer_t where device_t.device_id_c=computer_t.device_id_c AND device_t.customer_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, getCustomerID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(getComputer(rs.getLong(1)));
			}
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
		return list;
	}

	/**
	 * Returns null when the device has no computer_t row or belongs to another customer, because
	 * the query requires both the join and a matching customer_id_c. Fills the scalar fields
	 * first, then the OS, then every component type through loadComputerComponents, all on one
	 * connection.
	 */
	public Computer getComputer(long deviceID) throws SQLException, NamingException {
		Connection conn = null;
		String sql = "select device_t.device_id_c, device_t.name_c, computer_t.display_name_c, device_t.manufacturer_c, computer_t.SYSTEM_TYPE_C, computer_t.MODEL_C, computer_t.TOTAL_MEMORY_C, computer_t.domain_c, identifying_number_c, device_t.last_scan_c from device_t, computer_t where device_t.device_id_c=computer_t.device_id_c AND device_t.device_id_c=? AND device_t.customer_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			stmt.setLong(2, getCustomerID());
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Computer computer = new Computer();
			computer.setId(deviceID);
			computer.setName(rs.getString("name_c"));
			computer.setDisplayName(rs.getString("display_name_c"));
			computer.setManufacturer(rs.getString("manufacturer_c"));
			computer.setSystemType(rs.getString("system_type_c"));
			computer.setModel(rs.getString("model_c"));
			computer.setMemory(rs.getLong("total_memory_c"));
			computer.setDomain(rs.getString("domain_c"));
			computer.setIdentifyingNumber(rs.getString("identifying_number_c"));
			computer.setScanTime(rs.getTimestamp("last_scan_c"));

			// Yields a WindowsOS, a LinuxOS from the fallback, or null when the device has no os_t
			// row.
			OperatingSystem os = getOperatingSystemByDeviceID(deviceID, conn);
			computer.setOperatingSystem(os);

			loadComputerComponents(computer, conn);

			return computer;
		} catch (SQLException e) {
			// Logs the SQL error and rethrows it unchanged, so callers still see the failure.
			_logger.error("error", e);
			throw e;
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
	}

	/**
	 * The inner join with os_windows_t matches only OS rows that have Windows details. The Windows
	 * lookup always runs first, and when it finds nothing the method falls back to
	 * getOtherOperatingSystem. Only the first matching row is used.
	 */
	public OperatingSystem getOperatingSystemByDeviceID(long deviceID, Connection conn) throws SQLException {
		String sql = "select a.os_id_c, a.name_c, a.version_c, b.service_pack_c, b.registered_user_c, b.serial_number_c, b.cd_key_c from os_t a, os_windows_t b where a.os_id_c=b.os_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return getOtherOperatingSystem(deviceID, conn);
			WindowsOS os = new WindowsOS();
			os.setId((rs.getLong(1)));
			os.setName(rs.getString(2));
			os.setVersion(rs.getString(3));
			os.setServicePack(rs.getString(4));
			os.setRegisteredUser(rs.getString(5));
			os.setSerialNumber(rs.getString(6));
			os.setCDKey(rs.getString(7));
			return os;
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * An operating system without Windows details (a LinuxOS), or null.
	 */
	private OperatingSystem getOtherOperatingSystem(long deviceID, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement("select os_id_c, name_c, version_c from os_t where device_id_c=?");
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			// Null means the device has no os_t row at all. Any row found here is returned as a
			// LinuxOS.
			if (!rs.next())
				return null;
			LinuxOS os = new LinuxOS();
			os.setId(rs.getLong(1));
			os.setDeviceID(deviceID);
			os.setName(rs.getString(2));
			os.setVersion(rs.getString(3));
			return os;
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Fetch all types of components for given computer from DB
	 * 
	 * @param computer
	 * @param conn
	 * @throws SQLException
	 */
	private void loadComputerComponents(Computer computer, Connection conn) throws SQLException {
		// Single-valued types (BIOS, keyboard, motherboard, pointing device) go through
		// addComponent, and list types through setComponents. The keys are the same strings
		// store() uses, so a computer written by store() reloads under the same keys.
		long deviceID = computer.getId();
		computer.addComponent("BIOS", getBIOS(deviceID, conn));
		computer.setComponents("CD_ROM", getCDRoms(deviceID, conn));
		computer.setComponents("HARDDISK", getHardDisks(deviceID, conn));
		computer.addComponent("KEYBOARD", getKeyboard(deviceID, conn));
		computer.setComponents("MONITOR", getMonitors(deviceID, conn));
		computer.addComponent("MOTHERBOARD", getMotherboard(deviceID, conn));
		computer.setComponents("NETWORK_ADAPTER", getNetworkAdapters(deviceID, conn));
		computer.addComponent("POINTING_DEVICE", getPointingDevice(deviceID, conn));
		computer.setComponents("PRINTER", getPrinters(deviceID, conn));
		computer.setComponents("PROCESSORS", getProcessors(deviceID, conn));
		computer.setComponents("SERIAL_PORT", getSerialPorts(deviceID, conn));
		computer.setComponents("SOUND", getSounds(deviceID, conn));
		computer.setComponents("USB_CONTROLLERS", getUSBControllers(deviceID, conn));
		computer.setComponents("USB_HUBS", getUSBHubs(deviceID, conn));
		computer.setComponents("VIDEO", getVideos(deviceID, conn));
	}

	/**
	 * Each component getter calls this after setting its typed properties. Adds every name/value
	 * row for the component, using the caller's connection and leaving it open.
	 */
	private void loadComponentProperties(Component component, Connection conn) throws SQLException {
		String sql = "SELECT NAME_C, value_c FROM component_property_t where COMPONENT_ID_C=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, component.getId());
			rs = stmt.executeQuery();
			while (rs.next()) {
				component.setAdditionalProperty(rs.getString(1), rs.getString(2));
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Ownership check run before any component property change. Returns true only when the
	 * component's device belongs to this customer; an unknown component ID gives a count of 0 and
	 * so false.
	 */
	private boolean isCustomerComponent(long componentID, Connection conn) throws SQLException {
		String sql = "SELECT count(*) FROM component_t a, device_t b WHERE a.device_id_c=b.device_id_c AND a.component_id_c=? AND b.customer_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, componentID);
			stmt.setLong(2, getCustomerID());
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Same check for a device. getComponentsByDevice uses it to return null for devices of other
	 * customers.
	 */
	private boolean isCustomerDevice(long deviceID, Connection conn) throws SQLException {
		String sql = "SELECT count(*) FROM device_t WHERE device_id_c=? AND customer_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			stmt.setLong(2, getCustomerID());
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Returns false and changes nothing when the component belongs to another customer. Otherwise
	 * returns true whether or not a property with that name existed, because the update count is
	 * not checked.
	 */
	public boolean removeAdditionalProperties(ComponentProperty cp) throws SQLException, NamingException {
		String sql = "DELETE FROM component_property_t where COMPONENT_ID_C=? AND name_c=?";
		PreparedStatement stmt = null;
		// The connection is obtained before the try block, so a failure in getConnection throws
		// before there is anything to close.
		Connection conn = getConnection();
		try {
			if (!isCustomerComponent(cp.getComponentID(), conn))
				return false;
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, cp.getComponentID());
			stmt.setString(2, cp.getName());
			stmt.executeUpdate();
		} finally {
			DBUtils.close(conn, stmt, null);
		}
		return true;
	}

	/**
	 * Same ownership rule and return values as removeAdditionalProperties, so a name that does not
	 * exist updates nothing yet still returns true.
	 */
	public boolean editAdditionalProperties(ComponentProperty cp) throws SQLException, NamingException {
		String sql = "UPDATE component_property_t SET value_c=? where COMPONENT_ID_C=? AND name_c=?";
		PreparedStatement stmt = null;
		Connection conn = getConnection();
		try {
			if (!isCustomerComponent(cp.getComponentID(), conn))
				return false;
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, cp.getValue());
			stmt.setLong(2, cp.getComponentID());
			stmt.setString(3, cp.getName());
			stmt.executeUpdate();
		} finally {
			DBUtils.close(conn, stmt, null);
		}
		return true;
	}

	/**
	 * Uses only the first joined row, so a device with several BIOS components yields just one,
	 * and a device with none yields null. Typed values go through setProperty under upper-case
	 * keys, with the two dates read as java.sql.Date, and stored extra properties are added
	 * afterwards.
	 */
	public BIOS getBIOS(long deviceID, Connection conn) throws SQLException {
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, a.manufacturer_c, b.version_c, b.release_date_c, b.installation_year_c, b.status_c FROM component_t a, bios_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			BIOS bios = new BIOS();
			bios.setId(rs.getLong(1));
			bios.setDeviceID(rs.getLong(2));
			bios.setName(rs.getString(3));
			bios.setProperty("MANUFACTURER", rs.getString(4));
			bios.setProperty("VERSION", rs.getString(5));
			bios.setProperty("RELEASE_DATE", rs.getDate(6));
			bios.setProperty("INSTALL_DATE", rs.getDate(7));
			bios.setProperty("STATUS", rs.getString(8));
			// load BIOS additional properties
			loadComponentProperties(bios, conn);

			return bios;
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Returns an empty list, never null, when the device has no CD-ROMs. The inner join leaves out
	 * any component_t row that has no cd_rom_t row.
	 */
	public List<Component> getCDRoms(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, a.manufacturer_c, b.status_c, b.description_c FROM component_t a, cd_rom_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CDRom cd = new CDRom();
				cd.setId(rs.getLong(1));
				cd.setDeviceID(rs.getLong(2));
				cd.setName(rs.getString(3));
				cd.setProperty("MANUFACTURER", rs.getString(4));
				cd.setProperty("STATUS", rs.getString(5));
				cd.setProperty("DESCRIPTION", rs.getString(6));
				// load CDRom additional properties
				loadComponentProperties(cd, conn);
				list.add(cd);
			}
			return list;
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Each disk triggers two more queries on the caller's connection: one for partitions and one
	 * for extra properties.
	 */
	public List<Component> getHardDisks(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, a.manufacturer_c, b.status_c FROM component_t a, hard_disk_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				HardDisk hd = new HardDisk();
				hd.setId(rs.getLong(1));
				hd.setDeviceID(rs.getLong(2));
				hd.setName(rs.getString(3));
				hd.setProperty("MANUFACTURER", rs.getString(4));
				hd.setProperty("STATUS", rs.getString(5));

				// load partitions
				loadPartitions(hd, conn);

				// load Hard disk additional properties
				loadComponentProperties(hd, conn);

				list.add(hd);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}

	/**
	 * Rebuilds partitions from the rounded sizes written by insertPartitions, so sizes come back
	 * as the stored numbers, not bytes. The join with hard_disk_t only requires that the disk row
	 * exists.
	 */
	private void loadPartitions(HardDisk h, Connection conn) throws SQLException {
		String sql = "SELECT b.hard_disk_id_c, b.name_c, b.file_system_c, b.size_c, b.free_c FROM hard_disk_t a, partitions_t b where a.COMPONENT_ID_C=b.hard_disk_id_c and b.hard_disk_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, h.getId());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Partition p = new Partition();
				p.setDiskID(rs.getLong(1));
				p.setName(rs.getString(2));
				p.setFileSystem(rs.getString(3));
				p.setSize(rs.getLong(4));
				p.setFreeSpace(rs.getLong(5));
				h.addPartition(p);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Like getBIOS, returns the first keyboard or null. No manufacturer column is selected, so no
	 * MANUFACTURER property is set.
	 */
	public Keyboard getKeyboard(long deviceID, Connection conn) throws SQLException {
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, b.status_c, b.description_c FROM component_t a, keyboard_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Keyboard keyboard = new Keyboard();
			keyboard.setId(rs.getLong(1));
			keyboard.setDeviceID(rs.getLong(2));
			keyboard.setName(rs.getString(3));
			keyboard.setProperty("STATUS", rs.getString(4));
			keyboard.setProperty("DESCRIPTION", rs.getString(5));

			// load keyboard additional properties
			loadComponentProperties(keyboard, conn);

			return keyboard;
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Width is selected before height, so index 6 is width and index 7 is height, the reverse of
	 * the insert order. WIDTH is set as an int property and HEIGHT as a string.
	 */
	public List<Component> getMonitors(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, a.manufacturer_c, b.monitor_type_c, b.width_c, b.height_c, b.status_c FROM component_t a, monitor_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Monitor monitor = new Monitor();
				monitor.setId(rs.getLong(1));
				monitor.setDeviceID(rs.getLong(2));
				monitor.setName(rs.getString(3));
				monitor.setProperty("MANUFACTURER", rs.getString(4));
				monitor.setProperty("MONITOR_TYPE", rs.getString(5));
				monitor.setProperty("WIDTH", rs.getInt(6));
				monitor.setProperty("HEIGHT", rs.getString(7));
				monitor.setProperty("STATUS", rs.getString(8));
				// load monitor additional properties
				loadComponentProperties(monitor, conn);
				list.add(monitor);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}

	/**
	 * Uses the first matching row, then loads extra properties, caches and slots, each with its
	 * own query on the same connection. Returns null when the device has no motherboard.
	 */
	public Motherboard getMotherboard(long deviceID, Connection conn) throws SQLException {
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, b.version_c, b.product_c, b.serial_number_c, a.manufacturer_c FROM component_t a, motherboard_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Motherboard mb = new Motherboard();
			mb.setId(rs.getLong(1));
			mb.setDeviceID(rs.getLong(2));
			mb.setName(rs.getString(3));
			mb.setProperty("VERSION", rs.getString(4));
			mb.setProperty("PRODUCT", rs.getString(5));
			mb.setProperty("SERIAL_NUMBER", rs.getString(6));
			mb.setProperty("MANUFACTURER", rs.getString(7));
			// load motherboard additional properties, caches and slots
			loadComponentProperties(mb, conn);
			loadMBCaches(mb, conn);
			loadMBSlots(mb, conn);
			return mb;
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * Parses the string-stored numeric columns with Integer.valueOf, so a NULL or non-numeric
	 * value throws the declared NumberFormatException. The list is set even when it is empty, so a
	 * loaded motherboard never has null caches.
	 */
	private void loadMBCaches(Motherboard mb, Connection conn) throws NumberFormatException, SQLException {
		List<MBCache> list = new ArrayList<MBCache>();
		String sql = "SELECT a.component_id_c, b.board_id_c, b.device_id_c, b.error_correct_type_c, b.installed_size_c, b.level_c, b.cache_type_c, b.write_policy_c FROM motherboard_t a, mbcache_t b where a.COMPONENT_ID_C=b.board_id_c and b.board_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, mb.getId());
			rs = stmt.executeQuery();
			while (rs.next()) {
				MBCache c = new MBCache();
				c.setBoardID(rs.getLong(2));
				c.setWMIDeviceID(rs.getString(3));
				c.setErrorCorrectType(Integer.valueOf(rs.getString(4)));
				c.setInstalledSize(rs.getLong(5));
				c.setLevel(Integer.valueOf(rs.getString(6)));
				c.setCacheType(Integer.valueOf(rs.getString(7)));
				c.setWritePolicy(Integer.valueOf(rs.getString(8)));
				list.add(c);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		mb.setCaches(list);
	}

	/**
	 * Slot number and current usage are parsed from strings and can throw NumberFormatException on
	 * NULL or non-numeric values. Max data width uses getInt, which gives 0 for NULL.
	 */
	private void loadMBSlots(Motherboard mb, Connection conn) throws NumberFormatException, SQLException {
		List<MBSlot> list = new ArrayList<MBSlot>();
		String sql = "SELECT a.component_id_c, b.board_id_c, b.number_c, b.slot_designation_c, b.max_data_width_c, b.connector_type_c, b.current_usage_c, b.description_c FROM motherboard_t a, mbslot_t b where a.COMPONENT_ID_C=b.board_id_c and b.board_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, mb.getId());
			rs = stmt.executeQuery();
			while (rs.next()) {
				MBSlot s = new MBSlot();
				s.setBoardID(rs.getLong(2));
				s.setNumber(Integer.valueOf(rs.getString(3)));
				s.setSlotDesignation(rs.getString(4));
				s.setMaxDataWidth(rs.getInt(5));
				s.setConnectorType(rs.getString(6));
				s.setCurrentUsage(Integer.valueOf(rs.getString(7)));
				s.setDescription(rs.getString(8));
				list.add(s);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		mb.setSlots(list);
	}

	/**
	 * Each adapter costs two more queries, one for its IPs and one for its extra properties. Lease
	 * dates come back as java.sql.Date and the DHCP flag as a boolean property.
	 */
	public List<Component> getNetworkAdapters(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, a.manufacturer_c, b.mac_c, b.dns_domain_c, b.dns_host_name_c, b.dhcp_enabled_c, b.dhcp_lease_obtained_c, b.dhcp_lease_expires_c, b.dhcp_server_c, b.dhcp_default_gateway_c FROM component_t a, network_adapter_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				NetworkAdapter na = new NetworkAdapter();
				na.setId(rs.getLong(1));
				na.setDeviceID(rs.getLong(2));
				na.setName(rs.getString(3));
				na.setProperty("MANUFACTURER", rs.getString(4));
				na.setProperty("MAC", rs.getString(5));
				na.setProperty("DNS_DOMAIN", rs.getString(6));
				na.setProperty("DNS_HOST_NAME", rs.getString(7));
				na.setProperty("DHCP_ENABLED", rs.getBoolean(8));
				na.setProperty("DHCP_LEASE_OBTAINED", rs.getDate(9));
				na.setProperty("DHCP_LEASE_EXPIRES", rs.getDate(10));
				na.setProperty("DHCP_SERVER", rs.getString(11));
				na.setProperty("DEFAULT_GATEWAY", rs.getString(12));
				na.setIps(loadIPs(na.getId(), conn));
				// load network adapter additional properties
				loadComponentProperties(na, conn);
				list.add(na);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}

	/**
	 * Always returns a list, empty when the adapter has no IP rows, and tags each IP with the
	 * adapter ID it was read for.
	 */
	private List<IP> loadIPs(long adapterID, Connection conn) throws SQLException {
		List<IP> list = new ArrayList<IP>();
		String sql = "SELECT ip_c, mask_c FROM ip_t where component_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, adapterID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				IP ip = new IP();
				ip.setIp(rs.getString(1));
				ip.setMask(rs.getString(2));
				ip.setAdapterID(adapterID);
				list.add(ip);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}

	/**
	 * Returns the first pointing device or null. The button count is an int property, and
	 * handedness is the string that insertPointingDevice wrote.
	 */
	public PointingDevice getPointingDevice(long deviceID, Connection conn) throws SQLException {
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, a.manufacturer_c, b.number_of_buttons_c, b.handedness_c, b.device_interface_c, b.pointing_type_c, b.status_c FROM component_t a, pointing_device_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			PointingDevice pd = new PointingDevice();
			pd.setId(rs.getLong(1));
			pd.setDeviceID(rs.getLong(2));
			pd.setName(rs.getString(3));
			pd.setProperty("MANUFACTURER", rs.getString(4));
			pd.setProperty("NUMBER_OF_BUTTONS", rs.getInt(5));
			pd.setProperty("HANDEDNESS", rs.getString(6));
			pd.setProperty("DEVICE_INTERFACE", rs.getString(7));
			pd.setProperty("POINTING_TYPE", rs.getString(8));
			pd.setProperty("STATUS", rs.getString(9));
			// load pointing device additional properties
			loadComponentProperties(pd, conn);

			return pd;
		} finally {
			DBUtils.close(null, stmt, rs);
		}
	}

	/**
	 * The typed properties are PORT_NAME and STATUS, followed by any stored extra properties.
	 */
	public List<Component> getPrinters(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, b.port_name_c, a.manufacturer_c, b.status_c FROM component_t a, printer_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Printer p = new Printer();
				p.setId(rs.getLong(1));
				p.setDeviceID(rs.getLong(2));
				p.setName(rs.getString(3));
				p.setProperty("PORT_NAME", rs.getString(4));
				p.setProperty("STATUS", rs.getString(6));
				// load Printer additional properties
				loadComponentProperties(p, conn);
				list.add(p);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}
	
	/**
	 * NUMBER_OF_CORES is read by column label. A stored 0 becomes the string "1", while any other
	 * count stays an int, which mirrors the 0-to-1 rule in insertProcessor.
	 */
	public List<Component> getProcessors(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, b.processor_type_c, b.speed_c, a.manufacturer_c, b.stepping_c, b.family_c, b.socket_designation_c, b.voltage_c, b.description_c, b.version_c, b.status_c, b.number_of_cores_c FROM component_t a, processor_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Processor p = new Processor();
				p.setId(rs.getLong(1));
				p.setDeviceID(rs.getLong(2));
				p.setName(rs.getString(3));
				p.setProperty("PROCESSOR_TYPE", rs.getString(4));
				p.setProperty("SPEED", rs.getLong(5));
				p.setProperty("MANUFACTURER", rs.getString(6));
				p.setProperty("STEPPING", rs.getString(7));
				p.setProperty("FAMILY", rs.getString(8));
				p.setProperty("SOCKET_DESIGNATION", rs.getString(9));
				p.setProperty("VOLTAGE", rs.getFloat(10));
				p.setProperty("DESCRIPTION", rs.getString(11));
				p.setProperty("VERSION", rs.getString(12));
				p.setProperty("STATUS", rs.getString(13));
				int cores = rs.getInt("number_of_cores_c");
				p.setProperty("NUMBER_OF_CORES", cores == 0 ? "1" : cores);
				// load Processor additional properties
				loadComponentProperties(p, conn);
				list.add(p);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}
	
	/**
	 * DEVICE_ID here is serial_port_t's own device_id_c string, which is separate from the numeric
	 * device ID set on the line above.
	 */
	public List<Component> getSerialPorts(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, b.device_id_c, b.binary_data_transfered_c, b.max_baud_rate_c, b.status_c FROM component_t a, serial_port_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SerialPort p = new SerialPort();
				p.setId(rs.getLong(1));
				p.setDeviceID(rs.getLong(2));
				p.setName(rs.getString(3));
				p.setProperty("DEVICE_ID", rs.getString(4));
				p.setProperty("BINARY_DATA_TRANSFERED", rs.getBoolean(5));
				p.setProperty("MAX_BAUD_RATE", rs.getLong(6));
				p.setProperty("STATUS", rs.getString(7));
				// load SerialPort additional properties
				loadComponentProperties(p, conn);
				list.add(p);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}
	
	/**
	 * Same shape as the other list getters: an empty list when there are none, with extra
	 * properties loaded for each row.
	 */
	public List<Component> getSounds(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, a.manufacturer_c, b.status_c FROM component_t a, sound_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Sound s = new Sound();
				s.setId(rs.getLong(1));
				s.setDeviceID(rs.getLong(2));
				s.setName(rs.getString(3));
				s.setProperty("MANUFACTURER", rs.getString(4));
				s.setProperty("STATUS", rs.getString(5));
				// load Sound additional properties
				loadComponentProperties(s, conn);
				list.add(s);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}
	
	/**
	 * Returns an empty list when the device has no USB controllers. The inner join drops any
	 * component without a usb_controllers_t row.
	 */
	public List<Component> getUSBControllers(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, a.manufacturer_c, b.status_c FROM component_t a, usb_controllers_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				USBController uc = new USBController();
				uc.setId(rs.getLong(1));
				uc.setDeviceID(rs.getLong(2));
				uc.setName(rs.getString(3));
				uc.setProperty("MANUFACTURER", rs.getString(4));
				uc.setProperty("STATUS", rs.getString(5));
				// load USBController additional properties
				loadComponentProperties(uc, conn);
				list.add(uc);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}
	
	/**
	 * No manufacturer is selected, so each hub carries only STATUS and its stored extra
	 * properties.
	 */
	public List<Component> getUSBHubs(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, b.status_c FROM component_t a, usb_hubs_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				USBHub uc = new USBHub();
				uc.setId(rs.getLong(1));
				uc.setDeviceID(rs.getLong(2));
				uc.setName(rs.getString(3));
				uc.setProperty("STATUS", rs.getString(4));
				// load USBHub additional properties
				loadComponentProperties(uc, conn);
				list.add(uc);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}
	
	/**
	 * ADAPTER_RAM holds the number insertVideo stored after dividing by 1024*1024, and
	 * INSTALL_DATE is a java.sql.Date or null.
	 */
	public List<Component> getVideos(long deviceID, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "SELECT a.COMPONENT_ID_C, a.device_id_c, a.NAME_C, b.adapter_compatibility_c, b.adapter_ram_c, b.horizontal_resolution_c, b.vertical_resolution_c, b.driver_version_c, b.install_date_c, b.status_c FROM component_t a, video_t b where a.COMPONENT_ID_C=b.component_id_c and a.device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Video v = new Video();
				v.setId(rs.getLong(1));
				v.setDeviceID(rs.getLong(2));
				v.setName(rs.getString(3));
				
				v.setProperty("ADAPTER_COMPATIBILITY", rs.getString(4));
				v.setProperty("ADAPTER_RAM", rs.getLong(5));
				v.setProperty("HORIZONTAL_RESOLUTION", rs.getInt(6));
				v.setProperty("VERTICAL_RESOLUTION", rs.getInt(7));
				v.setProperty("DRIVER_VERSION", rs.getString(8));
				v.setProperty("INSTALL_DATE", rs.getDate(9));
				v.setProperty("STATUS", rs.getString(10));
				// load Video additional properties
				loadComponentProperties(v, conn);
				list.add(v);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}

	/**
	 * config must not be null, because its offset and limit are read while the query is built.
	 * Lists this customer's computers that have at least one component with exactly that name.
	 * Each result carries only the ID, display name, domain and, as its count, how many such
	 * components it has; a computer with two matching components gets count 2.
	 */
	public PagingLoadResult<Computer> getComputersByHardware(String hardwareName, PagingLoadConfig config) throws SQLException,
	NamingException {
		List<Computer> list = new ArrayList<Computer>();
		String pagingSql = SQL
		.getInstance()
		.getPagingSQL(
				"SELECT a.device_id_c, a.display_name_c, a.domain_c, count(b.name_c) FROM computer_t a, component_t b, device_t c WHERE a.device_id_c=b.device_id_c AND b.name_c=? AND a.device_id_c=c.device_id_c AND c.customer_id_c=? GROUP BY a.device_id_c, a.display_name_c, a.domain_c",
				config.getOffset(), config.getLimit());
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			stmt = conn.prepareStatement(pagingSql);
			stmt.setString(1, hardwareName);
			stmt.setLong(2, getCustomerID());
			rs = stmt.executeQuery();

			while (rs.next()) {
				Computer c = new Computer();
				c.setId(rs.getLong(1));
				c.setDisplayName(rs.getString(2));
				c.setDomain(rs.getString(3));
				c.setCount(rs.getLong(4));
				list.add(c);
			}

			stmt.close();
			// Counts distinct devices with a matching component, independent of the page.
			stmt = conn
			.prepareStatement("SELECT count(distinct a.device_id_c) FROM device_t a, component_t b WHERE a.device_id_c=b.device_id_c AND b.name_c=? AND a.customer_id_c=? ");
			stmt.setString(1, hardwareName);
			stmt.setLong(2, getCustomerID());
			int totalLength = getRecordCount(stmt);
			return new BasePagingLoadResult<Computer>(list, config.getOffset(), totalLength);
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
	}

	/**
	 * Gives no column list, so component_property_t must have exactly three columns in the order
	 * component ID, name, value. Returns false without inserting when the component belongs to
	 * another customer.
	 */
	public boolean addComponentProperty(ComponentProperty property) throws NamingException, SQLException {
		String sql = "INSERT INTO component_property_t VALUES(?,?,?)";
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = getConnection();
			if (!isCustomerComponent(property.getComponentID(), conn))
				return false;
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, property.getComponentID());
			stmt.setString(2, property.getName());
			stmt.setString(3, property.getValue());
			stmt.executeUpdate();
		} finally {
			DBUtils.close(conn, stmt, null);
		}
		return true;
	}

	/**
	 * Writes one scan's hardware and software differences as history rows under
	 * changes.getHistoryID(), and raises at most one hardware alert and one software alert. An
	 * alert type is raised only if the device's alert settings enable it and the scan is not
	 * all-new. Each added or removed item adds one line of alert text, so two added disks and one
	 * removed printer give a three-line hardware alert.
	 */
	public void storeComputerChanges(ComputerChanges changes) throws NamingException, SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = getConnection();
			List<Component> addedHardware = changes.getAddedHardware();
			List<Component> removedHardware = changes.getRemovedHardware();
			List<SoftwareItem> addedSoftware = changes.getAddedSoftware();
			List<SoftwareItem> removedSoftware = changes.getRemovedSoftware();
			// check HW changes
			AlertSettings aS = DaoManager.getInstance().getAgentDao(getCustomerID()).getAlertSettings(changes.getDeviceID());
			// A null AlertSettings turns both alert types off, and isAllNew overrides both flags,
			// so an all-new scan only records history.
			boolean isHardwareChanged = aS != null ? aS.isHardwareChangesAlertEnabled() : false;
			if (changes.isAllNew())
				isHardwareChanged = false;
			StringBuilder hardwareBuffer = new StringBuilder();

			// save hardware changes into the history
			stmt = conn.prepareStatement("INSERT INTO hardware_history_t VALUES(?,?,?,?,?)");
			// Added and removed items share one statement and one batch, told apart by the flag in
			// the fifth column. The VALUES list relies on the table's own column order.
			for (Component c : addedHardware) {
				stmt.setLong(1, changes.getHistoryID());
				stmt.setString(2, c.getName());
				stmt.setString(3, c.getHardwareType());
				stmt.setString(4, c.getManufacturer());
				stmt.setBoolean(5, true);
				stmt.addBatch();
				if (isHardwareChanged)
					hardwareBuffer.append("Hardware \"").append(c.getName()).append("\" added. \n");
			}
			for (Component c : removedHardware) {
				stmt.setLong(1, changes.getHistoryID());
				stmt.setString(2, c.getName());
				stmt.setString(3, c.getHardwareType());
				stmt.setString(4, c.getManufacturer());
				stmt.setBoolean(5, false);
				stmt.addBatch();
				if (isHardwareChanged)
					hardwareBuffer.append("Hardware \"").append(c.getName()).append("\" removed. \n");
			}
			// The batch runs before the alert is raised, so the history rows are already written
			// if addAlert fails.
			stmt.executeBatch();
			// An empty buffer means either alerts are off or nothing changed, and then no alert is
			// sent.
			if (hardwareBuffer.length() > 0) {
				// generate hardware change alert
				Alert al = new Alert();
				al.setTimestamp(new java.util.Date());
				// Both change alerts use type 0 and severity 0. The timestamp is the time of this
				// call, not the scan time.
				al.setType(0);
				al.setAgentID((changes.getDeviceID()));
				al.setSeverity(0);
				al.setComments(hardwareBuffer.toString());
				AlertsManager.getInstance().addAlert(al, getCustomerID());
			}
			// check SW changes
			StringBuilder softwareBuffer = new StringBuilder();
			boolean isSoftwareChanged = aS != null ? aS.isSoftwareChangesAlertEnabled() : false;
			if (changes.isAllNew())
				isSoftwareChanged = false;
			// save software changes into the history
			stmt.close();
			// The previous statement was closed just above before this variable is reassigned,
			// because the finally block closes only the last one.
			stmt = conn.prepareStatement("INSERT INTO software_history_t VALUES(?,?,?,?,?)");
			for (SoftwareItem item : addedSoftware) {
				stmt.setLong(1, changes.getHistoryID());
				stmt.setString(2, item.getSoftware().getName());
				stmt.setString(3, item.getSoftware().getVersion());
				stmt.setString(4, item.getSoftware().getManufacturer());
				stmt.setBoolean(5, true);
				stmt.addBatch();
				if (isSoftwareChanged)
					softwareBuffer.append("Software \"").append(item.getSoftware().getName()).append("\" added. \n");
			}
			for (SoftwareItem item : removedSoftware) {
				stmt.setLong(1, changes.getHistoryID());
				stmt.setString(2, item.getSoftware().getName());
				stmt.setString(3, item.getSoftware().getVersion());
				stmt.setString(4, item.getSoftware().getManufacturer());
				stmt.setBoolean(5, false);
				stmt.addBatch();
				if (isSoftwareChanged)
					softwareBuffer.append("Software \"").append(item.getSoftware().getName()).append("\" removed. \n");
			}
			stmt.executeBatch();
			if (softwareBuffer.length() > 0) {
				// generate software change alert
				Alert al = new Alert();
				al.setType(0);
				al.setAgentID(changes.getDeviceID());
				al.setSeverity(0);
				al.setTimestamp(new java.util.Date());
				al.setComments(softwareBuffer.toString());
				AlertsManager.getInstance().addAlert(al, getCustomerID());
			}
		} finally {
			DBUtils.close(conn, stmt, null);
		}
	}

	/**
	 * Builds one entry per history_t row for the device, with four extra queries each for added
	 * and removed hardware and software. Columns are read by position from select *, so column 1
	 * must be the history ID and column 3 the timestamp, matching the insert in storeScanHistory.
	 * No customer filter is applied.
	 */
	public List<ComputerChanges> getChangesHistory(long deviceID) throws NamingException, SQLException {
		List<ComputerChanges> list = new ArrayList<ComputerChanges>();
		Connection conn = null;
		String sql = "select * from history_t where device_id_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				long historyID = rs.getLong(1);
				Timestamp timestamp = rs.getTimestamp(3);
				ComputerChanges h = new ComputerChanges();
				h.setTimestamp(timestamp);
				List<Component> addedHW = loadHardwareHistory(historyID, true, conn);
				List<Component> removedHW = loadHardwareHistory(historyID, false, conn);
				List<SoftwareItem> addedSW = loadSoftwareHistory(historyID, true, conn);
				List<SoftwareItem> removedSW = loadSoftwareHistory(historyID, false, conn);
				h.setAddedHardware(addedHW);
				h.setRemovedHardware(removedHW);
				h.setAddedSoftware(addedSW);
				h.setRemovedSoftware(removedSW);
				list.add(h);
			}
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
		return list;
	}

	/**
	 * Rebuilds each entry as a SoftwareItem that holds a CustomerSoftwareInfo wrapping a Software.
	 * Only name, version and manufacturer are filled, from columns 2 to 4 in the order
	 * storeComputerChanges wrote them.
	 */
	private List<SoftwareItem> loadSoftwareHistory(long historyID, boolean added, Connection conn) throws SQLException {
		List<SoftwareItem> list = new ArrayList<SoftwareItem>();
		String sql = "select * from software_history_t where history_id_c=? AND added_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, historyID);
			stmt.setBoolean(2, added);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Software s = new Software();
				s.setName(rs.getString(2));
				s.setVersion(rs.getString(3));
				s.setManufacturer(rs.getString(4));
				SoftwareItem item = new SoftwareItem();
				CustomerSoftwareInfo info = new CustomerSoftwareInfo();
				info.setSoftware(s);
				item.setCustomerSoftwareInfo(info);
				list.add(item);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}

	/**
	 * Columns 2 to 4 hold name, hardware type and manufacturer, in the order storeComputerChanges
	 * binds them. The rebuilt components have no IDs.
	 */
	private List<Component> loadHardwareHistory(long historyID, boolean added, Connection conn) throws SQLException {
		List<Component> list = new ArrayList<Component>();
		String sql = "select * from hardware_history_t where history_id_c=? AND added_c=?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, historyID);
			stmt.setBoolean(2, added);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Component c = new Component();
				c.setName(rs.getString(2));
				c.setHardwareType(rs.getString(3));
				c.setManufacturer(rs.getString(4));
				list.add(c);
			}
		} finally {
			DBUtils.close(null, stmt, rs);
		}
		return list;
	}

	/**
	 * Creates the history_t row for one scan and returns its new ID. As getChangesHistory shows,
	 * history_id_c in the hardware and software history tables refers to this value.
	 */
	public long storeScanHistory(Computer computer) throws NamingException, SQLException {
		Connection conn = null;
		String sql = "insert into history_t VALUES(?,?,?)";
		PreparedStatement stmt = null;
		long id = Dao.nextID();
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, id);
			stmt.setLong(2, computer.getId());
			stmt.setTimestamp(3, new Timestamp(computer.getScanTime().getTime()));
			stmt.executeUpdate();
		} finally {
			DBUtils.close(conn, stmt, null);
		}
		return id;
	}

	/**
	 * Deletes only if the device belongs to this customer. Another customer's ID matches nothing,
	 * and no error is raised.
	 */
	public void deleteDevice(long deviceID) throws NamingException, SQLException {
		Connection conn = null;
		String sql = "DELETE FROM device_t WHERE device_id_c=? AND customer_id_c=?";
		PreparedStatement stmt = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			stmt.setLong(2, getCustomerID());
			stmt.execute();
		} finally {
			DBUtils.close(conn, stmt, null);
		}
	}

	/**
	 * Not scoped to a customer: returns every device type, reading the code from column 1 and the
	 * name from column 2.
	 */
	public List<DeviceType> getDeviceTypes() throws NamingException, SQLException {
		List<DeviceType> list = new ArrayList<DeviceType>();
		String sql = "select * from device_type_t";
		Connection conn = getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int code = rs.getInt(1);
				String type = rs.getString(2);
				list.add(new DeviceType(code, type));
			}
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
		return list;
	}

	/**
	 * Assigns a fresh ID to the passed device before inserting, so the caller can read it
	 * afterwards. The customer column is taken from the device object, and no scan time is
	 * written. Extra properties are then inserted on the same connection, and the method returns
	 * true whenever nothing is thrown.
	 */
	public boolean addDevice(Device device) throws NamingException, SQLException {
		Connection conn = null;
		String sql = "insert into device_t(device_id_c, name_c, customer_id_c, manufacturer_c, type_c, manual_c) VALUES(?,?,?,?,?,?)";
		PreparedStatement stmt = null;
		long deviceID = Dao.nextID();
		device.setId(deviceID);

		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			stmt.setString(2, device.getName());
			stmt.setLong(3, device.getCustomerID());
			stmt.setString(4, device.getManufacturer());
			stmt.setInt(5, device.getType().getCode());
			stmt.setBoolean(6, device.isManual());
			stmt.executeUpdate();
			// insert device additional properties
			insertDeviceProperties(device, conn);

		} finally {
			DBUtils.close(conn, stmt, null);
		}
		return true;
	}

	/**
	 * Returns false when no row matched both the ID and this customer, and in that case leaves
	 * properties untouched. Otherwise extra properties are replaced wholesale: every old row is
	 * deleted, then the current map is inserted, so a property missing from the map is removed.
	 */
	public boolean modifyDevice(Device device) throws NamingException, SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement("update device_t set name_c=?, manufacturer_c=?, type_c=? where device_id_c=? AND customer_id_c=?");
			stmt.setString(1, device.getName());
			stmt.setString(2, device.getManufacturer());
			stmt.setInt(3, device.getType().getCode());
			stmt.setLong(4, device.getId());
			stmt.setLong(5, getCustomerID());
			if (stmt.executeUpdate() == 0)
				return false;
			// delete and recreate device additional properties
			deleteDeviceProperties(device.getId(), conn);
			insertDeviceProperties(device, conn);
			return true;
		} finally {
			DBUtils.close(conn, stmt, null);
		}
	}

	/**
	 * Removes every extra property of the device. modifyDevice calls it right before re-inserting
	 * the current set.
	 */
	private void deleteDeviceProperties(long deviceID, Connection conn) throws SQLException {
		String sql = "delete from device_property_t where device_id_c=?";
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, deviceID);
			stmt.executeUpdate();
		} finally {
			DBUtils.close(null, stmt, null);
		}
	}

	/**
	 * Batches one row per entry of getAdditionalProperties(), and an empty map still runs an empty
	 * batch. No column list is given, so the table's columns must be device ID, name, value in
	 * that order.
	 */
	private void insertDeviceProperties(Device device, Connection conn) throws SQLException {
		String sql = "INSERT INTO device_property_t VALUES(?,?,?)";
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			for (Map.Entry<String, String> prop : device.getAdditionalProperties().entrySet()) {
				String name = prop.getKey();
				String value = prop.getValue();
				stmt.setLong(1, device.getId());
				stmt.setString(2, name);
				stmt.setString(3, value);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} finally {
			DBUtils.close(null, stmt, null);
		}
	}

	/**
	 * Batches one delete per ID, each limited to this customer. IDs of other customers delete
	 * nothing, and the method still returns true.
	 */
	public boolean removeDevices(List<Long> deviceIDs) throws NamingException, SQLException {
		String sql = "DELETE FROM device_t WHERE device_id_c=? AND customer_id_c=?";
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			for (Long id : deviceIDs) {
				stmt.setLong(1, id);
				stmt.setLong(2, getCustomerID());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} finally {
			DBUtils.close(conn, stmt, null);
		}
		return true;
	}

	/**
	 * Get list of device manufacturers, optionally filtered by a substring
	 * 
	 * @param config
	 * @param filter
	 * @return
	 * @throws NamingException
	 * @throws SQLException
	 */
	public PagingLoadResult<String> getDeviceManufacturers(PagingLoadConfig config, String filter) throws NamingException, SQLException {
		List<String> list = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();

			// The filter is upper-cased, wrapped in % signs and compared with the upper-cased
			// column, so "abc" becomes "%ABC%" and matches any manufacturer containing abc in any
			// case. A null filter adds no condition and binds only the customer ID.
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("select distinct d.manufacturer_c from device_t d where d.customer_id_c = ? ");
			if (filter != null)
				sqlBuffer.append(" and upper( d.manufacturer_c ) like ?");

			String pagingSQL = sqlBuffer.toString();

			// Paging wraps the unpaged text, and the count query below uses the unpaged buffer, so
			// the total covers all distinct manufacturers that match the filter.
			if (config != null)
				pagingSQL = SQL.getInstance().getPagingSQL(sqlBuffer.toString(), config.getOffset(), config.getLimit());
			stmt = conn.prepareStatement(pagingSQL);

			stmt.setLong(1, getCustomerID());
			if (filter != null)
				stmt.setString(2, "%" + filter.toUpperCase() + "%");

			rs = stmt.executeQuery();

			while (rs.next()) {
				list.add(rs.getString(1));
			}

			stmt.close();
			stmt = conn.prepareStatement("select count(*) from ( " + sqlBuffer + " ) t");
			stmt.setLong(1, getCustomerID());
			if (filter != null)
				stmt.setString(2, "%" + filter.toUpperCase() + "%");
			int totalLength = getRecordCount(stmt);
			return new BasePagingLoadResult<String>(list, config == null ? 0 : config.getOffset(), totalLength);
		} finally {
			DBUtils.close(conn, stmt, rs);
		}
	}

	/**
	 * Returns one type of component for this customer's device. The result is null when the device
	 * belongs to another customer, when the type is BATTERY or unknown, or when any exception
	 * occurs, which is logged. Single-valued types come back as a one-element list whose element
	 * is null if the device has none.
	 */
	public List<Component> getComponentsByDevice(long deviceID, String componentType) {
		Connection conn = null;

		try {
			conn = getConnection();
			// Runs first, so nothing is read for a device of another customer.
			if (!isCustomerDevice(deviceID, conn))
				return null;

			/**
			 * BATTERY, BIOS, CD_ROM, HARDDISK, KEYBOARD, MONITOR, MOTHERBOARD, NETWORK_ADAPTER, POINTING_DEVICE, PRINTER, PROCESSORS, SERIAL_PORT, SOUND, USB_CONTROLLERS, USB_HUBS, VIDEO
			 */
			// BATTERY
			if ("BATTERY".equals(componentType)) {
				// BATTERY is listed as a type but has no table here, so it returns null like an
				// unknown type.
				return null;
			} else if ("BIOS".equals(componentType)) {
				BIOS bios = getBIOS(deviceID, conn);
				List<Component> list = new ArrayList<Component>();
				list.add(bios);
				return list;
			} else if ("CD_ROM".equals(componentType)) {
				return getCDRoms(deviceID, conn);
			} else if ("HARDDISK".equals(componentType)) {
				return getHardDisks(deviceID, conn);
			} else if ("KEYBOARD".equals(componentType)) {
				Keyboard keyboard = getKeyboard(deviceID, conn);
				List<Component> list = new ArrayList<Component>();
				list.add(keyboard);
				return list;
			} else if ("MONITOR".equals(componentType)) {
				return getMonitors(deviceID, conn);
			} else if ("MOTHERBOARD".equals(componentType)) {
				Motherboard motherboard = getMotherboard(deviceID, conn);
				List<Component> list = new ArrayList<Component>();
				list.add(motherboard);
				return list;
			} else if ("NETWORK_ADAPTER".equals(componentType)) {
				return getNetworkAdapters(deviceID, conn);
			} else if ("POINTING_DEVICE".equals(componentType)) {
				PointingDevice pd = getPointingDevice(deviceID, conn);
				List<Component> list = new ArrayList<Component>();
				list.add(pd);
				return list;
			} else if ("PRINTER".equals(componentType)) {
				return getPrinters(deviceID, conn);
			} else if ("PROCESSORS".equals(componentType)) {
				return getProcessors(deviceID, conn);
			} else if ("SERIAL_PORT".equals(componentType)) {
				return getSerialPorts(deviceID, conn);
			} else if ("SOUND".equals(componentType)) {
				return getSounds(deviceID, conn);
			} else if ("USB_CONTROLLERS".equals(componentType)) {
				return getUSBControllers(deviceID, conn);
			} else if ("USB_HUBS".equals(componentType)) {
				return getUSBHubs(deviceID, conn);
			} else if ("VIDEO".equals(componentType)) {
				return getVideos(deviceID, conn);
			} else
				return null;
		} catch (Exception e) {
			_logger.error("error", e);
			return null;
		} finally {
			DBUtils.close(conn, null, null);
		}
	}

	/**
	 * Adds the given devices as assets of the ticket
	 * 
	 * @param ticketID
	 * @param assets
	 * @return
	 */
	public boolean addTicketAssets(long ticketID, List<Device> assets) {
		// The ticket DAO was created with this instance's customer ID, and the call passes its
		// result straight through.
		return _ticketDao.addTicketAssets(ticketID, assets);
	}

	/**
	 * Get list of devices assigned to the ticket
	 * 
	 * @param ticketID
	 * @return
	 */
	public List<Device> getTicketAssets(long ticketID) {
		return _ticketDao.getTicketAssets(ticketID);
	}

	/**
	 * Get List of Tickets for given device
	 * 
	 * @param assetID
	 * @param start
	 * @param length
	 * @param tickets
	 * @return
	 */
	public int getAssetTickets(long assetID, int start, int length, List<Ticket> tickets) {
		return _ticketDao.getAssetTickets(assetID, start, length, tickets);
	}

	/**
	 * Get IDs of the tickets for given device
	 * 
	 * @param assetID
	 * @return
	 * @throws SQLException
	 */
	public List<Long> getAssetTickets(long assetID) throws SQLException {
		return _ticketDao.getAssetTickets(assetID);
	}

	/**
	 * Links the given tickets to the device
	 * 
	 * @param assetID
	 * @param ids
	 * @throws SQLException
	 */
	public void addAssetTickets(long assetID, List<Long> ids) throws SQLException {
		_ticketDao.addAssetTickets(assetID, ids);
	}
}
