/*
 * Lists the current user's saved drafts in a grid and reopens each one in the editor matching its
 * type. refreshDrafts clears the store and asks the user service for drafts, and DraftsCallback
 * fills the grid through the static getGrid accessor. A double-click or the edit icon goes through
 * openDraft, which builds an editor panel and wraps it in a ConfirmDialog kept in
 * confirmDialogDraft. When an editor reports success, only that row is removed locally. Deleting
 * sends the selected drafts to the server and reloads the whole list once the server confirms.
 */
package com.fentenia.web.client.comm;

import com.allarel.web.client.ticket.TicketAssetPanel;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.TabPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.RowNumberer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Draft;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketComment;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelDraft;

import java.util.ArrayList;
import java.util.List;

public class DraftPanel extends ContentPanel {
	private Grid<BeanModel> _grid;
	
	/**
	 * Shared by every open* method and replaced on each opening; the editor callbacks read it when
	 * they run, so they hide whichever dialog was opened most recently.
	 */
	private ConfirmDialog confirmDialogDraft;
	
	public DraftPanel() {
		setHeaderVisible(false);
		setLayout(new FitLayout());

		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		// The same checkbox model supplies the first column, is installed as the grid's selection
		// model and is registered as a plugin; it is used in all three roles.
		CheckBoxSelectionModel sel = new CheckBoxSelectionModel();
		columns.add(sel.getColumn());
		RowNumberer rowNumberer  = new RowNumberer();
		columns.add(rowNumberer);
		columns.add(new ColumnConfig("name", "Name", 280));		//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		// The edit icon opens the row's draft exactly as a double-click on the row does.
		IconColumnConfig editRenderer = new IconColumnConfig("./img/hd/icon_edit.gif") {
			@Override
			protected void onIconClick(BeanModel model) {
				Draft draft = ((ModelDraft)model.getBean()).getDraft();
				openDraft(draft);
			}
		};
		IconColumnConfig deleteRenderer = new IconColumnConfig("./img/hd/icon_delete.gif") {
			@Override
			protected void onIconClick(BeanModel model) {
				// Passing false drops any other checked rows, so the delete icon removes only its
				// own row even when other rows were ticked, and it still goes through the
				// confirmation in deleteSelectedDrafts.
				_grid.getSelectionModel().select(model, false);
				deleteSelectedDrafts();
			}
		};
		columns.add(editRenderer);
		columns.add(deleteRenderer);
		// The store is untyped; DraftsCallback adds BeanModels whose beans are ModelDraft, which
		// every handler here casts back.
		final ListStore store = new ListStore(); 
		ColumnModel cm = new ColumnModel(columns);

		_grid = new Grid(store, cm);
		_grid.setHideHeaders(true);
		_grid.setAutoExpandColumn("name");
		_grid.setAutoExpandMin(250);
		// The icon columns, row numberer and checkbox model are added as plugins as well as
		// columns, so they are attached to the grid and not only laid out.
		_grid.addPlugin(deleteRenderer);
		_grid.addPlugin(editRenderer);
		_grid.addPlugin(rowNumberer);
		_grid.setSelectionModel(sel);
		_grid.addPlugin(sel);
		_grid.addListener(Events.RowDoubleClick, new Listener<GridEvent<BeanModel>>() {
			@Override
			public void handleEvent(GridEvent<BeanModel> be) {
				// The event's row index is used to look up the store, so rows must stay in store
				// order for the right draft to open.
				int rowIndex = be.getRowIndex();
				BeanModel beanModel = _grid.getStore().getAt(rowIndex);
				Draft draft = ((ModelDraft) beanModel.getBean()).getDraft();
				openDraft(draft);
			}
		});
		add(_grid);
		

		ToolBar topTb = new ToolBar();
		Button btn = new Button(AppGlobal.getAppConstants().selectAll(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				_grid.getSelectionModel().selectAll();
			}
			
		});
		topTb.add(btn);
		
		topTb.add(new SeparatorToolItem());
		btn = new Button(AppGlobal.getAppConstants().txtDelete(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				deleteSelectedDrafts();
			}
			
		});
		btn.setIconStyle("icon-btn-delete");
		topTb.add(btn);
				
		
		setTopComponent(topTb);
		
		// The load is asynchronous, so the grid is empty until the user service replies.
		refreshDrafts();
	}
	
    /**
     * The store is cleared before the request, so the grid stays empty while the call is pending,
     * and after a failure, which is only reported.
     */
    public void refreshDrafts() {
    	_grid.getStore().removeAll();
    	ServiceProvider.getInstance().getUserService().getDrafts(new DraftsCallback(this));
    }
    
    // Draft types: 1 and 2 are tickets, 3 a ticket comment, 4 a ticket reply, 5 a FAQ
    private void openDraft(Draft draft) {
    	// Types outside 1 to 5 match no case, and nothing opens.
    	switch (draft.getType()) {
    	case 1:
    	case 2:
    		openTicketDraft(draft);
    		break;
    	case 3:
    	case 4:
    		openCommentDraft(draft);
    		break;
    	case 5:
    		openFaqDraft(draft);
    		break;
    	}
    }
    
    private void openTicketDraft(Draft draft) {
		// Outside desktop mode a single-panel dialog is used; in desktop mode a tabbed dialog adds
		// an Assets tab.
		if (!AppGlobal.isWorkingWithDesktop()) {
			openTicketDraftDialog(draft);
		} else {
			openTicketDraftTabs(draft);
		}
		
    }
    
    private void openTicketDraftDialog(final Draft draft) {
		// Type 1 passes 0 as the initial type and type 2 passes 1; openDraft only sends these two
		// types here.
		long initType = 0;
		if (draft.getType() == 2) {
			initType = 1;
		}
		TicketPanel ticketPanel = new TicketPanel((Ticket) draft.getData(), initType, true) {
			@Override
			protected void addTicketSuccess() {
				// On success the row is removed locally without reloading the list, and the dialog
				// is hidden.
				removeDraftRow(draft);
				confirmDialogDraft.hide();
			}
			@Override
			public void closeDialog() {
				confirmDialogDraft.hide();
			}
		};
		ticketPanel.setDraft(draft);
		// The dialog's content widget is the TicketPanel itself, so the submit and save-draft
		// hooks cast getContentWidget straight back to it.
		confirmDialogDraft = new ConfirmDialog(ticketPanel, true, ticketPanel) {
			@Override
			protected void onSubmited() {
				((TicketPanel)getContentWidget()).saveTicket();
			}
			protected void onSaveDraft() {
				((TicketPanel)getContentWidget()).saveDraft();
			}
		};
		// This plain dialog uses a 250-pixel editor at 820 by 580; the tabbed version uses 200
		// pixels at 800 by 580.
		ticketPanel.setDescEditorHeight(250);

		ticketPanel.addSaveAsDraftButton();
		confirmDialogDraft.setHeading(AppGlobal.getAppConstants().editTickets());
		
		confirmDialogDraft.setAutoSize(false);
		confirmDialogDraft.setLayout(new FitLayout());
		
		confirmDialogDraft.setSize(820, 580);
		confirmDialogDraft.show();
    }
    
    private void openTicketDraftTabs(final Draft draft) {
		long initType = 0;
		if (draft.getType() == 2) {
			initType = 1;
		}

		// One asset panel instance goes both to the TicketPanel constructor and into the Assets
		// tab, so both work on the same panel.
		final TicketAssetPanel assetPanel = new TicketAssetPanel();
		
		TicketPanel ticketPanel = new TicketPanel((Ticket) draft.getData(), initType, true, assetPanel) {
			@Override
			protected void addTicketSuccess() {
				removeDraftRow(draft);
				confirmDialogDraft.hide();
			}
			@Override
			public void closeDialog() {
				confirmDialogDraft.hide();
			}
		};
		
		ticketPanel.setDraft(draft);
		ticketPanel.setDescEditorHeight(200);
		
	    TabPanel tabPanel = new TabPanel();
	    TabItem generalItem = new TabItem(AppGlobal.getAppConstants().general());
	    generalItem.add(ticketPanel);
		generalItem.setLayout(new FitLayout());
		tabPanel.add(generalItem);

	    TabItem assetItem = new TabItem(AppGlobal.getAppConstants().assets());
		assetItem.add(assetPanel);
		assetItem.setLayout(new FitLayout());
		tabPanel.add(assetItem);
	
		// The content here is the TabPanel. Submit and save-draft reach the TicketPanel as the
		// General tab's first widget, whichever tab is selected.
		confirmDialogDraft = new ConfirmDialog(tabPanel, true, ticketPanel) {
			@Override
			protected void onSubmited() {
				((TicketPanel)((TabPanel)getContentWidget()).getItem(0).getWidget(0)).saveTicket();
			}
			protected void onSaveDraft() {
				((TicketPanel)((TabPanel)getContentWidget()).getItem(0).getWidget(0)).saveDraft();
			}
		};
		ticketPanel.addSaveAsDraftButton();
		// The apply-template tool is placed in the dialog header, so it can only be added after
		// the dialog has been built.
		confirmDialogDraft.getHeader().addTool(ticketPanel.createApplyTemplateTool());

		confirmDialogDraft.setHeading(AppGlobal.getAppConstants().editTickets());
		confirmDialogDraft.setLayout(new FitLayout());
		
		confirmDialogDraft.setAutoSize(false);
		confirmDialogDraft.setSize(800, 580);

		confirmDialogDraft.setMaximizable(true);
		confirmDialogDraft.show();
    }
    
    private void openCommentDraft(final Draft draft) {
		// Comment and reply drafts hold a TicketComment. Its ticket is fetched by ID first, and
		// the dialog opens only when that reply arrives.
		TicketComment comment  = (TicketComment) draft.getData();
		ServiceProvider.getInstance().getTicketService().getTicket(comment.getTicketID(), new AsyncCallback<Ticket>() {

			@Override
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			@Override
			public void onSuccess(Ticket ticket) {
				// A null ticket shows an error and no dialog opens.
				if (ticket == null) {
					AppGlobal.error("Failed to reply the ticket.");
					return;
				}
				
				openReplyDraft(ticket, draft); 
			}
			
		});			
    }

    private void openReplyDraft(Ticket ticket, final Draft draft) {
    	// Type 4 opens the panel in REPLY mode and type 3 in COMMENT mode; any other type returns
    	// without opening anything.
    	ReplyTicketPanel.Mode mode = null;
		if (draft.getType() == 4) {
			mode =  ReplyTicketPanel.Mode.REPLY;
		} else if (draft.getType() == 3) {
			mode =  ReplyTicketPanel.Mode.COMMENT;
		}
		if (mode == null) {
			return;
		}
		ReplyTicketPanel myPanel = new ReplyTicketPanel(ticket, mode, true) {
			@Override
			public void closeDialog() {
				confirmDialogDraft.hide();
			}
			@Override
			protected void checkCloseDialog() {
				removeDraftRow(draft);
				confirmDialogDraft.hide();
			}
			@Override
			protected void showNotification(String noti, boolean isErr) {
				if (!AppGlobal.isWorkingWithDesktop()) {
					super.showNotification(noti, isErr);
				} else {
					AppGlobal.getDesktop().showNotification(noti, isErr);
				}
			}
		};
		myPanel.setDraft(draft);
		confirmDialogDraft = new ConfirmDialog(myPanel, true, myPanel) {
			@Override
			protected void onSubmited() {
				((ReplyTicketPanel)getContentWidget()).saveComment();
			}
			protected void onSaveDraft() {
				((ReplyTicketPanel)getContentWidget()).saveDraft();
			}
		};
		myPanel.setCommentEditorHeight(350);
		myPanel.addSaveAsDraftButton();
		// Both the editor text and the comment object are restored from the draft's TicketComment.
		myPanel.setComment(((TicketComment)draft.getData()).getContent());
		myPanel.setTicketComment((TicketComment) draft.getData());
		
		confirmDialogDraft.setAutoSize(false);
		// End users get a 420-pixel-high dialog and everyone else a 580-pixel one; the width is
		// 820 in both cases.
		confirmDialogDraft.setSize(820, (AppGlobal.getCurrentUser().isEndUser())?420:580);
		
		confirmDialogDraft.setMaximizable(true);
		
		confirmDialogDraft.setLayout(new FitLayout());
		confirmDialogDraft.show();
    }

    private void openFaqDraft(Draft draft) {
    	// The draft data is passed to AddFAQPanel without a cast. No success hook is overridden
    	// here, so a saved FAQ leaves its row in the grid until the next refresh.
    	AddFAQPanel faqPanel = new AddFAQPanel(draft.getData(), true);
    	faqPanel.setDraft(draft);
		confirmDialogDraft = new ConfirmDialog(faqPanel, true, faqPanel) {
			@Override
			protected void onSubmited() {
				((AddFAQPanel)getContentWidget()).saveFaq();
			}
			protected void onSaveDraft() {
				((AddFAQPanel)getContentWidget()).saveDraft();
			}
		};
		confirmDialogDraft.setHeading(AppGlobal.getAppConstants().addFaq());
		
		confirmDialogDraft.setAutoSize(false);
		
		confirmDialogDraft.setWidth(586);

		confirmDialogDraft.show();
    }
    
    private void deleteSelectedDrafts() {
    	// An empty selection returns at once, without any confirmation prompt.
    	List<BeanModel> list = _grid.getSelectionModel().getSelectedItems();
    	if (list.size() == 0) {
    		return;
    	}
    	if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
    		return;
    	}
    	ArrayList<Draft> drafts = new ArrayList<Draft>();
    	for (BeanModel beanModel : list) {
    		ModelDraft model = (ModelDraft) beanModel.getBean();
    		Draft draft = model.getDraft();
    		drafts.add(draft);
    	}
    	// The Long result is not used; on success the whole list is reloaded from the server
    	// instead of rows being removed one by one.
    	ServiceProvider.getInstance().getUserService().deleteDrafts(drafts, new AsyncCallback<Long>() {
			@Override
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}
			@Override
			public void onSuccess(Long result) {
				refreshDrafts();
			}
    	});
    }
    
	protected void submitCallback() {
	}

	/**
	 * Rows are compared by reference, so only the row holding the same Draft instance that opened
	 * the dialog matches; the first match is removed and the loop stops.
	 */
	private void removeDraftRow(Draft draft) {
		for (BeanModel model : _grid.getStore().getModels()) {
			if (((ModelDraft) model.getBean()).getDraft() == draft) {
				_grid.getStore().remove(model);
				return;
			}
		}
	}

	/**
	 * Package-level access to the grid so that DraftsCallback can fill its store.
	 */
	static Grid getGrid(DraftPanel panel) {
		return panel._grid;
	}
}
