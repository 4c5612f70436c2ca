package com.allarel.web.client.inventory.model;

import com.allarel.inventory.Component;
import com.extjs.gxt.ui.client.data.BaseModel;

/**
 * A hardware part as a grid row: id, deviceID, name, hardwareType, manufacturer, count, and the
 * status, description and version it holds, with the computer name the search gives it.
 */
public class HardwareModel extends BaseModel {

	public HardwareModel(Component component) {
		set("id", component.getId());
		set("deviceID", component.getDeviceID());
		set("name", component.getName());
		set("hardwareType", component.getHardwareType());
		set("manufacturer", component.getManufacturer());
		set("count", component.getCount());
		set("status", component.getProperty(Component.STATUS));
		set("description", component.getProperty(Component.DESCRIPTION));
		set("version", component.getProperty(Component.VERSION));
		set("computerName", component.getProperty("computerName"));
	}
}
