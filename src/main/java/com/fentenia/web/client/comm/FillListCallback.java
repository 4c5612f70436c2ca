/*
 * Adapts a subclass's fetch by offset and limit (fillAll) to the paged loading of a combo. load
 * unpacks the paging config, passes its offset and limit to fillAll, and wraps the returned page
 * in a paging result. Since fillAll returns no total, that total is estimated.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.DataProxy;
import com.extjs.gxt.ui.client.data.DataReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.fentenia.web.client.AppGlobal;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;

/**
 * A data proxy that fills a paged combo from one page of bean models that fillAll hands back.
 */
public abstract class FillListCallback implements DataProxy<Object> {

	public abstract void fillAll(AsyncCallback<ArrayList<BeanModel>> callback, int offset, int limit);

	public void load(DataReader<Object> reader, Object loadConfig, final AsyncCallback<Object> callback) {
		final PagingLoadConfig config = (PagingLoadConfig) loadConfig;
		fillAll(new AsyncCallback<ArrayList<BeanModel>>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
				callback.onFailure(caught);
			}

			public void onSuccess(ArrayList<BeanModel> models) {
				// A full page claims one extra row so that a next page is offered. With offset 40
				// and limit 20, 20 rows give 61, while 7 rows give 47, the real end.
				int count = config.getOffset() + models.size() + (models.size() < config.getLimit() ? 0 : 1);
				callback.onSuccess(new BasePagingLoadResult<BeanModel>(models, config.getOffset(), count));
			}
		}, config.getOffset(), config.getLimit());
	}
}
