/*
 * Serves paged computer lists and filter values to the client, always through the agent DAO of the
 * current customer.
 */
package com.allarel.web.server;

import com.allarel.server.DaoManager;
import com.allarel.web.client.ComputerSelectorModel;
import com.allarel.web.client.ComputerSelectorService;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComputerSelectorServiceImpl extends RemoteServiceBase implements
		ComputerSelectorService {

	@Override
	public PagingLoadResult<ComputerSelectorModel> getComputers(PagingLoadConfig config) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Copies every property the client set, so the offset and limit put next override any keys
		// of the same name; the cast throws ClassCastException for a config that is not a
		// BasePagingLoadConfig.
		params.putAll(((BasePagingLoadConfig)config).getProperties());
		// Offset and limit go in as strings, so an offset of 20 is stored as "20".
		params.put("offset", config.getOffset() + "");
		params.put("limit", config.getLimit() + "");

		
		List<ComputerSelectorModel> l = new ArrayList<ComputerSelectorModel>();
		// The DAO fills l with one page of rows, and its return value becomes the total length the
		// result reports for paging.
		int rstLen = DaoManager.getInstance()
				.getAgentDao(getCustomerID())
				.getComputers(params, l);
		
		return new BasePagingLoadResult<ComputerSelectorModel>(l, config.getOffset(), rstLen);
	}

	@Override
	public List<String> getFilterParams(String filterType) {
		return DaoManager.getInstance()
				.getAgentDao(getCustomerID())
				.getFilterParams(filterType);
	}
	
}
