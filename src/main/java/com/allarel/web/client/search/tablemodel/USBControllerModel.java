package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.USBController;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found USB controller as a row of its search grid (GridFactory's columns).
 */
public class USBControllerModel extends HardwareModel {

	public USBControllerModel(InventoryObject object) {
		super((USBController) object);
	}
}
