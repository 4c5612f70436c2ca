/*
 * Turns a found processor into a grid row: the common hardware fields from HardwareModel, plus
 * family, socket, speed, stepping and processor type.
 */
package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.Processor;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found processor as a row of its search grid (GridFactory's columns).
 */
public class ProcessorModel extends HardwareModel {

	public ProcessorModel(InventoryObject object) {
		// The object must be a Processor, or the cast throws before any field is set.
		super((Processor) object);
		Processor processor = (Processor) object;
		set("family", processor.getFamily());
		set("socketDesignation", processor.getSocketDesignation());
		set("speed", processor.getSpeed());
		set("setpping", processor.getStepping());
		set("type", processor.getProcessorType());
	}
}
