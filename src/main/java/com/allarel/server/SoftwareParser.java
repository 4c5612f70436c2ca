/*
 * Turns software inventory text, given as blocks of key=value lines separated by blank lines, into
 * SoftwareItem objects and splits them into patches and other software. parseProperties cuts the
 * text into one Properties per block. createSoftwares maps each block onto a Software and a
 * SoftwareItem through bean introspection in assignProperties, and convertValue turns each string
 * into the setter's parameter type. The constructor does all the work, so the two getters only
 * return the lists built then.
 */
package com.allarel.server;

import com.allarel.inventory.CustomerSoftwareInfo;
import com.allarel.inventory.InventoryObject;
import com.allarel.inventory.Software;
import com.allarel.inventory.SoftwareItem;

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

public class SoftwareParser {

	static Log				_logger			= LogFactory
													.getLog(HardwareParserLinux.class);

	private List<SoftwareItem> _softwares = new ArrayList<SoftwareItem>();
	private List<SoftwareItem> _patches = new ArrayList<SoftwareItem>();

	/**
	 * Parses the software information and splits it into softwares and
	 * patches (names containing "KB").
	 * 
	 * @throws Exception
	 */
	public SoftwareParser(String xmlData) throws Exception {
		categorize(xmlData);
	}
	
	private void categorize(String xmlData) throws Exception
	{
		List<SoftwareItem> items = createSoftwares(xmlData);
		if (items == null)
		{
			items = createSoftwares(xmlData);
		}
		
		for (SoftwareItem item : items)
		{
			// Any name containing "kb" in any case, such as "Security Update KB12345", is counted
			// as a patch.
			if (item.getSoftware().getName().toUpperCase().indexOf("KB") >= 0)
			{
				_patches.add(item);
			}
			else
			{
				_softwares.add(item);
			}
		}
	}

	/**
	 * @return Returns the softwares.
	 */
	public List<SoftwareItem> getSoftwares() throws Exception {
		return _softwares;
	}

	public List<SoftwareItem> getPatches() throws Exception {
		return _patches;
	}
	
	/**
	 * Creates the list of software objects
	 * 
	 * @param xmlData
	 *            The software information as blank-line separated blocks of key=value lines
	 * @return List of software objects
	 * @throws Exception
	 */
	public List<SoftwareItem> createSoftwares(String xmlData) throws Exception {

		List<Properties> rawSoftwares = parseProperties(xmlData);

		List<SoftwareItem> retSoftwares = new ArrayList<SoftwareItem>();

		// Maps bean property names to the keys found in the input; properties not listed here are
		// never set.
		Map<String, String> bankMap = new HashMap<String, String>();

		bankMap.put("name", "DisplayName");
		bankMap.put("version", "Version");
		bankMap.put("installDate", "InstallDate");
		bankMap.put("manufacturer", "Publisher");

		for (Properties props : rawSoftwares) {
			try {
				Software software = (Software) assignProperties(new Software(), props,
					bankMap);
				
				CustomerSoftwareInfo csi = new CustomerSoftwareInfo();
				csi.setSoftware(software);

				SoftwareItem sitem = new SoftwareItem();
				sitem.setCustomerSoftwareInfo(csi);
				
				// The same block and map are applied to the item as well, so item properties with
				// these names are also set.
				SoftwareItem real = (SoftwareItem) assignProperties(sitem, props, bankMap);
				// Duplicates are found with List.contains and thus SoftwareItem's equals; the
				// first of several equal items is kept.
				if (!retSoftwares.contains(real))
				{
					retSoftwares.add(real);
				}
			} catch (Exception ex) {
				// A block that fails is logged and left out, and the remaining blocks are still
				// processed.
				_logger.error("", ex);
			}
		}

		return retSoftwares;
	}

	/**
	 * Blank lines end a block. Lines with no "=", or with "=" first, are ignored. "a=b=c" gives
	 * key "a" and value "b=c".
	 */
	private static List<Properties> parseProperties(String s)
	{
		Properties props = null;
		List<Properties> data = new ArrayList<Properties>();
		String kv = null;
		// The added newline makes the last line end like all others, so the loop needs no special
		// case.
		if (!s.endsWith("\n"))
		{
			s = s + "\n";
		}
		while (true)
		{
			int ix = s.indexOf("\n");
			if (ix < 0)
			{
				break;
			}
			// Lines are trimmed, but key and value are not, so "a = b" gives key "a " and value "
			// b".
			kv = s.substring(0, ix).trim();
			if (kv.length() == 0)
			{
				if ((props != null) && (props.size() > 0))
				{
					data.add(props);
				}
				// Several blank lines in a row produce no empty blocks, since only non-empty
				// Properties are added.
				props = null;
				
				
			}
			else
			{
				int eq = kv.indexOf("=");
				if (eq > 0)
				{
					String k = kv.substring(0, eq);
					String v = kv.substring(eq+1);
					if (props == null)
					{
						props = new Properties();
					}
					// A repeated key within one block keeps its last value.
					props.setProperty(k,v);
				}
			}
			
			s = s.substring(ix+1);
		}
		// Adds the final block when the text does not end with a blank line.
		if ((props != null) && (props.size() > 0))
		{
			data.add(props);
		}
		
		return data;
	}
	
	/**
	 * Assigns values from values properties to inventory object.
	 * 
	 * @param object
	 * @param valuesMap
	 * @param keyMap
	 * @throws Exception
	 */
	public InventoryObject assignProperties(InventoryObject object,
			Map<?, ?> valuesMap, Map<String, String> keyMap) throws Exception {

		PropertyDescriptor[] propDescriptors = Introspector
				.getBeanInfo(object.getClass()).getPropertyDescriptors();
		for (int i = 0; i < propDescriptors.length; i++) {
			PropertyDescriptor desc = propDescriptors[i];
			// A null property type marks an indexed-only property, which is skipped.
			if (desc.getPropertyType() == null) {
				continue;
			}
			Method setter = desc.getWriteMethod();
			if (setter == null) {
				continue;
			}

			String keyName = keyMap.get(desc.getName());
			if (keyName == null) {
				continue;
			}
			// Values are looked up by the mapped key and cast to String; a missing or empty value
			// leaves the property untouched.
			String valStr = (String) valuesMap.get(keyName);

			if ((valStr == null) || (valStr.length() <= 0)) {
				continue;
			}

			Class paramType = setter.getParameterTypes()[0];

			try {
				// Only ParseException is caught here. A NumberFormatException from a bad number,
				// or an exception from invoke, goes to the caller, where createSoftwares logs it
				// and drops the block.
				Object obj = convertValue(paramType, valStr);
				setter.invoke(object, obj);
			} catch (ParseException ex) {
				_logger.error("", ex);
			}
		}

		return object;
	}

	private Object convertValue(Class paramType, String value)
			throws ParseException {
		// Only primitive int, long and boolean and Date are converted; any other parameter type
		// receives the string as is.
		if (paramType == Integer.TYPE) {
			return Integer.valueOf(value);
		} else if (paramType == Long.TYPE) {
			return Long.valueOf(value);
		} else if (paramType == Boolean.TYPE) {
			// Boolean.valueOf yields true only for "true" in any case; anything else gives false.
			return Boolean.valueOf(value);
		} else if (paramType == Date.class) {
			try {
				// Tries the compact eight-digit year-month-day form first, then the default
				// SimpleDateFormat pattern of the locale; if both fail, null is returned and the
				// setter receives null.
				DateFormat df = new SimpleDateFormat("yyyyMMdd");
				return df.parse(value);
			} catch (ParseException ex) {
				try {
					DateFormat df = new SimpleDateFormat();
					return df.parse(value);
				} catch (ParseException ex2) {
					return null;
				}
			}
		} else {
			return value;
		}
	}
}
