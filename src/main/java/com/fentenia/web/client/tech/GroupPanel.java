/*
 * Lists groups in a grid paged 20 at a time, with a check-box column for multi-select, a group
 * name column and per-row edit and delete icons. Rows come from the main service's getGroups
 * through an RPC proxy and paging loader. The toolbar Remove button and the row delete icon both
 * collect group IDs for deleteGroups. On "succeed", deleteGroups refreshes the page, reloads the
 * ticket tab's group menu and calls the overridable deleteGroupCallback hook. Add and edit open a
 * ConfirmDialog around an AddGroupPanel whose done() reloads the grid too.
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.SeparatorToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Group;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.MainTabsBase;
import com.fentenia.web.client.comm.RowAction;
import com.fentenia.web.client.data.ModelGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupPanel extends ContentPanel {
	Grid<BeanModel> groupGrid;
	PagingToolBar pagingToolBar;
	
	public GroupPanel() {
        setLayout(new FitLayout());
        addStyleName("group-panel");
        setHeaderVisible(false);
        setBorders(false);
        setBodyBorder(false);
        
        ToolBar appToolBar = new ToolBar();
        Button btnAdd = new Button(AppGlobal.getAppConstants().txtAddGroup(),
                                new SelectionListener<ButtonEvent>() {
                                    @Override
                                    public void componentSelected(ButtonEvent event) {
                                    	addNewGroup(null);
                                    }        			
                });
        btnAdd.setIconStyle("icon-btn-add");
        appToolBar.add(btnAdd);

        Button btnDelete = new Button(AppGlobal.getAppConstants().txtRemove(),
                new SelectionListener<ButtonEvent>() {
                    @Override
                    public void componentSelected(ButtonEvent event) {
                    	// Acts on the checked rows; nothing happens when none are checked or the
                    	// user declines the confirmation.
                    	List<BeanModel> sel = groupGrid.getSelectionModel().getSelectedItems();
            			if( sel != null && sel.size() > 0 ) {
            				if ( AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()) ) {
	                        	// remove from DB  
                                ArrayList<Long> groupIDs = new ArrayList<Long>();
	            				for (BeanModel bm : sel) {
	    	        				// Each BeanModel wraps a ModelGroup; only the group IDs are
	    	        				// sent to the server.
	    	        				ModelGroup mdGroup = (ModelGroup)bm.getBean();
	                                Long groupID= mdGroup.getGroup().getID();
	                                groupIDs.add(groupID);
	                            }
                                deleteGroups(groupIDs);
            				}
            			}
                    }        			
        });
        appToolBar.add(new SeparatorToolItem());
        btnDelete.setIconStyle("icon-btn-remove");
        appToolBar.add(btnDelete);

        setTopComponent(appToolBar); 
		
        RpcProxy proxy = new RpcProxy() {
            @Override
            protected void load(Object config, AsyncCallback asyncCallback) {
                ServiceProvider.getInstance().getMainService().getGroups((PagingLoadConfig) config,
            		AppGlobal.getAsyncCallback(asyncCallback));
            }
        };
        BasePagingLoader loader = new BasePagingLoader(proxy, new BeanModelReader());
        
        // Loads offset 0 with limit 20, the same size the paging toolbar uses below; the store
        // created next is attached before the asynchronous reply comes back.
        loader.load(0, 20);        
        ListStore<BeanModel> store = new ListStore<BeanModel>(loader);

        List<ColumnConfig> configs = new ArrayList<ColumnConfig>();
        // The selection model supplies the check-box column and, as a plugin, the check-box
        // handling; it is also set as the grid's selection model so getSelectedItems returns the
        // checked rows.
        CheckBoxSelectionModel<BeanModel> selectionModel = new CheckBoxSelectionModel();
        configs.add(selectionModel.getColumn());
        ColumnConfig configName = new ColumnConfig("groupName", AppGlobal.getAppConstants().labelGroupName(), 220);
        configs.add(configName);
        
        RowAction actEdit = new RowAction("./img/hd/icon_edit.gif") {
        	@Override
        	public void onClick(GridEvent ge) {
        		BeanModel bm = (BeanModel)ge.getGrid().getStore().getAt(ge.getRowIndex());
        		ModelGroup mdGroup = (ModelGroup)bm.getBean();
        		addNewGroup(mdGroup.getGroup());
        	}
        };
        configs.add(actEdit);
        
        RowAction actDelete = new RowAction("./img/hd/icon_delete.gif") {
        	@Override
        	public void onClick(GridEvent ge) {
        		// Confirmation comes first; the single ID is wrapped in a list so deleteGroups
        		// serves both this icon and the toolbar button.
        		if( AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()) ) {
        			BeanModel bm = (BeanModel)ge.getGrid().getStore().getAt(ge.getRowIndex());
        			ModelGroup mdGroup = (ModelGroup)bm.getBean();
                    ArrayList<Long> groupIDs = new ArrayList<Long>();
                    groupIDs.add(mdGroup.getGroup().getID());
                    deleteGroups(groupIDs);
        		}
        	}
        };
        configs.add(actDelete);
        
        ColumnModel cm = new ColumnModel(configs);

        groupGrid = new Grid<BeanModel>(store, cm);
        groupGrid.setSelectionModel(selectionModel);
        groupGrid.addPlugin(selectionModel);
        groupGrid.addPlugin(actEdit);
        groupGrid.addPlugin(actDelete);
        add(groupGrid);

        // Page size 20, matching the limit of the initial load above.
        pagingToolBar = new PagingToolBar(20);
        pagingToolBar.bind(loader);
        UIUtils.setRefreshButtonText(pagingToolBar);
        setBottomComponent(pagingToolBar);
	}
	
	private void deleteGroups(ArrayList<Long> groupIDs) {
        // A null or empty list returns without calling the server.
        if(groupIDs == null || groupIDs.size() == 0) {
            return;
        }
        ServiceProvider.getInstance().getMainService().deleteGroups(groupIDs, new AsyncCallback<String>() {
            @Override
            public void onFailure(Throwable throwable) {
                AppGlobal.handleRequestException(throwable);
            }
            @Override
            public void onSuccess(String result) {
                if( "succeed".equals(result) ) {
                    // The page is reloaded before the hook runs, so an override sees the refreshed
                    // grid.
                    reloadGridData();
                    deleteGroupCallback();
                }
                else {
                    AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
                }
            }
        });
    }
	/**
	 * Hook run after a successful delete; empty here, and subclasses may override it.
	 */
	protected void deleteGroupCallback() {}
	
	/**
	 * Keeps the ticket tab's group menu in step with the groups just changed, besides reloading
	 * the current grid page.
	 */
	private void reloadGridData() {
    	pagingToolBar.refresh();
    	// The customer's and the technician's main tabs both hold the ticket tab; it is absent until
    	// first opened.
    	TabTicket tabTicket = (TabTicket)((MainTabsBase)HelpDesk.getMainPanel().getMainTabs()).getTabPanel("ticket");
    	if (tabTicket != null) {
    		tabTicket.reloadGroupMenu();
    	}		
	}
	
	/**
	 * A null group means adding a new one; a non-null group is passed to AddGroupPanel for editing
	 * and picks the edit heading.
	 */
	private void addNewGroup(Group group) {
    	AddGroupPanel addPanel = new AddGroupPanel(group) {
    		@Override
    		public void done() {
    			reloadGridData();
    		}
    	};
    	
		// OK keeps the dialog open when the panel yields no group; otherwise the panel submits and
		// the dialog hides at once, and the grid reload comes from the panel's done() override.
		ConfirmDialog dialog = new ConfirmDialog(addPanel, true) {
			@Override
            public void doOk() {
            	// This local shadows the method parameter; it is the group read back from the
            	// panel, not the one passed in.
            	Group group = addPanel.getGroup();
            	if (group == null) {
            		return;
            	}
                addPanel.doSubmit(group);
            	setVisible(false);
            }
		};
		if( group == null ) {
			dialog.setHeading(AppGlobal.getAppConstants().txtAddGroup());
		}
		else {
			dialog.setHeading(AppGlobal.getAppConstants().txtEditGroup());
		}
		// Auto sizing is off so the fixed 360-pixel width applies.
		dialog.setAutoSize(false);	
		dialog.setWidth(360);
		dialog.show();
    }
	
}
