package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.PointingDevice;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found pointing device as a row of its search grid (GridFactory's columns).
 */
public class PointingDeviceModel extends HardwareModel {

	public PointingDeviceModel(InventoryObject object) {
		super((PointingDevice) object);
		PointingDevice device = (PointingDevice) object;
		set("deviceInterface", device.getDeviceInterface());
		set("numberOfButtons", device.getNumberOfButtons());
		set("pointingType", device.getPointingType());
	}
}
