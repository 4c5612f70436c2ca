/*
 * Holds a single, lazily built registry that maps a logical table key to a TableObject describing
 * one database table: its logical name, its physical table name and its searchable columns.
 * getInstance creates the instance once, and the constructor fills the map by calling one builder
 * per table. Each builder creates a TableObject, adds its columns with addColumn and stores it
 * under a key equal to the logical name it gave the TableObject. Callers read the whole registry
 * through getTableConstruction, and no code here changes it after construction.
 */
package com.allarel.server;

import com.allarel.web.client.search.ColumnTypes;
import com.allarel.web.client.search.SearchTypes;

import java.util.HashMap;

public class DBConstruction implements SearchTypes, ColumnTypes
{  
	/**
	 * Physical table names used by the builders below; each builder uses a different one, so each
	 * registry key maps to exactly one of these, e.g. key HARDDISK maps to HARD_DISK_TABLE_NAME.
	 */
	public static final String DEVICE_TABLE_NAME = "device_t";
	public static final String COMPUTER_TABLE_NAME = "computer_t";
	public static final String COMPONENT_TABLE_NAME = "component_t";
	public static final String MONITOR_TABLE_NAME = "monitor_t";
	public static final String BIOS_TABLE_NAME = "bios_t";
	public static final String MOTHER_BOARD_TABLE_NAME = "motherboard_t";
	public static final String PROCESSOR_TABLE_NAME = "processor_t";
	public static final String INSTALLED_SOFTWARE_TABLE_NAME = "installed_software_t";
	public static final String SOFTWARE_TABLE_NAME = "software_t";
	public static final String POINTING_DEVICE_TABLE_NAME = "pointing_device_t";
	public static final String SERIAL_PORT_TABLE_NAME = "serial_port_t";
	public static final String USB_HUBS_TABLE_NAME = "usb_hubs_t";
	public static final String KEYBOARD_TABLE_NAME = "keyboard_t";
  public static final String VIDEO_TABLE_NAME = "video_t";
  public static final String NETWORK_ADAPTER_TABLE_NAME = "network_adapter_t";
  public static final String USB_CONTROLLERS_TABLE_NAME = "usb_controllers_t";
  public static final String SOUND_TABLE_NAME = "sound_t";
  public static final String CD_ROM_TABLE_NAME = "cd_rom_t";
  public static final String HARD_DISK_TABLE_NAME = "hard_disk_t";
  
  /**
   * Registry keyed by logical table name. Keys are case sensitive and mixed: device, computer,
   * component, software and installed_software are lower case, the rest upper case (e.g.
   * PROCESSORS, HARDDISK), so lookups must use the exact spelling the builder stored.
   */
  private HashMap<String, TableObject> _tableConstruction;

  /**
   * Set once by getInstance and never reset, so every caller shares one registry.
   */
  private static DBConstruction _instance = null;
  
  /**
   * Private, so getInstance is the only way to obtain the registry; the map is fully built before
   * this returns.
   */
  private DBConstruction() {
    initTableConstruction();
  }
  
  /**
   * Returns the live map held by the singleton rather than a copy, so any change a caller makes is
   * visible to every other caller.
   */
  public HashMap<String, TableObject> getTableConstruction() {
    return _tableConstruction;
  }
  
  /**
   * Synchronized so two threads arriving together cannot both see null and build two registries;
   * after the first call the same instance is returned every time.
   */
  public synchronized static DBConstruction getInstance() {
    if (_instance == null) {
      _instance = new DBConstruction();
    }
    return _instance;
  }
  
  private void initTableConstruction() {
    // The map must exist before the builders run because each one puts its table into it. All
    // nineteen keys are distinct, so the call order below does not change the contents; a builder
    // reusing an existing key would replace the earlier entry.
    _tableConstruction = new HashMap<String, TableObject>();
    buildDeviceTable();
    buildComputerTable();
    buildComponentTable();
    buildMonitorTable();    
    buildBiosTable();
    buildMotherboardTable();
    buildProcessorTable();
    buildInstalledSoftwareTable();
    buildSoftwareTable();
    buildPointingDeviceTable();
    buildSerialPortTable();
    buildUsbHubsTable();
    buildKeyboardTable();
    buildVideoTable();
    buildNetworkAdapterTable();
    buildUsbControllersTable();
    buildSoundTable();
    buildCdRomTable();
    buildHardDiskTable();
  }
  
  private void buildDeviceTable() {
    TableObject device = new TableObject("device", DEVICE_TABLE_NAME);
    // In every builder the first addColumn argument is the logical column name and the second the
    // physical column; the numeric code and the flag are passed to TableObject unchanged and are
    // not interpreted in this class.
    device.addColumn("name", "name_c", 2, true);
    device.addColumn("manufacturer", "manufacturer_c", 2, true);
    
    _tableConstruction.put("device",device);    
  }

  private void buildInstalledSoftwareTable() {
    TableObject installed_software = new TableObject("installed_software", INSTALLED_SOFTWARE_TABLE_NAME);
    // The logical name install_date and the physical column installDate_c are spelled differently,
    // so searches must use install_date.
    installed_software.addColumn("install_date", "installDate_c", 3, true);    
    _tableConstruction.put("installed_software",installed_software);
  }  

  
  private void buildSoftwareTable() {
    TableObject software = new TableObject("software", SOFTWARE_TABLE_NAME);
    software.addColumn("name", "name_c", 2, true);
    software.addColumn("version", "version_c", 2, true);    
    software.addColumn("publisher", "publisher_c", 2, true);    
    _tableConstruction.put("software",software);
  }  
    
  private void buildPointingDeviceTable()
  {
    TableObject pointing_device = new TableObject("POINTING_DEVICE", POINTING_DEVICE_TABLE_NAME);
    pointing_device.addColumn("NUMBER_OF_BUTTONS", "number_of_buttons_c", 5, true);
    pointing_device.addColumn("HANDEDNESS", "handedness_c", 2, true);
    pointing_device.addColumn("DEVICE_INTERFACE", "device_interface_c", 2, true);
    pointing_device.addColumn("POINTING_TYPE", "pointing_type_c", 2, true);
    pointing_device.addColumn("STATUS", "status_c", 2, true);
    _tableConstruction.put("POINTING_DEVICE",pointing_device);
  }
  
  
  
  private void buildSerialPortTable()
  {
    TableObject serial_port = new TableObject("SERIAL_PORT", SERIAL_PORT_TABLE_NAME);
    serial_port.addColumn("BINARY_DATA_TRANSFERED", "binary_data_transfered_c", 4, true);
    serial_port.addColumn("MAX_BAUD_RATE", "max_baud_rate_c", 6, true);
    serial_port.addColumn("STATUS", "status_c", 2, true);
    _tableConstruction.put("SERIAL_PORT",serial_port);
  }
  
  
  private void buildUsbHubsTable()
  {
    TableObject usb_hubs = new TableObject("USB_HUBS", USB_HUBS_TABLE_NAME);
    usb_hubs.addColumn("STATUS", "status_c", 2, true);
    _tableConstruction.put("USB_HUBS",usb_hubs);
  }

  private void buildKeyboardTable()
  {
    TableObject keyboard_table = new TableObject("KEYBOARD", KEYBOARD_TABLE_NAME);
    keyboard_table.addColumn("STATUS", "status_c", 2, true);
    keyboard_table.addColumn("DESCRIPTION", "description_c", 2, true);
    _tableConstruction.put("KEYBOARD",keyboard_table);
  }

  private void buildVideoTable()
  {
    TableObject video = new TableObject("VIDEO", VIDEO_TABLE_NAME);
    video.addColumn("ADAPTER_COMPATIBILITY", "adapter_compatibility_c", 2, true);
    video.addColumn("ADAPTER_RAM", "adapter_ram_c", 6, true);
    video.addColumn("HORIZONTAL_RESOLUTION", "horizontal_resolution_c", 5, true);
    video.addColumn("VERTICAL_RESOLUTION", "vertical_resolution_c", 5, true);
    video.addColumn("DRIVER_VERSION", "driver_version_c", 2, true);
    video.addColumn("INSTALL_DATE", "install_date_c", 3, true);
    video.addColumn("STATUS", "status_c", 2, true);
    _tableConstruction.put("VIDEO",video);
  }

  private void buildNetworkAdapterTable()
  {
    // Registered under NETWORK_ADAPTER with its own physical table; the local variable name has no
    // effect on what is stored.
    TableObject video = new TableObject("NETWORK_ADAPTER", NETWORK_ADAPTER_TABLE_NAME);
    video.addColumn("MAC", "mac_c", 2, true);
    video.addColumn("DNS_DOMAIN", "dns_domain_c", 2, true);
    video.addColumn("DNS_HOST_NAME", "dns_host_name_c", 2, true);
    video.addColumn("DHCP_ENABLED", "dhcp_enabled_c", 4, true);
    video.addColumn("DHCP_LEASE_OBTAINED", "dhcp_lease_obtained_c", 3, true);
    video.addColumn("DHCP_LEASE_EXPIRES", "dhcp_lease_expires_c", 3, true);
    video.addColumn("DHCP_SERVER", "dhcp_server_c", 2, true);
    // The logical DEFAULT_GATEWAY column is stored in dhcp_default_gateway_c, so here the logical
    // and physical names do not match word for word.
    video.addColumn("DEFAULT_GATEWAY", "dhcp_default_gateway_c", 2, true);
    _tableConstruction.put("NETWORK_ADAPTER",video);
  }

  private void buildUsbControllersTable()
  {
    TableObject usb_controllers = new TableObject("USB_CONTROLLERS", USB_CONTROLLERS_TABLE_NAME);
    usb_controllers.addColumn("STATUS", "status_c", 2, true);
    _tableConstruction.put("USB_CONTROLLERS",usb_controllers);
  }

  private void buildSoundTable()
  {
    TableObject sound = new TableObject("SOUND", SOUND_TABLE_NAME);
    sound.addColumn("STATUS", "status_c", 2, true);
    _tableConstruction.put("SOUND",sound);
  }

  private void buildCdRomTable()
  {
    TableObject cd_rom = new TableObject("CD_ROM", CD_ROM_TABLE_NAME);
    cd_rom.addColumn("STATUS", "status_c", 2, true);
    cd_rom.addColumn("DESCRIPTION", "description_c", 2, true);
    _tableConstruction.put("CD_ROM",cd_rom);
  }

  private void buildHardDiskTable()
  {
    // Logical name and key are the single word HARDDISK, while the constant is
    // HARD_DISK_TABLE_NAME; lookups must use HARDDISK.
    TableObject hard_disk = new TableObject("HARDDISK", HARD_DISK_TABLE_NAME);
    hard_disk.addColumn("STATUS", "status_c", 2, true);
    _tableConstruction.put("HARDDISK",hard_disk);
  }


  
  private void buildProcessorTable()
  {
    // The key is the plural PROCESSORS, unlike the singular table constant, so lookups by
    // PROCESSOR find nothing.
    TableObject processor_table = new TableObject("PROCESSORS", PROCESSOR_TABLE_NAME);
    processor_table.addColumn("PROCESSOR_TYPE", "processor_type_c", 2, true);
    processor_table.addColumn("NUMBER_OF_CORES", "number_of_cores_c", 5, true);
    processor_table.addColumn("SPEED", "speed_c", 6, true);
    processor_table.addColumn("STEPPING", "stepping_c", 2, true);
    processor_table.addColumn("FAMILY", "family_c", 2, true);
    processor_table.addColumn("SOCKET_DESIGNATION", "socket_designation_c", 2, true);
    processor_table.addColumn("VOLTAGE", "voltage_c", 7, true);
    processor_table.addColumn("DESCRIPTION", "description_c", 2, true);
    processor_table.addColumn("VERSION", "version_c", 2, true);
    processor_table.addColumn("STATUS", "status_c", 2, true);
    _tableConstruction.put("PROCESSORS",processor_table);
  }
  
  private void buildMotherboardTable()
  {
    TableObject mother_board = new TableObject("MOTHERBOARD", MOTHER_BOARD_TABLE_NAME);
    mother_board.addColumn("VERSION", "version_c", 2, true);
    mother_board.addColumn("PRODUCT", "product_c", 2, true);
    mother_board.addColumn("SERIAL_NUMBER", "serial_number_c", 2, true);
    _tableConstruction.put("MOTHERBOARD",mother_board);
  }
  
  private void buildMonitorTable()
  {
    TableObject desktop_monitor = new TableObject("MONITOR", MONITOR_TABLE_NAME);
    desktop_monitor.addColumn("MONITOR_TYPE", "monitor_type_c", 2, true);
    desktop_monitor.addColumn("HEIGHT", "height_c", 5, true);
    desktop_monitor.addColumn("WIDTH", "width_c", 5, true);
    desktop_monitor.addColumn("STATUS", "status_c", 2, true);
    _tableConstruction.put("MONITOR",desktop_monitor);
  }
  
  private void buildComponentTable() {
    TableObject component = new TableObject("component", COMPONENT_TABLE_NAME);
    component.addColumn("name", "name_c", 2, true);
    // Column names within one table mix case too: name is lower case and MANUFACTURER upper case,
    // and each must be used exactly as written.
    component.addColumn("MANUFACTURER", "manufacturer_c", 2, true);
    _tableConstruction.put("component",component);
  }
  
  private void buildComputerTable() {
    TableObject computer = new TableObject("computer", COMPUTER_TABLE_NAME);
    computer.addColumn("model", "model_c", 2, true);    
    computer.addColumn("total_memory", "total_memory_c", 6, true);
    computer.addColumn("domain", "domain_c", 2, true);
    computer.addColumn("identifying_number", "identifying_number_c", 2, true);
    _tableConstruction.put("computer",computer);
  }
  
  private void buildBiosTable() {
    TableObject desktop_bios = new TableObject("BIOS", BIOS_TABLE_NAME);
    desktop_bios.addColumn("VERSION", "version_c", 2, true);
    desktop_bios.addColumn("RELEASE_DATE", "release_date_c", 3, true);
    // The logical INSTALL_DATE column is stored in installation_year_c, so this column's logical
    // and physical names differ.
    desktop_bios.addColumn("INSTALL_DATE", "installation_year_c", 3, true);
    desktop_bios.addColumn("STATUS", "status_c", 2, true);
    _tableConstruction.put("BIOS",desktop_bios);
  }
}
