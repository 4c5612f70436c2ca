/*
 * Builds a user form on the base user panel and adds pickers for groups and reply emails, a
 * validation checkbox and a permission panel. Which parts appear depends on whether the user is
 * new, is the current user, or is another user. The constructor creates the fields and then calls
 * initData, which puts the user's existing groups and reply emails into each "to" list. The "from"
 * lists fill asynchronously, leaving out items the user already has. getUser copies the "to" lists
 * back onto the User built by the base panel, and submitCallback1 passes that user to the
 * permission panel.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BaseListLoader;
import com.extjs.gxt.ui.client.data.BasePagingLoadConfig;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.extjs.gxt.ui.client.data.ModelData;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.DualListField;
import com.extjs.gxt.ui.client.widget.form.ListField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Group;
import com.fentenia.data.ReplyEmail;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelGroup;
import com.fentenia.web.client.data.ModelReplyEmail;

import java.util.ArrayList;
import java.util.List;

public abstract class UserPanel extends UserPanelBase {
	private DualListField _groupsField;
	private DualListField _replyEmailField;
	private TechPermissionPanel techPermissionPanel;
	
	public UserPanel() {
		this(null);
	}
	
	/**
	 * A null user means a new user is being added, so an email field is shown instead of the email
	 * grid. When editing themselves, only users with role 0 or 1 get the group and reply-email
	 * pickers, and they never get the permission panel. Editing anyone else shows all three.
	 * initData runs last because it fills only the fields that were created.
	 */
	public UserPanel(User user) {
		super(user);
		
		if (user == null) {
			createEmailField();
		} else {
			createEmailGrid();
		}

		boolean needGroupField = false;
		boolean needFunctionField = false;
		boolean needPermissionField = false;
		if (user != null && user.equals(AppGlobal.getCurrentUser())) {
			if (AppGlobal.getCurrentUser().getRole() == 1 ||
					AppGlobal.getCurrentUser().getRole() == 0) {
				needGroupField = true;
				needFunctionField = true;
			}
		} else { // adding a user or editing another user
			needGroupField = true;
			needFunctionField = true;
			needPermissionField = true;
		}

		if (needGroupField) {
			createGroupsField();
		}
		
		if (needFunctionField) {
			createReplyEmailField();
		}

		createValidateCheckBox();
		
		if (needPermissionField) {
			createPermissionPanel(user);
		}
		
		initData();
	}
        
    @Override
    protected void submitCallback1(User user) {
    	// The permission panel is null when users edit themselves, so nothing extra is submitted
    	// then. It must receive the user before doSubmit runs.
    	if(techPermissionPanel != null){
    		techPermissionPanel.setUser(user);
    		techPermissionPanel.doSubmit();
    	}
    }
	
    protected void createPermissionPanel(User user) {
    	techPermissionPanel = new TechPermissionPanel(user);
    	add(techPermissionPanel, _formData);
    }

    /**
     * The "from" list is filled by the loader below. The "to" list starts empty and is filled by
     * initData when an existing user is edited.
     */
    private void createGroupsField() {
    	// from
		_groupsField = new DualListField();
		_groupsField.setHeight(90);
		_groupsField.setFieldLabel(AppGlobal.getAppConstants().labelGroups());		
		
		RpcProxy proxy = getGroupProxy();
		// This is captured for the reader and is null when adding, so no groups are left out in
		// that case.
		final List<Group> removeList = _user == null? null: _user.getGroups();
		BaseListLoader<ListLoadResult<ModelData>>
			loader = new BaseListLoader<ListLoadResult<ModelData>>(proxy,
					new BeanModelReader() {
						// wraps the loaded groups, leaving out the ones the user already has
						@Override
						@SuppressWarnings("unchecked")
						public ListLoadResult<ModelData> read(Object loadConfig, Object data) {
							List<ModelGroup> groupList = new ArrayList<ModelGroup>();
							if (data != null) {
								// mgr.TabCustomer's proxy answers the paged groups of a customer, as ModelGroups
								List<?> beans = data instanceof ListLoadResult? ((ListLoadResult<?>) data).getData(): (List<?>) data;
								for (Object bean : beans) {
									Group group = bean instanceof ModelGroup? ((ModelGroup) bean).getGroup(): (Group) bean;
									// The match relies on Group.equals. For example, if the
									// service returns groups A, B and C and the user has B, only A
									// and C go to the "from" list.
									if (removeList != null && removeList.contains(group)) {
										continue;
									}
									ModelGroup modelGroup = new ModelGroup();
									modelGroup.setGroup(group);
									groupList.add(modelGroup);
								}
							}
							return super.read(loadConfig, groupList);
						}
					});
		// The load is asynchronous, so the "from" list fills only after the group call returns. A
		// paging config, which mgr.TabCustomer's proxy hands to the paged getGroups.
		loader.load(new BasePagingLoadConfig());
		ListStore<ModelData> store = new ListStore<ModelData>(loader);
		ListField<ModelData> fromList = _groupsField.getFromList();
		fromList.setDisplayField("groupName");
		fromList.setStore(store);
    	// to
    	ListField<ModelData> toList = _groupsField.getToList();
        toList.setDisplayField("groupName");
		ListStore<ModelData> store2 = new ListStore<ModelData>();
		toList.setStore(store2);
		// add to layout
		add(_groupsField, _formData);
    }
    
    
    
    
    /**
     * Both stores start empty. The "from" store is filled later by handleGetReplyEmails once the
     * email service answers.
     */
    private void createReplyEmailField() {
    	// reply email field
    	_replyEmailField = new DualListField();
    	_replyEmailField.setFieldLabel(AppGlobal.getAppConstants().replyEmail());
    	// from
    	_replyEmailField.getFromList().setDisplayField("email");
    	ListStore<ModelData> store = new ListStore<ModelData>();
    	_replyEmailField.getFromList().setStore(store);
		// to
    	_replyEmailField.getToList().setDisplayField("email");
    	ListStore<ModelData> store2 = new ListStore<ModelData>();
    	_replyEmailField.getToList().setStore(store2);
    	_replyEmailField.setHeight(90);
    	// layout
    	add(_replyEmailField, _formData);
    	
    	initReplyEmails();
    }
    
    protected void initReplyEmails() {
		ServiceProvider.getInstance().getEmailService()
			.getReplyEmails(new AsyncCallbackImpl<List<ReplyEmail>>() {

				@Override
				protected void handleSuccess(List<ReplyEmail> result) {
					handleGetReplyEmails(result);					
				}});    	
    }
    
    /**
     * The user's reply emails are removed from the service's own result list before wrapping. For
     * example, a result of A, B, C with a user who has B puts A and C in the "from" list. initData
     * puts B in the "to" list. When adding a new user, every returned email goes straight into the
     * "to" list, so all are selected by default. A null result only shows an alert.
     */
    protected void handleGetReplyEmails(List<ReplyEmail> result) {
    	if (result != null) {
    		if (_user != null && _user.getReplyEmails() != null) {
    			// remove existing from result
    			result.removeAll(_user.getReplyEmails());
    		}
			List<ModelReplyEmail> replyEmailList = new ArrayList<ModelReplyEmail>();
			for (ReplyEmail replyEmail : result) {
				ModelReplyEmail modelReplyEmail = new ModelReplyEmail();
				modelReplyEmail.setReplyEmail(replyEmail);
				replyEmailList.add(modelReplyEmail);
			}
			ListLoadResult<ModelData> replyEmails = new BeanModelReader().read(null, replyEmailList);
			
			if (_user != null) {
				_replyEmailField.getFromField().getStore().add(replyEmails.getData());
			} else {
				_replyEmailField.getToField().getStore().add(replyEmails.getData());
			}
    	} else {
    		AppGlobal.alert("Failed to get reply emails.");
    	}
    }
    
	/**
	 * This is protected so subclasses can supply another group source. This version ignores
	 * loadConfig and passes the loader's callback directly to getGroups, so the reader above
	 * receives the raw service result.
	 */
	protected RpcProxy getGroupProxy() {		
		return new RpcProxy() {
			@Override
			protected void load(Object loadConfig, AsyncCallback callback) {
				ServiceProvider.getInstance().getMainService()
					.getGroups(callback);
			}
		};
	}    
	
	/**
	 * For a new user, only the base initialisation runs. A picker that was not created is skipped,
	 * since its field stays null.
	 */
	@Override
	protected void initData() {
		super.initData();
		
		if (_user == null) {
			return;
		}
		
		if (_groupsField != null) {
			// user existing groups
			List<Group> userGroups = _user.getGroups();
			if (userGroups != null && userGroups.size() > 0) {
				BeanModelReader reader = new BeanModelReader();				
				List<ModelGroup> groupList = new ArrayList<ModelGroup>();
				for (Group group : userGroups) {
					ModelGroup modelGroup = new ModelGroup();
					modelGroup.setGroup(group);
					groupList.add(modelGroup);
				}
				ListLoadResult<ModelData> groups = reader.read(null, groupList);
				// add
				_groupsField.getToList().getStore().add(groups.getData()); 
			}
		}
		
		if (_replyEmailField != null) {
			// user existing reply emails
			List<ReplyEmail> userReplyEmails = _user.getReplyEmails();
			if (userReplyEmails != null && userReplyEmails.size() > 0) {
				// The reply-email "to" store is cleared before the user's emails are added. This
				// happens only when the user has at least one reply email.
				_replyEmailField.getToList().getStore().removeAll();
				
				List<ModelReplyEmail> replyEmailList = new ArrayList<ModelReplyEmail>();
				for (ReplyEmail replyEmail : userReplyEmails) {
					ModelReplyEmail modelReplyEmail = new ModelReplyEmail();
					modelReplyEmail.setReplyEmail(replyEmail);
					replyEmailList.add(modelReplyEmail);
				}
				ListLoadResult<ModelData> replyEmails = new BeanModelReader().read(null, replyEmailList);
				// add
				_replyEmailField.getToList().getStore().add(replyEmails.getData());							
			}
			
		}
	}

	/**
	 * If the base panel returns null, this does too. Otherwise each created picker's "to" list
	 * fully replaces the user's list, so an empty "to" list gives an empty list rather than the
	 * original values.
	 */
	@Override
	public User getUser() {
		User user = super.getUser();
		if (user == null) {
			return null;
		}

		List<Group> groupList = new ArrayList<Group>();
		if (_groupsField != null) {
			// groups
			int next = _groupsField.getToList().getStore().getCount();
			for (int index = 0; index < next; index++) {
				// Each store entry is a BeanModel wrapping a ModelGroup, matching what the reader
				// and initData added.
				ModelGroup modelGroup = (ModelGroup) ((BeanModel) _groupsField.getToList().getStore().getAt(index)).getBean();
				groupList.add(modelGroup.getGroup());
			}
			user.setGroups(groupList);
		} else {
			// use original value
			if (_user != null)
				user.setGroups(_user.getGroups());
		}

		if (_replyEmailField != null) {
			// reply emails
			int next = _replyEmailField.getToList().getStore().getCount();
			List<ReplyEmail> replyEmailList = new ArrayList<ReplyEmail>();
			for (int index = 0; index < next; index++) {
				ModelReplyEmail modelReplyEmail = (ModelReplyEmail) ((BeanModel) _replyEmailField.getToList().getStore().getAt(index)).getBean();
				replyEmailList.add(modelReplyEmail.getReplyEmail());
			}
			// If the picker was not created, as for a current user whose role is not 0 or 1, the
			// original reply emails are kept instead.
			user.setReplyEmails(replyEmailList);
		} else {
			if (_user != null)
				user.setReplyEmails(_user.getReplyEmails());
		}
		
		// The original role is applied first. A role combo box, when present, then overrides it,
		// so that selection wins.
		if (_user != null) {
			// keep original value
			user.setRole(_user.getRole());
		}
		
		if (_roleComboBox != null) {
			// role
			user.setRole(_roleComboBox.getSimpleValue().intValue());
		}
		
		if(techPermissionPanel != null){
		}
		
		return user;
	}
 
}
