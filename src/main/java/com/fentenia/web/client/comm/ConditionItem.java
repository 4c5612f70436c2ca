/*
 * An abstract base for the middle part of a condition row. It holds a comparator combo whose
 * choices depend on the ticket property, plus a spacer, and subclasses add the widget that takes
 * the compared value. Subclasses must implement setConditionValue and getConditionValue;
 * TicketViewItem reads the comparator and value together to build a Condition.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.fentenia.data.Condition;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * Condition item base, display different combo for different property.
 *
 */
abstract class ConditionItem extends HorizontalPanel
{
	/**
	 * Entries carry a Condition.Comparator value and show their label under the "condition"
	 * display field.
	 */
	protected SimpleComboBox2<Condition.Comparator> _conditionCombo;
	
	protected Ticket.Property _property;
	/**
	 * The last value handed to setConditionValue. SimpleComboConditionItem selects it again after
	 * its options finish loading.
	 */
	protected Object _value;
	
	/**
	 * The width subclasses give their value widget.
	 */
	protected static final int VALUE_FIELD_WIDTH = 360;
	
	/**
	 * Comparators are filled and the combo and spacer added before a subclass constructor runs, so
	 * the value widget always comes after them in the row.
	 */
	public ConditionItem(Ticket.Property property)
	{
		super();
		setLayoutOnChange(true);
		
		_property = property;
		_conditionCombo = new SimpleComboBox2<Condition.Comparator>();
		_conditionCombo.setWidth(120);
		_conditionCombo.setDisplayField("condition");
		ListStore<SimpleComboStore<Condition.Comparator>> conditions = new ListStore<SimpleComboStore<Condition.Comparator>>();
		
		_conditionCombo.setStore(conditions);
		populateComparators(property);
		add(_conditionCombo);
		
		TableData td = new TableData(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
		td.setWidth("1px");
		add(new Html("<span></span>"), td);
	}
	
	/**
	 * Populate conditions based on property.
	 * 
	 * @param property
	 */
	private void populateComparators(Ticket.Property property)
	{
		// Clearing the store first keeps repeated calls from duplicating choices.
		_conditionCombo.getStore().removeAll();
		List<SimpleComboStore<Condition.Comparator>> comparators = new ArrayList<SimpleComboStore<Condition.Comparator>>();
		
		// Switching on a null property throws NullPointerException. A property with no case here
		// leaves the combo empty.
		switch(property)
		{
		// Only status and priority get the ordering comparators, six choices in all.
		case STATUS:
		case PRIORITY:
			comparators.add(new SimpleComboStore<Condition.Comparator>(AppGlobal.getAppConstants().isText(), Condition.Comparator.IS, "condition"));
			comparators.add(new SimpleComboStore<Condition.Comparator>(AppGlobal.getAppConstants().isNotText(), Condition.Comparator.IS_NOT, "condition"));				
			comparators.add(new SimpleComboStore<Condition.Comparator>("<", Condition.Comparator.LT, "condition"));
			comparators.add(new SimpleComboStore<Condition.Comparator>("<=", Condition.Comparator.LE, "condition"));
			comparators.add(new SimpleComboStore<Condition.Comparator>(">", Condition.Comparator.GT, "condition"));
			comparators.add(new SimpleComboStore<Condition.Comparator>(">=", Condition.Comparator.GE, "condition"));
			break;			
		// REQUEST_TYPE falls through and, like the other properties up to ASSIGNED_TO, gets only
		// IS and IS_NOT.
		case REQUEST_TYPE:
			// no number conditions
		case GROUP:
		case ORGANIZATION:
		case CREATOR:
		case CATEGORY:
		case SUB_CATEGORY:
		case ASSIGNED_TO:
			comparators.add(new SimpleComboStore<Condition.Comparator>(AppGlobal.getAppConstants().isText(), Condition.Comparator.IS, "condition"));
			comparators.add(new SimpleComboStore<Condition.Comparator>(AppGlobal.getAppConstants().isNotText(), Condition.Comparator.IS_NOT, "condition"));
			break;
		case SUBJECT:
			comparators.add(new SimpleComboStore<Condition.Comparator>(AppGlobal.getAppConstants().contains(), Condition.Comparator.CONTAINS, "condition"));
			comparators.add(new SimpleComboStore<Condition.Comparator>(AppGlobal.getAppConstants().doesNotContains(), Condition.Comparator.DOES_NOT_CONTAINS, "condition"));
			break;
			
		}
		_conditionCombo.getStore().add(comparators);
	}
	
	public void setComparator(Condition.Comparator comparator)
	{
		// Selects the entry that carries this comparator, so the combo's choices must already be
		// populated.
		_conditionCombo.setSimpleValue(comparator);
	}
	
	public abstract void setConditionValue(Object value);
	
	public Condition.Comparator getComparator()
	{
		// Returns null when nothing is selected, which TicketViewItem.getCondition treats as an
		// incomplete row.
		return _conditionCombo.getSimpleValue();
	}
	
	public abstract Object getConditionValue();
}
