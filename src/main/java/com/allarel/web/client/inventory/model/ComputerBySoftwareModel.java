package com.allarel.web.client.inventory.model;

import com.allarel.inventory.Computer;
import com.allarel.inventory.ComputerBySoftware;
import com.allarel.inventory.SoftwareItem;
import com.extjs.gxt.ui.client.data.BaseModel;

/**
 * A computer that holds a software, as a grid row: the computer's id, name and domain, and the
 * software's installation date.
 */
public class ComputerBySoftwareModel extends BaseModel {

	public ComputerBySoftwareModel(ComputerBySoftware item) {
		Computer computer = item.getComputer();
		if (computer != null) {
			set("id", computer.getId());
			set("name", computer.getName());
			set("domain", computer.getDomain());
		}
		SoftwareItem software = item.getSoftware();
		if (software != null) {
			set("installDate", software.getInstallDate());
		}
	}
}
