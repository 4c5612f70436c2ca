package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.CDRom;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found CD-ROM drive as a row of its search grid (GridFactory's columns).
 */
public class CDRomModel extends HardwareModel {

	public CDRomModel(InventoryObject object) {
		super((CDRom) object);
		set("description", ((CDRom) object).getDescription());
	}
}
