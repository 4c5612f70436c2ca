/*
 * Sets up a paged grid of tickets driven by one loader. The search button and the constructor call
 * loadTickets, which builds a fresh config carrying a "condition" property and starts the loader
 * at the first page. The RpcProxy forwards every config the loader issues to
 * TicketService.getTickets. The paging toolbar pages with the same loader, so every page stays
 * filtered by the last search.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Condition;
import com.fentenia.data.Condition.Comparator;
import com.fentenia.data.Condition.StringCondition;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The end user's ticket search: the tickets whose subject contains the typed words
 * (TicketService.getTickets with a "condition"). A search with no words lists all of the user's
 * tickets. refreshRequired is the hook for a change that makes the list stale.
 */
public class SearchTicketPanel extends ContentPanel
{
	private final TextField<String> _keyword = new TextField<String>();
	/**
	 * The only loader, shared by the store, the paging toolbar and loadTickets, so a search and a
	 * page change load the same grid.
	 */
	private final BasePagingLoader<PagingLoadResult<ModelTicket>> _loader;

	public SearchTicketPanel()
	{
		setHeaderVisible(false);
		setLayout(new FitLayout());
		ToolBar bar = new ToolBar();
		_keyword.setWidth(250);
		bar.add(_keyword);
		bar.add(new Button(AppGlobal.getAppConstants().txtSearch(), new SelectionListener<ButtonEvent>()
		{
			@Override
			public void componentSelected(ButtonEvent ce)
			{
				loadTickets();
			}
		}));
		setTopComponent(bar);

		RpcProxy<PagingLoadResult<ModelTicket>> proxy = new RpcProxy<PagingLoadResult<ModelTicket>>()
		{
			@Override
			protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<ModelTicket>> callback)
			{
				// The loader always passes a PagingLoadConfig here, either the one from
				// loadTickets or the reused one during paging, so the cast holds.
				ServiceProvider.getInstance().getTicketService().getTickets((PagingLoadConfig) loadConfig, callback);
			}
		};
		_loader = new BasePagingLoader<PagingLoadResult<ModelTicket>>(proxy, new BeanModelReader());
		// With reuse on, a page change from the toolbar keeps the last config and only changes its
		// offset, so the "condition" property set in loadTickets goes along with later pages.
		// Without it, page two would lose the filter.
		_loader.setReuseLoadConfig(true);
		ListStore<BeanModel> store = new ListStore<BeanModel>(_loader);
		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		columns.add(new ColumnConfig("subject", AppGlobal.getAppConstants().labelSubject(), 300));
		columns.add(new ColumnConfig("status", AppGlobal.getAppConstants().labelStatus(), 100));
		// Ticket creation date, shown under an empty header.
		columns.add(new ColumnConfig("createDate", "", 130));
		Grid<BeanModel> grid = new Grid<BeanModel>(store, new ColumnModel(columns));
		grid.setAutoExpandColumn("subject");
		grid.setLoadMask(true);
		add(grid);
		// Page size 25 must match the limit in loadTickets, or the first page and the toolbar's
		// pages would differ in size.
		PagingToolBar paging = new PagingToolBar(25);
		paging.bind(_loader);
		setBottomComponent(paging);
		// The keyword is still empty here, so the first load lists all tickets without a filter.
		loadTickets();
	}

	/** Searches again with the typed words, from the first page. */
	public void loadTickets()
	{
		List<Condition> conditions = new ArrayList<Condition>();
		String words = _keyword.getValue();
		// Null or whitespace-only input adds no condition. For example, "  printer  " becomes one
		// CONTAINS condition on the subject with the value "printer".
		if (words != null && words.trim().length() > 0)
		{
			StringCondition subject = new StringCondition();
			subject.setComparator(Comparator.CONTAINS);
			subject.setProperty(Ticket.Property.SUBJECT);
			subject.setValue(words.trim());
			conditions.add(subject);
		}
		TicketSearchCondition condition = new TicketSearchCondition();
		// The list may be empty; an empty list is what makes the search unfiltered.
		condition.setConditions(conditions);
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("condition", condition);
		// Offset 0 sends every new search back to the first page, even if the toolbar was on a
		// later one.
		BasePagingLoadConfig config = new BasePagingLoadConfig(0, 25);
		config.setProperties(props);
		_loader.load(config);
	}

	/**
	 * Does nothing by default; subclasses override it to react when the list is out of date.
	 */
	protected void refreshRequired()
	{
	}
}
