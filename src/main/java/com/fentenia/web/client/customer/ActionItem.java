/*
 * Builds one editable row of a ticket rule's action list: a combo to choose the action, a
 * container holding an editor for that action's value, and a delete button. Choosing an action, or
 * building the row from an existing TicketRuleAction, runs createValueComponent, which swaps in
 * the ValueComponent subclass for that action. getTicketRuleAction reads the chosen action and the
 * editor's value back into a new rule action, and validate checks both parts. The action combo and
 * the current editor are the state shared by these methods, and initFromRule must run after both
 * widgets exist.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.HtmlEditor2;
import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.button.IconButton;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.MultiField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.fentenia.data.EmailNotification;
import com.fentenia.data.Group;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketCustomerLabel;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketUserLabel;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.BeanModelComboBox;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;
import com.fentenia.web.client.comm.NotificationUserCombobox;
import com.fentenia.web.client.comm.SubCategoryComboBox;
import com.fentenia.web.client.comm.TicketLabelComboBox;
import com.fentenia.web.client.comm.TokenPanel;
import com.fentenia.web.client.comm.UserComboBox;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelGroup;
import com.fentenia.web.client.data.ModelTicketStatus;
import com.fentenia.web.client.data.ModelTicketType;
import com.fentenia.web.client.data.ModelUser;

import java.io.Serializable;

/**
 * Row widget; its delete button removes the row from whatever container holds it, so the rows
 * present in that container are the rows that count.
 */
class ActionItem extends LayoutContainer {

	/**
	 * Each item in this combo is a SimpleComboStore whose value is the TicketRuleAction.Action it
	 * stands for.
	 */
	private SimpleComboBox2<TicketRuleAction.Action> _actionCombo;
	/**
	 * Emptied before each new editor is added, so it shows only the editor for the current action.
	 */
	private LayoutContainer _valueContainer;
	/**
	 * Current editor, or null before any action is chosen; the wildcard type is why initFromRule
	 * and getTicketRuleAction cast it to ValueComponent<Serializable>.
	 */
	private ValueComponent<? extends Serializable> _valueComponent;

	/**
	 * Contract for the per-action editors: getValue builds the value from the widgets, setValue
	 * fills the widgets from a value, and validate reports whether the widgets hold an acceptable
	 * entry.
	 */
	static abstract class ValueComponent<T extends Serializable> extends LayoutContainer {
		/*
		 * Editor for the value of a rule action
		 */
		abstract T getValue();
		abstract void setValue(T t);
		abstract boolean validate();
	} // ~class
		

	/**
	 * Rule action shown when the row was built, or null for a new row; only initFromRule reads it,
	 * and getTicketRuleAction never changes it.
	 */
	private TicketRuleAction _ticketRuleAction;
	
	public ActionItem() {
		// Starts an empty row; initFromRule returns at once for a null rule action.
		this(null);
	}
	
	public ActionItem(TicketRuleAction ticketRuleAction) {
		_ticketRuleAction = ticketRuleAction;
		
		HorizontalPanel hpanel = new HorizontalPanel();
		hpanel.setSpacing(1);
		
		_actionCombo = createActionCombo();
		_actionCombo.setWidth(150);
		hpanel.add(_actionCombo);
		
		_valueContainer = new LayoutContainer();
		_valueContainer.setLayoutOnChange(true); // re-layout when the value component changes
		// Each selection rebuilds the editor, so switching to another action throws away anything
		// entered in the previous editor.
		_actionCombo.addListener(Events.Select, new Listener<FieldEvent>() {
			@Override
			public void handleEvent(FieldEvent fe) {
				// The Select event comes from picking an item, so the first selected entry holds
				// the chosen action.
				SimpleComboStore scs = _actionCombo.getSelection().get(0);
				TicketRuleAction.Action action = (TicketRuleAction.Action) scs.getValue();
				createValueComponent(action);
			}
		});
		hpanel.add(_valueContainer);
		
		// Removes this whole row, editor included, from its parent container.
		IconButton btnDelete = new IconButton("icon-btn-delete", new SelectionListener<IconButtonEvent>() {
			@Override
			public void componentSelected(IconButtonEvent ce) {
				removeFromParent();
			}
		});
		// Keeps the delete button in a fixed 24px cell at the right edge, vertically centred.
		TableData td = new TableData(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
		td.setWidth("24px");
		hpanel.add(btnDelete, td);
		
		this.add(hpanel);
		
		// Must come last, because it sets the action combo and fills the value container built
		// above.
		initFromRule();
	}
	
	/**
	 * Maps each action offered by the combo to its editor class and shows a fresh instance.
	 */
	private void createValueComponent(TicketRuleAction.Action action) {
		// Drops the previous editor's widgets before the new one is added.
		_valueContainer.removeAll();
		
		switch (action) {
		case ASSIGN_TO:
			_valueComponent = new AssignValueComponent(); break;
		case SET_GROUP:
			_valueComponent = new GroupValueComponent(); break;
		case SET_PRIORITY:
			_valueComponent = new PriorityValueComponent(); break;
		case SET_STATUS:
			_valueComponent = new StatusValueComponent(); break;
		case SET_TICKET_TYPE:
			_valueComponent = new TicketTypeValueComponent(); break;
		case SET_CATEGORY:
			_valueComponent = new CategoryValueComponent(); break;
		case SET_LABEL:
			_valueComponent = new LabelValueComponent(); break;
		case MOVE_TO:
			_valueComponent = new FolderValueComponent(); break;
		case SEND_EMAIL:
			_valueComponent = new NotificationValueComponent(); break;
		}
		
		// Guards the case where no editor has been created yet.
		if (_valueComponent != null)
			_valueContainer.add(_valueComponent);
	}
	
	/**
	 * Builds the action list; with force-selection on and editing off, only the listed actions can
	 * be chosen, and the order of the adds is the order shown.
	 */
	private SimpleComboBox2<TicketRuleAction.Action> createActionCombo() {
		final SimpleComboBox2<TicketRuleAction.Action> combo =
				new SimpleComboBox2<TicketRuleAction.Action>();
		// The constructor later sets the width to 150 after this call, and that later value is the
		// one the row keeps.
		combo.setWidth(200);
		combo.setForceSelection(true);
		combo.setEditable(false);

		// define items
		ListStore<SimpleComboStore<TicketRuleAction.Action>> slb1 = new ListStore<SimpleComboStore<TicketRuleAction.Action>>();
		// This label joins two constants with a single space.
		slb1.add(new SimpleComboStore(AppGlobal.getAppConstants().txtAdd() + " " +
				AppGlobal.getAppConstants().tokenAssignee(),
				TicketRuleAction.Action.ASSIGN_TO));
		slb1.add(new SimpleComboStore(AppGlobal.getAppConstants().group(),
				TicketRuleAction.Action.SET_GROUP));
		slb1.add(new SimpleComboStore(AppGlobal.getAppConstants().moveTo(),
				TicketRuleAction.Action.MOVE_TO));
		slb1.add(new SimpleComboStore(AppGlobal.getAppConstants().setCategory(),
				TicketRuleAction.Action.SET_CATEGORY));
		slb1.add(new SimpleComboStore(AppGlobal.getAppConstants().sendEmail(),
				TicketRuleAction.Action.SEND_EMAIL));
		slb1.add(new SimpleComboStore(AppGlobal.getAppConstants().setLabel(),
				TicketRuleAction.Action.SET_LABEL));
		slb1.add(new SimpleComboStore(AppGlobal.getAppConstants().setPriority(),
				TicketRuleAction.Action.SET_PRIORITY));
		slb1.add(new SimpleComboStore(AppGlobal.getAppConstants().setRequestType(),
				TicketRuleAction.Action.SET_TICKET_TYPE));
		slb1.add(new SimpleComboStore(AppGlobal.getAppConstants().setStatus(),
				TicketRuleAction.Action.SET_STATUS));
		combo.setStore(slb1);
		// Makes validate fail while no action is chosen, which ActionItem.validate relies on.
		combo.setAllowBlank(false);
		return combo;
	}
	
	/**
	 * The combo's value is a store item, not the enum, so the loop scans the store for the item
	 * whose value is the rule's action before building the matching editor.
	 */
	private void initFromRule() {
		if (_ticketRuleAction == null)
			return;
		
		// init action
		TicketRuleAction.Action action = _ticketRuleAction.getAction();
		int count = _actionCombo.getStore().getCount();
		for (int i = 0; i < count; ++i) {
			SimpleComboStore scs = (SimpleComboStore) _actionCombo.getStore().getAt(i);
			TicketRuleAction.Action itemAction = (TicketRuleAction.Action) scs.getValue();
			if (action == itemAction) {
				// found!
				_actionCombo.setValue(_actionCombo.getStore().getAt(i));
				break;
			}
		}
		
		// set value component
		createValueComponent(action);
		// The stored value must be of the type the chosen editor expects, for example a Short for
		// SET_PRIORITY or a Group for SET_GROUP; otherwise the unchecked cast fails when setValue
		// runs.
		Serializable value = _ticketRuleAction.getValue();
		if (_valueComponent != null) {
			@SuppressWarnings("unchecked")
			ValueComponent<Serializable> comp = (ValueComponent<Serializable>) _valueComponent;
			comp.setValue(value);
		}
	}
		
	/**
	 * Returns null when no action is chosen; otherwise it builds a new TicketRuleAction on each
	 * call from the combo and the current editor.
	 */
	public TicketRuleAction getTicketRuleAction() {
		SimpleComboStore store = _actionCombo.getValue();
		if (store == null)
			return null;
		
		TicketRuleAction tra = new TicketRuleAction();
		
		tra.setAction((TicketRuleAction.Action) store.getValue());
		
		if (_valueComponent != null) {
			@SuppressWarnings("unchecked")
			ValueComponent<Serializable> comp = (ValueComponent<Serializable>) _valueComponent;
			tra.setValue(comp.getValue());
		}
		
		return tra;
	}
	
	/**
	 * Checks the action combo first and stops there if it fails, then the editor if one exists.
	 */
	public boolean validate() {
		if (! _actionCombo.validate())
			return false;
		if (_valueComponent != null)
			if (! _valueComponent.validate())
				return false;
		
		return true;
	}

	/**
	 * Editor for ASSIGN_TO: a single user combo built by the factory for the assigned-to property,
	 * holding ModelUser beans.
	 */
	static class AssignValueComponent extends ActionItem.ValueComponent<User> {
	
		private BeanModelComboBox<BeanModelTag> _valueCombo =
				ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.ASSIGNED_TO);
	
		public AssignValueComponent() {
			super();
			_valueCombo.setWidth(400);
			_valueCombo.setAllowBlank(false);
			_valueCombo.setEditable(false);
			add(_valueCombo);
		}
	
		@Override
		User getValue() {
			// Unwraps the User from the ModelUser bean the combo holds.
			ModelUser mg = (ModelUser) _valueCombo.getBeanValue();
			return mg.getUser();
		}
		@Override
		void setValue(User u) {
			// Wraps the user in a new ModelUser because the combo works with bean models, not raw
			// users.
			ModelUser mgg = new ModelUser();
			mgg.setUser(u);
			_valueCombo.setBeanValue(mgg);
		}
		@Override
		boolean validate() {
			return _valueCombo.validate();
		}
	}

	/**
	 * Editor for SET_CATEGORY: a required category combo and an optional sub-category combo, read
	 * together into one TicketCategorySet.
	 */
	static class CategoryValueComponent extends ActionItem.ValueComponent<TicketCategorySet> {
	
		private BeanModelComboBox<BeanModelTag> _categoryCombo =
				ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.CATEGORY);
	
		private SubCategoryComboBox _subCategoryCombo;
	
		public CategoryValueComponent
		() {
			super();
		
			_categoryCombo.setAllowBlank(false);
			_categoryCombo.setWidth(200);
			_categoryCombo.setForceSelection(true);
			_categoryCombo.setEditable(false);
			add(_categoryCombo);
		
			_subCategoryCombo = new SubCategoryComboBox();
			_subCategoryCombo.setEditable(false);
			_subCategoryCombo.setWidth(200);
			_subCategoryCombo.setForceSelection(true);
			add(_subCategoryCombo);
		
			// Each change of category passes the chosen category to the sub-category combo through
			// setPrimaryCategory.
			_categoryCombo.addSelectionChangedListener(new SelectionChangedListener<BeanModel>() {
				@Override
				public void selectionChanged(SelectionChangedEvent<BeanModel> se) {
					ModelCategory mc = (ModelCategory) _categoryCombo.getBeanValue();
					_subCategoryCombo.setPrimaryCategory((TicketCategory) mc.getTicketCategory());
				}
			});
		}
	
		@Override
		TicketCategorySet getValue() {
			TicketCategorySet set = new TicketCategorySet();
		
			ModelCategory mc = (ModelCategory) _categoryCombo.getBeanValue();
			TicketCategory tc = (TicketCategory) mc.getTicketCategory();
			set.setTicketCategory(tc);
		
			// The sub-category is optional; when none is chosen, the set is returned with only the
			// category.
			mc = _subCategoryCombo.getBeanValue();
			if (mc != null) {
				TicketSubCategory tsc = (TicketSubCategory) mc.getTicketCategory();
				set.setTicketSubCategory(tsc);
			}
		
			return set;
		}
		@Override
		void setValue(TicketCategorySet s) {
			TicketCategory tc = s.getTicketCategory();
			ModelCategory mc = new ModelCategory();
			mc.setTicketCategory(tc);
			_categoryCombo.setBeanValue(mc);
		
			TicketSubCategory tsc = s.getTicketSubCategory();
			// A set without a sub-category leaves the sub-category combo untouched.
			if (tsc != null) {
				mc = new ModelCategory();
				mc.setTicketCategory(tsc);
				_subCategoryCombo.setBeanValue(mc);
			}
		}
	
		@Override
		boolean validate() {
			// Only the category is required, so the sub-category combo is not checked.
			return _categoryCombo.validate();
		}
	}

	/**
	 * Editor for MOVE_TO: a fixed list of four labelled entries, each carrying the short code that
	 * getValue returns.
	 */
	static class FolderValueComponent extends ActionItem.ValueComponent<Short> {
	
		private SimpleComboBox2<Short> _valueSimpleCombo;
	
		public FolderValueComponent() {
			super();
		
			_valueSimpleCombo = new SimpleComboBox2<Short>();
			_valueSimpleCombo.setEditable(false);
		
			_valueSimpleCombo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getAppConstants().nonTicket(), (short)1));
			_valueSimpleCombo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getAppConstants().spam(), (short)100));
			_valueSimpleCombo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getAppConstants().trash(), (short)101));
			_valueSimpleCombo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getAppConstants().txtTickets(), (short)0));
			_valueSimpleCombo.setWidth(400);
			// Preselects the first entry, so a new row already has a value before the user picks
			// one.
			_valueSimpleCombo.setSimpleValue((short)1);
			_valueSimpleCombo.setEditable(false);
			_valueSimpleCombo.setForceSelection(true);
			_valueSimpleCombo.setAllowBlank(false);
		
			add(_valueSimpleCombo);
		}
	
		@Override
		Short getValue() {
			return _valueSimpleCombo.getSimpleValue();
		}
		@Override
		void setValue(Short v) {
			_valueSimpleCombo.setSimpleValue(v);
		}
		@Override
		boolean validate() {
			return _valueSimpleCombo.validate();
		}
	}

	/**
	 * Editor for SET_GROUP: one group combo from the factory, holding ModelGroup beans that wrap
	 * Group objects.
	 */
	static class GroupValueComponent extends ActionItem.ValueComponent<Group> {
	
		private BeanModelComboBox<BeanModelTag> _groupCombo =
				ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.GROUP);
	
		public GroupValueComponent() {
			super();
			_groupCombo.setWidth(400);
			_groupCombo.setAllowBlank(false);
			_groupCombo.setEditable(false);
			add(_groupCombo);
		}
	
		@Override
		Group getValue() {
			ModelGroup mg = (ModelGroup) _groupCombo.getBeanValue();
			return mg.getGroup();
		}
		@Override
		void setValue(Group g) {
			ModelGroup mgg = new ModelGroup();
			mgg.setGroup(g);
			_groupCombo.setBeanValue(mgg);
		}
		@Override
		boolean validate() {
			return _groupCombo.validate();
		}
	}

	/**
	 * Editor for SET_LABEL: a scope combo choosing a user and a label combo whose labels depend on
	 * that user.
	 */
	static class LabelValueComponent extends ActionItem.ValueComponent<TicketLabel> {
	
		private UserComboBox _scopeCombo;
		private TicketLabelComboBox _labelCombo;
	
		public LabelValueComponent() {
			super();
		
			_scopeCombo = new UserComboBox();
			_scopeCombo.setEditable(false);
			_scopeCombo.setAllowBlank(false);
			_scopeCombo.setWidth(180);
			add(new Text("&nbsp;&nbsp; " + AppGlobal.getAppConstants().txtFor() + " &nbsp;&nbsp;"));
			add(_scopeCombo);

			_labelCombo = new TicketLabelComboBox();
			_labelCombo.setEditable(false);
			_labelCombo.setAllowBlank(false);
			_labelCombo.setWidth(170);
			add(new Text("&nbsp;&nbsp; " + AppGlobal.getAppConstants().setAs() + " &nbsp;&nbsp;"));
			add(_labelCombo);


			// Each change of scope hands the chosen user to the label combo through setTicketUser.
			_scopeCombo.addSelectionChangedListener(new SelectionChangedListener<SimpleComboStore<User>>() {
				@Override
				public void selectionChanged(SelectionChangedEvent<SimpleComboStore<User>> se) {
					_labelCombo.setTicketUser(_scopeCombo.getUser());
				}
			});

		}
	
		@Override
		TicketLabel getValue() {
			return _labelCombo.getTicketLabel();
		}
		/**
		 * A user label puts its user in the scope combo, a customer label clears the scope with
		 * null, and any other label type leaves the scope as it is; the label is then set in every
		 * case.
		 */
		@Override
		void setValue(TicketLabel label) {
			if (label instanceof TicketUserLabel) {
				TicketUserLabel tul = (TicketUserLabel) label;
				_scopeCombo.setUser(tul.getUser());
			} else if (label instanceof TicketCustomerLabel) {
				_scopeCombo.setUser(null);	
			}
		
			_labelCombo.setTicketLabel(label);
		}
		@Override
		boolean validate() {
			// Both the scope and the label are required; the label is checked only when the scope
			// passes.
			return _scopeCombo.validate() && _labelCombo.validate();
		}
	}

	/**
	 * Editor for SEND_EMAIL: a top-labelled form with a recipient, a subject with a token button,
	 * HTML content with a token button in its toolbar, and a work-hours-only checkbox.
	 */
	static class NotificationValueComponent extends ActionItem.ValueComponent<EmailNotification> {
	
		private NotificationUserCombobox _userCombo;
		private TextField<String> _subjectField;
		private HtmlEditor2 _contentField; 
		private CheckBox _checkWorkTimeField;
	
		public NotificationValueComponent() {
			super();
	        LayoutContainer left = new LayoutContainer();
	        FormLayout layout = new FormLayout();
	        layout.setLabelAlign(LabelAlign.TOP);
	        layout.setLabelWidth(60);
	        layout.setDefaultWidth(580);
	        left.setLayout(layout);
		
			// TWIDTH is the width shared by the subject row; for example, if the token button's
			// field is 60 wide, the subject field gets 520 - 60 = 460.
			final int TWIDTH = 520, OTHERWIDTH = 180;
			_userCombo = new NotificationUserCombobox();
			_userCombo.setEditable(false);
			_userCombo.setAllowBlank(false);
			_userCombo.setWidth(OTHERWIDTH);
	        _userCombo.setFieldLabel(AppGlobal.getAppConstants().toInEmail());
			left.add(_userCombo);
		
			MultiField mf = new MultiField();
	        mf.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
	        _subjectField = new TextField<String>();
	        _subjectField.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
			mf.add(_subjectField);
		
			// createTokenButton receives the subject field, so the button is tied to that field.
			Button b = TokenPanel.createTokenButton(_subjectField);
			AdapterField af = new AdapterField(b);
			mf.add(af);
			_subjectField.setWidth(TWIDTH - af.getWidth());
			left.add(mf);
		
			_contentField = new HtmlEditor2();
			_contentField.addToolbarButton(TokenPanel.createTokenButton(_contentField));
			_contentField.setHeight(120);
	        _contentField.setFieldLabel(AppGlobal.getAppConstants().txtContent());
			left.add(_contentField);
		
			_checkWorkTimeField = new CheckBox();
			_checkWorkTimeField.setHideLabel(true);
	        _checkWorkTimeField.setBoxLabel(AppGlobal.getAppConstants().workHoursOnly());
			left.add(_checkWorkTimeField);
		
			// Spacer text that separates the form from the action combo.
			add(new Text("&nbsp;&nbsp;"));
			add(left);
		}
	
		@Override
		EmailNotification getValue() {
			EmailNotification en = new EmailNotification();
		
			en.setTo(_userCombo.getUser());
		
			en.setSubject(_subjectField.getValue());
		
			en.setContent(_contentField.getValue());
		
			// Copies the checkbox state into the notification's work-time flag.
			en.setCheckInWorkTime(_checkWorkTimeField.getValue());
		
			return en;
		}
		@Override
		void setValue(EmailNotification s) {
			// Fills each widget from the matching field of the notification.
			_userCombo.setUser(s.getTo());
		
			_subjectField.setValue(s.getSubject());
		
			_contentField.setValue(s.getContent());
			_checkWorkTimeField.setValue(s.isCheckInWorkTime());
		}
	
		@Override
		boolean validate() {
			// The recipient and subject must pass their own checks, and the content only has to be
			// non-null, since the HTML editor is not validated.
			return _userCombo.validate() &&
				_subjectField.validate() && _contentField.getValue() != null;
		}
	}

	/**
	 * Editor for SET_PRIORITY: the priority combo comes ready-made from the factory and holds
	 * Short values.
	 */
	static class PriorityValueComponent extends ActionItem.ValueComponent<Short> {
	
		private SimpleComboBox2<Short> _valueSimpleCombo =
				ConditionComboBoxFactory.createPriorityComboBox();
	
		public  PriorityValueComponent() {
			super();
			_valueSimpleCombo.setWidth(400);
			_valueSimpleCombo.setAllowBlank(false);
			_valueSimpleCombo.setEditable(false);
			add(_valueSimpleCombo);
		}
	
		@Override
		Short getValue() {
			return _valueSimpleCombo.getSimpleValue();
		}
		@Override
		void setValue(Short v) {
			_valueSimpleCombo.setSimpleValue(v);
		}

		@Override
		boolean validate() {
			return _valueSimpleCombo.validate();
		}
	}

	/**
	 * Editor for SET_STATUS: one combo from the factory for the status property, holding
	 * ModelTicketStatus beans that wrap TicketStatus objects.
	 */
	static class StatusValueComponent extends ActionItem.ValueComponent<TicketStatus> {
	
		private BeanModelComboBox<BeanModelTag> _valueSimpleCombo =
				ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.STATUS);
	
		public StatusValueComponent() {
			super();
		
			_valueSimpleCombo.setWidth(400);
			_valueSimpleCombo.setAllowBlank(false);
			_valueSimpleCombo.setEditable(false);
			add(_valueSimpleCombo);
		}
	
		@Override
		TicketStatus getValue() {
			ModelTicketStatus mts = (ModelTicketStatus) _valueSimpleCombo.getBeanValue();
			return mts.getTicketStatus();
		}
		@Override
		void setValue(TicketStatus s) {
			ModelTicketStatus mts = new ModelTicketStatus();
			mts.setTicketStatus(s);
			_valueSimpleCombo.setBeanValue(mts);
		}
	
		@Override
		boolean validate() {
			return _valueSimpleCombo.validate();
		}
	}

	/**
	 * Editor for SET_TICKET_TYPE: one combo from the factory for the request-type property,
	 * holding ModelTicketType beans that wrap TicketType objects.
	 */
	static class TicketTypeValueComponent extends ActionItem.ValueComponent<TicketType> {
	
		private BeanModelComboBox<BeanModelTag> _valueSimpleCombo =
				ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.REQUEST_TYPE);
	
		public TicketTypeValueComponent() {
			super();
			_valueSimpleCombo.setAllowBlank(false);
			_valueSimpleCombo.setWidth(400);
			_valueSimpleCombo.setEditable(false);
			add(_valueSimpleCombo);
		}
	
		@Override
		TicketType getValue() {
			// Unwraps the TicketType from the ModelTicketType bean the combo holds.
			ModelTicketType mtt = (ModelTicketType) _valueSimpleCombo.getBeanValue();
			return mtt.getTicketType();
		}
		@Override
		void setValue(TicketType t) {
			// Wraps the type in a new ModelTicketType because the combo holds bean models.
			ModelTicketType mtt = new ModelTicketType();
			mtt.setTicketType(t);
			_valueSimpleCombo.setBeanValue(mtt);
		}
		@Override
		boolean validate() {
			return _valueSimpleCombo.validate();
		}
	}
} // ~class
