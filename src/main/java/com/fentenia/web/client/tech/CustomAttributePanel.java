/*
 * Shows custom attributes in a grid paged ten rows at a time, with a row number, five data columns
 * and per-row edit and delete icons, plus an Add button in the top toolbar. Rows come from the
 * ticket service's getCustomAttributes through an RPC proxy and a paging loader that the bottom
 * paging toolbar drives. Add and edit both open a CustomAttributeDialog wrapping an
 * AddCustomAttributePanel, with the attribute null for a new one. Delete asks for confirmation,
 * calls the service, and refreshes the current page when the reply is "succeed".
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.RowNumberer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.CustomAttribute;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RowAction;
import com.fentenia.web.client.data.ModelCustomAttribute;

import java.util.ArrayList;
import java.util.List;

public class CustomAttributePanel extends ContentPanel {
	/**
	 * Header labels, filled by the static block from localized constants; index i lines up with
	 * columnNames[i] and columnWidth[i], so all three arrays must keep the same order and length.
	 */
	private static final String[] columns = new String[5];
	/**
	 * Bean property each column reads; the last two are rendered as check boxes.
	 */
	private static final String[] columnNames = new String[]{"name",
															 "type",
															 "defaultValue",
															 "visibleToUser",
															 "required"};
	/**
	 * Initial column widths in pixels.
	 */
	private static final int[] columnWidth = new int[] {100,
															 100,
															 150,
															 100,
															 60};
	
	static {
		columns[0] = AppGlobal.getAppConstants().name();
		columns[1] = AppGlobal.getAppConstants().labelType();
		columns[2] = AppGlobal.getAppConstants().labelDefaultValue();
		columns[3] = AppGlobal.getAppConstants().labelVisibleToUser();
		columns[4] = AppGlobal.getAppConstants().required();
	}
	
	Grid<BeanModel> customAttributeGrid;
	/**
	 * Package-visible so the save callbacks can call refresh() on it through dialog.panel after a
	 * successful save.
	 */
	PagingToolBar pagingToolBar;
	
	public CustomAttributePanel() {
		setHeaderVisible(false);
		setLayout(new FitLayout());
		setBorders(false);
		setBodyBorder(false);
		addStyleName("custom-attribute-panel");
		
        List<ColumnConfig> configs = new ArrayList<ColumnConfig>();

        // The numberer is both a column here and a grid plugin further down, which is how it draws
        // the numbers.
        RowNumberer rowNumberer = new RowNumberer();
        configs.add(rowNumberer);

        ColumnConfig config = new ColumnConfig(columnNames[0], columns[0], columnWidth[0]);
        configs.add(config); 

        config = new ColumnConfig(columnNames[1], columns[1], columnWidth[1]);
        configs.add(config); 
        
        config = new ColumnConfig(columnNames[2], columns[2], columnWidth[2]);
        configs.add(config); 

        
        // Check columns and row actions are added to the column list and also registered as grid
        // plugins below; the plugin side is what hooks them into grid events.
        CheckColumnConfig checkColumnVisible = new CheckColumnConfig(columnNames[3], columns[3], columnWidth[3]);
        configs.add(checkColumnVisible);
        CheckColumnConfig checkColumnRequired = new CheckColumnConfig(columnNames[4], columns[4], columnWidth[4]);
        configs.add(checkColumnRequired);
        
        
        RowAction actEdit = new RowAction("./img/hd/icon_edit.gif") {
        	@Override
        	public void onClick(GridEvent ge) {
        		// The event's row index selects the BeanModel in the store; its bean is the
        		// ModelCustomAttribute wrapper holding the actual CustomAttribute.
        		BeanModel bm = (BeanModel)ge.getGrid().getStore().getAt(ge.getRowIndex());
        		ModelCustomAttribute mdAttr = (ModelCustomAttribute)bm.getBean();
        		editCustomAttribute(mdAttr.getCustomAttribute());
        	}
        };
        configs.add(actEdit);
        
        RowAction actRemove = new RowAction("./img/hd/icon_delete.gif") {
        	@Override
        	public void onClick(GridEvent ge) {
        		BeanModel bm = (BeanModel)ge.getGrid().getStore().getAt(ge.getRowIndex());
        		ModelCustomAttribute mdAttr = (ModelCustomAttribute)bm.getBean();
         		// remove from DB
        		if( AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()) ) {
            		// Runs only when confirm returns true.
            		removeCustomAttribute(mdAttr.getCustomAttribute());
         		}
        	}
        };
        configs.add(actRemove);
        
        
        RpcProxy proxy = new RpcProxy() {
			@Override
			protected void load(Object config, AsyncCallback asyncCallback) {
				// The config from the loader carries the paging offset and limit; the GXT callback
				// is wrapped by AppGlobal.getAsyncCallback before going to the service.
				ServiceProvider.getInstance().getTicketService().getCustomAttributes((BasePagingLoadConfig)config, AppGlobal.getAsyncCallback(asyncCallback));
			}
        };        
        // BeanModelReader turns the returned beans into BeanModel rows for the store.
        BasePagingLoader loader = new BasePagingLoader(proxy, new BeanModelReader());
        
        
        // Page size 10; once bound, the toolbar issues loads with this limit, and refresh()
        // reloads the page currently shown.
        pagingToolBar = new PagingToolBar(10);
        pagingToolBar.bind(loader);
        UIUtils.setRefreshButtonText(pagingToolBar);
        
        // The first request starts here, but its reply is asynchronous, so the ListStore created
        // next is already listening to the loader when the data arrives.
        loader.load();
        
        ListStore<BeanModel> store = new ListStore<BeanModel>(loader);
        ColumnModel cm = new ColumnModel(configs);
        customAttributeGrid = new Grid<BeanModel>(store, cm);
        customAttributeGrid.addPlugin(rowNumberer);
        customAttributeGrid.addPlugin(checkColumnVisible);
        customAttributeGrid.addPlugin(checkColumnRequired);
        customAttributeGrid.addPlugin(actEdit);
        customAttributeGrid.addPlugin(actRemove);
        // Suppresses the dirty-cell marks that would otherwise appear after a check box is toggled
        // in the grid.
        customAttributeGrid.getView().setShowDirtyCells(false);
        add(customAttributeGrid);
        
        ToolBar toolbar = new ToolBar();
        Button itemAdd = new Button(AppGlobal.getAppConstants().txtAdd(),
        		new SelectionListener<ButtonEvent>() {
					@Override
					public void componentSelected(ButtonEvent event) {
						// null tells the dialog and panel to create a new attribute rather than
						// edit one.
						addCustomAttribute(null);
					}        			
        		});
        itemAdd.setIconStyle("icon-btn-add");
        toolbar.add(itemAdd);
        setTopComponent(toolbar);
        setBottomComponent(pagingToolBar);
	}
	
	private void removeCustomAttribute(CustomAttribute attribute) {
		ServiceProvider.getInstance().getTicketService().removeCustomAttribute(attribute, new AsyncCallback<String>() {
			@Override
			public void onFailure(Throwable throwable) {
				AppGlobal.handleRequestException(throwable);
			}
			@Override
			public void onSuccess(String result) {
				// Only the exact string "succeed" counts as success; any other reply shows an
				// alert and leaves the grid unchanged.
				if( "succeed".equals(result) ) {
					pagingToolBar.refresh();
				}
				else {
					AppGlobal.alert(AppGlobal.getAppConstants().removeCustomAttributeFailed());
				}
			}
		});
	}
	
	private void editCustomAttribute(CustomAttribute attribute) {
		// Editing reuses the add flow; the non-null attribute is what selects the edit heading and
		// is handed to the panel and dialog.
		addCustomAttribute(attribute);
	}
	
	private void addCustomAttribute(CustomAttribute attribute) {
		AddCustomAttributePanel addPanel = new AddCustomAttributePanel(attribute);
		// Passing this panel lets the dialog's callbacks reach pagingToolBar after a save.
		ConfirmDialog dialog = new CustomAttributeDialog(this, addPanel, true, addPanel, attribute);
		if( attribute == null ) {
			dialog.setHeading(AppGlobal.getAppConstants().txtAddCustomAttribute());
		}
		else {
			dialog.setHeading(AppGlobal.getAppConstants().txtEditCustomAttribute());
		}
		// Auto sizing is turned off so the fixed 450-pixel width applies.
		dialog.setAutoSize(false);
		dialog.setWidth(450);
		dialog.show();
	}

}
