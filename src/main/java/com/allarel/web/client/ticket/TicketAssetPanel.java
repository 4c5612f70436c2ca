/*
 * Shows a grid of devices for a ticket, in one of two modes fixed at construction. Editable, it
 * loads the first 200 inventory devices and checks those linked to the ticket; read-only, it shows
 * only the linked devices. Each row keeps its Device under the "device" key, which checkLinked and
 * getDevices read back. Both loads are asynchronous, and checkLinked runs after each, so the
 * checks land whichever reply comes last.
 */
package com.allarel.web.client.ticket;

import com.allarel.inventory.Device;
import com.allarel.web.client.AppGlobal;
import com.allarel.web.client.LogoutCallback;
import com.allarel.web.client.ServiceProvider;
import com.extjs.gxt.ui.client.data.BaseModelData;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.fentenia.data.Ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * The Assets tab of a ticket: the inventory devices a ticket concerns. Editable (new ticket,
 * problem), it lists the devices of the inventory (InventoryService.getDevices) to check; read-only,
 * it lists the devices linked to a ticket (getTicketAssets).
 */
public class TicketAssetPanel extends ContentPanel {

	/**
	 * Only the first page of this many inventory devices is requested, so a linked device beyond
	 * it has no row to check.
	 */
	private static final int PAGE = 200;

	private boolean _editable;
	private ListStore<BaseModelData> _store = new ListStore<BaseModelData>();
	private CheckBoxSelectionModel<BaseModelData> _selection = new CheckBoxSelectionModel<BaseModelData>();
	private Grid<BaseModelData> _grid;
	/**
	 * Starts empty, so checkLinked does nothing if the inventory arrives before the ticket's
	 * assets.
	 */
	private List<Device> _linked = new ArrayList<Device>();

	public TicketAssetPanel() {
		this(true);
	}

	public TicketAssetPanel(boolean editable) {
		_editable = editable;
		setHeaderVisible(false);
		setLayout(new FitLayout());
		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		if (editable) {
			// Only editable grids get the checkbox column, placed first.
			columns.add(_selection.getColumn());
		}
		columns.add(new ColumnConfig("name", AppGlobal.getConstants().name(), 200));
		columns.add(new ColumnConfig("manufacturer", AppGlobal.getConstants().manufacturer(), 160));
		columns.add(new ColumnConfig("ip", "IP", 120));
		_grid = new Grid<BaseModelData>(_store, new ColumnModel(columns));
		_grid.setAutoExpandColumn("name");
		if (editable) {
			_grid.setSelectionModel(_selection);
			_grid.addPlugin(_selection);
			// The load starts in the constructor, so its rows may arrive before or after
			// refreshContent's reply.
			loadInventory();
		}
		add(_grid);
	}

	private void loadInventory() {
		ServiceProvider.getInstance().getInventoryService().getDevices(new BasePagingLoadConfig(0, PAGE),
				new LogoutCallback<PagingLoadResult<Device>>() {
					public void doSuccess(PagingLoadResult<Device> result) {
						// A null result becomes null, which show turns into an empty store.
						show(result == null ? null : result.getData());
						checkLinked();
					}
				});
	}

	/** Lists the devices linked to ticket; editable, checks them among the inventory's. */
	public void refreshContent(Ticket ticket) {
		ServiceProvider.getInstance().getInventoryService().getTicketAssets(ticket.getID(), new LogoutCallback<List<Device>>() {
			public void doSuccess(List<Device> devices) {
				if (_editable) {
					// Editable, the linked devices are only stored and checked among rows already
					// loaded; they are never added as rows.
					_linked = devices;
					checkLinked();
				} else {
					show(devices);
				}
			}
		});
	}

	private void checkLinked() {
		for (BaseModelData row : _store.getModels()) {
			for (Device device : _linked) {
				// Matches by id, because the row's Device and the linked Device come from separate
				// calls; 200 rows and 3 linked devices make 600 comparisons.
				if (((Device) row.get("device")).getId() == device.getId()) {
					// The second argument keeps earlier checks, so each match adds to the
					// selection.
					_selection.select(row, true);
				}
			}
		}
	}

	private void show(List<Device> devices) {
		// Clearing first makes a reload replace the rows instead of appending to them.
		_store.removeAll();
		if (devices == null) {
			return;
		}
		for (Device device : devices) {
			BaseModelData row = new BaseModelData();
			row.set("device", device);
			row.set("name", device.getName());
			row.set("manufacturer", device.getManufacturer());
			// The ip value is stored as getIp returns it, without the comma join that DeviceModel
			// does.
			row.set("ip", device.getIp());
			_store.add(row);
		}
	}

	public void layoutGrid() {
		// Passing true forces the layout even when the panel sees no change.
		layout(true);
	}

	/** The devices checked (editable) or listed (read-only). */
	public List<Device> getDevices() {
		List<Device> devices = new ArrayList<Device>();
		// Editable, only checked rows count; read-only, every row does. A new list is built on
		// each call, and it is empty when nothing is checked.
		List<BaseModelData> rows = _editable ? _selection.getSelectedItems() : _store.getModels();
		for (BaseModelData row : rows) {
			devices.add((Device) row.get("device"));
		}
		return devices;
	}
}
