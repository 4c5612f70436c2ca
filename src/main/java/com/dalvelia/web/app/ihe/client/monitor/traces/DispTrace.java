/*
 * Renders one trace record, given as a JSON object, as a horizontal row of cells, one for each
 * known key present, followed by the parts of an error message. The row's CSS class depends on
 * whether an end time is present and on the numeric level. DispTraces builds a row from a new
 * record and calls update again with later data for the same id, which rebuilds every cell.
 * pending stays true until a record with end arrives.
 */
package com.dalvelia.web.app.ihe.client.monitor.traces;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.dalvelia.web.app.ihe.client.monitor.tooltip.ToolTipHandler;

import java.util.Date;

public class DispTrace extends HorizontalPanel {
	/**
	 * Read once at construction; update does not change it.
	 */
	protected long id;
	protected boolean pending;
	/**
	 * HTML legend shown in a tooltip over the ops cell.
	 */
	protected static final String HelpText =
		"<div><b>new</b>         </div> <div>New Series archived.</div>" +
		"<div><b>add</b>         </div> <div>Lokal Series was archived.</div>" +
		"<div><b>updNop</b>      </div> <div>Archived Series remains unchanged.</div>" +
		"<div><b>updMod</b>      </div> <div>Archived Series was updated.</div>" +
		"<div><b>keepMissing</b> </div> <div>Local Series remains local because of missing Instances on archive.</div>" +
		"<div><b>keepNotArch</b> </div> <div>Local Series remains local because the Series is not in the archive.</div>" +
		"<div><b>del</b>         </div> <div>Removed archived Series, probably due to IOCM.</div>";

	public DispTrace(JSONObject inf) {
		// id must be present and numeric; JSON numbers are doubles, so it is cast to long.
		id = (long)inf.get("id").isNumber().doubleValue();
		update(inf);
	}
	public void update(JSONObject inf) {
		pending = !inf.containsKey("end");
		
		// Cells are rebuilt from scratch, so repeated updates do not duplicate them; the call
		// order below is the column order, and the widths are minimum widths in pixels.
		clear();
		append(inf, "cat",  40);
		appDat(inf, "beg", 165);
		JSONValue endVal = appDat(inf, "end", 165);
		append(inf, "mod",  30);
		append(inf, "con", 135);
		append(inf, "tls",  20);
		append(inf, "cin", 135);
		append(inf, "ced", 135);
		append(inf, "rls", 120);
		append(inf, "dms",  70);
		append(inf, "mov", 120);
		append(inf, "sty", 370);
		appInf(inf, "inf", 100, 200);
		JSONValue lvlVal = inf.get("lvl");
		// A missing level counts as 0 and so falls through to the unknown style.
		int lvl = lvlVal != null ? (int)lvlVal.isNumber().doubleValue() : 0;
		
		JSONValue msgVal = inf.get("msg");
		// msg must be an object; its t, l and r entries each become a cell with no minimum width
		// (-1).
		if (msgVal != null) {
			JSONObject errObj = msgVal.isObject();
			add(new DispTraceElement(errObj.get("t"), -1));
			add(new DispTraceElement(errObj.get("l"), -1));
			add(new DispTraceElement(errObj.get("r"), -1));
		}
		
		// Example: an end time with lvl 4 gives trace-line-warn, while no end gives
		// trace-line-pend whatever the level.
		if (endVal == null) setStylePrimaryName("trace-line-pend");
		else if (lvl == 6) setStylePrimaryName("trace-line-succ"); 
		else if (lvl == 5) setStylePrimaryName("trace-line-notice");
		else if (lvl == 4) setStylePrimaryName("trace-line-warn"); 
		else if (lvl == 3) setStylePrimaryName("trace-line-fail"); 
		else setStylePrimaryName("trace-line-unkn");
	}
	/**
	 * Adds a cell only when the key exists, and returns the raw value so callers can test for it.
	 */
	private JSONValue append(JSONObject inf, String key, int width) {
		JSONValue val = inf.get(key);
		if (val != null) add(new DispTraceElement(val, width));
		return val;
	}
	/**
	 * Splits the inf object into an act cell and an ops cell; the ops cell gets the help tooltip
	 * 10 px left of and 10 px below the pointer, shown only on hover.
	 */
	private void appInf(JSONObject inf, String key, int width1, int width2) {
		JSONValue val = inf.get(key);
		if (val == null) return;
		JSONObject info = val.isObject();
		if (info == null) return;
		
		JSONValue actV = info.get("act");
		if (actV != null) add(new DispTraceElement(actV, width1));
		JSONValue opsV = info.get("ops");
		if (opsV != null) {
			DispTraceElement te = new DispTraceElement(opsV, width2);
			ToolTipHandler.simpleToolTip(te, HelpText, -10,  10, false);
			add(te);
		}
	}
	
	/**
	 * Year-first timestamp with milliseconds after a comma, formatted in the browser's time zone.
	 */
	protected final static DateTimeFormat df = DateTimeFormat.getFormat("yyyy.MM.dd HH:mm:ss,SSS");
	/**
	 * A number is read as epoch milliseconds and replaced by the formatted string, while any other
	 * value is shown as it is; the returned value lets update test whether the key was present.
	 */
	private JSONValue appDat(JSONObject inf, String key, int width) {
		JSONValue val = inf.get(key);
		JSONNumber num = val != null ? val.isNumber() : null;
		if (num != null) {
			long time = (long) num.doubleValue();
			String date = df.format(new Date(time));
			val = new JSONString(date);
		}
		if (val != null) add(new DispTraceElement(val, width));
		return val;
	}
	
	public long getId() { return id; }
	public boolean isPending() { return pending; }

}
