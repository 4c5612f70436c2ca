package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.SerialPort;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found serial port as a row of its search grid (GridFactory's columns).
 */
public class SerialPortModel extends HardwareModel {

	public SerialPortModel(InventoryObject object) {
		super((SerialPort) object);
		SerialPort port = (SerialPort) object;
		set("maxBaudRate", port.getMaxBaudRate());
		set("binaryDataTransfered", port.isBinaryDataTransfered());
	}
}
