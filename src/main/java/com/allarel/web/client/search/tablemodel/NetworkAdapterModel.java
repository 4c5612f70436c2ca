/*
 * Turns a found network adapter into a grid row: the common hardware fields from HardwareModel,
 * plus gateway, DHCP lease times and server, DNS names and MAC address.
 */
package com.allarel.web.client.search.tablemodel;

import com.allarel.inventory.NetworkAdapter;
import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.inventory.model.HardwareModel;

/**
 * A found network adapter as a row of its search grid (GridFactory's columns).
 */
public class NetworkAdapterModel extends HardwareModel {

	public NetworkAdapterModel(InventoryObject object) {
		// The object must be a NetworkAdapter; any other type fails this cast before any field is
		// set.
		super((NetworkAdapter) object);
		NetworkAdapter adapter = (NetworkAdapter) object;
		set("defaultGateWay", adapter.getDefaultIPGateway());
		set("dhcpLeaseExpires", adapter.getDhcpLeaseExpires());
		set("dhcpLeaseObtained", adapter.getDhcpLeaseObtained());
		set("dhcpServer", adapter.getDhcpServer());
		set("dnsDomain", adapter.getDnsDomain());
		set("dnsHostname", adapter.getDnsHostname());
		set("mac", adapter.getMac());
	}
}
