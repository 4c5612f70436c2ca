/*
 * Entry point of the inventory page. onModuleLoad checks the session through the desktop login
 * service, then fetches the page's customer, and builds the tabs only when that customer is the
 * signed-in user's own; any other outcome sends the browser to the sign-in page. The tabs share
 * one TabPanel, to which each search also adds its result tab. They also share one computer combo,
 * filled asynchronously from the computer selector service and read by the scan and disk-tool
 * dialogs when their OK is pressed. The dialogs are built once in start and are then only hidden
 * and shown again.
 */
package com.allarel.web.client;

import com.allarel.inventory.ScanSchedulerSettingsPanel;
import com.allarel.task.AgentsTarget;
import com.allarel.task.Deployment;
import com.allarel.task.Task;
import com.allarel.task.TaskTarget;
import com.allarel.task.TaskTriggerData;
import com.allarel.user.User;
import com.allarel.web.client.search.SearchTypes;
import com.allarel.web.client.search.panel.SearchResultTabItem;
import com.allarel.web.client.tool.SystemToolConfigurationPanel;
import com.allarel.web.client.tool.SystemToolHarddiskCheckConfigurationPanel;
import com.allarel.web.client.tool.SystemToolHarddiskCleanConfigurationPanel;
import com.allarel.web.client.tool.SystemToolHarddiskDeFragConfigurationPanel;
import com.allarel.web.client.user.LoginService;
import com.allarel.web.client.user.LoginServiceAsync;
import com.allarel.web.client.user.UserManagementPanel;
import com.allarel.web.common.AgentInfo;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.TabItem;
import com.extjs.gxt.ui.client.widget.TabPanel;
import com.extjs.gxt.ui.client.widget.Viewport;
import com.extjs.gxt.ui.client.widget.Window;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.toolbar.LabelToolItem;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window.Location;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The inventory page (index.html). The help desk's sign-in opens it: the desktop login service
 * gives the signed-in user, then the tabs show the search of the scanned devices' parts, the disk
 * tools and the scan of a computer, and the customer's users.
 */
public class Inventory implements EntryPoint {
	/**
	 * Search kinds in the order the combo lists them; each label is looked up through
	 * AppGlobal.getString with the kind in lower case.
	 */
	private static final String[] STYLES = { SearchTypes.PROCESSORS, SearchTypes.MOTHERBOARD, SearchTypes.BIOS,
			SearchTypes.HARDDISK, SearchTypes.CD_ROM, SearchTypes.MONITOR, SearchTypes.KEYBOARD,
			SearchTypes.POINTING_DEVICE, SearchTypes.NETWORK_ADAPTER, SearchTypes.SOUND, SearchTypes.VIDEO,
			SearchTypes.SERIAL_PORT, SearchTypes.USB_CONTROLLERS, SearchTypes.USB_HUBS };

	/**
	 * Holds the fixed Search, Tools and Users tabs plus one more tab for every Search click.
	 */
	private TabPanel _tabs = new TabPanel();
	/**
	 * Agent IDs keyed to device names, and the only source of the target computer for scans and
	 * tool deployments. It stays empty until the computer list arrives.
	 */
	private MapComboBox<Long> _computer = new MapComboBox<Long>();

	public void onModuleLoad() {
		// Bound before the first call so the proxy knows its servlet path; the same proxy then
		// serves getInitData.
		final LoginServiceAsync login = GWT.create(LoginService.class);
		ServiceProvider.bind(login, "desktopLogin");
		// Called with null; a null user and a failed call both end in signIn.
		login.login(null, new LogoutCallback<User>() {
			public void doSuccess(final User user) {
				if (user == null) {
					// Goes through this callback's own doFailure, which leads to signIn.
					doFailure(null);
					return;
				}
				// the page's customer as its callers give it: c (its URL tail) or cid (its ID, 0 when absent)
				String cid = Location.getParameter("cid");
				login.getInitData(Location.getParameter("c"), cid == null ? 0 : Long.parseLong(cid),
						new LogoutCallback<InitialData>() {
							public void doSuccess(InitialData data) {
								// Starts only when the fetched customer is the user's own, so a
								// link for another customer leads to that customer's sign-in
								// instead; null data also leads to sign-in.
								if (data != null && data.customer.getId() == user.getCustomerID()) {
									start(user);
								} else {
									signIn();
								}
							}

							public void doFailure(Throwable caught) {
								signIn();
							}
						});
			}

			public void doFailure(Throwable caught) {
				signIn();
			}
		});
	}

	/** The home page's sign-in of the page's customer: it takes c and cid as this page does. */
	private void signIn() {
		// getQueryString keeps its leading '?', so index.html?cid=7 becomes vellelor.html?cid=7,
		// and a URL without a query gives plain vellelor.html.
		Location.assign("vellelor.html" + Location.getQueryString());
	}

	private void start(User user) {
		// The three fixed tabs are added first, so they stay in front of any search result tabs
		// added later.
		ContentPanel main = new ContentPanel(new FitLayout());
		main.setHeadingText("Inventory: " + user.getName());
		addTab("Search", createSearchForm());
		addTab("Tools", createToolsPanel());
		addTab("Users", new UserManagementPanel());
		main.add(_tabs);
		Viewport viewport = new Viewport();
		viewport.setLayout(new FitLayout());
		viewport.add(main);
		RootPanel.get().add(viewport);
	}

	/**
	 * Wraps the panel in a fit-layout tab so that it fills the tab area.
	 */
	private void addTab(String text, ContentPanel panel) {
		TabItem item = new TabItem(text);
		item.setLayout(new FitLayout());
		item.add(panel);
		_tabs.add(item);
	}

	/** A kind of part, one of its properties and a value: Search opens the parts that match in a tab. */
	private FormPanel createSearchForm() {
		FormPanel form = new FormPanel();
		form.setHeaderVisible(false);
		final MapComboBox<String> style = new MapComboBox<String>();
		style.setFieldLabel(AppGlobal.getConstants().type());
		for (String s : STYLES) {
			style.addContent(s, AppGlobal.getString(s.toLowerCase()));
		}
		style.setSelectedValue(SearchTypes.PROCESSORS);
		final TextField<String> property = new TextField<String>();
		property.setFieldLabel("Property");
		property.setValue("MANUFACTURER");
		final TextField<String> value = new TextField<String>();
		value.setFieldLabel("Value");
		form.add(style);
		form.add(property);
		form.add(value);
		form.addButton(new Button("Search", new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				// Each click opens a new tab with the fields' current values and selects it before
				// loading, so earlier results stay open in their own tabs.
				SearchResultTabItem item = new SearchResultTabItem(style.getSelectedValue(), property.getValue(),
						value.getValue(), value.getValue());
				_tabs.add(item);
				_tabs.setSelection(item);
				item.loadData();
			}
		}));
		return form;
	}

	/** The computer (an agent), the disk tools to deploy on it, and its scan. */
	private ContentPanel createToolsPanel() {
		ContentPanel panel = new ContentPanel();
		panel.setHeaderVisible(false);
		ToolBar bar = new ToolBar();
		bar.add(new LabelToolItem(AppGlobal.getConstants().computer()));
		bar.add(_computer);
		// Each tool gets its own toolbar button and dialog, in this order after the computer
		// combo.
		addTool(bar, "Check disk", new SystemToolHarddiskCheckConfigurationPanel());
		addTool(bar, "Clean disk", new SystemToolHarddiskCleanConfigurationPanel());
		addTool(bar, "Defragment", new SystemToolHarddiskDeFragConfigurationPanel());
		final ScanSchedulerSettingsPanel scan = new ScanSchedulerSettingsPanel();
		// The window is 320 wide, because createDialog adds 20 to the 300 given.
		final Window scanDialog = createDialog("Scan", scan, 300);
		// Inserted at index 0 so that OK stands before the Cancel button createDialog already
		// added.
		scanDialog.getButtonBar().insert(new Button(AppGlobal.getConstants().ok(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				// The dialog closes only on success; a failure goes to LogoutCallback's default
				// report and leaves the dialog open.
				LogoutCallback<Void> hide = new LogoutCallback<Void>() {
					public void doSuccess(Void result) {
						scanDialog.hide();
					}
				};
				// The identity test needs the panel to return the NOW object itself for a run-now
				// choice; any other trigger goes to scheduleScan.
				if (scan.getTriggerData() == TaskTriggerData.NOW) {
					ServiceProvider.getInstance().getInventoryService().scan(_computer.getSelectedValue(), hide);
				} else {
					ServiceProvider.getInstance().getInventoryService().scheduleScan(_computer.getSelectedValue(),
							scan.getTriggerData(), hide);
				}
			}
		}), 0);
		bar.add(createOpenButton("Scan", scanDialog));
		panel.setTopComponent(bar);

		// Offset 0 and limit 100, so only the first 100 computers reach the combo.
		BasePagingLoadConfig config = new BasePagingLoadConfig(0, 100);
		config.set("filter", 0);
		ComputerSelectorServiceAsync selector = GWT.create(ComputerSelectorService.class);
		ServiceProvider.bind(selector, "computerSelector");
		selector.getComputers(config, new LogoutCallback<PagingLoadResult<ComputerSelectorModel>>() {
			public void doSuccess(PagingLoadResult<ComputerSelectorModel> result) {
				for (ComputerSelectorModel computer : result.getData()) {
					_computer.addContent(computer.getDeviceID(), computer.getDeviceName());
				}
				// Preselects the first computer so the tools and the scan have a target; with no
				// computers the combo stays empty.
				if (!result.getData().isEmpty()) {
					_computer.setSelectedValue(result.getData().get(0).getDeviceID());
				}
			}
		});
		return panel;
	}

	/** A button that opens the tool's settings with a schedule; OK saves them as a deployment to the computer. */
	private void addTool(ToolBar bar, final String name, final SystemToolConfigurationPanel tool) {
		// Each tool gets its own schedule panel, shown below the tool's form in the same dialog.
		final SchedulerSettingsPanel schedule = new SchedulerSettingsPanel();
		// The window width is the tool's own width plus the 20 that createDialog adds.
		final Window w = createDialog(name, tool, tool.getW());
		w.add(schedule);
		w.getButtonBar().insert(new Button(AppGlobal.getConstants().ok(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				// Invalid settings send nothing and keep the dialog open.
				if (!tool.checkFields()) {
					return;
				}
				// Builds a deployment of one task aimed at one agent. The agent is the computer
				// chosen when OK is pressed, not when the dialog was opened.
				AgentInfo agent = new AgentInfo();
				agent.setAgentID(_computer.getSelectedValue());
				List<AgentInfo> agents = new ArrayList<AgentInfo>();
				agents.add(agent);
				AgentsTarget target = new AgentsTarget();
				target.setComputers(agents);
				List<TaskTarget> targets = new ArrayList<TaskTarget>();
				targets.add(target);
				List<Task> tasks = new ArrayList<Task>();
				tasks.add(tool.getTask());
				Deployment deploy = new Deployment();
				deploy.setName(name);
				deploy.setTasks(tasks);
				deploy.setTargets(targets);
				deploy.setTriggerData(schedule.getTriggerData());
				// A new proxy is created and bound on every OK click.
				TaskServiceAsync taskService = GWT.create(TaskService.class);
				ServiceProvider.bind(taskService, "task");
				taskService.addDeploy(deploy, new LogoutCallback<String>() {
					public void doSuccess(String result) {
						w.hide();
						// The server's reply string is shown in a box titled with the tool name.
						MessageBox.info(name, result, null);
					}
				});
			}
		}), 0);
		bar.add(createOpenButton(name, w));
	}

	/**
	 * Shows the same window each time, so its fields keep what was entered before.
	 */
	private Button createOpenButton(String text, final Window w) {
		return new Button(text, new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				w.show();
			}
		});
	}

	/**
	 * The window is modal and sized to its content, and its width is the form's width plus 20.
	 * Cancel only hides it, so it can be opened again.
	 */
	private Window createDialog(String heading, FormPanel form, int width) {
		final Window w = new Window();
		w.setHeadingText(heading);
		w.setModal(true);
		w.setWidth(width + 20);
		w.setAutoHeight(true);
		w.add(form);
		w.addButton(new Button(AppGlobal.getConstants().cancel(), new SelectionListener<ButtonEvent>() {
			public void componentSelected(ButtonEvent ce) {
				w.hide();
			}
		}));
		return w;
	}
}
