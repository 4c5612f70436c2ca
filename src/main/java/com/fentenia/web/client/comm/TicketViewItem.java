/*
 * One filter row: a property combo, a ConditionItem suited to the chosen property, and a delete
 * button. Choosing a property replaces the middle ConditionItem with a new one of the matching
 * subclass, so its comparator and value start empty. getCondition reads the three parts back and
 * builds the matching Condition type, returning null while any part is unset. A row built from an
 * existing Condition selects that condition's property and then tries to restore its comparator
 * and value.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.button.IconButton;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.fentenia.data.CategoryCondition;
import com.fentenia.data.Condition;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.UserCondition;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelCategorySet;
import com.fentenia.web.client.data.ModelUser;

/**
 * Wrapper of condition, display property combo and condition combo.
 * 
 *
 */
class TicketViewItem extends HorizontalPanel
{
	/**
	 * The ten properties a row offers, in combo order. applyProperty and getCondition each have a
	 * case for every one of them.
	 */
	private static final Ticket.Property[] PROPERTIES = new Ticket.Property[] {
			Ticket.Property.CREATOR,
			Ticket.Property.SUBJECT,
			Ticket.Property.PRIORITY,
			Ticket.Property.STATUS,
			Ticket.Property.CATEGORY,
			Ticket.Property.SUB_CATEGORY,
			Ticket.Property.ASSIGNED_TO,
			Ticket.Property.REQUEST_TYPE,
			Ticket.Property.GROUP,
			Ticket.Property.ORGANIZATION
			};
	
	private SimpleComboBox2<Ticket.Property> _propCombo;
	
	private ConditionItem _conditionItem;
	
	/**If editing, corresponding condition, otherwise null.*/
	private Condition _condition;
	
	/**
	 * condition is null for a row the user adds and non-null when an existing view is loaded for
	 * editing. loadCondition runs last, after the listener and all widgets are in place.
	 */
	public TicketViewItem(Condition condition)
	{
		super();
		setSpacing(1);
		setLayoutOnChange(true);
		_condition = condition;
		_propCombo = ConditionComboBoxFactory.createPropertyComboBox(PROPERTIES);
		_propCombo.setWidth(120);
		add(_propCombo);
		_propCombo.addSelectionChangedListener(new SelectionChangedListener<SimpleComboStore<Ticket.Property>>(){

			@Override
			public void selectionChanged(SelectionChangedEvent<SimpleComboStore<Ticket.Property>> se)
			{
				// Every property change rebuilds the middle component through applyProperty.
				applyProperty(se.getSelectedItem());
			}
		});
		
		IconButton deleteButton = new IconButton("icon-btn-delete", new SelectionListener<IconButtonEvent>(){

			@Override
			public void componentSelected(IconButtonEvent ce)
			{
				// Once removed, the row is no longer among the field set's items, so
				// collectConditions ignores it.
				removeFromParent();
			}
			
		});
		TableData td = new TableData(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
		td.setWidth("24px");
		// The delete button starts at index 1. applyProperty later inserts the condition item at
		// index 1, which pushes the button to index 2.
		add(deleteButton, td);
		
		loadCondition();
	}
	

	
	/**
	 * Change the condition fields for the selected property.
	 * @param selected
	 */
	private void applyProperty(SimpleComboStore<Ticket.Property> selected)
	{
		// Removing the old item keeps exactly one condition item in the row; its comparator and
		// value are discarded.
		if(_conditionItem!=null)
			remove(_conditionItem);
		
		Ticket.Property property = selected.getValue();
		// A null value in the selected entry would throw NullPointerException at this switch.
		switch (property)
		{
		case STATUS:
		case PRIORITY:
		case REQUEST_TYPE:
		case GROUP:
		case ORGANIZATION:
			_conditionItem = new SimpleComboConditionItem(property);
			break;
		case CATEGORY:
		case SUB_CATEGORY:
		case ASSIGNED_TO: 
		case CREATOR:
			_conditionItem = new BeanComboConditionItem(property);
			break;
		case SUBJECT:
			_conditionItem = new TextConditionItem(property);
			break;
		}
		insert(_conditionItem, 1);
	}
	
	private void loadCondition()
	{
		if(_condition!=null)
		{
			// The comparator and value are restored only if selecting the property has already
			// created _conditionItem through the selection listener; otherwise the row shows just
			// the property.
			_propCombo.setSimpleValue(_condition.getProperty());
			if(_conditionItem!=null)
			{
				// The comparator is restored before the value, and setConditionValue also records
				// the value for combos whose options are still loading.
				_conditionItem.setComparator(_condition.getComparator());
				_conditionItem.setConditionValue(_condition.getValue());
			}
		}
	}
	
	/** 
	 * Get the condition object set by users.
	 * @return The condition object.
	 */
	public Condition getCondition()
	{
		// Returns null when the property, comparator or value is unset, so collectConditions
		// leaves the row out.
		Ticket.Property property = _propCombo.getSimpleValue();
		if(property==null) return null;
		
		Condition.Comparator comparator = _conditionItem.getComparator();
		if(comparator==null) return null;
		
		Object value = _conditionItem.getConditionValue();		
		if(value==null) return null;		
		Condition cond = null;
		switch(property)
		{
		case SUBJECT:
			Condition.StringCondition strCondition = new Condition.StringCondition();
			strCondition.setComparator(comparator);
			strCondition.setValue((String)value);
			strCondition.setProperty(property);
			cond = strCondition;
			break;
		case STATUS:
			Condition.NumberCondition statusCond = new Condition.NumberCondition();
			statusCond.setComparator(comparator);
			statusCond.setProperty(property);
			// status combo values are Long
			statusCond.setValue(Long.valueOf(((Number)value).longValue()));
			cond = statusCond;
			break;
		case PRIORITY:
			Condition.NumberCondition priorityCond = new Condition.NumberCondition();
			priorityCond.setComparator(comparator);
			priorityCond.setProperty(property);
			// The priority combo holds Short values 0 to 3, so the cast matches what it stores.
			priorityCond.setValue((Short)value);
			cond = priorityCond;
			break;
		case REQUEST_TYPE:
			Condition.NumberCondition typeCond = new Condition.NumberCondition();
			typeCond.setProperty(property);
			typeCond.setComparator(comparator);
			// Request type, group and organization combos hold ids loaded as Long.
			typeCond.setValue((Long)value);
			cond = typeCond;
			break;
		case GROUP:
			Condition.NumberCondition groupCond = new Condition.NumberCondition();
			groupCond.setProperty(property);
			groupCond.setComparator(comparator);
			groupCond.setValue((Long)value);
			cond = groupCond;
			break;			
		case ORGANIZATION:
			Condition.NumberCondition orgCond = new Condition.NumberCondition();
			orgCond.setProperty(property);
			orgCond.setComparator(comparator);
			orgCond.setValue((Long)value);
			cond = orgCond;
			break;
		case ASSIGNED_TO:
		case CREATOR:
			UserCondition userCond = new UserCondition();
			userCond.setComparator(comparator);
			userCond.setProperty(property);
			// For users the value must be a ModelUser; the condition stores the user it wraps.
			userCond.setValue(((ModelUser)value).getUser());
			cond = userCond;
			break;
		case CATEGORY:
			CategoryCondition catCond = new CategoryCondition();
			catCond.setComparator(comparator);
			catCond.setProperty(property);
			catCond.setValue(((ModelCategory)value).getTicketCategory());
			cond = catCond;
			break;
		case SUB_CATEGORY:
			// Subcategory uses TicketRuleCondition, with a ModelCategorySet value unwrapped to its
			// category set.
			TicketRuleCondition ruleCond = new TicketRuleCondition();
			ruleCond.setComparator(comparator);
			ruleCond.setProperty(property);
			ruleCond.setValue(((ModelCategorySet)value).getTicketCategorySet());
			cond = ruleCond;
			break;
		}
		
		return cond;
	}
}
