/*
 * Shows the holiday list in a grid with a toolbar to add and remove entries. loadHolidays clears
 * the grid and asks the main service for holidays, and HolidaysCallback fills the store through
 * the static getGrid accessor. Adding opens an AddHolidayPanel in a ConfirmDialog, while removing
 * goes through either the toolbar or a per-row icon. After every successful add or removal, the
 * full list is reloaded from the server instead of the grid being edited in place.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.CheckColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Holiday;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelHoliday;

import java.util.ArrayList;
import java.util.List;

public class HolidayPanel extends LayoutContainer {
	private Grid<BeanModel> grid;
	
	private ConfirmDialog confirmDialogAddHoliday;
	
	public HolidayPanel() {
		setStyleAttribute("margin", "3px");
		setLayout(new FitLayout());
		// The outer container scrolls automatically, and the content panel inside it fills the
		// container.
		setScrollMode(Style.Scroll.AUTO);
		ContentPanel cp = new ContentPanel(new FitLayout());
		
		ToolBar toolBar = new ToolBar();
		Button btn = new Button(AppGlobal.getAppConstants().txtAdd(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				showAddHolidayDialog();
			}
		});
		btn.setIconStyle("icon-btn-add");
		toolBar.add(btn);
		btn = new Button(AppGlobal.getAppConstants().txtRemove(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				deleteSelectedHolidays();
			}
		});
		btn.setIconStyle("icon-btn-remove");
		toolBar.add(btn);
		cp.setTopComponent(toolBar);
		
        cp.setHeaderVisible(false);

		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		CheckBoxSelectionModel sel = new CheckBoxSelectionModel();
		columns.add(sel.getColumn());
		columns.add(new ColumnConfig("date", AppGlobal.getAppConstants().date(), 80));		//$NON-NLS-1$ //$NON-NLS-2$
		columns.add(new ColumnConfig("description", AppGlobal.getAppConstants().labelDescription(), 220));	//$NON-NLS-1$ //$NON-NLS-2$

		CheckColumnConfig repeatColumn = new CheckColumnConfig("repeat", AppGlobal.getAppConstants().repeatYearly(), 90);
		columns.add(repeatColumn);

		// The row icon deletes that row's holiday directly, leaving the checkbox selection
		// untouched.
		IconColumnConfig deleteRenderer = new IconColumnConfig("./img/hd/icon_delete.gif") {
			@Override
			protected void onIconClick(BeanModel model) {
				ModelHoliday modelHoliday = (ModelHoliday) model.getBean();
				deleteHoliday(modelHoliday.getHoliday());
			}
		};
		columns.add(deleteRenderer);
		
		final ListStore store = new ListStore(); 
		ColumnModel cm = new ColumnModel(columns);

		grid = new Grid(store, cm);
		grid.setAutoExpandColumn("description");
		grid.setSelectionModel(sel);
		
		grid.addPlugin(sel);
		grid.addPlugin(deleteRenderer);

		cp.add(grid);
		
		add(cp);
		
		// The load is asynchronous, so the grid starts empty.
		loadHolidays();
	}
	
    private void loadHolidays() {
    	// The store is cleared before the request, so after a failed load, which is only reported,
    	// the grid stays empty.
    	grid.getStore().removeAll();
    	ServiceProvider.getInstance().getMainService().getHolidays(new HolidaysCallback(this));
    }
	
    private void showAddHolidayDialog() {
    	// A new panel is built for every add. Its submitCallback hides the dialog through the
    	// field and then reloads the list.
    	AddHolidayPanel addPanel = new AddHolidayPanel() {
			@Override
			protected void submitCallback() {
				confirmDialogAddHoliday.hide();
				loadHolidays();
			}
    	};
		// The dialog's submit hook forwards to the panel's doSubmit, and the panel's
		// submitCallback then closes the dialog.
		confirmDialogAddHoliday = new ConfirmDialog(addPanel, true, addPanel) {
			@Override
			protected void onSubmited() {
				((AddHolidayPanel)getContentWidget()).doSubmit();
			}
		};
		confirmDialogAddHoliday.setHeading(AppGlobal.getAppConstants().txtAdd());
		
		confirmDialogAddHoliday.setAutoWidth(false);
		// Auto width is turned off so that the fixed 430-pixel width is used.
		confirmDialogAddHoliday.setWidth(430);
		confirmDialogAddHoliday.show();
    }
    
	private void deleteHoliday(Holiday holiday) {
		// Each single-row delete asks for confirmation; declining leaves the grid unchanged.
		if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
			return;
		}
		ArrayList<Holiday> holidays = new ArrayList<Holiday>();
		holidays.add(holiday);
		removeHolidays2(holidays);
	}  

	private void deleteSelectedHolidays() {
		List<BeanModel> beanModels = grid.getSelectionModel().getSelectedItems();
		// A null or empty selection returns without a prompt.
		if (beanModels == null || beanModels.size() <= 0) {
			return;
		}
		if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
			return;
		}
		
		ArrayList<Holiday> holidays = new ArrayList<Holiday>();
		for (BeanModel beanModel : beanModels) {
			ModelHoliday modelHoliday = (ModelHoliday) beanModel.getBean();
			holidays.add(modelHoliday.getHoliday());
		}
		
		removeHolidays2(holidays);
		
	}
	
	/**
	 * Both deletion paths end here. The String result is not used; on success the list is
	 * reloaded.
	 */
	private void removeHolidays2 (ArrayList<Holiday> holidays) {
		
		ServiceProvider.getInstance().getMainService().removeHolidays(holidays, new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String result) {
				loadHolidays();
				
			}
		
		});
	}

	/**
	 * Package-level access to the grid for HolidaysCallback.
	 */
	static Grid getGrid(HolidayPanel panel) {
		return panel.grid;
	}
}
