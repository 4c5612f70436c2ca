package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.Sound;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found sound device as a row of its search grid (GridFactory's columns).
 */
public class SoundModel extends HardwareModel {

	public SoundModel(InventoryObject object) {
		super((Sound) object);
	}
}
