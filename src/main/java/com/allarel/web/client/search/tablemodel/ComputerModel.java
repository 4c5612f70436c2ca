package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.Computer;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.DeviceModel;

/**
 * A found computer as a row of the computers grid: besides the device's name, manufacturer and
 * type, its domain, memory and model.
 */
public class ComputerModel extends DeviceModel {

	public ComputerModel(InventoryObject object) {
		super((Computer) object);
		Computer computer = (Computer) object;
		set("domain", computer.getDomain());
		set("memory", computer.getMemory());
		set("model", computer.getModel());
	}
}
