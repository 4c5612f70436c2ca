/*
 * Callback form of SearchService: the arguments stay in the same order, and the result page
 * reaches the callback instead of being returned.
 */
package com.allarel.web.client;

import com.allarel.inventory.InventoryObject;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous twin of SearchService.
 */
public interface SearchServiceAsync {
    void getAllInfoByComponentStyle(PagingLoadConfig config, String style, String property, String value, AsyncCallback<PagingLoadResult<InventoryObject>> callback);
}
