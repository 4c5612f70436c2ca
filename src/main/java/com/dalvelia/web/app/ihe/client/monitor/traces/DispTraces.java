/*
 * Scrollable list of trace rows with the newest at the top. addNewTraces adds records, tracks the
 * highest id seen and keeps unfinished rows by id. updateTraces refreshes those rows from an
 * object keyed by id and drops each one once it has finished. getLatestId and getPendingIds expose
 * this state, and -1 means nothing has been added yet.
 */
package com.dalvelia.web.app.ihe.client.monitor.traces;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DispTraces extends FlowPanel {
	protected long latestTraceId = -1;
	protected Map<Long, DispTrace> pendingTraces = new HashMap<Long, DispTrace>();
	protected FlowPanel content;
	
	public DispTraces() {
		setStylePrimaryName("traces");
		
		FlowPanel scroll = new FlowPanel();
		scroll.setStylePrimaryName("traces-scroll");
		add(scroll);
		content = new FlowPanel();
		content.setStylePrimaryName("traces-content");
		scroll.add(content);
	}
	
	public long getLatestId() { return latestTraceId; }
	/**
	 * Returns the map's live key view, so it shrinks as traces finish.
	 */
	public Set<Long> getPendingIds() { return pendingTraces.keySet(); }

	public void addNewTraces(JSONArray traces) {
		for (int i=0; i < traces.size(); i++) {
			DispTrace dTrace = new DispTrace(traces.get(i).isObject());
			
			// Each row is inserted at the top, so within one batch the last record shows first.
			content.insert(dTrace, 0);
			
			latestTraceId = Math.max(latestTraceId, dTrace.getId());
			if (dTrace.isPending()) pendingTraces.put(dTrace.getId(), dTrace);
		}
	}
	
	public void updateTraces(JSONObject traces) {
		Iterator<String> itr = traces.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			// Keys must parse as long ids; an id with no pending row is skipped.
			Long id = Long.parseLong(key);
			DispTrace dTrace = pendingTraces.get(id);
			if (dTrace != null) dTrace.update(traces.get(key).isObject());
			if (dTrace == null || !dTrace.isPending()) pendingTraces.remove(id);
		}
	}
}
