package com.allarel.web.client.inventory.model;

import com.allarel.inventory.CustomerSoftwareInfo;
import com.allarel.inventory.Software;
import com.extjs.gxt.ui.client.data.BaseModel;

/**
 * A customer's software as a grid row: its name, version and manufacturer, type, licence count,
 * purchase and expiry dates, comments and installation count.
 */
public class SoftwareModel extends BaseModel {

	public SoftwareModel(CustomerSoftwareInfo info) {
		Software software = info.getSoftware();
		if (software != null) {
			set("id", software.getId());
			set("name", software.getName());
			set("version", software.getVersion());
			set("manufacturer", software.getManufacturer());
		}
		set("type", info.getType());
		set("licenseCount", info.getLicenseCount());
		set("purchasDate", info.getPurchasDate());
		set("expiryDate", info.getExpiryDate());
		set("comments", info.getComments());
		set("count", info.getCount());
	}
}
