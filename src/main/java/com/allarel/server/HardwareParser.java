/*
 * Turns raw text output, made of property-file style blocks divided by separator lines, into
 * InventoryObject instances. createInventoryObjects splits the text with separate, loads each
 * block into Properties, creates an instance of the class the WMIMapping gives for the type name,
 * and fills it in assignProperties, which converts each text value in convertValue to the setter's
 * parameter type. The mapping is loaded once in the constructor from the path ServerConfig
 * supplies and is shared by all calls.
 */
package com.allarel.server;

import com.allarel.WMIMapping;
import com.allarel.inventory.InventoryObject;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.dom4j.DocumentException;

public class HardwareParser
{
    /**
     * separate compares each line against the same literal rather than this constant, and a block
     * boundary is a line exactly equal to it.
     */
    public static final String SEPARATOR = "@@@###$$$%%%";

    private WMIMapping _mapping;

    static Log _logger = LogFactory.getLog(HardwareParser.class);

    public HardwareParser() throws MalformedURLException, DocumentException
    {
        this._mapping = new WMIMapping(new File(ServerConfig.getInstance().getMappingFile()));
    }

    public List<InventoryObject> createInventoryObjects(String iTypeName, String iOutput)
            throws Exception
    {
        List separated = separate(new BufferedReader(new StringReader(iOutput)));
        List ret = new ArrayList();
        Class clazz = this._mapping.getClass(iTypeName);
        Map java2WMIPropsMap = this._mapping.getJava2WMIPropsMap(iTypeName);
        Iterator ite = separated.iterator();
        while (ite.hasNext())
        {
            StringReader sr = (StringReader)ite.next();
            Properties props = new Properties();
            props.load(sr);
            sr.close();
            try
            {
                // A failure creating or filling one instance, including a class that is not an
                // InventoryObject or a number that fails to parse, is logged and that block is
                // skipped, so the list can be shorter than the number of blocks.
                ret.add(assignProperties((InventoryObject)clazz.newInstance(), props, java2WMIPropsMap));
            } catch (Exception e) {
                _logger.error(e);
            }

        }

        return ret;
    }

    public InventoryObject assignProperties(InventoryObject iInventoryObject, Map<?, ?> iValues, Map<String, String> iJava2WMIPropsMap)
            throws Exception
    {
        BeanInfo beanInfo = Introspector.getBeanInfo(iInventoryObject.getClass());
        PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < descriptors.length; i++) {
            PropertyDescriptor descriptor = descriptors[i];
            // Skips descriptors with no plain property type, read-only properties, properties
            // absent from the Java-to-WMI map, and missing or empty values, so those fields keep
            // whatever the new instance already held.
            if (descriptor.getPropertyType() != null)
            {
                Method writeMethod = descriptor.getWriteMethod();
                if (writeMethod != null)
                {
                    String wmiPropertyName = iJava2WMIPropsMap.get(descriptor.getName());
                    if (wmiPropertyName != null)
                    {
                        String value = (String)iValues.get(wmiPropertyName);
                        if ((value != null) && (value.length() > 0))
                        {
                            Class typeClass = writeMethod.getParameterTypes()[0];
                            // Only ParseException is caught here; a NumberFormatException, or a
                            // date value shorter than eight characters, leaves this method.
                            try
                            {
                                Object valueObject = convertValue(typeClass, value);
                                writeMethod.invoke(iInventoryObject, new Object[] { valueObject });
                            }
                            catch (ParseException e)
                            {
                                _logger.error("parse error", e);
                            }
                        }
                    }
                }
            }
        }return iInventoryObject;
    }

    private Object convertValue(Class<?> iClass, String iValue) throws ParseException {
        // Only primitive int, long, float and boolean and java.util.Date are converted; any other
        // type, wrappers included, receives the raw string. Boolean.valueOf yields true only for
        // true in any case, so a value of 1 becomes false.
        if (iClass == Integer.TYPE)
            return Integer.valueOf(iValue);
        if (iClass == Long.TYPE)
            return Long.valueOf(Long.parseLong(iValue));
        if (iClass == Float.TYPE)
            return Float.valueOf(Float.parseFloat(iValue));
        if (iClass == Boolean.TYPE) {
            return Boolean.valueOf(iValue);
        }
        if (iClass == Date.class) {
            // only the leading yyyyMMdd part of the value is parsed
            String substring = iValue.substring(0, 8);
            return new SimpleDateFormat("yyyyMMdd").parse(substring);
        }
        return iValue;
    }

    // Splits the output into one reader per non-empty block between separator lines
    public List<StringReader> separate(BufferedReader reader) throws IOException
    {
        List result = new ArrayList();
        StringBuffer buffer = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null)
        {
            if ("@@@###$$$%%%".equals(line))
            {
                // Consecutive separator lines produce no empty block, because an empty buffer is
                // not emitted.
                if (buffer.length() > 0)
                {
                    String string = buffer.toString();
                    result.add(new StringReader(string));
                    buffer = new StringBuffer();
                }

            }
            else
            {
                buffer.append(line).append("\n");
            }
        }
        // Text after the last separator line is not flushed, so the input must end with a
        // separator for its final block to be returned; for example a=1, separator, b=2 yields a
        // single reader holding a=1.
        return result;
    }

    public WMIMapping getWMIMapping()
    {
        return this._mapping;
    }
}
