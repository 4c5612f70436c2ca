package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.button.IconButton;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.web.client.AppGlobal;

import java.io.Serializable;

/**
 * One editable row of a rule: an action picked from a combo, an editor for that action's value,
 * and a delete button that removes the row from its parent.
 */
class ActionItem extends LayoutContainer {

	private SimpleComboBox2<TicketRuleAction.Action> _actionCombo;
	private LayoutContainer _valueContainer;
	private ValueComponent<? extends Serializable> _valueComponent;

	/**
	 * Each subclass edits the value type one action needs. Its getValue and setValue types must
	 * match the value TicketRuleAction stores for that action, because ActionItem casts the editor
	 * to ValueComponent<Serializable> unchecked.
	 */
	static abstract class ValueComponent<T extends Serializable> extends LayoutContainer {
		/*
		 * Editor for the value of a rule action
		 */
		abstract T getValue();
		abstract void setValue(T t);
		abstract boolean validate();
	} // ~class
		

	private TicketRuleAction _ticketRuleAction;
	
	/**
	 * Starts blank: no action is selected and no value editor is shown.
	 */
	public ActionItem() {
		this(null);
	}
	
	public ActionItem(TicketRuleAction ticketRuleAction) {
		_ticketRuleAction = ticketRuleAction;
		
		HorizontalPanel hpanel = new HorizontalPanel();
		hpanel.setSpacing(1);
		
		_actionCombo = createActionCombo();
		// This runs after createActionCombo, so 150 replaces the width of 200 set there.
		_actionCombo.setWidth(150);
		hpanel.add(_actionCombo);
		
		_valueContainer = new LayoutContainer();
		_valueContainer.setLayoutOnChange(true); // re-layout when the value component changes
		// Picking an action builds a new value editor, so any value entered for the previous
		// action is dropped.
		_actionCombo.addListener(Events.Select, new Listener<FieldEvent>() {
			@Override
			public void handleEvent(FieldEvent fe) {
				SimpleComboStore scs = _actionCombo.getSelection().get(0);
				TicketRuleAction.Action action = (TicketRuleAction.Action) scs.getValue();
				createValueComponent(action);
			}
		});
		hpanel.add(_valueContainer);
		
		IconButton btnDelete = new IconButton("icon-btn-delete", new SelectionListener<IconButtonEvent>() {
			@Override
			public void componentSelected(IconButtonEvent ce) {
				removeFromParent();
			}
		});
		TableData td = new TableData(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
		td.setWidth("24px");
		hpanel.add(btnDelete, td);
		
		this.add(hpanel);
		
		initFromRule();
	}
	
	/**
	 * The container is cleared first so at most one value editor is shown at a time.
	 */
	private void createValueComponent(TicketRuleAction.Action action) {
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
		
		if (_valueComponent != null)
			_valueContainer.add(_valueComponent);
	}
	
	private SimpleComboBox2<TicketRuleAction.Action> createActionCombo() {
		final SimpleComboBox2<TicketRuleAction.Action> combo =
				new SimpleComboBox2<TicketRuleAction.Action>();
		combo.setWidth(200);
		combo.setForceSelection(true);
		combo.setEditable(false);

		// define items
		ListStore<SimpleComboStore<TicketRuleAction.Action>> slb1 = new ListStore<SimpleComboStore<TicketRuleAction.Action>>();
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
		combo.setAllowBlank(false);
		return combo;
	}
	
	/**
	 * A new, blank row has no rule, so there is nothing to load.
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
			// Actions are enum constants, so == finds the combo item for the rule's action.
			if (action == itemAction) {
				// found!
				_actionCombo.setValue(_actionCombo.getStore().getAt(i));
				break;
			}
		}
		
		// set value component
		createValueComponent(action);
		// The editor was just built from the rule's own action. The unchecked cast below relies on
		// the stored value having that editor's type.
		Serializable value = _ticketRuleAction.getValue();
		if (_valueComponent != null) {
			@SuppressWarnings("unchecked")
			ValueComponent<Serializable> comp = (ValueComponent<Serializable>) _valueComponent;
			comp.setValue(value);
		}
	}
		
	/**
	 * Returns null while no action is selected. Otherwise each call builds a new TicketRuleAction
	 * from the current inputs rather than returning the one passed to the constructor.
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
	 * Fails when no action is chosen or when the current value editor rejects its input.
	 */
	public boolean validate() {
		if (! _actionCombo.validate())
			return false;
		if (_valueComponent != null)
			if (! _valueComponent.validate())
				return false;
		
		return true;
	}
} // ~class
