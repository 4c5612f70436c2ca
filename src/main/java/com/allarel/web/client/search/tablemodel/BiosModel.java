package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.BIOS;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found BIOS as a row of its search grid (GridFactory's columns).
 */
public class BiosModel extends HardwareModel {

	public BiosModel(InventoryObject object) {
		super((BIOS) object);
		BIOS bios = (BIOS) object;
		set("version", bios.getVersion());
		set("releaseDate", bios.getReleaseDate());
		set("installDate", bios.getInstallDate());
	}
}
