/*
 * Lists one customer's users in a paged grid and lets the manager edit or delete each row.
 * setCustomerID stores the customer, and load sends its id with the first-page request through the
 * loader and proxy. Edit opens a UserPanel in a ConfirmDialog, and delete asks for confirmation
 * and then calls the user service. After an edit or a successful delete, the empty hooks
 * editUserCallback and deleteUserCallback run, and subclasses override them to react.
 */
package com.fentenia.web.client.mgr;

import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RowAction;
import com.fentenia.web.client.comm.UserGridBase;
import com.fentenia.web.client.comm.UserPanel;
import com.fentenia.web.client.data.ModelUser;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The users of one customer, as the system manager sees them below the customer list: paged, each
 * row editable and deletable.
 */
public class CustomerUserPanel extends UserGridBase {
	/**
	 * Sorts on the server, so a column sort becomes a new request rather than a sort of the rows
	 * already loaded.
	 */
	protected BasePagingLoader loader;
	/**
	 * Holds the dialog of the latest edit so the UserPanel's submitCallback can hide it; each edit
	 * replaces it.
	 */
	protected ConfirmDialog confirmDialogEdit;
	/**
	 * Stays -1 until setCustomerID is called, and load sends whatever value it holds.
	 */
	private long _customerID = -1;

	public CustomerUserPanel() {
		setHeaderVisible(false);
		setLayout(new FitLayout());

		// The base class supplies the user columns, and the edit and delete icon columns are
		// appended after them.
		List<ColumnConfig> configs = createColumnConfigs();
		configs.add(new RowAction(RowAction.ICON_EDIT) {
			@Override
			public void onClick(GridEvent ge) {
				editUser(getUser(ge));
			}
		});
		configs.add(new RowAction(RowAction.ICON_DELETE) {
			@Override
			public void onClick(GridEvent ge) {
				User user = getUser(ge);
				// The user's name is shown in brackets in the question, and nothing is deleted
				// unless the user confirms.
				if (AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete() + " [ " + user.getName() + " ]"))
					deleteUser(user);
			}
		});

		loader = new BasePagingLoader(getProxy(), new BeanModelReader());
		loader.setRemoteSort(true);
		Grid<BeanModel> grid = new Grid<BeanModel>(new ListStore<BeanModel>(loader), new ColumnModel(configs));
		// A RowAction is both a column and a grid plugin, so each one is registered in both roles
		// here.
		for (ColumnConfig config : configs) {
			if (config instanceof RowAction)
				grid.addPlugin((RowAction) config);
		}
		grid.setLoadMask(true);
		add(grid);

		// 30 must match the limit used in load, or the toolbar's page counts disagree with what
		// was loaded.
		PagingToolBar pagingToolBar = new PagingToolBar(30);
		pagingToolBar.bind(loader);
		UIUtils.setRefreshButtonText(pagingToolBar);
		setBottomComponent(pagingToolBar);
	}

	private static User getUser(GridEvent ge) {
		// The clicked row index is looked up in the grid's current store and unwrapped from
		// BeanModel to ModelUser to User.
		return ((ModelUser) ((BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex())).getBean()).getUser();
	}

	/**
	 * Protected so a subclass can load users differently; the config passed through carries the
	 * customerID property set in load.
	 */
	protected RpcProxy getProxy() {
		return new RpcProxy() {
			@Override
			protected void load(Object config, AsyncCallback callback) {
				ServiceProvider.getInstance().getUserService().getUsers((PagingLoadConfig) config,
						AppGlobal.getAsyncCallback(callback));
			}
		};
	}

	public BasePagingLoader getLoader() {
		return loader;
	}

	public void setCustomerID(long customerID) {
		_customerID = customerID;
	}

	/**
	 * Loads the first page of the chosen customer's users.
	 */
	public void load() {
		BasePagingLoadConfig config = new BasePagingLoadConfig(0, 30);
		Map<String, Object> props = new HashMap<String, Object>();
		// The id travels as a string property: customer 42 becomes "42".
		props.put("customerID", String.valueOf(_customerID));
		config.setProperties(props);
		loader.load(config);
	}

	protected void editUser(User user) {
		final UserPanel p = new UserPanel(user) {
			@Override
			public void submitCallback(User result) {
				editUserCallback(result);
				// The dialog closes only after a successful submit, because OK merely calls
				// doSubmit below.
				confirmDialogEdit.setVisible(false);
			}
		};
		confirmDialogEdit = new ConfirmDialog(p, true) {
			@Override
			public void doOk() {
				p.doSubmit();
			}
		};
		confirmDialogEdit.setHeadingHtml(AppGlobal.getAppConstants().txtEditUser());
		confirmDialogEdit.setAutoWidth(false);
		confirmDialogEdit.setWidth(700);
		confirmDialogEdit.show();
	}

	private void deleteUser(User user) {
		ServiceProvider.getInstance().getUserService().deleteUser(user, new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String result) {
				// Any answer other than "succeed" is reported as a failed delete and does not run
				// the hook.
				if ("succeed".equals(result))
					deleteUserCallback();
				else
					AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
			}
		});
	}

	/**
	 * Empty hook, so nothing reloads after an edit unless a subclass overrides it.
	 */
	protected void editUserCallback(User user) {
	}

	protected void deleteUserCallback() {
	}
}
