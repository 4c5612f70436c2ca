package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.HardDisk;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found hard disk as a row of its search grid (GridFactory's columns).
 */
public class HardDiskModel extends HardwareModel {

	public HardDiskModel(InventoryObject object) {
		super((HardDisk) object);
	}
}
