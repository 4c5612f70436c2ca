/*
 * GWT entry point that places a DispTraces widget in the host element with id "traces". It feeds
 * the widget a JSON array of traces and then a JSON object of updates keyed by trace id.
 */
package com.dalvelia.web.app.ihe.client.monitor;

import com.dalvelia.web.app.ihe.client.monitor.traces.DispTraces;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.ui.RootPanel;

/**
 * Example of the monitor's trace table: three traces arrive, two of them pending, then one of these
 * ends. The "ops" cell of a trace shows the help tooltip on hover.
 */
public class MonitorExample implements EntryPoint {

	/**
	 * The end field appears only on trace 1, and trace 3 has no cin counts, so the table receives
	 * traces with some fields missing.
	 */
	protected static final String Traces = "["
		+ "{\"id\":1,\"cat\":\"arc\",\"beg\":1765962000000,\"end\":1765962002350,\"mod\":[\"CT\",\"SR\"],\"con\":\"DCM4CHEE\",\"cin\":{\"ok\":212,\"err\":0},"
		+ "\"sty\":\"1.2.276.0.7230010.3.1.2.1\",\"inf\":{\"act\":\"new\",\"ops\":[\"new\",\"add\"]},\"lvl\":6},"
		+ "{\"id\":2,\"cat\":\"arc\",\"beg\":1765962010000,\"mod\":[\"MR\"],\"con\":\"DCM4CHEE\",\"cin\":{\"ok\":40,\"err\":2},"
		+ "\"sty\":\"1.2.276.0.7230010.3.1.2.2\",\"inf\":{\"act\":\"updMod\",\"ops\":[\"updMod\"]}},"
		+ "{\"id\":3,\"cat\":\"arc\",\"beg\":1765962020000,\"mod\":[\"US\"],\"con\":\"STORE1\",\"sty\":\"1.2.276.0.7230010.3.1.2.3\","
		+ "\"inf\":{\"act\":\"keepMissing\",\"ops\":[\"keepMissing\"]}}]";

	/**
	 * The key is the trace id as a string, and the new version of trace 2 adds end, lvl and msg,
	 * whose t, l and r fields it carries.
	 */
	protected static final String Update = "{\"2\":{\"id\":2,\"cat\":\"arc\",\"beg\":1765962010000,\"end\":1765962014800,\"mod\":[\"MR\"],"
		+ "\"con\":\"DCM4CHEE\",\"cin\":{\"ok\":40,\"err\":2},\"sty\":\"1.2.276.0.7230010.3.1.2.2\",\"inf\":{\"act\":\"updMod\",\"ops\":[\"updMod\"]},"
		+ "\"lvl\":4,\"msg\":{\"t\":\"Warning\",\"l\":\"Series 4\",\"r\":\"2 instances missing on archive\"}}}";

	public void onModuleLoad() {
		DispTraces traces = new DispTraces();
		// RootPanel.get gives null when the page has no element with this id, so the add then
		// fails.
		RootPanel.get("traces").add(traces);
		traces.addNewTraces(JSONParser.parseStrict(Traces).isArray());
		// The update is applied after the array, so it names a trace that the widget has already
		// been given; parseStrict throws on malformed JSON.
		traces.updateTraces(JSONParser.parseStrict(Update).isObject());
	}
}
