/*
 * Client-side twin that GWT RPC pairs with ComputerSelectorService. Each method takes the same
 * arguments plus an AsyncCallback and returns immediately; the result or failure reaches the
 * callback later.
 */
package com.allarel.web.client;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import java.util.List;
import java.util.Map;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous twin of ComputerSelectorService.
 */
public interface ComputerSelectorServiceAsync {
    void getComputers(PagingLoadConfig config, AsyncCallback<PagingLoadResult<ComputerSelectorModel>> callback);

    void getFilterParams(String filterType, AsyncCallback<List<String>> callback);
}
