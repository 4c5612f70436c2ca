/*
 * Lists users for the root manager. As soon as the panel renders, it loads the first page of 30
 * users filtered by roles "0", fetching them through the user service. A user is edited in a
 * 700-wide confirm dialog that wraps a RootUserPanel.
 */
package com.fentenia.web.client.mgr;

import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RootUserPanel;

import java.util.HashMap;
import java.util.Map;

public class RootCustomerUserPanel extends CustomerUserPanel {

	@Override
	public void onRender(Element target, int index) {

		super.onRender(target, index);

		// Loading right after render fills the list without any user action.
		load();
	}

	@Override
	protected RpcProxy getProxy() {

		return new RpcProxy() {
			@Override
			protected void load(Object config, AsyncCallback callback) {
				// config is the object handed to loader.load, so the paging values and the roles
				// property set in load reach getUsers.
				ServiceProvider.getInstance().getUserService()
						.getUsers((BasePagingLoadConfig) config, AppGlobal.getAsyncCallback(callback));
			}
		};
	}

	@Override
	protected void editUser(User user) {
		final RootUserPanel p = new RootUserPanel(user) {
			@Override
			public void submitCallback(User user) {
				editUserCallback(user);
				// The dialog is read from the field at callback time, so it hides the dialog
				// opened most recently.
				confirmDialogEdit.setVisible(false);
			}
		};

		confirmDialogEdit = new ConfirmDialog(p, true) {
			@Override
			public void doOk() {
				// OK only submits the panel, and the dialog closes when submitCallback runs.
				p.doSubmit();
			}
		};
		confirmDialogEdit.setHeading(AppGlobal.getAppConstants().txtEditUser());
		confirmDialogEdit.setAutoWidth(false);
		confirmDialogEdit.setWidth(700);
		confirmDialogEdit.show();
	}

	@Override
	public void load() {
		// A fresh config always starts at offset 0 with 30 rows, keeping only the loader's current
		// sort field and direction.
		BasePagingLoadConfig config = new BasePagingLoadConfig(0, 30);
		config.setSortDir(loader.getSortDir());
		config.setSortField(loader.getSortField());
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("roles", "0");
		config.setProperties(props);
		loader.load(config);

	}
	
}
