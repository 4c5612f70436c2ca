package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.store.ListStore;
import com.fentenia.data.TicketCategory;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelCategory;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The sub-categories of the category set by setPrimaryCategory, paged from
 * TicketService.getSubCategories; without a category the list is empty.
 */
public class SubCategoryComboBox extends BeanModelComboBox<ModelCategory>
{
	private TicketCategory _primaryCategory;

	public SubCategoryComboBox()
	{
		setDisplayField("category");
		setMinChars(1);
		setPageSize(10);
		// The list depends on the category as well as the text typed: no cached pages.
		setUseQueryCache(false);
		RpcProxy<PagingLoadResult<ModelCategory>> proxy = new RpcProxy<PagingLoadResult<ModelCategory>>()
		{
			@Override
			protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<ModelCategory>> callback)
			{
				BasePagingLoadConfig load = (BasePagingLoadConfig) loadConfig;
				load.set("categoryID", _primaryCategory == null ? -1L : _primaryCategory.getID());
				ServiceProvider.getInstance().getTicketService().getSubCategories(load, false, callback);
			}
		};
		BasePagingLoader<PagingLoadResult<BeanModel>> loader = new BasePagingLoader<PagingLoadResult<BeanModel>>(proxy, new BeanModelReader());
		loader.setLimit(10);
		setStore(new ListStore<BeanModel>(loader));
	}

	/** Sets the category whose sub-categories are offered; the chosen sub-category is cleared. */
	public void setPrimaryCategory(TicketCategory category)
	{
		_primaryCategory = category;
		setValue(null);
		getStore().removeAll();
	}
}
