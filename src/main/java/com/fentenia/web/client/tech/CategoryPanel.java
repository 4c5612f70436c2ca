/*
 * Manages ticket categories in a paged, checkbox-selectable grid with the sub-categories of the
 * selected category in a grid below it. Each selection change in the upper grid calls
 * loadSubCategories, whose list loader asks the service for the selected category's
 * sub-categories. Add and edit of both kinds go through editCategory, whose callback reloads the
 * page or the sub-categories depending on the action. Removing categories passes through three
 * static nested classes in a chain: the button listener, the confirmation listener and the service
 * callback. Each reaches the panel through the one before it.
 */
package com.fentenia.web.client.tech;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style.SelectionMode;
import com.extjs.gxt.ui.client.data.BaseListLoader;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.CheckBoxSelectionModel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.layout.RowData;
import com.extjs.gxt.ui.client.widget.layout.RowLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.data.ModelCategory;

import java.util.ArrayList;
import java.util.List;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.fentenia.data.TicketCategory;

/**
 * The ticket categories of the customer: a paged grid of the categories (add, edit, remove the
 * checked ones) above the sub-categories of the selected category (add, edit, remove).
 */
public class CategoryPanel extends ContentPanel {
	private Grid<BeanModel> _categoryGrid;
	private Grid<BeanModel> _subCategoryGrid;
	/**
	 * Package-private because RemoveCategoryCallback and the editCategory callback refresh the
	 * current category page through it.
	 */
	PagingToolBar pagingToolBar;
	/**
	 * A list loader, not a paging one: sub-categories come as a single list and have no toolbar.
	 */
	private BaseListLoader _subLoader;
	/**
	 * Kept as a field so loadSubCategories can enable it only while a category is selected.
	 */
	private Button _addSubButton;

	public CategoryPanel() {
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		setLayout(new RowLayout());

		RpcProxy proxy = new RpcProxy() {
			@Override
			protected void load(Object config, AsyncCallback callback) {
				ServiceProvider.getInstance().getTicketService().getCategories((BasePagingLoadConfig) config, true,
						AppGlobal.getAsyncCallback(callback));
			}
		};
		BasePagingLoader loader = new BasePagingLoader(proxy, new BeanModelReader());
		// Ten categories per page; the toolbar drives every category load after the first.
		pagingToolBar = new PagingToolBar(10);
		pagingToolBar.bind(loader);
		UIUtils.setRefreshButtonText(pagingToolBar);
		// The same model supplies the checkbox column (through createGrid), serves as the grid's
		// selection model and is added as a plugin.
		CheckBoxSelectionModel<BeanModel> sm = new CheckBoxSelectionModel<BeanModel>();
		_categoryGrid = createGrid(new ListStore<BeanModel>(loader), AppGlobal.getAppConstants().labelCategory(), sm);
		_categoryGrid.addPlugin(sm);
		_categoryGrid.getSelectionModel().addSelectionChangedListener(new SelectionChangedListener<BeanModel>() {
			@Override
			public void selectionChanged(SelectionChangedEvent<BeanModel> se) {
				// Every change, including unchecking, reloads the lower grid, and an empty
				// selection just empties it.
				loadSubCategories();
			}
		});

		ToolBar toolbar = new ToolBar();
		toolbar.add(new Button(AppGlobal.getAppConstants().txtAdd(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				// A null category with the add action means a new top-level category.
				editCategory(null, AddCategoryPanel.ACT_ADD_CATEGORY);
			}
		}));
		toolbar.add(new Button(AppGlobal.getAppConstants().txtEdit(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				TicketCategoryBase category = getSelected(_categoryGrid);
				if (category != null)
					editCategory(category, AddCategoryPanel.ACT_EDIT_CATEGORY);
			}
		}));
		// Removal goes through the static listener classes below, which reach this panel through
		// their references.
		toolbar.add(new Button(AppGlobal.getAppConstants().txtRemove(), new RemoveCategoryButtonListener(this)));

		ContentPanel categories = new ContentPanel(new FitLayout());
		categories.setHeaderVisible(false);
		categories.setTopComponent(toolbar);
		categories.setBottomComponent(pagingToolBar);
		categories.add(_categoryGrid);
		// Full width and 60% of the height; the sub-category panel gets the other 40%.
		add(categories, new RowData(1, 0.6));

		RpcProxy subProxy = new RpcProxy() {
			@Override
			protected void load(Object config, AsyncCallback callback) {
				// The category is read when the load runs, so the sub-categories always follow the
				// selection at that moment.
				TicketCategoryBase category = getSelected(_categoryGrid);
				// One request of up to 1000 rows; any further sub-categories would not be shown.
				BasePagingLoadConfig cfg = new BasePagingLoadConfig(0, 1000);
				// The id travels as a string, e.g. category 7 becomes "7", or "-1" when nothing is
				// selected.
				cfg.set("categoryID", String.valueOf(category == null ? -1 : category.getID()));
				ServiceProvider.getInstance().getTicketService().getSubCategories(cfg, false,
						AppGlobal.getAsyncCallback(callback));
			}
		};
		_subLoader = new BaseListLoader(subProxy, new BeanModelReader());
		_subCategoryGrid = createGrid(new ListStore<BeanModel>(_subLoader), AppGlobal.getAppConstants().labelSubCategory(), null);
		// One sub-category at a time, which is all the edit and remove buttons act on.
		_subCategoryGrid.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		ToolBar subToolbar = new ToolBar();
		_addSubButton = new Button(AppGlobal.getAppConstants().txtAdd(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				TicketCategoryBase category = getSelected(_categoryGrid);
				if (category != null)
					editCategory(category, AddCategoryPanel.ACT_ADD_SUB_CATEGORY);
			}
		});
		// Stays disabled until a category is selected, because a sub-category needs a parent.
		_addSubButton.disable();
		subToolbar.add(_addSubButton);
		subToolbar.add(new Button(AppGlobal.getAppConstants().txtEdit(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				TicketCategoryBase sub = getSelected(_subCategoryGrid);
				if (sub != null)
					editCategory(sub, AddCategoryPanel.ACT_EDIT_SUB_CATEOGYR);
			}
		}));
		subToolbar.add(new Button(AppGlobal.getAppConstants().txtRemove(), new SelectionListener<ButtonEvent>() {
			@Override
			public void componentSelected(ButtonEvent ce) {
				TicketCategoryBase sub = getSelected(_subCategoryGrid);
				// Nothing is removed unless the user confirms.
				if (sub != null && AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete()))
					removeSubCategory((TicketSubCategory) sub);
			}
		}));

		ContentPanel subCategories = new ContentPanel(new FitLayout());
		subCategories.setHeaderVisible(false);
		subCategories.setTopComponent(subToolbar);
		subCategories.add(_subCategoryGrid);
		add(subCategories, new RowData(1, 0.4));

		// Loads the first category page as soon as the panel is built.
		loader.load();
	}

	/**
	 * A null selection model, as for the sub-category grid, leaves the grid's default model and
	 * adds no checkbox column. Both grids share the column ids "category" and "description", and
	 * description takes the spare width.
	 */
	private static Grid<BeanModel> createGrid(ListStore<BeanModel> store, String title, CheckBoxSelectionModel<BeanModel> sm) {
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();
		if (sm != null)
			configs.add(sm.getColumn());
		configs.add(new ColumnConfig("category", title, 180));
		configs.add(new ColumnConfig("description", AppGlobal.getAppConstants().labelDescription(), 300));
		Grid<BeanModel> grid = new Grid<BeanModel>(store, new ColumnModel(configs));
		if (sm != null)
			grid.setSelectionModel(sm);
		grid.setAutoExpandColumn("description");
		return grid;
	}

	/**
	 * Returns null when nothing is selected, which every caller checks before acting.
	 */
	private static TicketCategoryBase getSelected(Grid<BeanModel> grid) {
		BeanModel bm = grid.getSelectionModel().getSelectedItem();
		return bm == null ? null : ((ModelCategory) bm.getBean()).getTicketCategory();
	}

	/** The category grid, for the removal of its checked rows. */
	static Grid<BeanModel> getCategoryGrid(CategoryPanel panel) {
		return panel._categoryGrid;
	}

	/**
	 * The store is emptied first, so the previous category's sub-categories never stay on screen,
	 * and with no selection the grid remains empty.
	 */
	void loadSubCategories() {
		_addSubButton.setEnabled(getSelected(_categoryGrid) != null);
		_subCategoryGrid.getStore().removeAll();
		if (getSelected(_categoryGrid) != null)
			_subLoader.load();
	}

	private void editCategory(TicketCategoryBase category, final int act) {
		// The panel's callback must hide a dialog that is created only after the panel, so the
		// dialog is passed through this one-element array.
		final ConfirmDialog[] dialog = new ConfirmDialog[1];
		final AddCategoryPanel panel = new AddCategoryPanel(category, act) {
			@Override
			public void addCategoryCallback() {
				dialog[0].hide();
				// Category changes refresh the current category page, and sub-category changes
				// reload only the lower grid.
				if (act == ACT_ADD_CATEGORY || act == ACT_EDIT_CATEGORY)
					pagingToolBar.refresh();
				else
					loadSubCategories();
			}
		};
		dialog[0] = new ConfirmDialog(panel, true) {
			@Override
			protected void doOk() {
				// OK only submits the panel; the dialog is hidden by addCategoryCallback.
				panel.doAdd();
			}
		};
		// The heading names a category for the two category actions and a sub-category for the
		// others.
		dialog[0].setHeading(act == AddCategoryPanel.ACT_ADD_CATEGORY || act == AddCategoryPanel.ACT_EDIT_CATEGORY
				? AppGlobal.getAppConstants().labelCategory() : AppGlobal.getAppConstants().labelSubCategory());
		dialog[0].setWidth(360);
		dialog[0].show();
	}

	private void removeSubCategory(TicketSubCategory sub) {
		ServiceProvider.getInstance().getTicketService().removeSubCategory(sub, new AsyncCallback<String>() {
			public void onFailure(Throwable t) {
				AppGlobal.handleRequestException(t);
			}

			public void onSuccess(String result) {
				// Only "succeed" reloads the sub-categories; any other answer is reported as a
				// failed delete.
				if ("succeed".equals(result))
					loadSubCategories();
				else
					AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
			}
		});
	}

	/**
	 * The Remove button of the category grid: asks before the checked categories are removed.
	 */
	static class RemoveCategoryButtonListener extends SelectionListener<ButtonEvent> {
		/**
		 * The panel whose checked categories are removed, reached later through the listener
		 * chain.
		 */
		final CategoryPanel panel;

		RemoveCategoryButtonListener(final CategoryPanel panel) {
			this.panel = panel;
		}

		@Override
		public void componentSelected(ButtonEvent ce) {
			// With no row checked, no confirmation is shown and nothing is sent.
			if (CategoryPanel.getCategoryGrid(panel).getSelectionModel().getSelectedItems().isEmpty())
				return;
			MessageBox.confirm(AppGlobal.getAppConstants().confirm(), AppGlobal.getAppConstants().confirmDelete(),
					new RemoveConfirmListener(this));
		}
	}

	/**
	 * Handles the answer to a confirmation box. Only the "yes" button starts the removal; any other
	 * button leaves the categories as they are.
	 */
	static class RemoveConfirmListener implements Listener<MessageBoxEvent> {
	    final RemoveCategoryButtonListener buttonListener;
    
	    RemoveConfirmListener(final RemoveCategoryButtonListener buttonListener) {
	        this.buttonListener = buttonListener;
	    }
    
	    public void handleEvent(final MessageBoxEvent be) {
	        if ("yes".equals(be.getButtonClicked().getItemId())) {
	            final ArrayList<TicketCategory> list = new ArrayList<TicketCategory>();
	            // Every checked row in the category grid goes into one removeCategory call. No size
	            // check is made, so an empty selection still sends an empty list.
	            final List<BeanModel> sel = CategoryPanel.getCategoryGrid(this.buttonListener.panel).getSelectionModel().getSelectedItems();
	            for (final BeanModel bm : sel) {
	                final ModelCategory mc = (ModelCategory)bm.getBean();
	                // Each row's category is cast to TicketCategory, the element type that
	                // removeCategory takes.
	                list.add((TicketCategory)mc.getTicketCategory());
	            }
	            // The callback keeps this listener so it can reach the panel through
	            // buttonListener.
	            ServiceProvider.getInstance().getTicketService().removeCategory(list, new RemoveCategoryCallback(this));
	        }
	    }
	}

	/**
	 * Answer of removeCategory: "succeed" reloads the category page, and the sub-category grid with it.
	 */
	static class RemoveCategoryCallback implements AsyncCallback<String> {
		final RemoveConfirmListener confirmListener;

		RemoveCategoryCallback(final RemoveConfirmListener confirmListener) {
			this.confirmListener = confirmListener;
		}

		public void onFailure(Throwable t) {
			AppGlobal.handleRequestException(t);
		}

		public void onSuccess(String result) {
			CategoryPanel panel = confirmListener.buttonListener.panel;
			if ("succeed".equals(result)) {
				// The current page is reloaded, and then the sub-category grid is rebuilt from the
				// selection as it stands.
				panel.pagingToolBar.refresh();
				panel.loadSubCategories();
			} else {
				// Any other answer leaves both grids as they are and reports the failure.
				AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
			}
		}
	}
}
