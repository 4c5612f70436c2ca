package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Condition;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.web.client.ServiceProvider;

import java.util.List;

/**
 * The tickets that match given conditions, in a tab of their own (a dashboard count opens one): an
 * advanced search whose conditions are set by the caller, so it has no search form.
 */
public class AdvancedSearchPanel extends TabTicketSearch {
	protected TicketSearchCondition _condition = new TicketSearchCondition();

	public AdvancedSearchPanel(TabItem tab, List<Condition> conditions) {
		if (conditions != null)
			_condition.setConditions(conditions);
	}

	/**
	 * Runs the search; before the list is built, it runs once it is.
	 */
	public void advanceSearch() {
		if (complete)
			reloadTickets();
	}

	@Override
	protected void onComplete() {
		super.onComplete();
		advanceSearch();
	}

	@Override
	protected void createWest() {
	}

	@Override
	protected RpcProxy getProxy() {
		return new RpcProxy() {
			@Override
			public void load(Object loadConfig, AsyncCallback callback) {
				BasePagingLoadConfig config = (BasePagingLoadConfig) loadConfig;
				config.set("condition", _condition);
				ServiceProvider.getInstance().getTicketService().advancedSearch(config, callback);
			}
		};
	}
}
