package com.allarel;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The mapping file (WEB-INF/conf/mapping.xml) of a Windows agent's WMI output: each hardware type
 * names its inventory class and, for each bean property, the WMI property it is read from.
 *
 * <pre>
 * &lt;mapping&gt;
 *   &lt;type name="PROCESSORS" class="com.allarel.inventory.Processor"&gt;
 *     &lt;property name="speed" wmi="CurrentClockSpeed"/&gt;
 *   &lt;/type&gt;
 * &lt;/mapping&gt;
 * </pre>
 */
public class WMIMapping {
    private Map<String, String> _classes = new HashMap<String, String>();
    private Map<String, Map<String, String>> _properties = new HashMap<String, Map<String, String>>();

    public WMIMapping(File file) throws MalformedURLException, DocumentException {
        Document doc = new SAXReader().read(file.toURI().toURL());
        for (Element type : (List<Element>) doc.getRootElement().elements("type")) {
            String name = type.attributeValue("name");
            _classes.put(name, type.attributeValue("class"));
            Map<String, String> props = new HashMap<String, String>();
            for (Element prop : (List<Element>) type.elements("property")) {
                props.put(prop.attributeValue("name"), prop.attributeValue("wmi"));
            }
            _properties.put(name, props);
        }
    }

    /**
     * The inventory class of the type, or null for a type the file does not name.
     */
    public Class<?> getClass(String typeName) throws ClassNotFoundException {
        String name = _classes.get(typeName);
        return name == null ? null : Class.forName(name);
    }

    /**
     * Bean property name to WMI property name; empty for an unknown type.
     */
    public Map<String, String> getJava2WMIPropsMap(String typeName) {
        Map<String, String> map = _properties.get(typeName);
        return map == null ? new HashMap<String, String>() : map;
    }
}
