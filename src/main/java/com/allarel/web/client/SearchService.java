package com.allarel.web.client;

import com.allarel.inventory.InventoryObject;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * The inventory search: components of one kind (a style of SearchTypes, e.g. "PROCESSORS") whose
 * property has the value.
 */
public interface SearchService extends RemoteService {
    PagingLoadResult<InventoryObject> getAllInfoByComponentStyle(PagingLoadConfig config, String style, String property, String value);
}
