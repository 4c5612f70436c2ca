/*
 * Builds GXT grids that show inventory search results, with one column layout per component style.
 * makeGrid picks a column builder by comparing the style string against fixed keys. Each builder
 * lists a row-number column followed by ColumnConfigs whose ids must match property names of the
 * row models, then hands the ColumnModel to createGrid, which turns on striped rows.
 * getSearchTableModelByInventoryObject wraps a raw InventoryObject in its matching model class, so
 * the list overload of makeGrid can fill a store itself before delegating to the store overload.
 * Headers come from AppGlobal constants where one exists and from fixed English strings otherwise.
 */
package com.allarel.web.client.search.tableview;

import com.allarel.inventory.BIOS;
import com.allarel.inventory.CDRom;
import com.allarel.inventory.Component;
import com.allarel.inventory.Computer;
import com.allarel.inventory.ComputerBySoftware;
import com.allarel.inventory.CustomerSoftwareInfo;
import com.allarel.inventory.Device;
import com.allarel.inventory.HardDisk;
import com.allarel.inventory.InventoryObject;
import com.allarel.inventory.Keyboard;
import com.allarel.inventory.Monitor;
import com.allarel.inventory.Motherboard;
import com.allarel.inventory.NetworkAdapter;
import com.allarel.inventory.PointingDevice;
import com.allarel.inventory.Processor;
import com.allarel.inventory.SerialPort;
import com.allarel.inventory.Sound;
import com.allarel.inventory.USBController;
import com.allarel.inventory.USBHub;
import com.allarel.inventory.Video;
import com.allarel.web.client.AppGlobal;
import com.allarel.web.client.inventory.model.ComputerBySoftwareModel;
import com.allarel.web.client.inventory.model.DeviceModel;
import com.allarel.web.client.inventory.model.HardwareModel;
import com.allarel.web.client.inventory.model.SoftwareModel;
import com.allarel.web.client.search.tablemodel.BiosModel;
import com.allarel.web.client.search.tablemodel.CDRomModel;
import com.allarel.web.client.search.tablemodel.ComputerModel;
import com.allarel.web.client.search.tablemodel.HardDiskModel;
import com.allarel.web.client.search.tablemodel.KeyboardModel;
import com.allarel.web.client.search.tablemodel.MonitorModel;
import com.allarel.web.client.search.tablemodel.MotherboardModel;
import com.allarel.web.client.search.tablemodel.NetworkAdapterModel;
import com.allarel.web.client.search.tablemodel.PointingDeviceModel;
import com.allarel.web.client.search.tablemodel.ProcessorModel;
import com.allarel.web.client.search.tablemodel.SerialPortModel;
import com.allarel.web.client.search.tablemodel.SoundModel;
import com.allarel.web.client.search.tablemodel.USBControllerModel;
import com.allarel.web.client.search.tablemodel.USBHubModel;
import com.allarel.web.client.search.tablemodel.VideoModel;
import com.extjs.gxt.ui.client.data.BaseModel;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.RowNumberer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * create grid
 * 
 */

public class GridFactory {

	/**
	 * Converts each object to a row model, adds it to a new local store, then delegates to the
	 * store overload. An empty list yields a grid with no rows. A null element, or a type the
	 * converter does not list, makes it return null, and that null is passed to store.add.
	 */
	public static Grid  makeGrid(String currentStyle, List<InventoryObject> objects) {
		ListStore store = new ListStore();
		
		for (Iterator iter = objects.iterator(); iter.hasNext();) {
			InventoryObject element = (InventoryObject) iter.next();
			store.add(GridFactory.getSearchTableModelByInventoryObject(element));
		}
		return makeGrid(currentStyle, store);
	}

	/**
	 * Matching is exact, so callers must pass keys in the case shown: "computer" is lower case and
	 * the rest are upper case. Only "BIOS" is compared ignoring case, so "bios" or "Bios" also
	 * reach makeBiosGrid. Any other value, including null, falls through every branch and returns
	 * null.
	 */
	public static Grid  makeGrid(String currentStyle, ListStore store) {
		Grid grid = null;
		
		if ( "computer".equals(currentStyle)) {
			grid = makeComputersGrid(store);
		} else if ("MOTHERBOARD".equals(currentStyle)) {
			grid = makeMotherboardGrid(store);
		} else if ("PROCESSORS".equals(currentStyle)) {
			grid = makeProcessorGrid(store);
		} else if ("BIOS".equalsIgnoreCase(currentStyle)) {
			grid = makeBiosGrid(store);
		} else if ("MONITOR".equals(currentStyle)) {
			grid = makeMonitorGrid(store);
		} else if ("HARDDISK".equals(currentStyle)) {
			grid = makeHardDiskGrid(store);
		} else if ("CD_ROM".equals(currentStyle)) {
			grid = makeCdRomGrid(store);
		} else if ("POINTING_DEVICE".equals(currentStyle)) {
			grid = makePointingDeviceGrid(store);
		} else if ("SOUND".equals(currentStyle)) {
			grid = makeSoundGrid(store);
		} else if ("USB_CONTROLLERS".equals(currentStyle)) {
			grid = makeUsbControllersGrid(store);
		} else if ("NETWORK_ADAPTER".equals(currentStyle)) {
			grid = makeNetworkAdapterGrid(store);
		} else if ("VIDEO".equals(currentStyle)) {
			grid = makeVideoGrid(store);
		} else if ("KEYBOARD".equals(currentStyle)) {
			grid = makeKeyboardGrid(store);
		} else if ("USB_HUBS".equals(currentStyle)) {
			grid = makeUsbHubsGrid(store);
		} else if ("SERIAL_PORT".equals(currentStyle)) {
			grid = makeSerialPortGrid(store);
		}
		// Null here means the style was not recognised; a caller that uses the result directly
		// needs one of the keys above.
		return grid;
	}

	/**
	 * Creates a grid with striped rows.
	 */
	private static Grid createGrid(ListStore store, ColumnModel cm) {
		// Every builder goes through here, so striping applies to all grids; the caller's store is
		// bound as given.
		Grid grid = new Grid(store, cm);
		grid.setStripeRows(true);
		return grid;
	}
	
	/**
	 * Maps a raw inventory object to the model class whose properties the column ids read. Tests
	 * run top to bottom and the first match wins, so the specific hardware types are tried before
	 * the broader Device and Component checks. If a specific type is also a Device or Component,
	 * moving those two checks up would send it to the generic model instead.
	 */
	public static BaseModel getSearchTableModelByInventoryObject(InventoryObject object) {
		if(object instanceof Computer)
			return new ComputerModel(object);
		else if(object instanceof BIOS)
			return new BiosModel(object);
		else if(object instanceof CDRom)
			return new CDRomModel(object);
		else if(object instanceof HardDisk)
			return new HardDiskModel(object);
		else if(object instanceof Keyboard)
			return new KeyboardModel(object);
		else if(object instanceof Monitor)
			return new MonitorModel(object);
		else if(object instanceof Motherboard)
			return new MotherboardModel(object);
		else if(object instanceof NetworkAdapter)
			return new NetworkAdapterModel(object);
		else if(object instanceof PointingDevice)
			return new PointingDeviceModel(object);
		else if(object instanceof Processor)
			return new ProcessorModel(object);
		else if(object instanceof SerialPort)
			return new SerialPortModel(object);
		else if(object instanceof Sound)
			return new SoundModel(object);
		else if(object instanceof USBController)
			return new USBControllerModel(object);
		else if(object instanceof USBHub)
			return new USBHubModel(object);
		else if(object instanceof Video)
			return new VideoModel(object);
		else if(object instanceof Device)
			return new DeviceModel((Device)object);
		else if(object instanceof Component)
			return new HardwareModel((Component)object);
		else if(object instanceof CustomerSoftwareInfo)
			return new SoftwareModel((CustomerSoftwareInfo)object);
		else if(object instanceof ComputerBySoftware)
			return new ComputerBySoftwareModel((ComputerBySoftware)object);
		// Reached for null input, since instanceof is false for null, and for any type not listed
		// above.
		return null;
	}
	
	
	/**
	 * create computers columns
	 * @return Computers' column config
	 */
	private static List<ColumnConfig> createComputerColumns() {
		// Unlike every component layout, the computer layout has no computerName, status or count
		// column.
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();
		// The row-number column comes first in every layout here; it numbers rows in the view
		// rather than reading a model property.
		RowNumberer exp = new RowNumberer();
		configs.add(exp);
		// ColumnConfig takes the model property id, the header text and a width in pixels; the id
		// must match a property name of the row model for the cell to show a value.
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("domain", AppGlobal.getConstants().domain(), 120));
		configs.add(new ColumnConfig("memory", AppGlobal.getConstants().memory(), 120));
		configs.add(new ColumnConfig("model", AppGlobal.getConstants().model(), 120));
		configs.add(new ColumnConfig("type", AppGlobal.getConstants().type(), 120));
		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 120));
		return configs;
	}

	/**
	 * Create computers grid.
	 * @param store
	 * @return Grid for computers
	 */
	public static Grid makeComputersGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = createComputerColumns();
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		// The auto-expand column takes whatever width is left after the fixed widths, and its id
		// must equal a column id in the model. Only the computer grid sets one.
		grid.setAutoExpandColumn("manufacturer");
		return grid;
	}

	/**
	 * The columns from defaultGateWay to dnsHostname use fixed English headers rather than
	 * AppGlobal constants, so they stay in English whatever text the constants supply.
	 */
	private static Grid makeNetworkAdapterGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();
		configs.add(exp);

		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		// computerName labels the machine a component row belongs to; every component layout
		// includes it.
		configs.add(new ColumnConfig("computerName", AppGlobal.getConstants().computer(), 100));
		configs.add(new ColumnConfig("defaultGateWay", "DefaultGateWay", 100));
		configs.add(new ColumnConfig("dhcpLeaseExpires", "DHCPLeaseExpires", 95));

		configs.add(new ColumnConfig("dhcpLeaseObtained", "DHCPLeaseObtained", 100));
		configs.add(new ColumnConfig("dhcpServer", "DHCPServer", 100));
		configs.add(new ColumnConfig("dnsDomain", "DNSDomain", 100));
		configs.add(new ColumnConfig("dnsHostname", "DNSHostname", 80));

		configs.add(new ColumnConfig("mac",AppGlobal.getConstants().mac(), 80));
		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 200));
		// count, headed by the number_of_items constant, ends every component layout except the
		// serial port one.
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;
	}

	/**
	 * The name column is 320 pixels here, wider than the 200 used by the other layouts, and status
	 * is narrowed to 60.
	 */
	private static  Grid makeUsbControllersGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();
		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 320));
		configs.add(new ColumnConfig("computerName", AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 60));

		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 100));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;
	}

	/**
	 * Same five data columns and widths as makeHardDiskGrid: name, computer, status, manufacturer
	 * and count.
	 */
	private static Grid makeSoundGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();
		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName", AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 100));

		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 100));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;
	}

	/**
	 * Adds deviceInterface, numberOfButtons and pointingType between computerName and status, all
	 * with fixed English headers.
	 */
	private static Grid makePointingDeviceGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();
		configs.add(exp);

		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName", AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("deviceInterface", "DeviceInterface", 100));

		configs.add(new ColumnConfig("numberOfButtons", "NumberOfButtons", 100));
		configs.add(new ColumnConfig("pointingType", "PointingType", 100));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 100));

		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 100));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;
	}

	
	/**
	 * Same columns and widths as makeKeyboardGrid, with a description column before manufacturer.
	 */
	private static Grid makeCdRomGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();

		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName",AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 100));

		configs.add(new ColumnConfig("description",AppGlobal.getConstants().description(), 100));
		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 260));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;

	}

	/**
	 * Same columns and widths as makeSoundGrid; changing one does not change the other.
	 */
	private static Grid makeHardDiskGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();

		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName",AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 100));

		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 100));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;

	}

	/**
	 * height and width get 50 pixels each, while type and manufacturer get 180.
	 */
	private static Grid makeMonitorGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();
		configs.add(exp);

		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName", AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 100));

		configs.add(new ColumnConfig("type", AppGlobal.getConstants().type(), 180));

		configs.add(new ColumnConfig("height",AppGlobal.getConstants().height(), 50));

		configs.add(new ColumnConfig("width", AppGlobal.getConstants().width(), 50));

		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 180));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;
	}

	/**
	 * Also reached for the lower-case or mixed-case "bios" key. releaseDate and installDate use
	 * fixed headers, and version and manufacturer get 200 pixels each.
	 */
	private static Grid makeBiosGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();
		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName", AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 100));

		configs.add(new ColumnConfig("version", AppGlobal.getConstants().version(), 200));
		configs.add(new ColumnConfig("releaseDate", "ReleaseDate", 100));
		configs.add(new ColumnConfig("installDate", "InstallDate", 100));

		configs.add(new ColumnConfig("manufacturer", AppGlobal.getConstants().manufacturer(), 200));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;

	}

	/**
	 * Eleven data columns follow the row numberer, the most of any layout after video. The id
	 * "setpping" is used as written and must match the property name in the row model.
	 */
	private static Grid makeProcessorGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();
		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName", AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("description",AppGlobal.getConstants().description(), 200));

		configs.add( new ColumnConfig("family", AppGlobal.getConstants().family(), 50));

		configs.add(new ColumnConfig("socketDesignation", "SocketDesignation",100));

		configs.add(new ColumnConfig("version", AppGlobal.getConstants().version(), 100));

		configs.add(new ColumnConfig("speed", "Speed", 50));
		// The header repeats the id's spelling, so renaming either one alone leaves the header and
		// the column id out of step.
		configs.add(new ColumnConfig("setpping", "Setpping", 100));
		configs.add(new ColumnConfig("type", AppGlobal.getConstants().type(), 50));
		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 100));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;

	}

	/**
	 * serialNumber uses a fixed header, while product and version use constants; version gets 200
	 * pixels.
	 */
	private static Grid makeMotherboardGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();
		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName",AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("product", AppGlobal.getConstants().product(), 100));

		configs.add(new ColumnConfig("serialNumber", "SerialNumber", 200));

		configs.add(new ColumnConfig("version", AppGlobal.getConstants().version(), 200));
		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 100));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;

	}

	/**
	 * Here manufacturer comes straight after status and is followed by the driver, adapter and
	 * resolution columns, all with fixed headers; installDate sits just before count.
	 */
	private static Grid makeVideoGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();

		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName",AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 100));

		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 260));
		configs.add(new ColumnConfig("driverVersion", "DriverVersion", 100));
		configs.add(new ColumnConfig("adapterRam", "AdapterRam", 120));
		configs.add(new ColumnConfig("adapterCompatibility",
				"AdapterCompatibility", 160));
		configs.add(new ColumnConfig("horizontalResolution",
				"HorizontalResolution", 120));
		configs.add(new ColumnConfig("verticalResolution",
				"VerticalResolution", 120));
		configs.add(new ColumnConfig("installDate", "InstallDate", 100));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;

	}

	/**
	 * Same columns and widths as makeCdRomGrid, including the description column.
	 */
	private static Grid makeKeyboardGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();

		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName",AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 100));

		configs.add(new ColumnConfig("description",AppGlobal.getConstants().description(), 100));
		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 260));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;

	}

	/**
	 * Same columns as makeSoundGrid, but with a 260-pixel manufacturer column.
	 */
	private static Grid makeUsbHubsGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();

		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName",AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 100));

		configs.add(new ColumnConfig("manufacturer", AppGlobal.getConstants().manufacturer(), 260));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;

	}

	/**
	 * Same base columns as makeUsbHubsGrid, plus two port-specific columns.
	 */
	private static Grid makeSerialPortGrid(ListStore store) {
		Grid grid;
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

		RowNumberer exp = new RowNumberer();

		configs.add(exp);
		configs.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		configs.add(new ColumnConfig("computerName",AppGlobal.getConstants().computer(), 160));
		configs.add(new ColumnConfig("status", AppGlobal.getConstants().status(), 100));

		configs.add(new ColumnConfig("manufacturer",AppGlobal.getConstants().manufacturer(), 260));
		configs.add(new ColumnConfig("count",AppGlobal.getConstants().number_of_items(), 100));

		// These two follow count, so in this layout count is not the last column.
		configs.add(new ColumnConfig("maxBaudRate", "MaxBaudRate", 100));
		// At 30 pixels this is the narrowest column in the file, so its header and values will be
		// cut off unless the user widens it.
		configs.add(new ColumnConfig("binaryDataTransfered", "BinaryDataTransfered", 30));
		ColumnModel cm = new ColumnModel(configs);
		grid = createGrid(store, cm);
		return grid;

	}
}
