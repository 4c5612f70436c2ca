/*
 * Answers a combo loader's request. For each item from getComboData whose bean class is
 * ModelOrganization, it fetches the organizations from MainService and keeps those whose named
 * field contains the typed text, ignoring case. Items of any other class are ignored, so
 * subclasses only have to supply the items.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.data.BeanModelLookup;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.extjs.gxt.ui.client.data.ModelData;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.BaseAsyncCallback;
import com.fentenia.web.client.data.ModelOrganization;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The loader's proxy of a combo whose entries are the beans of the kinds getComboData names
 * (organizations, from MainService.getOrganizations), those whose field holds the text typed.
 */
public abstract class ComboBoxCallback extends RpcProxy<List<BeanModelTag>>
{
	protected abstract List<ComboDataItem> getComboData();

	@Override
	protected void load(Object loadConfig, final AsyncCallback<List<BeanModelTag>> callback)
	{
		Object q = loadConfig instanceof ModelData ? ((ModelData) loadConfig).get("query") : null;
		// A missing query gives "", and since every string contains "", every organization whose
		// field is not null is kept.
		final String query = q == null ? "" : q.toString().toLowerCase();
		boolean requested = false;
		for (final ComboDataItem item : getComboData())
		{
			if (item.getBeanClass() == ModelOrganization.class)
			{
				requested = true;
				ServiceProvider.getInstance().getMainService().getOrganizations(new BaseAsyncCallback<ArrayList<ModelOrganization>>()
				{
					public void onSuccess(ArrayList<ModelOrganization> result)
					{
						List<BeanModelTag> beans = new ArrayList<BeanModelTag>();
						for (int i = 0; result != null && i < result.size(); i++)
						{
							ModelOrganization bean = result.get(i);
							// The bean is wrapped in a BeanModel only to read the field by name,
							// and it is the bean itself that goes into the list. Example: the
							// query "bay" keeps an organization named "North Bay Office".
							Object value = BeanModelLookup.get().getFactory(ModelOrganization.class).createModel(bean).get(item.getField());
							if (value != null && value.toString().toLowerCase().contains(query))
							{
								beans.add(bean);
							}
						}
						callback.onSuccess(beans);
					}

					public void onFailure(Throwable caught)
					{
						super.onFailure(caught);
						callback.onFailure(caught);
					}
				});
			}
		}
		// When no item names ModelOrganization, the loader gets an empty list at once.
		if (!requested)
		{
			callback.onSuccess(new ArrayList<BeanModelTag>());
		}
	}
}
