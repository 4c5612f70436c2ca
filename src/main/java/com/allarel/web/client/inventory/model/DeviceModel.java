package com.allarel.web.client.inventory.model;

import com.allarel.inventory.Device;
import com.extjs.gxt.ui.client.data.BaseModel;

/**
 * A device as a grid row: id, name, manufacturer, type (its type's name), scanTime, manual and ip
 * (its addresses joined by commas).
 */
public class DeviceModel extends BaseModel {

	public DeviceModel(Device device) {
		set("id", device.getId());
		set("name", device.getName());
		set("manufacturer", device.getManufacturer());
		set("type", device.getType() == null ? null : device.getType().getName());
		set("scanTime", device.getScanTime());
		set("manual", device.isManual());
		StringBuilder ips = new StringBuilder();
		if (device.getIp() != null) {
			for (String ip : device.getIp()) {
				ips.append(ips.length() == 0 ? "" : ", ").append(ip);
			}
		}
		set("ip", ips.toString());
	}
}
