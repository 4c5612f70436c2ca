/*
 * Shows a paged grid of the tickets of one SLA view inside a closable dialog. The constructor
 * links an RPC proxy, a paging loader, the grid's store and a paging toolbar.
 * showTicketsWithSLAView then records the view id, shows the dialog and starts the first load.
 * Every page request, whether the first or one from the toolbar, goes through the proxy, which
 * reads the view id at the moment of the request.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.Dialog;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicket;

import java.util.ArrayList;
import java.util.List;

/**
 * The tickets of an SLA view (TicketService.getSLATickets), in a dialog opened over the SLA
 * settings; the owner and user it is opened for are kept for the caller.
 */
public class DlgTickets extends Dialog
{
	/**
	 * Used by both the first load and the toolbar so they agree on page size; the first page
	 * covers offsets 0 to 24.
	 */
	private static final int PAGE_LIMIT = 25;

	private final Window _owner;
	private final long _userId;
	/**
	 * Not final because each show sets it and the proxy reads it on every request, so one dialog
	 * can be shown again for another view.
	 */
	private long _slaViewId;
	private final BasePagingLoader<PagingLoadResult<ModelTicket>> _loader;

	public DlgTickets(Window owner, long userId, String heading)
	{
		_owner = owner;
		_userId = userId;
		setHeadingHtml(heading + " - " + AppGlobal.getAppConstants().viewSlaTickets());
		setButtons(Dialog.CLOSE);
		setHideOnButtonClick(true);
		setLayout(new FitLayout());
		setSize(700, 450);

		RpcProxy<PagingLoadResult<ModelTicket>> proxy = new RpcProxy<PagingLoadResult<ModelTicket>>()
		{
			@Override
			protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<ModelTicket>> callback)
			{
				// The cast relies on the loader handing in paging configs. The view id is read
				// here at call time, not captured when the proxy is built.
				ServiceProvider.getInstance().getTicketService().getSLATickets((PagingLoadConfig) loadConfig, _slaViewId, callback);
			}
		};
		_loader = new BasePagingLoader<PagingLoadResult<ModelTicket>>(proxy, new BeanModelReader());
		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		columns.add(new ColumnConfig("subject", AppGlobal.getAppConstants().labelSubject(), 300));
		columns.add(new ColumnConfig("status", AppGlobal.getAppConstants().labelStatus(), 90));
		columns.add(new ColumnConfig("dueDate", "", 130));
		Grid<BeanModel> grid = new Grid<BeanModel>(new ListStore<BeanModel>(_loader), new ColumnModel(columns));
		grid.setAutoExpandColumn("subject");
		grid.setLoadMask(true);
		add(grid);
		PagingToolBar paging = new PagingToolBar(PAGE_LIMIT);
		paging.bind(_loader);
		setBottomComponent(paging);
	}

	public long getUserId()
	{
		return _userId;
	}

	/** Shows the dialog and loads the tickets of the SLA view, modal or not. */
	public void showTicketsWithSLAView(long slaViewId, boolean modal)
	{
		_slaViewId = slaViewId;
		setModal(modal);
		show();
		// The dialog is only brought to the front when it was opened over an owner window.
		if (_owner != null)
		{
			toFront();
		}
		// The load comes last, after the view id is set. A fresh config at offset 0 means every
		// showing starts at the first page.
		_loader.load(new BasePagingLoadConfig(0, PAGE_LIMIT));
	}
}
