/*
 * Builds a toolbar of problem actions over a paged grid of linked tickets. The grid's RpcProxy
 * reads _ticket on every load and sends its ID as the "ticketID" config value, so refreshContent
 * only has to swap the ticket and reload. The create, link and view buttons call protected hooks
 * that are empty here, so a subclass decides what they do. Detaching is done here, and success is
 * reported through refreshDetailContent.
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
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicket;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Linked tickets" tab of a ticket: the tickets linked to it as a problem
 * (TicketService.getLinkedTickets), and the actions on its own problem: create one, link to one,
 * view or detach the linked one. The ticket detail overrides the actions it carries out.
 */
public class LinkedTicketsPanel extends ContentPanel
{
	/**
	 * Replaced by refreshContent, and read by the proxy and the view and detach buttons when they
	 * run, not when the panel is built.
	 */
	private Ticket _ticket;
	private BasePagingLoader<PagingLoadResult<ModelTicket>> _loader;

	public LinkedTicketsPanel(final Ticket ticket)
	{
		_ticket = ticket;
		setHeaderVisible(false);
		setLayout(new FitLayout());

		ToolBar bar = new ToolBar();
		bar.add(new Button(AppGlobal.getAppConstants().createProblem(), new SelectionListener<ButtonEvent>()
		{
			@Override
			public void componentSelected(ButtonEvent ce)
			{
				createProblem();
			}
		}));
		bar.add(new Button(AppGlobal.getAppConstants().linkToProblem(), new SelectionListener<ButtonEvent>()
		{
			@Override
			public void componentSelected(ButtonEvent ce)
			{
				linkToProblem();
			}
		}));
		// The view and detach buttons exist only if the ticket had a linked problem when the panel
		// was built. refreshContent does not rebuild the toolbar.
		if (ticket.getLinkedProblemID() > 0)
		{
			bar.add(new Button(AppGlobal.getAppConstants().viewProblem(), new SelectionListener<ButtonEvent>()
			{
				@Override
				public void componentSelected(ButtonEvent ce)
				{
					// viewProblem gets a bare Ticket that carries only the problem's ID.
					Ticket problem = new Ticket();
					problem.setID(_ticket.getLinkedProblemID());
					viewProblem(problem);
				}
			}));
			bar.add(new Button(AppGlobal.getAppConstants().detachProblem(), new SelectionListener<ButtonEvent>()
			{
				@Override
				public void componentSelected(ButtonEvent ce)
				{
					// On failure only the error is reported; refreshDetailContent runs only after
					// the server confirms the detach.
					ServiceProvider.getInstance().getTicketService().detachProblem(_ticket, new AsyncCallback<String>()
					{
						public void onFailure(Throwable caught)
						{
							AppGlobal.handleRequestException(caught);
						}

						public void onSuccess(String result)
						{
							refreshDetailContent();
						}
					});
				}
			}));
		}
		setTopComponent(bar);

		RpcProxy<PagingLoadResult<ModelTicket>> proxy = new RpcProxy<PagingLoadResult<ModelTicket>>()
		{
			@Override
			protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<ModelTicket>> callback)
			{
				PagingLoadConfig config = (PagingLoadConfig) loadConfig;
				// Set on each load rather than once, so paging and reloads follow the current
				// _ticket.
				config.set("ticketID", String.valueOf(_ticket.getID()));
				ServiceProvider.getInstance().getTicketService().getLinkedTickets(config, callback);
			}
		};
		BasePagingLoader<PagingLoadResult<ModelTicket>> loader = _loader = new BasePagingLoader<PagingLoadResult<ModelTicket>>(proxy, new BeanModelReader());
		ListStore<BeanModel> store = new ListStore<BeanModel>(loader);
		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		columns.add(new ColumnConfig("subject", AppGlobal.getAppConstants().linkedTickets(), 300));
		columns.add(new ColumnConfig("createDate", "", 130));
		Grid<BeanModel> grid = new Grid<BeanModel>(store, new ColumnModel(columns));
		grid.setAutoExpandColumn("subject");
		grid.setLoadMask(true);
		add(grid);
		// The toolbar's page size and the first load's limit are both 20; they must change
		// together, or the first page differs in size from the rest.
		PagingToolBar paging = new PagingToolBar(20);
		paging.bind(loader);
		setBottomComponent(paging);
		loader.load(new BasePagingLoadConfig(0, 20));
	}

	/** Shows the linked tickets of the ticket again, after it was saved or reloaded. */
	public void refreshContent(Ticket ticket)
	{
		_ticket = ticket;
		// A load with no argument reuses the loader's last config, so the current page stays,
		// while the proxy picks up the new ticket's ID.
		_loader.load();
	}

	protected void viewProblem(Ticket ticket)
	{
	}

	protected void createProblem()
	{
	}

	protected void linkToProblem()
	{
	}

	/** Called when the ticket's problem link changed, so that the detail shows it again. */
	public void refreshDetailContent()
	{
	}
}
