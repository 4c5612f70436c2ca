/*
 * Edits a customer's admission settings: an open-registration checkbox, a radio group for the WB
 * list type, and a grid of WB list entries with an add link and edit and delete icons on each row.
 * The checkbox and the radio buttons are filled from AppGlobal's customer data when the panel is
 * built, while the grid is filled asynchronously from the preference service. After each
 * successful add, edit or delete the whole grid is reloaded. List entries are saved at once by
 * service calls, whereas the checkbox and the radio choice are only read back through getters and
 * commit. The add and edit dialogs share one field, so submitWBCallback can hide whichever of them
 * is open.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboStore;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Label;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.UserAdmission.WBData;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.RowAction;

import java.util.ArrayList;
import java.util.List;

public class UserAdmissionPanel extends FieldSet {
	private CheckBox _chkEnableRegister;
	private Grid<SimpleComboStore<WBData>> _blackGrid;
	private RadioGroup _optionGroup;
	
	public UserAdmissionPanel(String heading) {
		if (heading != null)
			this.setHeadingHtml(heading);
		FormLayout layout = new FormLayout();
		setLayout(layout);
		layout.setLabelAlign(FormPanel.LabelAlign.TOP);
		
		this.setScrollMode(Style.Scroll.AUTO);
		
		_chkEnableRegister = new CheckBox();
		_chkEnableRegister.setHideLabel(true);
		_chkEnableRegister.setBoxLabel(AppGlobal.getAppConstants().openRegistration() + "?");
		add(_chkEnableRegister);
		
		// The label only adds vertical space between the checkbox and the radio group.
		add(new Label(" &nbsp;"));
		_optionGroup = new RadioGroup();
		_optionGroup.setFieldLabel("<b>" + AppGlobal.getAppConstants().emailOrDomain() + "</b>");
	
		Radio radioEnable = new Radio();
		radioEnable.setBoxLabel(AppGlobal.getAppConstants().allowThem());
		// The "type" data on each radio is the value that getWBListType returns: 0 for allow and 1
		// for block.
		radioEnable.setData("type", 0);
		Radio radioBlock = new Radio();
		radioBlock.setBoxLabel(AppGlobal.getAppConstants().blockThem());
		radioBlock.setData("type", 1);
		
		// The block radio is added first, so it appears before the allow radio.
		_optionGroup.add(radioBlock);
		_optionGroup.add(radioEnable);
		
		add(_optionGroup);
		
		// 1: block listed items, 0: allow only listed items
		if (AppGlobal.getCustomer().getWBListType() == 1) {
			radioBlock.setValue(true);
		}
		else if (AppGlobal.getCustomer().getWBListType() == 0) {
			radioEnable.setValue(true);
		}
		
		HorizontalPanel hp = new HorizontalPanel();
		hp.setSpacing(1);
		Anchor lnkAdd = new Anchor(AppGlobal.getAppConstants().addItem());
		lnkAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent clickEvent) {
				// The add link always creates entries with type 1.
				addWBItem(1);
			}
		});
		hp.add(lnkAdd);
		UIUtils.attachHelp(hp, "doc/helpdesk/help/blacklist.html");
		add(hp);
		
		ListStore<SimpleComboStore<WBData>> bs = new ListStore<SimpleComboStore<WBData>>();
		List<ColumnConfig> configs = new ArrayList<ColumnConfig>();
		// The column ID "item" matches the property name given to each SimpleComboStore in
		// initWBList, and setAutoExpandColumn uses it too.
		ColumnConfig blackItemConfig = new ColumnConfig("item", AppGlobal.getAppConstants().labelEnumValue(), 200);
		configs.add(blackItemConfig);
		
		RowAction actEdit = new RowAction("./img/hd/icon_edit.gif") {
			public void onClick(GridEvent ge) {
				SimpleComboStore<WBData> bm = (SimpleComboStore<WBData>) ge.getGrid().getStore().getAt(ge.getRowIndex());
				// Passes the WBData stored in the clicked row; there is no null check here, unlike
				// in the ticket rule actions.
				editWBItem(bm.getValue(), 1);
			}
		};
		configs.add(actEdit);

		RowAction actDelete = new RowAction("./img/hd/icon_delete.gif") {
			public void onClick(GridEvent ge) {
				SimpleComboStore<WBData> bm = (SimpleComboStore<WBData>) ge.getGrid().getStore().getAt(ge.getRowIndex());
				deleteWBItem(bm.getValue(), 1);
			}
		};
		configs.add(actDelete);
		
		ColumnModel cm = new ColumnModel(configs);
		_blackGrid = new Grid<SimpleComboStore<WBData>>(bs, cm);
		_blackGrid.addPlugin(actEdit);
		_blackGrid.addPlugin(actDelete);
		_blackGrid.setAutoExpandColumn("item");
		// Headers are hidden because the grid has only the value column and two icon columns.
		_blackGrid.setHideHeaders(true);
		_blackGrid.setWidth(500);
		_blackGrid.setHeight(120);
		add(_blackGrid);
		
		initData();
	}
	
	/**
	 * Starts the async list load, then sets the checkbox at once: it is ticked when no customer
	 * settings exist, otherwise it follows the settings' open-register flag.
	 */
	private void initData() {
		initWBList();
		
		// init enable register
		_chkEnableRegister.setValue(AppGlobal.getPrefCustomer().getPrefCustomerSettings() == null
				|| AppGlobal.getPrefCustomer().getPrefCustomerSettings().enableOpenRegister());
	}
	
	private void initWBList() {
		// Clearing first removes stale rows, so the grid stays empty until the reply arrives.
		_blackGrid.getStore().removeAll();
		
		ServiceProvider.getInstance().

				getPrefService()
				.getWBList(new AsyncCallback<ArrayList<WBData>>() {
					@Override
					public void onFailure(Throwable throwable) {
						AppGlobal.handleRequestException(throwable);
					}

					@Override
					public void onSuccess(ArrayList<WBData> wbList) {
						if (wbList != null) {
							for (  WBData wbData : wbList) {
								// Each row shows the entry's value under the "item" property and
								// keeps the WBData itself as the row's value for edit and delete.
								SimpleComboStore<WBData> s = new SimpleComboStore<WBData>(wbData.getValue(), wbData, "item");
								_blackGrid.getStore().add(s);
							}
						}
						else {
							// A null list shows an alert, while an RPC failure goes to the shared
							// exception handler.
							AppGlobal.alert("Failed to get white/black list.");
						}
					}
				});
	}

	private ConfirmDialog confirmDialogAddWBItem;
	/**
	 * OK adds an entry only when the text has characters besides whitespace, and it sends the text
	 * untrimmed. Blank input does nothing, so the dialog stays open.
	 */
	private void addWBItem(final int actionType) {
		String title = AppGlobal.getAppConstants().addItem();
		final AddWBPanel panel = new AddWBPanel();
		confirmDialogAddWBItem = new ConfirmDialog(panel, true) {
			public void doOk() {
				String v = panel.getValue();
				if (v != null && v.trim().length() > 0)
					addWBItem(v, actionType);
			}
		};
		confirmDialogAddWBItem.setHeading(title);
		confirmDialogAddWBItem.setAutoWidth(false);
		confirmDialogAddWBItem.setWidth(250);
		confirmDialogAddWBItem.show();
	}

	private void addWBItem(String s, final int actionType) {
		WBData wbData = new WBData();
		wbData.setValue(s);
		wbData.setType(actionType);

		ServiceProvider.getInstance().

				getPrefService()
				.addWBItem(wbData, new AsyncCallback<WBData>() {
					@Override
					public void onFailure(Throwable throwable) {
						String msg = throwable.getMessage();
						// The server reports duplicates through the exception message; the three
						// known messages all show the same already-exists alert, and any other
						// message goes to the generic handler.
						if ("exists".equals(msg)) {
							AppGlobal.alert(AppGlobal.getAppConstants().alreadyExists());
						}
						else if ("exists_in_white".equals(msg)) {
							AppGlobal.alert(AppGlobal.getAppConstants().alreadyExists());
						}
						else if ("exists_in_black".equals(msg)) {
							AppGlobal.alert(AppGlobal.getAppConstants().alreadyExists());
						}
						else {
							AppGlobal.handleRequestException(throwable);
						}
					}

					@Override
					public void onSuccess(WBData wbData) {
						if (wbData != null) {
							submitWBCallback(wbData);
						}
						else {
							// A null reply names the list in the alert: type 0 gives "white" and
							// any other type gives "black".
							String s = actionType == 0 ? "white" : "black";
							AppGlobal.alert(AppGlobal.getAppConstants().addFailed() + " " + s);
						}
					}
				});
	}

	private void submitWBCallback(WBData wbData) {
		// Relies on confirmDialogAddWBItem having been set by addWBItem or editWBItem before their
		// service call. The returned entry is not inserted directly; the whole list is reloaded
		// instead.
		confirmDialogAddWBItem.setVisible(false);
		initWBList();
	}

	private void editWBItem(final WBData item, int actionType) {
		// Type 1 gives the heading "black" and any other value gives "white".
		String title = actionType == 1 ? "black" : "white";
		final AddWBPanel panel = new AddWBPanel();
		panel.setValue(item.getValue());
		confirmDialogAddWBItem = new ConfirmDialog(panel, true) {
			public void doOk() {
				String s = panel.getValue();
				// A null value, as from an empty field, does nothing and leaves the dialog open.
				if (s != null) {
					// An unchanged value just hides the dialog without calling the server. A
					// changed value is written into the row's WBData before the request, so the
					// local object holds the new text whether or not the save succeeds.
					if (!s.equals(item.getValue())) {
						item.setValue(s);
						ServiceProvider.getInstance().

								getPrefService()
								.modifyWBItem(item, new AsyncCallback<WBData>() {
									@Override
									public void onFailure(Throwable throwable) {
										AppGlobal.handleRequestException(throwable);
									}

									@Override
									public void onSuccess(WBData wbData) {
										if (wbData != null) {
											submitWBCallback(wbData);
										}
										else {
											AppGlobal.alert(AppGlobal.getAppConstants().modifyFailed());
										}
									}
								});
					}
					else
						setVisible(false);
				}
			}
		};
		confirmDialogAddWBItem.setHeading(AppGlobal.getAppConstants().txtEdit() + ": " + title);
		confirmDialogAddWBItem.setAutoWidth(false);
		confirmDialogAddWBItem.setWidth(250);
		confirmDialogAddWBItem.show();
	}

	public void deleteWBItem(WBData item, int actionType) {
		// Asks for confirmation before the delete request; on "succeed" the list is reloaded, and
		// any other reply shows the delete-failed alert.
		if (!AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())) {
			return;
		}

		ServiceProvider.getInstance().

				getPrefService()
				.deleteWBItem(item, new AsyncCallback<String>() {
					@Override
					public void onFailure(Throwable throwable) {
						AppGlobal.handleRequestException(throwable);
					}

					@Override
					public void onSuccess(String s) {
						if ("succeed".equals(s)) {
							initWBList();
						} else {
							AppGlobal.alert(AppGlobal.getAppConstants().deleteFailed());
						}
					}
				});
	}

	/**
	 * A one-field form used by both the add dialog and the edit dialog to enter an email or
	 * domain.
	 */
	private class AddWBPanel extends FormPanel {
		private TextField<String> _valueField;

		public AddWBPanel() {
			setHeaderVisible(false);
			setBorders(false);
			setLabelAlign(FormPanel.LabelAlign.TOP);

			_valueField = new TextField<String>();
			_valueField.setFieldLabel(AppGlobal.getAppConstants().emailOrDomain());
			add(_valueField);
		}

		public void setValue(String v) {
			_valueField.setValue(v);
		}

		public String getValue() {
			return _valueField.getValue();
		}
	}

	public boolean getEnableOpenRegister() {
		return _chkEnableRegister.getValue();
	}
	
	/**
	 * Returns the "type" data of the selected radio. With no selection it alerts and returns -1,
	 * so callers must handle -1.
	 */
	public int getWBListType() {
		Radio r = _optionGroup.getValue();
		if (r == null) {
			AppGlobal.alert("Please select white/black list type");
			return -1;
		}
		
		// Unboxes the Integer that was stored with setData in the constructor.
		return (Integer) r.getData("type");
	}

	/**
	 * Writes the open registration into the customer settings of the preferences (getSrc).
	 */
	public void commit() {
		// Requires the customer settings object to be non-null.
		getSrc().getPrefCustomerSettings().setOpenRegister(getEnableOpenRegister());
	}

	/**
	 * The preferences this panel edits: the customer's, stored as customer settings (type 2).
	 */
	public PrefGlobal getSrc() {
		// Returns the same object initData reads the checkbox state from, so commit writes back
		// into the preferences the panel was filled from.
		return AppGlobal.getPrefCustomer();
	}
}
