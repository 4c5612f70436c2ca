/*
 * Builds a processor, a network adapter and a computer, reads them as one page through
 * InventoryObjectReader with a null first argument, and checks each row's model class and values;
 * a plain InventoryObject has no table model at all.
 */
package com.allarel.web.client.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allarel.inventory.Computer;
import com.allarel.inventory.InventoryObject;
import com.allarel.inventory.NetworkAdapter;
import com.allarel.inventory.Processor;
import com.allarel.web.client.search.tablemodel.ComputerModel;
import com.allarel.web.client.search.tablemodel.NetworkAdapterModel;
import com.allarel.web.client.search.tablemodel.ProcessorModel;
import com.allarel.web.client.search.tableview.GridFactory;
import com.extjs.gxt.ui.client.data.BaseModel;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A page of found inventory objects read as the search grids' rows: each object in the table model
 * of its own type (a computer before the device it also is), its values under GridFactory's column
 * ids, the page's order, offset and total kept.
 */
public class SearchTableModelsTest {

	@Test
	public void readsFoundObjectsIntoTheGridsColumns() {
		Processor processor = new Processor();
		processor.setName("Core i5");
		processor.setManufacturer("Intel");
		processor.setProcessorType("Central");
		processor.setStepping("10");
		processor.setFamily("6");
		processor.setSpeed(2400);
		processor.setStatus("OK");
		processor.setCount(3);
		// computerName is set as a generic property rather than through a setter, yet it is still
		// read into its own column.
		processor.setProperty("computerName", "pc-1");
		NetworkAdapter adapter = new NetworkAdapter();
		adapter.setName("eth0");
		adapter.setMac("00:11:22:33:44:55");
		adapter.setDefaultIPGateway("10.0.0.1");
		Computer computer = new Computer();
		computer.setName("pc-1");
		computer.setDomain("example");
		computer.setMemory(8192);
		computer.setModel("T480");
		List<InventoryObject> found = new ArrayList<InventoryObject>();
		found.add(processor);
		found.add(adapter);
		found.add(computer);

		// An offset of 50 and a total of 53 make this a later page of a larger result, holding
		// three rows.
		PagingLoadResult<BaseModel> page = new InventoryObjectReader().read(null,
				new BasePagingLoadResult<InventoryObject>(found, 50, 53));

		assertEquals(50, page.getOffset());
		assertEquals(53, page.getTotalLength());
		List<BaseModel> rows = page.getData();
		assertTrue(rows.get(0) instanceof ProcessorModel);
		BaseModel row = rows.get(0);
		assertEquals("Core i5", row.get("name"));
		assertEquals("pc-1", row.get("computerName"));
		assertEquals("Intel", row.get("manufacturer"));
		assertEquals("OK", row.get("status"));
		// The stepping value sits under the column id setpping.
		assertEquals("10", row.get("setpping"));
		assertEquals("Central", row.get("type"));
		// Numeric values come back as Long, speed 2400 and count 3 among them.
		assertEquals(2400L, (long) row.<Long>get("speed"));
		assertEquals(3L, (long) row.<Long>get("count"));

		assertTrue(rows.get(1) instanceof NetworkAdapterModel);
		assertEquals("00:11:22:33:44:55", rows.get(1).get("mac"));
		assertEquals("10.0.0.1", rows.get(1).get("defaultGateWay"));

		assertTrue(rows.get(2) instanceof ComputerModel);
		assertEquals("example", rows.get(2).get("domain"));
		assertEquals(8192L, (long) rows.get(2).<Long>get("memory"));
		assertEquals("T480", rows.get(2).get("model"));
		// An object of the base InventoryObject type itself maps to no model and gets null.
		assertEquals(null, GridFactory.getSearchTableModelByInventoryObject(new InventoryObject()));
	}
}
