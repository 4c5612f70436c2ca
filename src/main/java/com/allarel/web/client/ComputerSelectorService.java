/*
 * GWT RPC contract for the agent picker: getComputers returns one page of ComputerSelectorModel
 * rows for a paging config, and getFilterParams returns strings for a filter type.
 */
package com.allarel.web.client;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import java.util.List;
import java.util.Map;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * The agent picker.
 */
public interface ComputerSelectorService extends RemoteService {
    PagingLoadResult<ComputerSelectorModel> getComputers(PagingLoadConfig config);

    List<String> getFilterParams(String filterType);
}
