package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.Keyboard;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found keyboard as a row of its search grid (GridFactory's columns).
 */
public class KeyboardModel extends HardwareModel {

	public KeyboardModel(InventoryObject object) {
		super((Keyboard) object);
		set("description", ((Keyboard) object).getDescription());
	}
}
