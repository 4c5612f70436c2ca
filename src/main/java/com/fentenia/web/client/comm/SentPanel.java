/*
 * Shows the user's sent mails in a paged grid with check-box selection, and lets the user delete
 * mails or open one by double-click. Rows are BeanModels wrapping ModelSent beans, loaded 30 per
 * page through a paging loader over SentRpcProxy that the bottom paging toolbar drives. Both
 * delete paths, the row icon and the toolbar button for the selection, send sent ids to the user
 * service's deleteSentMails. On success they reload the current page through the paging toolbar. A
 * double-click dispatches on the mail type to hook methods that subclasses override.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ModelData;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.util.Format;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Sent;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelSent;

import java.util.ArrayList;
import java.util.List;

public class SentPanel extends ContentPanel {

	private PagingToolBar pagingToolBar;
	private Grid<BeanModel> grid;
	
	public SentPanel(){
		setHeaderVisible(false);
		setLayout(new FitLayout());
		
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();
		
		CheckBoxSelectionModel<BeanModel> sm = new CheckBoxSelectionModel<BeanModel>();
		
		// The selection model supplies its own check-box column, placed first in the column list.
		configs.add(sm.getColumn());
		
		ColumnConfig from = new ColumnConfig("from", AppGlobal.getAppConstants().from(), 150);
		configs.add(from);
		from.setSortable(false);
		
		ColumnConfig to = new ColumnConfig("to", AppGlobal.getAppConstants().to(), 150);
		configs.add(to);
		to.setSortable(false);
		
		ColumnConfig subject = new ColumnConfig("subject",AppGlobal.getAppConstants().labelSubject(),260);
		subject.setRenderer(new GridCellRenderer() {

			@Override
			public Object render(ModelData model, String property,
					ColumnData config, int rowIndex, int colIndex,
					ListStore store, Grid grid) {
				// Cells hold ModelSent beans. Type 1 is labelled as a ticket and every other type
				// as a comment.
				ModelSent modelSent = (ModelSent) ((BeanModel) model).getBean();
				Sent sent = modelSent.getSent();
				String txt = "";
				if(sent.getType()==1){
					txt = AppGlobal.getAppConstants().ticket();
				}else{
					txt = AppGlobal.getAppConstants().comment();
				}
				// Only the subject text is HTML-encoded; a null subject leaves just the type
				// label.
				String value = (String) model.get(property);
				return "<span class='recipe-status recipe-status-" + txt + "'>"
              + txt + "</span> " + (value == null ? "" : Format.htmlEncode(value));
			}
			
		});
		configs.add(subject);
		subject.setSortable(false);
		
		ColumnConfig status = new ColumnConfig("status",AppGlobal.getAppConstants().labelStatus(),80);
		status.setRenderer(new GridCellRenderer<BeanModel>() {
			
			@Override
			public Object render(BeanModel model, String property,
					ColumnData config, int rowIndex, int colIndex,
					ListStore<BeanModel> store, Grid<BeanModel> grid) {
				SentStatus sentStatus = (SentStatus) model.get(property);
				String txt;
				// Status codes: 0 new, 1 read, 2 delivered, 3 failure; any other code shows the
				// unknown label.
				switch (sentStatus.getStatus()) {
				case 0:
					txt = AppGlobal.getAppConstants().labelStatusNew();
					break;
				case 1:
					txt =AppGlobal.getAppConstants().labelStatusRead();
					break;
				case 2:
					txt =AppGlobal.getAppConstants().delivered();
					break;
				case 3:
					txt =AppGlobal.getAppConstants().failure();
					break;
				default:
					txt = AppGlobal.getAppConstants().unknow();
					break;
				}
				return txt;
			}
		});
		configs.add(status);
		status.setSortable(false);
		
		ColumnConfig date = new ColumnConfig("date", AppGlobal.getAppConstants().date(), 120);
		configs.add(date);
		date.setSortable(false);

		RowAction deleteAction = new RowAction(RowAction.ICON_DELETE){
			@Override
			public void onClick(GridEvent ge) {
				// Here grid is RowAction's inherited field, set when the plugin is initialised,
				// not this panel's field; the row index comes from the click event.
				BeanModel model = (BeanModel) grid.getStore().getAt(ge.getRowIndex());
				ArrayList<Long> sentToDelete = new ArrayList<Long>();
				// A one-element list, so the same service call serves both single and bulk delete.
				sentToDelete.add(((ModelSent)model.getBean()).getSent().getId());
				ServiceProvider.getInstance().getUserService().deleteSentMails(sentToDelete, new AsyncCallback<String>() {
					
					@Override
					public void onSuccess(String result) {
						refreshSentMails();
					}
					
					@Override
					public void onFailure(Throwable caught) {
						AppGlobal.showError(AppGlobal.getAppConstants().unknow(), caught);
					}
				});
			}
		}; 
		configs.add(deleteAction);
		
		ColumnModel cm = new ColumnModel(configs);
		
		// BeanModelReader turns the beans the proxy returns into BeanModels for the store.
		BasePagingLoader<PagingLoadResult<ModelData>> loader = new BasePagingLoader<PagingLoadResult<ModelData>>(new SentRpcProxy(), new BeanModelReader());
		
		ListStore<BeanModel> store = new ListStore<BeanModel>(loader);
		
		grid = new Grid<BeanModel>(store, cm);
		// The subject column stretches to fill the width left over by the fixed-width columns.
		grid.setAutoExpandColumn("subject");
		grid.setSelectionModel(sm);
		// Both are added as plugins so that their init runs against this grid; for the delete
		// action, that is what hooks its row-click listener.
		grid.addPlugin(sm);
		grid.addPlugin(deleteAction);
		add(grid);
		
		grid.addListener(Events.RowDoubleClick, new Listener<GridEvent<BeanModel>>() {

			@Override
			public void handleEvent(GridEvent<BeanModel> be) {
				Grid<BeanModel> grid = be.getGrid();
				ModelSent modelSent = (ModelSent) grid.getStore().getAt(be.getRowIndex()).getBean();
				openSent(modelSent.getSent());
			}
		});
		
		pagingToolBar = new PagingToolBar(30);
		UIUtils.setRefreshButtonText(pagingToolBar);
		// Binding makes the toolbar's refresh go through this loader; refreshSentMails relies on
		// this, so binding must happen before the load at the end of the constructor.
		pagingToolBar.bind(loader);
		setBottomComponent(pagingToolBar);
		
		ToolBar toolbar = new ToolBar();
		
		Button deleteBtn = new Button(AppGlobal.getAppConstants().txtDelete(), new SelectionListener<ButtonEvent>() {
			
			@Override
			public void componentSelected(ButtonEvent ce) {
				deleteSelectedMails();
			}
		});
		deleteBtn.setIconStyle("icon-btn-remove");
		toolbar.add(deleteBtn);
		
		setTopComponent(toolbar);
		
		// Initial load of the first page.
		refreshSentMails();
		
	}
	
	public void refreshSentMails(){
		// Reloads the page the toolbar currently shows, keeping the paging position.
		pagingToolBar.refresh();
	}
	
	private void deleteSelectedMails(){
		List<BeanModel> selection = grid.getSelectionModel().getSelectedItems();		
		// With nothing selected, the method returns before asking for confirmation.
		if(selection.size()==0)
			return;
		
		if(!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
			return;
			
		ArrayList<Long> selectedIds = new ArrayList<Long>();
		for (BeanModel model :selection) {
			ModelSent modelSent = (ModelSent) model.getBean();
			selectedIds.add(modelSent.getSent().getId());
		}
		// One call covers all selected ids; on failure the grid is left as it was and the error is
		// shown.
		ServiceProvider.getInstance().getUserService().deleteSentMails(selectedIds, new AsyncCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				refreshSentMails();
			}
			
			@Override
			public void onFailure(Throwable caught) {
				AppGlobal.showError(AppGlobal.getAppConstants().unknow(),caught);
			}
		});
	}
	
	// type 1 is a ticket, type 2 a comment
	private void openSent(Sent sent){
		// Types other than 1 and 2 are ignored.
		if(sent.getType()==1){
			viewSentTicket(sent);
		}else
		if(sent.getType()==2){
			viewSentComment(sent);
		}
	}
	
	/**
	 * Empty hook that subclasses override to act on a double-clicked ticket; viewSentComment below
	 * plays the same role for comments.
	 */
	protected void viewSentTicket(Sent sent){
		//click event for ticket
	}
	
	protected void viewSentComment(Sent sent){
		//click event for comment
	}
	
	
	
	

}
