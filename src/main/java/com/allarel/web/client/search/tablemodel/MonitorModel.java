package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.Monitor;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found monitor as a row of its search grid (GridFactory's columns).
 */
public class MonitorModel extends HardwareModel {

	public MonitorModel(InventoryObject object) {
		super((Monitor) object);
		Monitor monitor = (Monitor) object;
		set("type", monitor.getMonitorType());
		set("height", monitor.getHeight());
		set("width", monitor.getWidth());
	}
}
