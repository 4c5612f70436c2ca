/*
 * Manages the mailboxes that incoming email is fetched from. A paged grid lists the mailboxes with
 * edit and delete actions per row, while the toolbar offers add, remove of the selected rows and a
 * retrieval interval picker. Adding or editing first fetches all SMTP settings, then opens a
 * dialog whose OK handler validates and saves the form, sends addEmail or updateEmail and
 * refreshes the grid. On the hosted edition, mailboxes on the hosted mail domain other than
 * support@ and sales@ are left out of removal and cannot be edited or deleted. The constructor
 * loads the first page.
 */
package com.fentenia.web.client.customer;

import com.common.client.data.SMTPSettings;
import com.common.client.ui.ClientState;
import com.common.client.ui.UIUtils;
import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.data.BasePagingLoader;
import com.extjs.gxt.ui.client.data.DataReader;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.GridEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.util.IconHelper;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.button.SplitButton;
import com.extjs.gxt.ui.client.widget.form.ComboBox.TriggerAction;
import com.extjs.gxt.ui.client.widget.form.SimpleComboBox;
import com.extjs.gxt.ui.client.widget.form.SimpleComboValue;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.RowNumberer;
import com.extjs.gxt.ui.client.widget.layout.FitLayout;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.extjs.gxt.ui.client.widget.menu.MenuItem;
import com.extjs.gxt.ui.client.widget.toolbar.PagingToolBar;
import com.extjs.gxt.ui.client.widget.toolbar.ToolBar;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.MailBox;
import com.fentenia.data.MailConfig;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.BaseAsyncCallback;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.ProgressDialog;
import com.fentenia.web.client.comm.RowAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmailIncomingSettingsPanel extends ContentPanel
{
	/**
	 * Created in createGrid and used by load and refresh, so createGrid must run before either.
	 */
	private PagingToolBar _pagingToolbar;
	private Grid<MailBoxModel> _grid;
	/**
	 * Holds the interval last received from or sent to the server; it is compared with each new
	 * selection to avoid sending the same value twice.
	 */
	private int _checkInterval;
	
	public EmailIncomingSettingsPanel()
	{
		setHeight(300);
		
		setHeadingHtml(AppGlobal.getAppConstants().incomingSettings());
		setLayout(new FitLayout());
		// The toolbar is built before the grid, but its remove handler reads _grid only when
		// clicked, by which time the grid exists.
		setTopComponent(createToolBar());
		_grid = createGrid();
		add(_grid);
		
		// load depends on _pagingToolbar, which createGrid has just set.
		load();
	}

	private ToolBar createToolBar()
	{
		ToolBar bar = new ToolBar();
		
		// Only guide configurations with a POP or IMAP setting get a menu entry.
		Menu addMenu = new Menu();
		boolean hasGuide = false;
		if(AppGlobal.getGuideMails() != null && AppGlobal.getGuideMails().size() > 0){
			for(final Map.Entry<String, MailConfig> entry : AppGlobal.getGuideMails().entrySet()){
				if(entry.getValue().getPop() == null && entry.getValue().getImap() == null){
					continue;
				}
				hasGuide = true;
				MenuItem item = new MenuItem(entry.getKey(), new SelectionListener<MenuEvent>(){
					@Override
					public void componentSelected(MenuEvent ce){
						openMailGuide(entry.getValue());
					}
				});
				
				
				addMenu.add(item);
			}
		}
		
		// Without any usable guide, a plain add button is shown; otherwise a split button whose
		// main part adds a blank mailbox and whose menu opens a guide.
		if(!hasGuide){
			Button addButton = new Button(AppGlobal.getAppConstants().txtAdd(), IconHelper.create("img/add.gif"), new SelectionListener<ButtonEvent>(){
				public void componentSelected(ButtonEvent ce)
				{
					editMailBox(null);
				}
			});
			

			
			bar.add(addButton);
		}else{
			SplitButton addSplitButton = new SplitButton(AppGlobal.getAppConstants().txtAdd(), new SelectionListener<ButtonEvent>() {
				@Override
				public void componentSelected(ButtonEvent ce) {
					editMailBox(null);
				}

			});
			addSplitButton.setIcon(IconHelper.create("img/add.gif"));
			addSplitButton.setMenu(addMenu);
			
			bar.add(addSplitButton);
		}
		
		
		
		Button removeButton = new Button(AppGlobal.getAppConstants().txtRemove(), IconHelper.create("img/delete.gif"), new SelectionListener<ButtonEvent>(){
			public void componentSelected(ButtonEvent ce)
			{
				// Nothing happens when no row is selected.
				final List selectedItems = _grid.getSelectionModel().getSelectedItems();
				if(selectedItems == null || selectedItems.size() <= 0)
				{
					return;
				}
				AppGlobal.confirm(AppGlobal.getAppConstants().confirmTitle(), AppGlobal.getAppConstants().msgDeleteConfirm(), new Listener<MessageBoxEvent>()
				{
					public void handleEvent(MessageBoxEvent be)
					{
						if(be.getButtonClicked().getItemId().equals("yes"))
						{
							// If every selected mailbox is skipped, removeEmail is still called
							// with an empty list.
							List<String> emails = new ArrayList<String>();
							for(Object selectedItem : selectedItems)
							{
								MailBox mb = ((MailBoxModel)selectedItem).getEmail();
								// on the hosted edition, mailboxes of the hosted domain other than support@ and sales@ are skipped
								if (ClientState.getInstance().isHostedEdition())
								{
									String username = mb.getUsername();
									if (username != null && username.indexOf("@mailhost.example")>0 && !username.startsWith("support@") && !username.startsWith("sales@")){
										continue;
									}
								}
								emails.add(mb.getEmail());
							}
							ServiceProvider.getInstance().getEmailService().removeEmail(emails, new BaseAsyncCallback<Object>(){
								public void onSuccess(Object result)
								{
									// Reloads the current page so removed rows disappear.
									refresh();
								}
							});
						}
					}
				});
			}
		});

		bar.add(removeButton);
		
		// The interval panel is returned empty and filled later, when the server replies.
		Component checkInterval = createCheckIntervalPanel();
		bar.add(checkInterval);
		return bar;
	}
	
	private Component createCheckIntervalPanel(){
		final HorizontalPanel interval = new HorizontalPanel();
		interval.setSpacing(5);
		
		ServiceProvider.getInstance().getEmailService().getCheckInterval(new BaseAsyncCallback<Integer>(){

			@Override
			public void onSuccess(Integer result) {
				// The label and combo are added only for a non-null, non-negative interval;
				// otherwise the panel stays empty.
				if (result!=null && result >= 0){
					
					StringBuilder sb = new StringBuilder();
					sb.append("<span style='font-weight: bold; color: #000060;'>Email retrieval frequency</span>");
					sb.append(" (every " + result + " min)");
					
					final Html elem =  new Html(sb.toString());
					elem.setStyleAttribute("padding", "4px 0px 0px 0px");
					
					final String[] values = {"1", "5", "10", "20", "30"};
					SimpleComboBox<String> combo = new SimpleComboBox<String>();
					combo.setTriggerAction(TriggerAction.ALL);
					for(String key : values){
						combo.add(key);
					}
					combo.setEmptyText("minutes");
					combo.setEditable(false);
					combo.setWidth(65);
					// The selection starts at the interval the server holds, and
					// _checkInterval then tracks the last value picked here.
					_checkInterval = result;
					
					// An interval of 0 leaves the combo unselected, so it shows the "minutes"
					// placeholder.
					if ( _checkInterval> 0)
						combo.setSimpleValue(_checkInterval + "");
					
					combo.addSelectionChangedListener(new SelectionChangedListener<SimpleComboValue<String>>(){

						@Override
						public void selectionChanged(
								SelectionChangedEvent<SimpleComboValue<String>> se) {
								SimpleComboValue<String> newValue = se.getSelectedItem();
								if (newValue!=null){
									// For example, with a stored interval of 5, picking "10" sets
									// _checkInterval to 10 before the server call, while picking
									// "5" again sends nothing.
									int value = Integer.parseInt(newValue.getValue());
									if (value == _checkInterval) return;
									_checkInterval = value;
									
									ServiceProvider.getInstance().getEmailService().setCheckInterval(_checkInterval, new BaseAsyncCallback<Void>(){

										@Override
										public void onSuccess(Void result) {
											// Clears the grid selection once the server accepts
											// the new interval.
											_grid.getSelectionModel().deselectAll();
											
										}
									});
								}
					}});
				
					StringBuilder sb2 = new StringBuilder();
					sb2.append("If the server is downloading emails for too long (hanged),");
					sb2.append("<br>you can try to change this value to a different one.");
					combo.setToolTip(sb2.toString());
					
					interval.add(elem);
					interval.add(combo);
				}
			}
		});
		
		
		
		
		
		return interval;
	}
	
	/**
	 * Fetches the SMTP settings first because the guide panel needs them to build its form.
	 */
	private void openMailGuide(final MailConfig mailConfig){
		
		ServiceProvider.getInstance().getEmailService().getAllSMTPs(new BaseAsyncCallback<List<SMTPSettings>>(){

			@Override
			public void onSuccess(List<SMTPSettings> result) {
				showMailGuideDialog(result, mailConfig);
			}
			
		});
	}
	
	private void showMailGuideDialog(List<SMTPSettings> smtpSettings, MailConfig config)
	{
		final SupportMailGuidePanel panel = new SupportMailGuidePanel(smtpSettings, config);
		// The confirm dialog stays open while the form is invalid; only the progress dialog is
		// hidden.
		final ConfirmDialog dialog = new ConfirmDialog(panel, true)
		{
			public void onOkBtnClicked()
			{
				// Inside this method, dialog names the progress dialog, while hide() below closes
				// the confirm dialog itself.
				ProgressDialog dialog = new ProgressDialog(AppGlobal.getAppConstants().saving());
				dialog.show();
				if(panel.validate())
				{
					panel.save(dialog);
					
					// Only one mailbox is sent: POP takes precedence, and IMAP is used only when
					// there is no POP mailbox.
					if(panel.getMailBoxWithPop() != null || panel.getMailBoxWithImap() != null){
						
						if(panel.getMailBoxWithPop() != null){
							MailBox pop = panel.getMailBoxWithPop();
							ServiceProvider.getInstance().getEmailService().addEmail(pop, new BaseAsyncCallback<String>(){

								@Override
								public void onSuccess(String result) {
									// An empty result shows nothing; "1" asks the user to check
									// the settings, and any other value suggests sending a test
									// ticket.
									if(!"".equals(result)){
										if("1".equals(result)){
											ConfirmDialog dialog = new ConfirmDialog("<div style='width:500px;'><div>Please take a look at the incoming email settings"
													+" and verify that they are correct.</div></div>", false);
											dialog.setHeading(AppGlobal.getAppConstants().notes());
											dialog.show();
										}else{
											AppGlobal.alert("Please create a new ticket by email to see if the incoming email box is working or not."
													+" It may take up to 5 minutes.");
										}
									}
								}
							});
						}else if(panel.getMailBoxWithImap() != null){
							MailBox imap = panel.getMailBoxWithImap();
							ServiceProvider.getInstance().getEmailService().addEmail(imap, new BaseAsyncCallback<String>(){

								@Override
								public void onSuccess(String result) {
									if(!"".equals(result)){
										if("1".equals(result)){
											ConfirmDialog dialog = new ConfirmDialog("<div style='width:500px;'><div>Please take a look at the incoming email settings"
													+" and verify that they are correct.</div></div>", false);
											dialog.setHeading(AppGlobal.getAppConstants().notes());
											dialog.show();
										}else{
											AppGlobal.alert("Please create a new ticket by email to see if the incoming email box is working or not."
													+" It may take up to 5 minutes.");
										}
									}
								}
							});
						}
						
					}
					
					// The grid is refreshed and the dialog closed as soon as the request is sent,
					// without waiting for its reply.
					refresh();
					hide();
				}
				else
				{
					dialog.hide();
				}
			}
		};
		dialog.setHeading(config.getName() + " - " + AppGlobal.getAppConstants().incomingSettings());
		dialog.setSize(440, 500);
		dialog.setLayout(new FitLayout());
		dialog.setScrollMode(Scroll.AUTOY);
		
		dialog.show();
	}
	/**
	 * A null mailbox opens the dialog for a new mailbox; otherwise the given one is edited.
	 */
	private void editMailBox(final MailBox mb){
		ServiceProvider.getInstance().getEmailService().getAllSMTPs(new BaseAsyncCallback<List<SMTPSettings>>(){

			@Override
			public void onSuccess(List<SMTPSettings> result) {
				showMailBoxDialog(mb, result);
			}
			
		});
	}
	private void showMailBoxDialog(MailBox mb, List<SMTPSettings> smtpSettings)
	{
		// The one-argument constructor is used for a new mailbox and the two-argument one to edit
		// an existing mailbox.
		final SupportMailPanel panel = mb == null ? new SupportMailPanel(smtpSettings) : new SupportMailPanel(smtpSettings, mb);
		// Kept for the OK handler, where a null value selects addEmail instead of updateEmail.
		final MailBox cmb = mb;
		
		final ConfirmDialog dialog = new ConfirmDialog(panel, true)
		{
			public void onOkBtnClicked()
			{
				ProgressDialog dialog = new ProgressDialog(AppGlobal.getAppConstants().saving());
				dialog.show();
				if(panel.validate())
				{
					panel.save(dialog);
					
					if(panel.getMailBoxWithPop() != null || panel.getMailBoxWithImap() != null){
						// New mailboxes go through addEmail, and existing
						// ones through updateEmail. POP takes precedence in both cases.
						if (cmb==null){
							if(panel.getMailBoxWithPop() != null){
								MailBox pop = panel.getMailBoxWithPop();
								ServiceProvider.getInstance().getEmailService().addEmail(pop, new BaseAsyncCallback<String>(){

									@Override
									public void onSuccess(String result) {
										if(!"".equals(result)){
											if("1".equals(result)){
												ConfirmDialog dialog = new ConfirmDialog("<div style='width:500px;'><div>Please take a look at the incoming email settings"
														+" and verify that they are correct.</div></div>", false);
												dialog.setHeading(AppGlobal.getAppConstants().notes());
												dialog.show();
											}else{
												AppGlobal.alert("Please create a new ticket by email to see if the incoming email box is working or not."
														+" It may take up to 5 minutes.");
											}
										}
									}
								});
							}else if(panel.getMailBoxWithImap() != null){
								MailBox imap = panel.getMailBoxWithImap();
								ServiceProvider.getInstance().getEmailService().addEmail(imap, new BaseAsyncCallback<String>(){

									@Override
									public void onSuccess(String result) {
										if(!"".equals(result)){
											if("1".equals(result)){
												ConfirmDialog dialog = new ConfirmDialog("<div style='width:500px;'><div>Please take a look at the incoming email settings"
														+" and verify that they are correct.</div></div>", false);
												dialog.setHeading(AppGlobal.getAppConstants().notes());
												dialog.show();
											}else{
												AppGlobal.alert("Please create a new ticket by email to see if the incoming email box is working or not."
														+" It may take up to 5 minutes.");
											}
										}
									}
								});
							}
							
						}else{
							if(panel.getMailBoxWithPop() != null){
								MailBox pop = panel.getMailBoxWithPop();
								// An update of a POP mailbox gives no feedback beyond the refresh
								// that follows.
								ServiceProvider.getInstance().getEmailService().updateEmail(pop, new BaseAsyncCallback<Void>(){

									@Override
									public void onSuccess(Void result) {
										
									}
								});
							}else if(panel.getMailBoxWithImap() != null){
								MailBox imap = panel.getMailBoxWithImap();
								ServiceProvider.getInstance().getEmailService().updateEmail(imap, new BaseAsyncCallback<Void>(){

									@Override
									public void onSuccess(Void result) {
										if(!"".equals(result)){
											if("1".equals(result)){
												ConfirmDialog dialog = new ConfirmDialog("<div style='width:500px;'><div>Please take a look at the incoming email settings"
														+" and verify that they are correct.</div></div>", false);
												dialog.setHeading(AppGlobal.getAppConstants().notes());
												dialog.show();
											}
										}
									}
								});
							}
							
						}
						
					}
					
					
					// As in the guide dialog, the refresh and the closing of the dialog do not
					// wait for the add or update reply.
					refresh();
					hide();
				}
				else
				{
					dialog.hide();
				}
			}
		};
		dialog.setHeading(AppGlobal.getAppConstants().incomingSettings());
		dialog.setSize(500, 400);
		dialog.setLayout(new FitLayout());
		dialog.setScrollMode(Scroll.AUTOY);
		
		dialog.show();
	}
	
	
	/**
	 * Builds the grid columns, the row actions, the RPC-backed loader and the paging toolbar, and
	 * sets that toolbar as the panel's bottom component.
	 */
	private Grid<MailBoxModel> createGrid()
	{

		List<ColumnConfig> cfgs = new ArrayList<ColumnConfig>();
		// The row numberer is added both as a column and, further down, as a grid plugin, as are
		// the edit and delete actions.
		RowNumberer rowNumber = new RowNumberer();
		cfgs.add(rowNumber);
		
		ColumnConfig name = new ColumnConfig("email", AppGlobal.getAppConstants().labelEmail(), 300);
		cfgs.add(name);
		
		ColumnConfig usePop3 = new ColumnConfig("protocol", AppGlobal.getAppConstants().protocol(), 100);
		cfgs.add(usePop3);
		
		
		
		RowAction editPlugin = new RowAction("img/hd/icon_edit.gif")
		{
			@Override
			public void onClick(GridEvent ge)
			{
				// The row index is looked up in the store of the grid that raised the event, which
				// gives the clicked mailbox.
				MailBoxModel mbm = (MailBoxModel) ge.getGrid().getStore().getAt(ge.getRowIndex());
				final MailBox mb = mbm.getEmail();
				// on the hosted edition, mailboxes of the hosted domain other than support@ and sales@ cannot be edited
				if (ClientState.getInstance().isHostedEdition()){
					String username = mb.getUsername();
					if (username != null && username.indexOf("@mailhost.example")>0 && !username.startsWith("support@") && !username.startsWith("sales@")){
						AppGlobal.alert("Cannot edit");
						return;
					}
				}
				editMailBox(mb);
				
			}
		};
	
		cfgs.add(editPlugin);
		
		RowAction deletePlugin = new RowAction("img/delete.gif")
		{
			@Override
			public void onClick(GridEvent ge)
			{
				MailBoxModel mbm = (MailBoxModel) ge.getGrid().getStore().getAt(ge.getRowIndex());
				final MailBox mb = mbm.getEmail();
				// The same hosted-domain rule as for editing blocks deleting, with a "Cannot
				// delete" alert.
				if (ClientState.getInstance().isHostedEdition()){
					String username = mb.getUsername();
					if (username != null && username.indexOf("@mailhost.example")>0 && !username.startsWith("support@") && !username.startsWith("sales@")){
						AppGlobal.alert("Cannot delete");
						return;
					}
				}
				
				AppGlobal.confirm(AppGlobal.getAppConstants().confirmTitle(),
							AppGlobal.getAppConstants().msgDeleteEmailConfirm(), 
							new Listener<MessageBoxEvent>()
				{
					public void handleEvent(MessageBoxEvent be)
					{
						if(be.getButtonClicked().getItemId().equals("yes"))
						{
							// The progress dialog stays up until the server confirms the removal.
							ProgressDialog dialog = new ProgressDialog(AppGlobal.getAppConstants().deleting());
							dialog.setText(AppGlobal.getAppConstants().deleting());
							dialog.show();
							List<String> emails = new ArrayList<String>();
							emails.add(mb.getEmail());
							ServiceProvider.getInstance().getEmailService().removeEmail(emails, new BaseAsyncCallback<Object>(){
								public void onSuccess(Object result)
								{									
									// Hides the progress dialog before reloading the page.
									dialog.hide();
									refresh();
								}
							});
						}
					}
				});
			}
		};
	
		cfgs.add(deletePlugin);
		
		RpcProxy<PagingLoadResult<MailBoxModel>> proxy = new RpcProxy<PagingLoadResult<MailBoxModel>>()    
				{      
					protected void load(Object loadConfig, AsyncCallback<PagingLoadResult<MailBoxModel>> callback)     
					{
						PagingLoadConfig plc = (PagingLoadConfig) loadConfig;
						
						
						// The offset and page size come from the paging toolbar through the
						// loader.
						ServiceProvider.getInstance().getGeneralService().getPopEmails(plc, callback);
					}
				}; 
		BasePagingLoader<PagingLoadResult<MailBoxModel>> loader = new BasePagingLoader(proxy, new DataReader<PagingLoadResult<MailBoxModel>>()
				{
					// the proxy already delivers pages of mailbox models
					public PagingLoadResult<MailBoxModel> read(Object loadConfig, Object data)
					{
						return (PagingLoadResult<MailBoxModel>) data;
					}
				});  

		ListStore<MailBoxModel> store = new ListStore<MailBoxModel>(loader);
		
		// Pages hold 50 mailboxes.
		_pagingToolbar = new PagingToolBar(50);  
		_pagingToolbar.bind(loader);
		UIUtils.setRefreshButtonText(_pagingToolbar);
		
		setBottomComponent(_pagingToolbar);
		
		ColumnModel cm = new ColumnModel(cfgs);
		
		Grid<MailBoxModel> grid = new Grid<MailBoxModel>(store, cm);
		// The email column takes up the space the other columns leave.
		grid.setAutoExpandColumn("email");
		grid.addPlugin(rowNumber);
		grid.addPlugin(editPlugin);
		grid.addPlugin(deletePlugin);
		
		grid.setStripeRows(true);
		
		return grid;
	}
	
	/**
	 * Fetches the first page; called by the constructor.
	 */
	public void load()
	{
		_pagingToolbar.first();
	}
	
	/**
	 * Reloads the current page with the same offset; called after mailboxes are added, changed or
	 * removed.
	 */
	public void refresh()
	{
		_pagingToolbar.refresh();
	}
	
}
