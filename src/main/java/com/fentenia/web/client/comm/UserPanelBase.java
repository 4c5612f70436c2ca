/*
 * Builds a GXT form for creating a user or editing an existing one; the user given to the
 * constructor (null for a new user) and whether it equals the signed-in user decide which fields
 * exist and where they sit. The constructor creates the fields, lays them out in two columns
 * through buildColumns, then appends the time zone combo and the password expiry field. Subclasses
 * can add the validation checkboxes, email field and email grid through the protected create
 * methods, then call initData to fill the form. doSubmit gathers values through getUser, which
 * validates first, sends an add or modify request to the user service, and passes the server's
 * user to submitCallback1 and then the abstract submitCallback.
 */
package com.fentenia.web.client.comm;

import com.common.client.data.TimeZoneData;
import com.common.client.data.UserEmail;
import com.common.client.ui.ClientState;
import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.common.client.ui.ModelUserEmail;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MessageBoxEvent;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnModel;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.extjs.gxt.ui.client.widget.layout.ColumnData;
import com.extjs.gxt.ui.client.widget.layout.ColumnLayout;
import com.extjs.gxt.ui.client.widget.layout.FormData;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.tech.TabTicket;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement submitCallback and choose which optional create methods to call;
 * fields they never create stay null, and every method here checks the optional ones before use.
 */
public abstract class UserPanelBase extends FormPanel {
	/**
	 * Null means a new user is being created; when set, comparing it with
	 * AppGlobal.getCurrentUser() separates editing oneself from editing someone else.
	 */
	protected User _user;
	/**
	 * Both checkboxes stay null unless createValidateCheckBox runs, so initData and getUser skip
	 * them.
	 */
	protected CheckBox _chkValidator;
	protected CheckBox _suspendedCheck;
	/**
	 * Created only when an admin (role 1) edits another user; otherwise null and left out of the
	 * layout.
	 */
	protected SimpleComboBox2<Integer> _roleComboBox;
	protected TextField<String> _userNameField;
	protected TextField<String> _emailField;
	protected Grid<BeanModel> _emailGrid;
	protected TextField<String> _displayNameField;
	/**
	 * The two password fields are null when a user edits their own record, and getUser then copies
	 * the stored password from _user.
	 */
	protected TextField<String> _pwdField;
	protected TextField<String> _confirmPwdField;
	protected TextField<String> _phoneField;
	protected TextField<String> _addressField;
	protected TextField<String> _postCodeField;
	protected TextField<String> _postLocalCodeField;
	protected TimeZoneCombo _timeZoneCombo;
	
	/**
	 * The column containers are set in buildColumns, and createEmailField uses their item counts
	 * to choose where the email field goes.
	 */
	private LayoutContainer _left;
	private LayoutContainer _right;
	/**
	 * Assigned by createPasswordExpiryField during construction and read by validateInput,
	 * initData and getUser.
	 */
	private ExpiryDateField _passwordExpiryDateField;	

	/**
	 * Layout data shared by all fields; the 90% width is used for rows added straight to the form,
	 * and 100% for fields inside the half-width columns.
	 */
	protected FormData _formData = new FormData("90%");
	protected FormData _formData100 = new FormData("100%");
	
	/**
	 * Delegates with a null user, which puts the form in new-user mode.
	 */
	public UserPanelBase() {
		this(null);
	}
	@SuppressWarnings("deprecation")
	public UserPanelBase(User user) {
		this._user = user;
		this.setHeaderVisible(false);
		this.setFrame(true);
		this.setBorders(false);
		this.setBodyBorder(false);
		
		this.setLabelAlign(LabelAlign.TOP);
		
		_userNameField = new TextField<String>();
		_userNameField.setFieldLabel(AppGlobal.getAppConstants().labelUserName()+"<span style='color:red;font-size:10px'>*</span>");
		
		// Password fields exist for a new user or for editing someone else; a user editing their
		// own record gets none here.
		if(_user==null || !_user.equals(AppGlobal.getCurrentUser())){ // new user or update user but not self
			_pwdField = new TextField<String>();
			_pwdField.setPassword(true);
			_pwdField.setFieldLabel(AppGlobal.getAppConstants().labelPassword()+"<span style='color:red;font-size:10px'>*</span>");
			
			_confirmPwdField =  new TextField<String>();
			_confirmPwdField.setPassword(true);
			_confirmPwdField.setFieldLabel(AppGlobal.getAppConstants().labelConfirmPassword()+"<span style='color:red;font-size:10px'>*</span>");
		}
		
		if(_user!=null && !_user.equals(AppGlobal.getCurrentUser())){ // update another user
			// Only role 1, labelled admin, may change another user's role.
			if(AppGlobal.getCurrentUser().getRole()==1){ // current user is admin
				this._roleComboBox = new SimpleComboBox2<Integer>();  
		        _roleComboBox.setDisplayField("role");  
		        _roleComboBox.setStore(new ListStore<SimpleComboStore<Integer>>()); 
		        _roleComboBox.getStore().add(new SimpleComboStore(AppGlobal.getAppConstants().txtAdmin(),1,"role"));
		        _roleComboBox.getStore().add(new SimpleComboStore(AppGlobal.getAppConstants().labelTechnician(),2,"role"));
		        
		        // The end-user choice (value 3) is listed only when the edited user already is an
		        // end user; otherwise the combo offers just admin (1) and technician (2).
		        if(_user.isEndUser()){
		        	_roleComboBox.getStore().add(new SimpleComboStore(AppGlobal.getAppConstants().txtEndUser(),3,"role"));
		        }
		        
		        // Preselects the edited user's current role value.
		        _roleComboBox.setSimpleValue(_user.getRole());
		        _roleComboBox.setFieldLabel(AppGlobal.getAppConstants().labelUserRole());
			}
		}
		
		_phoneField = new TextField<String>();
		_phoneField.setFieldLabel(AppGlobal.getAppConstants().labelPhone());
		
		_displayNameField = new TextField<String>();
		_displayNameField.setFieldLabel(AppGlobal.getAppConstants().displayName());
		
		this._timeZoneCombo = new TimeZoneCombo();		
		this._timeZoneCombo.setFieldLabel(AppGlobal.getAppConstants().labelTimeZone()+"<span style='color:red;font-size:10px'>*</span>");
				
		_addressField = new TextField<String>();
		_addressField.setFieldLabel(AppGlobal.getAppConstants().address());
		
		_postCodeField = new TextField<String>();
		// Both post code parts get empty labels because buildColumns wraps them in one
		// AdapterField that carries the shared post code label.
		_postCodeField.setFieldLabel("");
		
		_postLocalCodeField = new TextField<String>();
		_postLocalCodeField.setFieldLabel("");

		// buildColumns reads the fields created above and the _user mode, so it has to come after
		// them.
		add(buildColumns(), _formData);
		this.add(_timeZoneCombo, _formData);	
		// This also sets _passwordExpiryDateField, which later methods use without a null check.
		this.add(createPasswordExpiryField(), _formData);
	}
	
	/**
	 * Adds a full-width row under whatever the form already holds, with the validated box on the
	 * left (checked by default) and the suspended box on the right; initData later overwrites both
	 * and hides them when users edit themselves.
	 */
	protected void createValidateCheckBox(){		
		_chkValidator = new CheckBox();
		_chkValidator.setHideLabel(true);
		_chkValidator.setBoxLabel(AppGlobal.getAppConstants().labelValidated());
		_chkValidator.setValue(true);
		
		HorizontalPanel panel=new HorizontalPanel();
		panel.setTableWidth("100%");
		
		panel.add(_chkValidator, new TableData(Style.HorizontalAlignment.LEFT, Style.VerticalAlignment.MIDDLE));
		
		panel.add(new Html("<div>&nbsp;</div>"));
		
		this._suspendedCheck =  new CheckBox();
		_suspendedCheck.setHideLabel(true);
		_suspendedCheck.setBoxLabel(AppGlobal.getAppConstants().statusSuspended()+"?");
		_suspendedCheck.setWidth(90);
		
		panel.add(_suspendedCheck, new TableData(Style.HorizontalAlignment.RIGHT, Style.VerticalAlignment.MIDDLE));
		
		add(panel,_formData);
		
	}
	
	/**
	 * Splits the main fields into two equal columns, with the post code parts joined on one
	 * labelled row, and stores the columns in _left and _right.
	 */
	private LayoutContainer buildColumns() {  
	    LayoutContainer columns = new LayoutContainer(new ColumnLayout());  
	    columns.setLayoutOnChange(true);  
	      
	    FormLayout f = new FormLayout(LabelAlign.TOP);
		LayoutContainer left = new LayoutContainer();  
	    left.setLayout(f);
	    left.setStyleAttribute("paddingRight", "10px"); 
	   
	    f = new FormLayout(LabelAlign.TOP);
	    LayoutContainer right = new LayoutContainer();  
        
	    this._left=left;  
	    this._right=right;  
	      
	    right.setStyleAttribute("paddingLeft", "10px");  
	    right.setLayout(f);
	    
	    // Each column gets a 0.5 share of the width, so the two halves are equal.
	    columns.add(left, new ColumnData(.5));  
	    columns.add(right, new ColumnData(.5));  
	    
	    // The post code row holds a 150px field, a grey dash and a 100px field side by side in one
	    // table row.
	    HorizontalPanel panel = new HorizontalPanel();
	    panel.setTableWidth("100%");
	    
	    this._postCodeField.setWidth(150);
	    TableData tableData=new TableData(Style.HorizontalAlignment.LEFT, Style.VerticalAlignment.MIDDLE);
	    tableData.setWidth("150px");
	    panel.add(_postCodeField, tableData);
	    
	   
	    TableData tableData1=new TableData(Style.HorizontalAlignment.CENTER, Style.VerticalAlignment.MIDDLE);
	    panel.add(new Html("<span style=\"color:gray\">-</span>"), tableData1);
	    
	    this._postLocalCodeField.setWidth(100);
	    TableData tableData2=new TableData(Style.HorizontalAlignment.RIGHT, Style.VerticalAlignment.MIDDLE);
	    tableData2.setWidth("100px");
	    panel.add(_postLocalCodeField, tableData2);
	    
	    AdapterField field = new AdapterField(panel);
	    field.setFieldLabel(AppGlobal.getAppConstants().postCode());
	    // Editing oneself gives left: name, address, post code; right: display name, phone, with
	    // no password or role fields because those are null in this mode.
	    if(_user!=null && _user.equals(AppGlobal.getCurrentUser())){ // update self
	    	 left.add(_userNameField, _formData100);
	    	 left.add(_addressField, _formData100);
	    	 left.add(field,  _formData100);
	    	 
	    	 right.add(_displayNameField, _formData100);
	    	 right.add(_phoneField, _formData100);
	     }else{
	    	 left.add(_userNameField, _formData100);
	    	 left.add(_pwdField, _formData100);
	    	 left.add(_confirmPwdField, _formData100);
	    	 left.add(_addressField, _formData100);
	    	 
	    	 if(_roleComboBox!=null)
	    		 right.add(_roleComboBox, _formData100);
	    	 
	    	 
	    	 right.add(_displayNameField, _formData100);
	    	 right.add(field,  _formData100);
	    	 right.add(_phoneField, _formData100);
	     }
	    
	    return columns;  
	}
	
	/**
	 * Puts the email field in the column that currently has fewer items, so the two columns stay
	 * close in height.
	 */
	protected void createEmailField(){
		this._emailField = new TextField<String>();
		_emailField.setFieldLabel(AppGlobal.getAppConstants().labelEmail());
		
		if(_right!=null && _left!=null){
			int lp = _left.getItemCount();
			int rp = _right.getItemCount();
			
			// Ties go right. For example, editing oneself gives left 3 and right 2, so the email
			// goes right; another user with a role combo gives 4 and 4, also right; the left
			// column is chosen only when the right one holds more.
			if(rp>lp){
				_left.add(_emailField, _formData100); // add to the shorter column so both columns look balanced
				
			}else{
				_right.add(_emailField, _formData100);
			}
		}else{
			 add(_emailField, _formData100);
		}
	}
	
	
	/**
	 * Builds the email list only for an existing user; for a new user no grid is made, and
	 * loadEmails must not be called then.
	 */
	protected void createEmailGrid() {
		if(this._user!=null){
			List<ColumnConfig> configs = new ArrayList<ColumnConfig>();    
			       
	        ColumnConfig column = new ColumnConfig("email", "Email", 120);
	        column.setRenderer(new GridCellRenderer<BeanModel>() {
				public Object render(BeanModel model, String property, com.extjs.gxt.ui.client.widget.grid.ColumnData config, int rowIndex, int colIndex,
						ListStore<BeanModel> store, Grid<BeanModel> grid) {
					String email=model.get("email");
					UserEmail ue = model.getBean();
					if(ue!=null){
						if(ue.getValidated()==0){
							return email;
						}else if(ue.getPrimaryEmail()==0){
							return email;
						}else{
							return email;
						}
					}else{
						return email;
					}
				}
			});
	        configs.add(column);
	        
	        // Shows pending when the email's validated flag is 0 or the bean is missing, and a
	        // green yes otherwise.
	        ColumnConfig column2 = new ColumnConfig("validated","Validate",35);
	        column2.setRenderer(new GridCellRenderer<BeanModel>() {
				public Object render(BeanModel model, String property, com.extjs.gxt.ui.client.widget.grid.ColumnData config, int rowIndex, int colIndex,
						ListStore<BeanModel> store, Grid<BeanModel> grid) {
					UserEmail ue = model.getBean();
					if(ue!=null){
						if(ue.getValidated()==0){
							return new Html(AppGlobal.getAppConstants().pending());
						}else{
							return new Html("<span style='color:green'>"+AppGlobal.getAppConstants().yes()+"</span>");
						}
					}else{
						return new Html(AppGlobal.getAppConstants().pending());
					}
				}
			});
	        configs.add(column2);
	        
	        // Shows a centred check icon only when the primary flag equals 1, and an empty cell
	        // otherwise.
	        ColumnConfig column2a = new ColumnConfig("primary","Primary",65);
	        column2a.setRenderer(new GridCellRenderer<BeanModel>() {
				public Object render(BeanModel model, String property, com.extjs.gxt.ui.client.widget.grid.ColumnData config, int rowIndex, int colIndex,
						ListStore<BeanModel> store, Grid<BeanModel> grid) {
					UserEmail ue = model.getBean();
					if(ue!=null){
						if(ue.getPrimaryEmail()==1){
							return new Html("<div align='center'><img src=\"./img/hd/icon_checked.gif\"/></div>");
						}else
							return "";
					}else{
						return "";
					}
				}
			});
	        configs.add(column2a);
	        
	        // A per-row delete icon column whose action passes that row's UserEmail to
	        // deleteEmail, which asks for confirmation before calling the server.
	        CellAction deleteEmail = new CellAction("./img/hd/icon_delete.gif"){
	        	@Override
				public void doAction(BeanModel selection,String property) {
					UserEmail ue=selection.getBean();
					deleteEmail(ue);
				}
				@Override
				public boolean filter(BeanModel selection,String property) {					
					return true;
				}
			};
			
			configs.add(deleteEmail);
	        
	        ColumnModel cm = new ColumnModel(configs);    
	               
	        ListStore<BeanModel> store = new ListStore<BeanModel>();       
	            
	        _emailGrid = new Grid<BeanModel>(store, cm);            
	        _emailGrid.setAutoExpandColumn("email"); 
	        
	        // The delete action is added both as a column and as a grid plugin.
	        _emailGrid.addPlugin(deleteEmail);
	        
	        _emailGrid.setHideHeaders(true);
	               
	        _emailGrid.setLoadMask(true);    
	           
	        // Locking the selection model stops rows from being selected; rows respond only
	        // through the delete action.
	        _emailGrid.getSelectionModel().setLocked(true);   
	        
	        LayoutContainer lc = new LayoutContainer();
	        lc.setLayoutOnChange(true);
	        
	        Anchor addEmail = new Anchor("<span class=\"c\" style=\"font-size:12px\">"+AppGlobal.getAppConstants().addEmailAddress()+"</span>",true);
	        
	        addEmail.addClickHandler(new ClickHandler(){
				public void onClick(ClickEvent event) {
					// An id of 0 or less means the user is not yet stored, so the add-email dialog
					// is not opened and an alert is shown.
					if(_user==null || _user.getId()>0) // new user or load old user
						AppGlobal.getLoginModule().createAddEmailDialog(_user);	
					else{
						AppGlobal.alert(AppGlobal.getAppConstants().userNotExists());
					}
				}
	        });
	        
	        
	        // Heading row shaped like "Emails: <add email address>", with the anchor inside the
	        // angle brackets.
	        HorizontalPanel panel = new HorizontalPanel();
	        panel.add(new Html("<span style=\"font-size:12px\">"+AppGlobal.getAppConstants().emails()+":</span>"));
	        
	        panel.add(new Html("&nbsp;&lt;"));
	        panel.add(addEmail);
	        panel.add(new Html("&gt;"));
	        panel.add(new Html("&nbsp;"));
	        
	        AdapterField emailsField = new AdapterField(panel);
	        emailsField.setHideLabel(true);
	        add(emailsField);
	                
	        AdapterField field = new AdapterField(_emailGrid);
	        field.setFieldLabel(AppGlobal.getAppConstants().emails());
	        field.setHideLabel(true);
	        
	        add(field, _formData);
	        
	        // First fill of the grid, straight after it is built.
	        loadEmails(_user);
		}
	}

	/**
	 * Shows a waiting dialog that is hidden on both success and failure; after the user presses OK
	 * on the sent notice, the grid is masked and the emails are reloaded one second later.
	 */
	private void resendValidationMail2(UserEmail bean) {
		final ConfirmDialog confirmDialog=AppGlobal.createWaitingDialog(AppGlobal.getAppConstants().waiting(),
				AppGlobal.getAppConstants().sendingValidationMail(),false);
		
		ServiceProvider.getInstance().getUserService().resendValidationMail(bean,new AsyncCallback<String>(){
			public void onFailure(Throwable caught) {
				confirmDialog.hide();
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(String result) {
				confirmDialog.hide();
				AppGlobal.info(AppGlobal.getAppConstants().mailSent(), new Listener<MessageBoxEvent>(){
					public void handleEvent(MessageBoxEvent be) {
						Button btn=be.getButtonClicked();
						// Only the button whose item id is "ok" triggers the delayed reload; any
						// other button just closes the notice.
						if("ok".equals(btn.getItemId())){
							if(_emailGrid!=null)
								_emailGrid.mask(AppGlobal.getAppConstants().loading()+"...");
							Timer timer=new Timer(){
								public void run() {
									loadEmails(_user);
									if(_emailGrid!=null)
										_emailGrid.unmask();
								}
							};
							timer.schedule(1000);
							
						}
					}
				});
			}});
	}
	
	/**
	 * Clears the store first so old rows disappear even when the user is null or the server
	 * returns nothing; needs _emailGrid, so it must only run after createEmailGrid built it.
	 */
	private void loadEmails(User user){
		_emailGrid.getStore().removeAll();
		if(user==null)return;
		
		ServiceProvider.getInstance().getUserService().getEmails(user, new AsyncCallback<ArrayList<ModelUserEmail>>(){
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(ArrayList<ModelUserEmail> result) {
				if(result!=null && result.size()>0){
					// BeanModelReader wraps each returned bean in a BeanModel, so renderers can
					// call getBean to reach the UserEmail.
					ListLoadResult list=new BeanModelReader().read(null, result);  
					_emailGrid.getStore().add(list.getData());
				}
			}});
	}
	
	/**
	 * On success the whole list is fetched again, so the primary icon moves to the new row.
	 */
	private void setPrimaryEmail2(UserEmail bean){
		ServiceProvider.getInstance().getUserService().setPrimaryEmail(bean, new AsyncCallback<String>(){
			public void onFailure(Throwable caught) {
				AppGlobal.handleRequestException(caught);				
			}

			public void onSuccess(String result) {
				loadEmails(_user);
			}});
	}
	
	/**
	 * AppGlobal.confirm returns the answer at once, and nothing is sent if the user declines.
	 */
	private void deleteEmail(final UserEmail bean) {
		if(AppGlobal.confirm(AppGlobal.getAppConstants().confirmDelete())){
			ServiceProvider.getInstance().getUserService().deleteUserEmail(bean,new AsyncCallback<String>(){
				public void onFailure(Throwable caught) {
					AppGlobal.handleRequestException(caught);
				}

				public void onSuccess(String result) {
					loadEmails(_user);
					// For a user with id 0 the deleted email is also removed from the in-memory
					// user's list.
					if(_user!=null && _user.getId()==0){
						_user.removeEmail(bean);
					}
				}});
		}
			
	}
	
	/**
	 * A new user only gets a default time zone; an existing one has every field filled, and its
	 * user name is locked against edits.
	 */
	protected void initData() {		
		if(_user==null){
			initTimezone(); // when create an user, default timezone is customer's timezone
			return;
		}
		
		if(_chkValidator!=null)
			_chkValidator.setValue(_user.isValidated());
		
		if(_suspendedCheck!=null)
			_suspendedCheck.setValue(_user.isSuspended());
		
		_userNameField.setValue(_user.getName());
		_userNameField.setEnabled(false);
		
		_displayNameField.setValue(_user.getDisplayName());
		
		_phoneField.setValue(_user.getPhone());
		
		if(_pwdField!=null){
			// The stored password sits in the field's data under "pwd" while the field shows eight
			// asterisks; getUser sends that stored value back if the placeholder is left
			// unchanged.
			_pwdField.setData("pwd",_user.getPassword());
			_pwdField.setValue("********");
		}
		
		if(_confirmPwdField!=null)
			_confirmPwdField.setValue("********");
		
		this._timeZoneCombo.setSimpleValue(_user.getTimeZoneData());
		
		_addressField.setValue(_user.getAddress());
		
		_postCodeField.setValue(_user.getPostCode());
		
		_postLocalCodeField.setValue(_user.getPostLocalCode());
		
		// Users editing themselves cannot see or change their own validated or suspended state.
		if(_user.equals(AppGlobal.getCurrentUser())){
			if(_chkValidator!=null)
				_chkValidator.setVisible(false);
			
			if(_suspendedCheck!=null)
				_suspendedCheck.setVisible(false);
		}
		
		this._passwordExpiryDateField.setExpiryData(_user.getPasswordExpireTime());
	}
		
	
	/**
	 * Uses the customer's own time zone when set; otherwise it asks the server for its offset and
	 * picks a zone with that offset.
	 */
	protected void initTimezone() { // ask the server when the customer has no time zone set
		if(AppGlobal.getCustomer().getTimeZoneData()==null){
			ServiceProvider.getInstance().getMainService().getTimeOffset(new AsyncCallback<Integer>(){
				public void onFailure(Throwable caught) {
					AppGlobal.handleRequestException(caught);					
				}

				public void onSuccess(Integer offset) {
					// the first time zone whose standard offset (minutes) is the server's
					for (TimeZoneData data : AppGlobal.getTimeZoneData().keySet()) {
						// A null offset, or one no zone matches, leaves the combo empty, and
						// validateInput then refuses to submit.
						if (offset != null && data.getOffset() == offset.intValue()) {
							_timeZoneCombo.setSimpleValue(data);
							break;
						}
					}
				}});
		}else{
			_timeZoneCombo.setSimpleValue(AppGlobal.getCustomer().getTimeZoneData());
		}
	}
	
	/**
	 * Returns null after validation fails, because validateInput has already alerted; otherwise
	 * builds a new User from the form instead of changing _user.
	 */
	public User getUser() {
		if(!validateInput())
			return null;
		
		User user=new User();
		if(_chkValidator!=null)
			user.setValidated(_chkValidator.getValue());
		
		if(_suspendedCheck!=null)
			user.setSuspended(_suspendedCheck.getValue());
		
		user.setName(_userNameField.getValue());
		
		if(_emailField!=null){
			String email= _emailField.getValue();
			if(email!=null && email.trim().length()>0){
				UserEmail ue = new UserEmail();
				ue.setEmail(email);
				ue.setUser(user.getId());				
				user.addEmail(ue);
			}
		}
		
		user.setDisplayName(_displayNameField.getValue());
		
		// Three password cases: newly typed text is sent as its AppGlobal.md5 hash, the unchanged
		// asterisks send the stored value kept in field data, and without a password field
		// (editing oneself, so _user is set) the old password is copied.
		if(this._pwdField!=null){
			if(!"********".equals(_pwdField.getValue()))
				user.setPassword(AppGlobal.md5(_pwdField.getValue()));	
			else
				user.setPassword((String)_pwdField.getData("pwd"));
		}else{
			user.setPassword(_user.getPassword());
		}
				
		user.setPhone(_phoneField.getValue());
	
		user.setTimeZoneData(this._timeZoneCombo.getSimpleValue());
				
		// For an update, the id, customer, register date and (when there is no checkbox) the
		// validated flag come from the loaded user, because the form has no fields for them.
		if(_user!=null) // update
		{
			user.setId(_user.getId());
			
			user.setCustomerID(_user.getCustomerID());
			
			if(this._chkValidator==null)
				user.setValidated(_user.isValidated());
			
			user.setRegisterDate(_user.getRegisterDate());
		}
			
		user.setAddress(_addressField.getValue());
		
		user.setPostCode(_postCodeField.getValue());
		
		user.setPostLocalCode(_postLocalCodeField.getValue());
		
		user.setPasswordExpireTime(this._passwordExpiryDateField.getExpiryDate());
		
		return user;
	}
	
	/**
	 * Checks run in order and stop at the first failure, each showing its own alert: user name,
	 * password presence, password match, password policy, expiry date, then time zone.
	 */
	private boolean validateInput() {
		String userName=_userNameField.getValue();
		if(userName==null || userName.trim().length()==0){
			AppGlobal.alert(AppGlobal.getAppConstants().userNameRequired());
			return false;
		}
		
		if(_pwdField!=null){
			String pwd=_pwdField.getValue();
			if(pwd==null || pwd.trim().length()==0){
				AppGlobal.alert(AppGlobal.getAppConstants().passwordRequired());
				return false;
			}
			
			// _confirmPwdField is created with _pwdField, so it is present whenever this branch
			// runs.
			String confirmPwd = _confirmPwdField.getValue();
			if(!pwd.equals(confirmPwd)){
				AppGlobal.alert(AppGlobal.getAppConstants().passwordNotMatch());
				return false;
			}
			
			if(!"********".equals(pwd)){ // placeholder means the password was left unchanged
				if(!ChangePasswordPanel.validatePasswordPolicy(pwd)){
					return false;							
				}
			}
		}
		
		
		// ExpiryDateField.validate reports its own failure; this method only stops.
		if(!this._passwordExpiryDateField.validate()){
			return false;
		}
		
		if(_timeZoneCombo.getSimpleValue()==null){
			AppGlobal.alert(AppGlobal.getAppConstants().timezoneRequired());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Chooses add or modify from whether a user was loaded, not from the id of the built user.
	 */
	public void doSubmit() {
		final User user = getUser();
		
		if(user==null)
			return;
		
		if(_user==null){																	
			addUser2(user);
		}else{
			modifyUser2(user);
		}
	}
	
	/**
	 * The server signals known failures by message text: exceed_max_users, user_exist and
	 * email_used each get a specific alert, and any other error goes to the shared handler.
	 */
	private void addUser2(final User user) {
		ServiceProvider.getInstance().getUserService().addUser(user,new AsyncCallback<User>(){
			public void onFailure(Throwable caught) {
				String error= caught.getMessage();
				
				if("exceed_max_users".equals(error)){
					AppGlobal.alert(AppGlobal.getAppConstants().newUserNotAllowedUnderCurrentLicense());
				}else if("user_exist".equals(error)){
					AppGlobal.alert(AppGlobal.getAppConstants().addUserFailed()+" "+AppGlobal.getAppConstants().error()+":"+AppGlobal.getAppConstants().userExist());
				}else if("email_used".equals(error)){
					AppGlobal.alert(AppGlobal.getAppConstants().addUserFailed()+" "+AppGlobal.getAppConstants().error()+":"+AppGlobal.getAppConstants().emailUsed());
				}else
					AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(User result) {
				if(result==null){
					AppGlobal.alert(AppGlobal.getAppConstants().addUserFailed());
					return;
				}
				
				// When the new user's role is neither 3 nor 0, the ticket tab reloads its agents
				// menu, if the main tabs and that tab exist.
				if(result.getRole()!=3 && result.getRole()!=0){
					MainTabsBase mainTabs=((MainTabsBase)HelpDesk.getMainPanel().getMainTabs());
					if(mainTabs!=null){
						TabTicket tabTicket=(TabTicket)mainTabs.getTabPanel("ticket");
						if(tabTicket!=null){
							tabTicket.reloadAgentsMenu();
						}
					}
				}
						
				// The subclass hook submitCallback1 runs before the required submitCallback, and
				// both get the user returned by the server.
				submitCallback1(result);
				submitCallback(result);

			}});
	}
	
	/**
	 * Empty by default; subclasses override it to act before submitCallback.
	 */
	protected void submitCallback1(User user){	
		
	}
	
	public abstract void submitCallback(User result);
		
	
	private void modifyUser2(final User user) {
		// When ClientState's demo check returns false, nothing is sent.
		if(!ClientState.getInstance().demoCheck())return;
		
		ServiceProvider.getInstance().getUserService().modifyUser(user,new AsyncCallback<User>(){
			public void onFailure(Throwable caught) {
				String error= caught.getMessage();
				
				// Only exceed_max_users gets its own message here; user_exist and email_used are
				// not checked on modify.
				if("exceed_max_users".equals(error)){
					AppGlobal.alert(AppGlobal.getAppConstants().newUserNotAllowedUnderCurrentLicense());
				}else
					AppGlobal.handleRequestException(caught);
			}

			public void onSuccess(User result) {
				if(result==null){
					AppGlobal.alert(AppGlobal.getAppConstants().modifyFailed());
					return;
				}
				
				submitCallback1(result);
				submitCallback(result);

			}});
	}
	
	/**
	 * Wraps the expiry field in a labelled AdapterField for the form and keeps the inner field for
	 * validation and reading.
	 */
	private AdapterField createPasswordExpiryField(){
		_passwordExpiryDateField=new ExpiryDateField();
		AdapterField field=new AdapterField(_passwordExpiryDateField);
		field.setFieldLabel(AppGlobal.getAppConstants().passwordExpiryDate());
		return field;
	}
	
	
}
