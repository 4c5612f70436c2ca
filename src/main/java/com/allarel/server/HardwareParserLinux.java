/*
 * Turns a Linux hardware report in XML into the inventory of a Computer. setHardwares detaches the
 * dmiData element, parses its text with parseDmiDump into a small dom4j tree of dmiType and attr
 * elements kept in _dmiDoc, and then walks every "class" element of the report. For each one,
 * createInventoryObjects loads the named class and fills instances in one of two ways: from DMI
 * sections through reflectInventory, which maps bean setters to attributes by way of "field"
 * elements, or from command output in a cmdData element through a text parser for that class. The
 * results are attached to the computer by kind, and caches and slots go onto the motherboard last.
 * _dmiDoc and _elemRoot are set only by setHardwares, so the public createInventoryObjects relies
 * on that call having been made first.
 */
package com.allarel.server;

import com.allarel.inventory.CDRom;
import com.allarel.inventory.Component;
import com.allarel.inventory.Computer;
import com.allarel.inventory.HardDisk;
import com.allarel.inventory.IP;
import com.allarel.inventory.InventoryObject;
import com.allarel.inventory.Keyboard;
import com.allarel.inventory.LinuxOS;
import com.allarel.inventory.MBCache;
import com.allarel.inventory.MBSlot;
import com.allarel.inventory.Monitor;
import com.allarel.inventory.Motherboard;
import com.allarel.inventory.NetworkAdapter;
import com.allarel.inventory.Partition;
import com.allarel.inventory.PointingDevice;
import com.allarel.inventory.Printer;
import com.allarel.inventory.SerialPort;
import com.allarel.inventory.Sound;
import com.allarel.inventory.USBController;
import com.allarel.inventory.USBHub;
import com.allarel.inventory.Video;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class HardwareParserLinux {
	static Log _logger = LogFactory.getLog(HardwareParserLinux.class);
	/**
	 * Holds the parsed DMI dump. It is replaced on each setHardwares call, and parseDmiDump
	 * returns null for empty dump text.
	 */
	private Document _dmiDoc;
	/**
	 * The report root. createInventoryObjects searches it for the cmdData element of a command.
	 */
	private Element _elemRoot;
	
	public void setHardwares(Computer computer, Element elemRoot)
	throws Exception {
		Element dmi = elemRoot.element("dmiData");
		// Only the text of dmiData is used. The element is detached from the report once it has
		// been read.
		elemRoot.remove(dmi);
		// parse dmi doc
		_elemRoot = elemRoot;
		// This must run before the class loop, because createInventoryObjects and parseSerialPorts
		// query _dmiDoc.
		_dmiDoc = parseDmiDump(dmi.getText());
		// parse all inventory classes
		List<Element> list = (List<Element>)elemRoot.elements("class");
		// These stay null if the report has no cache or slot class, and are passed to the
		// motherboard as null.
		List<MBCache> caches = null;
		List<MBSlot> slots = null;
		for(Element elem : list) {
			// Objects are built for every class, including Computer and Partition, even though
			// those branches ignore the list.
			List<InventoryObject> objects = createInventoryObjects(elem);
			Class<?> classObj = loadInventoryClass(elem.attributeValue("name"));
			if(classObj == Computer.class) {
				// special case for computer
				Element dmiElem = (Element)_dmiDoc.selectSingleNode(
						"//dmi/dmiType[@id=" + xpathLiteral(elem.attributeValue("dmiType")) + "]");
				// The computer passed in is filled in place from the first DMI section whose id
				// equals the class's dmiType attribute, not from a new instance.
				reflectInventory(computer, elem, dmiElem);
			}else if(classObj == LinuxOS.class) {
				// Only the first object is used. An empty list here throws
				// IndexOutOfBoundsException.
				computer.setOperatingSystem((LinuxOS)objects.get(0));
			}else if(classObj == MBCache.class) {
				caches = castObjects(objects, MBCache.class);
			}else if(classObj == MBSlot.class) {
				slots = castObjects(objects, MBSlot.class);
			}else if(classObj == Partition.class) {
				// partitions are saved on their disks
				continue;
			}else {
				// Any other class must produce Components, or the cast throws ClassCastException.
				List<Component> components = castObjects(objects, Component.class);
				if(components != null && components.size() != 0) {
					// With exist="1", only the first component is kept under mKey. Otherwise the
					// whole list is stored under the key, and an empty list stores nothing.
					boolean bExist = "1".equals(elem.attributeValue("exist"));
					String key = elem.attributeValue("mKey");
					if(bExist) {
						computer.addComponent(key, components.get(0));
					}else {
						computer.setComponents(key, components);
					}
				}
			}
		}
		
		// The report must have produced a component under MOTHERBOARD, because the result is
		// dereferenced on the next line.
		Motherboard mb = (Motherboard)computer.getComponent("MOTHERBOARD");
		mb.setCaches(caches);
		mb.setSlots(slots);
	}
	
	/**
	 * Casts each element with Class.cast into a new list, leaving the input list untouched. The
	 * first element of a wrong type throws ClassCastException.
	 */
	private <E> List<E> castObjects(List<? extends InventoryObject> objects, Class<E> type) {
		List<E> list = new ArrayList<E>();
		for(InventoryObject object : objects) {
			list.add(type.cast(object));
		}
		return list;
	}
	
	private Class<? extends InventoryObject> loadInventoryClass(String name)
	throws ClassNotFoundException {
		// Passing false loads the class without running its static initializers. asSubclass then
		// throws ClassCastException for a class that is not an InventoryObject.
		Class<?> classObj = Class.forName(name, false,
				HardwareParserLinux.class.getClassLoader());
		return classObj.asSubclass(InventoryObject.class);
	}
	
	/**
	 * Quotes a value for use in an XPath expression, which has no escape character inside string
	 * literals. A value holding both quote kinds is split with concat: a'b"c becomes
	 * concat('a',"'",'b"c'). A null value is quoted as the text "null".
	 */
	private static String xpathLiteral(String value) {
		String str = String.valueOf(value);
		if(str.indexOf('\'') < 0) return "'" + str + "'";
		if(str.indexOf('"') < 0) return "\"" + str + "\"";
		return "concat('" + str.replace("'", "',\"'\",'") + "')";
	}
	
	private String getAttrText(String name, Element elem) {
		// Looks up the child attr element whose name attribute matches. Returns its trimmed text,
		// or null if there is no such child.
		Element elemAttr = (Element)elem.selectSingleNode("attr[@name=" + xpathLiteral(name) + "]");
		if(elemAttr != null) {
			return elemAttr.getTextTrim();
		}else {
			return null;
		}
	}
	
	public List<InventoryObject> createInventoryObjects(Element elem)
	throws Exception {
		String dmiIdStr = elem.attributeValue("dmiType");
		List<InventoryObject> list = new ArrayList<InventoryObject>();
		Class<?> classObj = loadInventoryClass(elem.attributeValue("name"));
		// With a dmiType attribute, one new object is made through its no-argument constructor for
		// each DMI section with that id, in document order.
		if(null != dmiIdStr) { // by dmi
			List<Element> elements = (List<Element>)_dmiDoc.selectNodes(
					"//dmi/dmiType[@id=" + xpathLiteral(dmiIdStr) + "]");
			if(elements != null) {
				for(Element element : elements) {
					InventoryObject object = (InventoryObject)classObj.newInstance();
					object = reflectInventory(object, elem, element);
					if(object != null) list.add(object);
				}
			}
		}else { // by command
			String cmd = elem.attributeValue("cmd");
			if(null != cmd) {
				// The path searches the cmdData children of every class element under the root, so
				// the output of a command can be shared across classes. Only the first match is
				// used.
				Element cmdElem = (Element)_elemRoot.selectSingleNode(
						"class/cmdData[@cmd=" + xpathLiteral(cmd) + "]");
				
				if(cmdElem != null) {
					if(classObj == USBController.class) {
						List<USBController> controllers = parseUsbControllers(cmdElem, elem);
						list.addAll(controllers);
					}else if(classObj == HardDisk.class) {
						List<HardDisk> hardDisks = parseHardDisks(cmdElem, elem);
						list.addAll(hardDisks);
					}else if(classObj == Sound.class) {
						List<Sound> sounds = parseSounds(cmdElem, elem);
						list.addAll(sounds);
					}else if(classObj == Video.class) {
						List<Video> videos = parseVideos(cmdElem, elem);
						list.addAll(videos);
					}else if(classObj == NetworkAdapter.class) {
						List<NetworkAdapter> networks = listNetworkAdapters(cmdElem, elem);
						list.addAll(networks);
					}else if(classObj == Keyboard.class) {
						List<Keyboard> keyboards = listKeyboards(cmdElem, elem);
						list.addAll(keyboards);
					}else if(classObj == Monitor.class) {
						List<Monitor> monitors = listMonitors(cmdElem, elem);
						list.addAll(monitors);
					}else if(classObj == PointingDevice.class) {
						List<PointingDevice> devices = listPointingDevices(cmdElem, elem);
						list.addAll(devices);
					}else if(classObj == Printer.class) {
						List<Printer> printers = listPrinters(cmdElem, elem);
						list.addAll(printers);
					}else if(classObj == CDRom.class) {
						List<CDRom> cdroms = listCDRoms(cmdElem, elem);
						list.addAll(cdroms);
					}
				}
			}else if(classObj == SerialPort.class) { // manually create
				List<SerialPort> sps = parseSerialPorts(null, elem);
				list.addAll(sps);
			}
		}
		
		return list;
	}
	
	/**
	 * Each disk block starts with a line beginning "Disk /" and runs to the line before the next
	 * one, or to the end. From "Disk /dev/sda: ..." the name is "sda": the last path segment with
	 * its trailing ':' removed. A "Disk" line that is the last line of its block adds no disk.
	 */
	private List<HardDisk> parseHardDisks(Element cmdElem, Element commElem) {
		List<HardDisk> disks = new ArrayList<HardDisk>();
		String text = cmdElem.getText();
		String [] lines = text.split("\n");
		boolean bStart = false;
		boolean bFinish = false;
		int nLen = lines.length;
		for(int i = 0; i < nLen; i++) {
			String line = lines[i];
			// bStart latches on the first "Disk /" line, so text before it is never read. bFinish
			// is true on the last line of a block.
			bStart = bStart || line.startsWith("Disk /");
			bFinish = bStart && (i == nLen - 1
					|| lines[i+1].startsWith("Disk /"));
			if(!bFinish && line.startsWith("Disk /")) {
				String regex = "\\s+";
				// Runs of whitespace are collapsed to single spaces, so splitting on one space
				// yields the tokens.
				line = line.replaceAll(regex, " ").trim();
				String [] items = line.split(" ");
				HardDisk disk = new HardDisk();
				if(items.length >= 2) {
					String name = items[1];
					int nPos = name.indexOf("/");
					if(nPos >= 0) {
						name = name.substring(name.lastIndexOf("/") + 1);
					}
					if(name.charAt(name.length()-1) == ':') {
						name = name.substring(0, name.length()-1).trim();
					}
					disk.setName(name);
					disks.add(disk);
					// parse partition
					boolean bDevice = false;
					// Rows before the "Device" header are skipped and the header is stepped over.
					// Every later row of the block that is not blank adds a partition named by the
					// last path segment of its first token, so /dev/sda1 gives sda1. This loop
					// advances the outer index i to the block's last line.
					while(i + 1 < nLen && !lines[i+1].startsWith("Disk /")) {
						i += 1;
						if(!bDevice) {
							bDevice = lines[i].trim().startsWith("Device");
							continue;
						}
						
						line = lines[i];
						line = line.replaceAll(regex, " ").trim();
						items = line.split(" ");
						// A blank row becomes an empty string after trimming and adds no
						// partition.
						if(line.length() == 0) continue;
						String partName = items[0];
						nPos = partName.indexOf("/");
						if(nPos >= 0) {
							partName = partName.substring(partName.lastIndexOf("/") + 1);
						}
						
						Partition partition = new Partition();
						partition.setName(partName);
						disk.addPartition(partition);
					}
					
				}
			}
		}
		return disks;
	}

	private List<Sound> parseSounds(Element cmdElem, Element commElem) {
		List<Sound> sounds = new ArrayList<Sound>();
		String text = cmdElem.getText();
		String [] lines = text.split("\n");
		for(String line : lines) {
			// Only lines containing "Audio" count. Text after the first space is split on ':', and
			// the piece between the first and second colon becomes the name.
			if(line.indexOf("Audio") < 0) continue;
			Sound sound = new Sound();
			String device = null;
			String driver = null;
			String manufacturer = null;
			int n = line.indexOf(" ");
			String data = line.substring(n+1);
			data = data.trim();
			String [] items = data.split(":");
			if(items.length >= 2) {
				String key = items[0];
				String name = items[1];
				// When "Inc." appears after position 0, the manufacturer is everything up to and
				// including it, and the name is the rest. For example, " Example Inc. HD Audio"
				// gives the manufacturer " Example Inc." and the name " HD Audio", leading spaces
				// included. A line with no colon after its first word is skipped.
				int pos = name.indexOf("Inc.");
				if(pos > 0) {
					manufacturer = name.substring(0,
							name.indexOf("Inc.") + 4);
					name = name.substring(manufacturer.length());
				}
				if(name != null) {
					sound.setName(name);
				}
				if(manufacturer != null) {
					sound.setManufacturer(manufacturer);
				}
				sounds.add(sound);
			}
		}
		return sounds;
	}
	
	private List<Video> parseVideos(Element cmdElem, Element commElem) {
		List<Video> videos = new ArrayList<Video>();
		String text = cmdElem.getText();
		String [] lines = text.split("\n");
		for(String line : lines) {
			// Uses the same splitting as parseSounds, applied to lines containing "VGA".
			if(line.indexOf("VGA") < 0) continue;
			Video video = new Video();
			String device = null;
			String driver = null;
			String manufacturer = null;
			int n = line.indexOf(" ");
			String data = line.substring(n+1);
			data = data.trim();
			String [] items = data.split(":");
			if(items.length >= 2) {
				String key = items[0];
				String name = items[1];
				int pos = name.indexOf("Inc.");
				if(pos > 0) {
					manufacturer = name.substring(0,
							name.indexOf("Inc.") + 4);
					name = name.substring(manufacturer.length());
				}
				if(name != null) {
					video.setName(name);
				}
				if(manufacturer != null) {
					video.setManufacturer(manufacturer);
				}
				videos.add(video);
			}
		}
		return videos;
	}
	
	private List<SerialPort> parseSerialPorts(Element cmdElem, Element commElem) {
		List<SerialPort> ports = new ArrayList<SerialPort>();
		// cmdElem is ignored. Ports come from the DMI sections with id 8.
		List<Element> elements = (List<Element>)_dmiDoc.selectNodes(
				"//dmi/dmiType[@id='8']"); // port connector
		for(Element elem : elements) {
			Element portType = (Element)elem.selectSingleNode("attr[@name='Port Type']");
			if(portType == null) continue;
			String type = portType.getText();
			// Only sections whose Port Type contains "Serial Port" are kept, and the full type
			// text becomes the name.
			if(type.indexOf("Serial Port") < 0) {
				continue;
			}
			SerialPort port = new SerialPort();
			port.setName(type);
			ports.add(port);
		}
		return ports;
	}

	/**
	 * Reads /proc/bus/input/devices: one keyboard per block whose "H: Handlers=" line has kbd,
	 * named by its "N: Name=" line.
	 */
	private List<Keyboard> listKeyboards(Element elemData,
			Element elemClass) {
		List<Keyboard> keyboards = new ArrayList<Keyboard>();
		// The pattern must match one whole space-separated handler, so a handler that merely
		// contains kbd inside a longer word does not count.
		for(String name : listInputDevices(elemData, "kbd")) {
			Keyboard keyboard = new Keyboard();
			keyboard.setName(name);
			keyboards.add(keyboard);
		}
		return keyboards;
	}

	/**
	 * As listKeyboards, for the blocks whose handlers have a mouse.
	 */
	private List<PointingDevice> listPointingDevices(Element elemData,
			Element elemClass) {
		List<PointingDevice> devices = new ArrayList<PointingDevice>();
		// The pattern "mouse\d*" matches mouse, mouse0 and mouse12 as whole handler tokens.
		for(String name : listInputDevices(elemData, "mouse\\d*")) {
			PointingDevice device = new PointingDevice();
			device.setName(name);
			devices.add(device);
		}
		return devices;
	}

	/**
	 * The names of the blocks of /proc/bus/input/devices with a handler matching the pattern.
	 */
	private List<String> listInputDevices(Element elemData, String handler) {
		List<String> names = new ArrayList<String>();
		// Blocks are separated by lines that are empty or hold only whitespace.
		for(String block : elemData.getText().split("\n\\s*\n")) {
			String name = null;
			boolean found = false;
			for(String line : block.split("\n")) {
				line = line.trim();
				if(line.startsWith("N: Name=")) {
					// Quotes are removed, so Name="AT Keyboard" gives AT Keyboard. A block with no
					// name line is dropped.
					name = line.substring("N: Name=".length()).replace("\"", "");
				}else if(line.startsWith("H: Handlers=")) {
					// Padding with spaces lets the first and last handler match as well. For
					// example, "sysrq kbd event0" becomes " sysrq kbd event0 ", which matches ".*
					// kbd .*". If a block has several handler lines, the last one decides.
					found = (" " + line.substring("H: Handlers=".length()) + " ").matches(".* " + handler + " .*");
				}
			}
			if(found && name != null) names.add(name);
		}
		return names;
	}

	/**
	 * Reads the output of xrandr: each "HDMI-1 connected 1920x1080+0+0 ..." line is a monitor of
	 * that width and height; disconnected outputs are left out.
	 */
	private List<Monitor> listMonitors(Element elemData, Element elemClass) {
		List<Monitor> monitors = new ArrayList<Monitor>();
		// (\S+) cannot hold a space, so " connected" must follow the name directly, which rules
		// out "disconnected". \D*? skips words such as "primary" up to the first WxH followed by
		// '+'. For example, "eDP-1 connected primary 1920x1080+0+0" gives eDP-1 at 1920 by 1080.
		Pattern pattern = Pattern.compile("^(\\S+) connected\\D*?(\\d+)x(\\d+)\\+.*");
		for(String line : elemData.getText().split("\n")) {
			Matcher m = pattern.matcher(line);
			if(m.matches()) {
				Monitor monitor = new Monitor();
				monitor.setName(m.group(1));
				monitor.setWidth(Integer.parseInt(m.group(2)));
				monitor.setHeight(Integer.parseInt(m.group(3)));
				monitors.add(monitor);
			}
		}
		return monitors;
	}

	/**
	 * Reads the output of "ip addr": a line "2: eth0: <...>" starts an adapter named eth0, its
	 * "link/ether" line gives the MAC, and each "inet 10.0.0.5/24" line an address with its mask
	 * (255.255.255.0). The loopback adapter, which has no "link/ether" line, is left out.
	 */
	private List<NetworkAdapter> listNetworkAdapters(Element elemData,
			Element elemClass) {
		List<NetworkAdapter> adapters = new ArrayList<NetworkAdapter>();
		NetworkAdapter adapter = null;
		for(String line : elemData.getText().split("\n")) {
			String [] items = line.trim().split("\\s+");
			// The untrimmed line is tested, so only unindented index lines start an adapter, and
			// indented detail lines do not.
			if(line.matches("^\\d+: .*")) {
				adapter = new NetworkAdapter();
				// Everything from the first ':' or '@' is cut off, so both "eth0:" and "eth0@if5:"
				// give eth0.
				adapter.setName(items[1].replaceAll("[:@].*", ""));
				adapter.setIps(new ArrayList<IP>());
			}else if(adapter != null && items[0].equals("link/ether") && items.length > 1) {
				adapter.setMac(items[1].toUpperCase());
				// An adapter is added when its link/ether line is seen, and inet lines after that
				// still reach the same object through the shared reference.
				adapters.add(adapter);
			}else if(adapter != null && items[0].equals("inet") && items.length > 1) {
				String [] address = items[1].split("/");
				int bits = address.length > 1 ? Integer.parseInt(address[1]) : 32;
				long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
				IP ip = new IP();
				ip.setIp(address[0]);
				ip.setMask((mask >> 24) + "." + ((mask >> 16) & 0xFF) + "." + ((mask >> 8) & 0xFF) + "." + (mask & 0xFF));
				adapter.getIps().add(ip);
			}
		}
		return adapters;
	}

	/**
	 * Reads /proc/sys/dev/cdrom/info: one drive for each name on its "drive name:" line.
	 */
	private List<CDRom> listCDRoms(Element elemData, Element elemClass) {
		List<CDRom> cdroms = new ArrayList<CDRom>();
		for(String line : elemData.getText().split("\n")) {
			if(!line.startsWith("drive name:")) continue;
			// Trimming before the split keeps leading tabs from producing empty tokens. For
			// example, "drive name:\tsr1\tsr0" gives sr1 and sr0.
			for(String name : line.substring("drive name:".length()).trim().split("\\s+")) {
				if(name.length() == 0) continue;
				CDRom cdrom = new CDRom();
				cdrom.setName(name);
				cdroms.add(cdrom);
			}
		}
		return cdroms;
	}

	/**
	 * Reads the output of "lpstat -v": "device for Office: ipp://host/printers/office" is the
	 * printer Office on that port.
	 */
	private List<Printer> listPrinters(Element elemData, Element elemClass) {
		List<Printer> printers = new ArrayList<Printer>();
		for(String line : elemData.getText().split("\n")) {
			// The name ends at the first ": ", and the rest of the line, trimmed, is the port.
			int colon = line.indexOf(": ");
			if(!line.startsWith("device for ") || colon < 0) continue;
			Printer printer = new Printer();
			printer.setName(line.substring("device for ".length(), colon));
			printer.setPortName(line.substring(colon + 2).trim());
			printers.add(printer);
		}
		return printers;
	}

	private List<USBController> parseUsbControllers(Element elemData, Element elemClass) {
		List<USBController> controllers = new ArrayList<USBController>();
		List<USBHub> hubs = new ArrayList<USBHub>();
		String regex = "\n\n";
		String data = elemData.getText();
		// Blocks split only on an exact blank line, unlike listInputDevices, so a line that holds
		// only spaces does not separate two blocks.
		String [] blocks = data.split(regex);
		final String Product = "Product=";
		final String Manufact = "Manufacturer=";
		for(String block : blocks) {
			block = block.trim();
			String [] lines = block.split("\n");
			if(lines.length < 1) continue;
			USBController controller = new USBController();
			USBHub hub = new USBHub();
			String product = null;
			String manufacturer = null;
			for(String line : lines) {
				// Product= is checked before Manufacturer= on each line, and the last occurrence
				// in a block wins. For example, "S:  Product=EHCI Host Controller" gives EHCI Host
				// Controller.
				int pos = line.indexOf(Product);
				if(pos >= 0) {
					product = line.split(Product)[1];
				}else {
					pos = line.indexOf(Manufact);
					if(pos >= 0) {
						manufacturer = line.split(Manufact)[1];
					}
				}
			}
			if(product != null) {
				controller.setName(product);
				hub.setName(product);
			}
			if(manufacturer != null) {
				controller.setManufacturer(manufacturer);
				hub.setManufacturer(manufacturer);
			}
			// A controller is added for every block, even one with neither key, and then it has no
			// name or manufacturer.
			controllers.add(controller);
		}
		return controllers;
	}
	
	public InventoryObject reflectInventory(InventoryObject object,
			Element classElem, Element attrElem) throws Exception {
		// Visits every bean property with a setter, so properties without one, such as class, are
		// skipped. Each property is looked up by name among the class element's field children.
		BeanInfo beanInfo = Introspector.getBeanInfo(object.getClass());
		PropertyDescriptor [] properties = beanInfo.getPropertyDescriptors();
		for(PropertyDescriptor prop : properties) {
			Class<?> clazz = prop.getPropertyType();
			if(clazz == null) continue;
			Method mWrite = prop.getWriteMethod();
			if(mWrite == null) continue;
			String name = prop.getName();
			// find field of class element
			String value = null;
			Element fieldElem = (Element)classElem.selectSingleNode(
					"field[@name=" + xpathLiteral(name) + "]");
			if(fieldElem != null) {
				String cmd = fieldElem.attributeValue("cmd");
				// A field with no cmd attribute reads the DMI attribute named by its attr
				// attribute from attrElem. A field with cmd uses its own trimmed text as the
				// value.
				if(cmd == null) {
					value = getAttrText(fieldElem.attributeValue("attr"), attrElem);
				}else {
					value = fieldElem.getTextTrim();
				}
			}
			
			if(value != null) {
				// convert value to parameter type
				Class<?> paramType = mWrite.getParameterTypes()[0];
				try {
					Object paramValue = convertValue(paramType, value);
					mWrite.invoke(object, paramValue);
				}catch(ParseException e) {
					_logger.error("", e);
				}
			}
		}
		return object;
	}
	
	private Object convertValue(Class<?> clazz, String value)
	throws ParseException {
		// Blank input gives null.
		if(value == null || value.trim().length() == 0) return null;
		// A value with a colon after position 0 is replaced by the second colon-separated piece
		// when that piece is not blank. For example, "Size: 2048 MB" becomes " 2048 MB".
		if(value.indexOf(":") > 0 ) {
			String v = value.split(":")[1];
			if(v.trim().length() > 0) {
				value = v;
			}
		}
		if(clazz == int.class 
				|| clazz == long.class || clazz == float.class) {
			// Every run of characters other than digits and dots is removed, so " 2048 MB" becomes
			// "2048" and an int setter receives 2048. If nothing is left, 0 is returned.
			value = value.replaceAll("[^0-9.]+", "").trim();
			String [] items = value.split(" ");
			for(String item : items) {
				item = item.trim();
				if(item.length() > 0) {
					Number ret = null;
					if(clazz == int.class) {
						ret = Integer.valueOf(item);
					}else if(clazz == long.class) {
						ret = Long.valueOf(item);
					}else if(clazz == float.class) {
						ret = Float.valueOf(item);
					}
					if(ret == null) return 0;
					return ret;
				}
			}
			return 0;
		}else if(clazz == boolean.class) {
			// Boolean.valueOf gives true only for "true", ignoring case.
			return Boolean.valueOf(value);
		}else if(clazz == Date.class) {
			// dmidecode writes dates month first, e.g. 03/14/2014
			return new SimpleDateFormat("MM/dd/yyyy").parse(value.trim());
		}else {
			// Any other parameter type receives the string unchanged.
			return value;
		}
	}
	
	private Document parseDmiDump(String data) {
		// Output has the form dmi/dmiType[@id]/attr[@name], with each value stored as CDATA.
		if(null == data || data.length() == 0) return null;
		String regex = "\n";
		String [] lines = data.split(regex);
		boolean bParse = false;
		boolean bAttr = false;
		boolean bFinish = false;
		int nAttrLine = 0;
		int nDmiType = -1;
		String strAttr = null;
		String value = null;
		Document doc = DocumentHelper.createDocument();
		Element rootELem = doc.addElement("dmi");
		int nLen = lines.length;
		// parse dmiType section
		for(int i = 0; i < nLen; i++) {
			// Lines before the first one containing "DMI type" are ignored. bFinish marks the
			// final line of each section, which is skipped, and the last line of the input is
			// skipped too.
			bParse = bParse || lines[i].indexOf("DMI type") >= 0;
			bFinish = (bParse && (i == nLen - 1 
						|| lines[i+1].indexOf("DMI type") >= 0));
			if(!bParse) continue;
			if(bFinish) continue;
			Element elem = null;
			if(lines[i].indexOf("DMI type") >= 0) {
				elem = rootELem.addElement("dmiType");
				// The header's number becomes the id, and the step to the next line keeps the
				// header from being read as an attribute. If the id cannot be read it is -1, and
				// the lines under that header find no element and are dropped.
				nDmiType = parseDmiType(lines[i].trim());
				elem.addAttribute("id", String.valueOf(nDmiType));
				i += 1;
			}else {
				if(nDmiType != -1) {
					List<Element> list = (List<Element>)rootELem.elements("dmiType");
					if(list != null && list.size() > 0) {
						// Lines that are not headers belong to the most recently added section.
						elem = list.get(list.size()-1);
					}
				}
			}
			if(elem == null) continue; // this line is ignored
			// 2001100C04D811640400008103800200
			//	83800600DE39000100000000000000FF
			//	FF110000010000000000000000000000
			//	000000000000000002034749544D2D6C
			//	432D534100000000000022325348362D
			//	31432D5A4900000000000000004348
			// this is parsing above pattern(some attribute spans many lines)
			if(lines[i].startsWith("Handle 0x")) {
				// A Handle line that does not carry "DMI type" is stepped over to the line after
				// it.
				i += 1;
			}
			if(lines[i].indexOf(":") < 0) { // continuation line of a multi-line attribute
				// A line without ':' is kept only right after an attribute line that ended with
				// ':'. Otherwise it is ignored, as section titles are.
				if(!bAttr) continue;
				StringBuffer sb = new StringBuffer();
				// Gathers each trimmed line followed by a comma until the next line has a ':'
				// after position 0, or the section or input ends. For example, "PCI is supported"
				// and "BIOS is upgradeable" give "PCI is supported,BIOS is upgradeable,".
				while(lines[i].indexOf(":") < 0) {
					bFinish = (i == nLen - 1
								|| lines[i+1].indexOf("DMI type") >= 0
								|| lines[i+1].startsWith("Handle 0x"));
					boolean b = (!bFinish && lines[i+1].indexOf(":") > 0);
					sb.append(lines[i].trim()).append(",");
					if(bFinish || b) break; // finished
					i += 1;
				}
				bAttr = false;
				lines[nAttrLine] += sb.toString();
				
				Element eAttr = elem.addElement("attr");
				eAttr.addAttribute("name", strAttr);
				eAttr.addCDATA(sb.toString());
			}else {
				// The name is the text before the first ':'. A colon at the end of the line means
				// the value is on the lines that follow. Otherwise the rest of the line is the
				// value, so "Vendor: Example" stores " Example", which getAttrText later trims.
				int nIndex = lines[i].trim().indexOf(":");
				strAttr = lines[i].trim().substring(0, nIndex);
				if(nIndex == lines[i].trim().length() -1) {
					bAttr = true;
					nAttrLine = i;
				}else {
					bAttr = false;
					Element eAttr = elem.addElement("attr");
					eAttr.addAttribute("name", strAttr);
					eAttr.addCDATA(lines[i].trim().substring(nIndex+1));
				}
			}
		}
		
		return doc;
	}
	
	private int parseDmiType(String line) {
		if(null == line) return -1;
		int nPos = line.indexOf("DMI type");
		if(nPos < 0) return -1;
		String str = line.substring(nPos + "DMI type".length()).trim();
		// Takes the number between "DMI type" and the next comma, so "Handle 0x0002, DMI type 2, 8
		// bytes" gives 2. A line with no comma after it throws StringIndexOutOfBoundsException.
		str = str.substring(0, str.indexOf(",")).trim();
		try {
			return Integer.parseInt(str);
		}catch(NumberFormatException e) {
			return -1;
		}
	}

}
