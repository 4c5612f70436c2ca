package com.allarel.web.client.search;

import com.allarel.inventory.InventoryObject;
import com.allarel.web.client.search.tableview.GridFactory;
import com.extjs.gxt.ui.client.data.BaseModel;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.DataReader;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a page of found inventory objects into a page of grid rows, each object wrapped in the
 * table model of its type (GridFactory.getSearchTableModelByInventoryObject).
 */
public class InventoryObjectReader implements DataReader<PagingLoadResult<BaseModel>> {

	@SuppressWarnings("unchecked")
	public PagingLoadResult<BaseModel> read(Object loadConfig, Object data) {
		PagingLoadResult<InventoryObject> result = (PagingLoadResult<InventoryObject>) data;
		List<BaseModel> models = new ArrayList<BaseModel>();
		for (InventoryObject object : result.getData()) {
			models.add(GridFactory.getSearchTableModelByInventoryObject(object));
		}
		return new BasePagingLoadResult<BaseModel>(models, result.getOffset(), result.getTotalLength());
	}
}
