/*
 * Label cell for one trace value. Strings are shown as they are, while arrays and objects are
 * flattened through MonitorUtils.asCommaSeparated. The text then gets the trace-ele class and an
 * optional minimum width.
 */
package com.dalvelia.web.app.ihe.client.monitor.traces;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.ui.Label;
import com.dalvelia.web.app.ihe.client.monitor.MonitorUtils;

public class DispTraceElement extends Label {
	
	public DispTraceElement(JSONValue val, int width) {
		// A null value, or one that is not a string, array or object, such as a number, leaves an
		// empty label with no style.
		if (val == null) return;
		JSONString str = val.isString();
		if (str != null) {
			apply(str.stringValue(), width);
			return;
		}
		JSONArray arr = val.isArray();
		if (arr != null) {
			apply(MonitorUtils.asCommaSeparated(arr, true), width);
			return;
		}
		JSONObject obj = val.isObject();
		if (obj != null) {
			apply(MonitorUtils.asCommaSeparated(obj, true), width);
			return;
		}
	}
	
	public DispTraceElement(String val, int width) {
		apply(val, width);
	}
	
	protected void apply(String val, int width) {
		setText(val);
		setStylePrimaryName("trace-ele");
		// A negative width sets no minimum width, which is how DispTrace lays out the message
		// parts.
		if (width >= 0) getElement().getStyle().setProperty("minWidth", new StringBuilder().append(width).append("px").toString());
	}
	
}
