/*
 * Turns a found video adapter into a grid row: the common hardware fields from HardwareModel, plus
 * driver version, adapter memory and compatibility, resolutions and install date.
 */
package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.Video;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found video adapter as a row of its search grid (GridFactory's columns).
 */
public class VideoModel extends HardwareModel {

	public VideoModel(InventoryObject object) {
		// The object must be a Video, or the cast throws before any field is set.
		super((Video) object);
		Video video = (Video) object;
		set("driverVersion", video.getDriverVersion());
		set("adapterRam", video.getAdapterRam());
		set("adapterCompatibility", video.getAdapterCompatibility());
		set("horizontalResolution", video.getHorizontalResolution());
		set("verticalResolution", video.getVerticalResolution());
		set("installDate", video.getInstallDate());
	}
}
