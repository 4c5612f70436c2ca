/*
 * Turns text made of blank-line-separated name=value blocks into PatchItem objects. parse splits
 * the text into Properties blocks, then fills a Patch and the PatchItem wrapping it for each block
 * by bean introspection. A fixed map links bean property names to the keys in the text, and values
 * are converted to int, long, boolean or Date to fit each setter. A block whose assignment throws
 * is logged and skipped, and items equal to one already collected are dropped.
 */
package com.allarel.server;

import com.allarel.inventory.CustomerPatchInfo;
import com.allarel.inventory.InventoryObject;
import com.allarel.inventory.Patch;
import com.allarel.inventory.PatchItem;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class PatchesParser {

	static Log _logger = LogFactory.getLog(PatchesParser.class);

	public static List<PatchItem> parse(String content) {

		List<Properties> blocks = parsePropertyBlocks(content);
		List<PatchItem> viewables = new ArrayList<PatchItem>();
		// Both Patch and PatchItem are filled from this map, so a writable property of either
		// named hotfixID, description, servicePack or installDate gets the block's value.
		Map<String, String> map = new HashMap<String, String>();
		map.put("hotfixID", "HotfixID");
		map.put("description", "Description");
		map.put("servicePack", "ServicePack");
		map.put("installDate", "InstallDate");

		PatchItem item;
		for (int i = 0; i < blocks.size(); i++) {
			Properties p = blocks.get(i);
			try {
				Patch patch = (Patch) assignProperties(new Patch(), p, map);
				CustomerPatchInfo cp = new CustomerPatchInfo();
				cp.setPatch(patch);
				item = new PatchItem();
				item.setCustomerPatchInfo(cp);

				item = (PatchItem) assignProperties(item, p, map);
				// Duplicates are judged by PatchItem's equals, and the list search runs once per
				// block.
				if(!viewables.contains(item)) {// skip duplicate items
					viewables.add(item);
				}
			} catch (Exception e) {
				_logger.error("", e);
			}
		}
		return viewables;
	}

	// Splits "name=value" lines into blocks separated by blank lines
	private static List<Properties> parsePropertyBlocks(String s) {
		String item;
		Properties p = null;
		int pos;
		ArrayList<Properties> properties = new ArrayList<Properties>();
		// Appending a newline lets the loop below consume the last line as well.
		if (!s.endsWith("\n")) s = s + "\n";
		while ((pos = s.indexOf("\n")) >= 0) {
			item = s.substring(0, pos);
			item = item.trim();
			if (item.length() == 0) {
				// Several blank lines in a row yield no empty blocks, since p is then null or
				// empty.
				if (p != null && p.size() > 0) {
					properties.add(p);
				}
				p = null;
			} else {
				// Lines without '=' or starting with '=' are ignored, and only the first '='
				// splits the line, so "A=b=c" stores A as "b=c". A repeated name within one block
				// keeps its last value.
				int equalPos = item.indexOf("=");
				if (equalPos > 0) {
					String name = item.substring(0, equalPos);
					String value = item.substring(equalPos + 1);
					if (p == null) {
						p = new Properties();
					}
					p.setProperty(name, value);
				}
			}
			s = s.substring(pos + 1);
		}
		// Adds the last block when the text does not end with a blank line.
		if (p != null && p.size() > 0) {
			properties.add(p);
		}
		return properties;
	}

	/**
	 * 
	 * @param io The target object to create or set properties
	 * @param p Map object that contains all property-value 
	 * @param map Mapping between io's attribute name and the map key
	 * @return input InventoryObject
	 * @throws Exception wrap all exceptions
	 */
	public static InventoryObject assignProperties(InventoryObject io, Map<?, ?> p, Map<String, String> map) throws Exception {
		BeanInfo info = Introspector.getBeanInfo(io.getClass());
		PropertyDescriptor[] propDescs = info.getPropertyDescriptors();
		Method writeMethod;
		for (int i = 0; i < propDescs.length; i++) {
			// Properties without a setter, such as class, and indexed properties with no plain
			// type are skipped.
			if (propDescs[i].getPropertyType() == null || (writeMethod = propDescs[i].getWriteMethod()) == null) {
				continue;
			}

			String key = map.get(propDescs[i].getName());
			if (key != null) {
				String value = (String) p.get(key);
				// A missing or empty value leaves the bean's current value untouched.
				if (value == null || value.length() == 0) {
					continue;
				}
				Class<?> paraType = writeMethod.getParameterTypes()[0];
				try {
					Object obj = convertValue(paraType, value);
					writeMethod.invoke(io, obj);
				} catch (ParseException e) {
					_logger.error("", e);
				}
			}
		}
		return io;
	}

	private static Object convertValue(Class<?> paraType, String value) throws ParseException {
		if (paraType == int.class) {
			return Integer.valueOf(value);
		} else if (paraType == long.class) {
			return Long.valueOf(value);
		} else if (paraType == boolean.class) {
			return Boolean.valueOf(value);
		}
		// Dates are first parsed as month, day and year separated by slashes, then with
		// SimpleDateFormat's locale-default pattern; if both fail, null is passed to the setter.
		if (paraType == Date.class) {
			try {
				DateFormat fmt = new SimpleDateFormat("M/dd/yyyy");
				return fmt.parse(value);
			} catch (ParseException e) {
				try {
					DateFormat fmt = new SimpleDateFormat();
					return fmt.parse(value);
				} catch (ParseException e1) {
					return null;
				}
			}
		}
		// Any other type, including String, receives the raw text.
		return value;
	}

}
