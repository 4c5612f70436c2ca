package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.USBHub;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found USB hub as a row of its search grid (GridFactory's columns).
 */
public class USBHubModel extends HardwareModel {

	public USBHubModel(InventoryObject object) {
		super((USBHub) object);
	}
}
