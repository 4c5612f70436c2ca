/*
 * Shows tickets in a grid driven by an advanced-search panel placed in the west region. createWest
 * builds that panel, prefilled with the keyword given to the constructor, and sends its submit to
 * the inherited doSubmit. The proxy reads the panel's current condition on every load and passes
 * it to the ticket service's advancedSearch. Because of this, the panel must exist before any load
 * runs. createLoader sets the default sort, and onComplete limits which columns can be sorted.
 * Deleting marks the selected tickets and sends them to the service, and TicketMarkCallback
 * reloads this tab when that succeeds.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ClientBundle;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.TicketSearchPanel;

import java.util.ArrayList;

public class TabTicketSearch extends TabTicket {
	/**
	 * Created in createWest. It is read by the proxy on each load and by search().
	 */
	private TicketSearchPanel _ticketSearchPanel;
	
	/**
	 * Subject keyword used to prefill the search panel. It stays null when the no-argument
	 * constructor is used.
	 */
	private String _keyword;
	
	public TabTicketSearch() {
		super();
	}
	
	public TabTicketSearch(String keyword) {
		super();
		
		_keyword = keyword; 
	}
	
	@Override
	protected void onComplete() {
		// only the creation date column stays sortable
		ColumnModel cm = _ticketGrid.getColumnModel();
		for(ColumnConfig cc: cm.getColumns())
    	{
	    	// The constant is compared first, so a column with a null id simply becomes
	    	// unsortable.
	    	if(!"createDate".equals(cc.getId()))
	    		cc.setSortable(false);
    	}
	}

	@Override
	protected void createLoader() {
		super.createLoader();
		// COLUMN_NAMES[7] in descending order is the starting sort. loadLabelTickets copies both
		// values from the loader into each fresh config.
		_loader.setSortField(COLUMN_NAMES[7]);
		_loader.setSortDir(Style.SortDir.DESC);//by dates
	}

	@Override
	protected RpcProxy getProxy() {
		final RpcProxy proxy = new RpcProxy() {
	        @Override
	        public void load(Object loadConfig, final AsyncCallback callback) 
	        {
	        	  // the search runs on the condition of the search panel, sent in the load config
	        	  BasePagingLoadConfig config = (BasePagingLoadConfig) loadConfig;
	        	  // The condition is read when the load runs, not when the search is submitted.
	        	  // Every page change, sort or reload therefore uses whatever the panel holds at
	        	  // that moment.
	        	  config.set("condition", _ticketSearchPanel.getSearchCondition());
	              ServiceProvider.getInstance().getTicketService().advancedSearch(config, callback);
	        }
		};
		return proxy;
	}
	
	@Override
	protected void createWest()
	{
		// West region 193 pixels wide, which can be collapsed and floated over the grid.
		BorderLayoutData bld = new BorderLayoutData(Style.LayoutRegion.WEST, 193F);
		bld.setCollapsible(true);
		bld.setMargins(new Margins(1));
		bld.setFloatable(true);
		
		// The anonymous subclass sends the panel's submit to this tab's doSubmit, the same path
		// that search() takes.
		_ticketSearchPanel = new TicketSearchPanel(true) {
			@Override
			protected void doSubmit(TicketSearchCondition cond) {
				TabTicketSearch.this.doSubmit(cond);
			}
		};
		_ticketSearchPanel.setFrame(true);
		_ticketSearchPanel.setSubjectKeyword(_keyword);
		add(_ticketSearchPanel, bld);
	}
	
	@Override
	protected ToolBar createToolBar()
	{
		ToolBar toolBar = new ToolBar();
		
		// The delete and edit buttons appear only when AppGlobal grants those rights. The label,
		// assign, spam and management controls are always added, each after a separator.
		if(AppGlobal.canDeleteTicket()){
			toolBar.add(new SeparatorToolItem());
			addDeleteTicketButton(toolBar);
		}
		toolBar.add(new SeparatorToolItem());
		addLabelButton(toolBar);
		if(AppGlobal.canEditTicket()){
			toolBar.add(new SeparatorToolItem());
			addEditButton(toolBar);
		}
		toolBar.add(new SeparatorToolItem());
		addAssignButton(toolBar);
		
		// Both spam buttons are kept in inherited fields. The unreport button starts hidden.
		_btnReportSpam = createReportSpamButton();
		toolBar.add(new SeparatorToolItem());
		toolBar.add(_btnReportSpam);
		_btnUnreportSpam = createUnreportSpamButton();
		_btnUnreportSpam.setVisible(false);
		toolBar.add(_btnUnreportSpam);
		
		// Management button whose menu has three items, each calling an inherited manage method.
		Button btnManage = new Button(AppGlobal.getAppConstants().txtManagement());
	    btnManage.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.preference()));
	    Menu menuManage = new Menu();
	    MenuItem menuCategory = new MenuItem(AppGlobal.getAppConstants().labelCategory(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent ce) {
				manageCategory();
			}
		});
	    menuCategory.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.category()));
	    menuManage.add(menuCategory);
	    
	    MenuItem menuCustAttribute = new MenuItem(AppGlobal.getAppConstants().txtCustomAttribute(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent ce) {
				manageCustomAttribute();
			}
		});
	    menuCustAttribute.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.customAttribute()));
	    menuManage.add(menuCustAttribute);
	    
	    MenuItem menuCannedReply = new MenuItem(AppGlobal.getAppConstants().cannedReply(), new SelectionListener<MenuEvent>() {
			public void componentSelected(MenuEvent ce) {
				manageCannedReply();
			}
		});
	    menuCannedReply.setIcon(AbstractImagePrototype.create(ClientBundle.INSTANCE.cannedReply()));
	    menuManage.add(menuCannedReply);
	    btnManage.setMenu(menuManage);
	    toolBar.add(new SeparatorToolItem());
	    toolBar.add(btnManage);
		
		// The storage warning is stored in an inherited field and starts hidden.
		storageExceedMsg = this.createStorageExceedMessage();
		toolBar.add(storageExceedMsg);
		storageExceedMsg.setVisible(false);
		
		return toolBar;
	}
	
	@Override
	protected void deleteTickets() {
		ArrayList<Ticket> selectedTickets = getSelectedTickets();
		// Returns without any request when nothing is selected, or when the user declines the
		// confirmation below.
		if(selectedTickets == null || selectedTickets.size() == 0)
			return;
		
		if(!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
			return;
		
		// 101 marks a ticket as deleted
		for(Ticket tk: selectedTickets)
			tk.setMarkAs(Ticket.MARK_AS_TRASH);
		// The whole selected list is sent with its new mark. On success the callback calls
		// reloadTickets, and on failure it hands the error to AppGlobal.
		ServiceProvider.getInstance().getTicketService().updateMark(selectedTickets, new TicketMarkCallback(this));
	} 

	@Override
	protected void loadLabelTickets() {
		// Restarts at offset 0 with PAGE_LIMIT rows and keeps the loader's current sort. For
		// example, if the grid was sorted by createDate ascending, the reload shows the first page
		// still in ascending order.
		BasePagingLoadConfig config = new BasePagingLoadConfig(0, PAGE_LIMIT);
		config.setSortDir(_loader.getSortDir());
		config.setSortField(_loader.getSortField());
		_loader.load(config);		
	}	

	@Override
	public void reloadTickets() {
		// Refreshes the toolbar first, then calls load without a new config, unlike
		// loadLabelTickets, which builds one at offset 0.
		refreshToolBar();
		_loader.load();
	}

	public void search() {
		// Submits the panel's current condition, just as the panel's own submit does.
		doSubmit(_ticketSearchPanel.getSearchCondition());		
	}
}
