package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.Motherboard;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found motherboard as a row of its search grid (GridFactory's columns).
 */
public class MotherboardModel extends HardwareModel {

	public MotherboardModel(InventoryObject object) {
		super((Motherboard) object);
		Motherboard board = (Motherboard) object;
		set("product", board.getProduct());
		set("serialNumber", board.getSerialNumber());
		set("version", board.getVersion());
	}
}
