package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.UserSearchCondition;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.TabUserBase;
import com.fentenia.web.client.data.ModelUser;

/**
 * The Users tab of a technician: the users of the customer, searched by the search panel. Adding,
 * editing and deleting users is left to the administrator's tab.
 */
public class TabUser extends TabUserBase {

	@Override
	protected boolean isEditable() {
		return false;
	}

	@Override
	protected boolean isDeletable() {
		return false;
	}

	@Override
	protected RpcProxy getProxy() {
		return new RpcProxy<PagingLoadResult<ModelUser>>() {
			@Override
			public void load(Object loadConfig, AsyncCallback<PagingLoadResult<ModelUser>> callback) {
				ServiceProvider.getInstance().getUserService().getUsers((PagingLoadConfig) loadConfig, callback);
			}
		};
	}

	/**
	 * The last request with the new condition (none clears the search), so the page size and sort
	 * carry over.
	 */
	@Override
	protected BasePagingLoadConfig getPagingLoadConfig(UserSearchCondition condition) {
		BasePagingLoadConfig config = (BasePagingLoadConfig) loader.getLastConfig();
		if (config == null) {
			config = new BasePagingLoadConfig(0, 30);
		}
		config.setSortDir(loader.getSortDir());
		config.setSortField(loader.getSortField());
		config.setOffset(0);
		config.remove("condition");
		if (condition != null) {
			config.set("condition", condition);
		}
		return config;
	}
}
