/*
 * Abstract GXT panel for listing users, each row a BeanModel wrapping a User. A subclass supplies
 * the grid through createGrid and the add or edit window through showUserEditingPanelWindow. The
 * add button and the edit row action both open that window. The delete row action asks for
 * confirmation, calls the main service's deleteUser, and on success reloads the page through
 * _usersGridPagingToolBar.
 */
package com.allarel.web.client.user;

import com.allarel.user.User;
import com.allarel.web.client.AppGlobal;
import com.allarel.web.client.LogoutCallback;
import com.allarel.web.client.ServiceProvider;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.Dialog;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.fentenia.web.client.comm.RowAction;

/**
 * The users' list: an "Add user" button above the grid (createGrid), a paging bar below it, and
 * the edit and delete actions of each row.
 */
public abstract class BaseUserManagementPanel extends ContentPanel {
	/** Role names by role code (0 root, 1 admin, 2 technician, 3 end user). */
	public static final String[] ROLE_NAMES = {"Root", "Administrator", "Technician", "End user"};

	/**
	 * Twenty rows per page. The constructor's first() and deleteUser's refresh() both load through
	 * this bar.
	 */
	protected PagingToolBar _usersGridPagingToolBar = new PagingToolBar(20);
	protected Grid<BeanModel> _grid;

	public BaseUserManagementPanel() {
		setHeaderVisible(false);
		setLayout(new FitLayout());
		ToolBar toolBar = new ToolBar();
		toolBar.add(new Button(AppGlobal.getConstants().add_user(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent event) {
				// True with a null user marks a new user; the edit row action passes false and the
				// row's user instead.
				showUserEditingPanelWindow(true, null);
			}
		}));
		setTopComponent(toolBar);
		// This runs inside the superclass constructor, before the subclass's field initializers
		// and constructor body, so any subclass fields it uses still hold their defaults.
		createGrid();
		_usersGridPagingToolBar.first();
	}

	protected abstract void createGrid();

	protected abstract void showUserEditingPanelWindow(boolean isAddUser, User user);

	/** The role's name, or its code when it has none. */
	public static String getRoleName(int role) {
		// Codes 0 to 3 index ROLE_NAMES, so getRoleName(2) gives "Technician"; -1 or 7 fall
		// outside and give "-1" or "7".
		return role >= 0 && role < ROLE_NAMES.length ? ROLE_NAMES[role] : String.valueOf(role);
	}

	protected GridCellRenderer<BeanModel> createRoleRenderer() {
		return new GridCellRenderer<BeanModel>() {
			public Object render(BeanModel model, String property, ColumnData config, int rowIndex, int colIndex,
					ListStore<BeanModel> store, Grid<BeanModel> grid) {
				// The text comes from the bean's role, not from the column's property, so the
				// property name the column is bound to does not change what is shown.
				return getRoleName(((User) model.getBean()).getRole());
			}
		};
	}

	protected RowAction createUserEditRowAction() {
		RowAction action = new RowAction(RowAction.ICON_EDIT) {
			public void onClick(GridEvent ge) {
				BeanModel model = (BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex());
				showUserEditingPanelWindow(false, (User) model.getBean());
			}
		};
		action.setActionTitle(AppGlobal.getConstants().modify_user());
		return action;
	}

	/** After a confirm, deletes the row's user (MainService.deleteUser) and reloads the grid. */
	protected RowAction createUserGridDeleteAction() {
		RowAction action = new RowAction(RowAction.ICON_DELETE) {
			public void onClick(GridEvent ge) {
				final User user = (User) ((BeanModel) ge.getGrid().getStore().getAt(ge.getRowIndex())).getBean();
				MessageBox.confirm(AppGlobal.getConstants().delete_user(), AppGlobal.getMessages().confirm_delete_user(user.getName()),
						new Listener<MessageBoxEvent>() {
							public void handleEvent(MessageBoxEvent be) {
								// Only the Yes button deletes; No or closing the box leaves the
								// user in place.
								if (Dialog.YES.equals(be.getButtonClicked().getItemId())) {
									deleteUser(user);
								}
							}
						});
			}
		};
		action.setId("delete");
		return action;
	}

	private void deleteUser(User user) {
		ServiceProvider.getInstance().getMainService().deleteUser(user, new LogoutCallback<Boolean>() {
			public void doSuccess(Boolean deleted) {
				if (deleted) {
					// refresh reloads the page the bar is on, so the deleted row disappears
					// without a jump back to the first page.
					_usersGridPagingToolBar.refresh();
				} else {
					// The server answered false, for example when the signed-in user picked
					// himself.
					MessageBox.alert(AppGlobal.getConstants().error(), AppGlobal.getConstants().failed_to_delete(), null);
				}
			}
		});
	}
}
