package com.fentenia.server;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Turns the stored settings, rules, views, drafts and histories into XML and back. XStream reads
 * only the application's own beans and the JRE value and collection types they hold.
 */
public class ObjectXMLConvertor {
	private static final ObjectXMLConvertor _instance = new ObjectXMLConvertor();

	private final XStream _xstream = new XStream();

	private ObjectXMLConvertor() {
		_xstream.addPermission(NoTypePermission.NONE);
		_xstream.addPermission(NullPermission.NULL);
		_xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		_xstream.allowTypeHierarchy(Collection.class);
		_xstream.allowTypeHierarchy(Map.class);
		_xstream.allowTypeHierarchy(Date.class);
		_xstream.allowTypeHierarchy(Enum.class);
		_xstream.allowTypeHierarchy(Number.class);
		_xstream.allowTypes(new Class[] { String.class });
		_xstream.allowTypesByWildcard(new String[] { "com.fentenia.**", "com.common.**", "com.vellelor.**", "com.allarel.**" });
	}

	public static ObjectXMLConvertor getInstance() {
		return _instance;
	}

	public String toXML(Object object) {
		return _xstream.toXML(object);
	}

	public Object fromXML(String xml) {
		return _xstream.fromXML(xml);
	}
}
