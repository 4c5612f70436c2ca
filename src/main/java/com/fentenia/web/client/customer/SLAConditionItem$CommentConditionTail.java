package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.data.Condition;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.User;
import com.fentenia.web.client.comm.NotificationUserCombobox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tail for comment conditions. Both value widgets always exist; the chosen comparator decides
 * which one is visible. Visibility alone decides which widget getValue reads and isValueValid
 * checks.
 */
class CommentConditionTail extends ConditionTail {

    private TextField<String> _valueField;
    private NotificationUserCombobox _valueCombo;

    public CommentConditionTail( SimpleComboBox2<Ticket.Property> propertiesCombo ) {
        super( propertiesCombo );
        
        _valueField = new TextField<String>();
        _valueField.setWidth( 280 );
        this.add( _valueField );
        
        _valueCombo = new NotificationUserCombobox();
        _valueCombo.setWidth( 280 );
        this.add( _valueCombo );
        
        // Both start hidden, which suits the default first comparator "is added", as it takes no
        // value.
        _valueField.setVisible(false);
        _valueCombo.setVisible(false);
        
        // Reacts to user selection only. setData calls updateValueVisibility directly instead of
        // relying on this listener.
        _conditionCombo.addListener( Events.Select, new Listener<BaseEvent>() {
			public void handleEvent(BaseEvent be) {
                CommentConditionTail.this.updateValueVisibility();
			}
		} );
    }

    /**
     * "added" or "deleted" show no value, "by" comparators show the user combo, and the contains
     * variants show the text field.
     */
    private void updateValueVisibility() {
        switch (getCondition()  ) {
            case COMMENT_ADDED:
            case COMMENT_DELETED:
            	_valueField.setVisible(false);
            	_valueCombo.setVisible(false);
            	break;
            case COMMENT_ADDED_BY:
            case COMMENT_DELETED_BY:
            	_valueField.setVisible(false);
            	_valueCombo.setVisible(true);
            	break;
            default:// COMMENT_ADDED_AND_CONTAINS
            	// COMMENT_ADDED_AND_DOES_NOT_CONTAIN
            	// COMMENT_DELETED_AND_CONTAINS
            	// COMMENT_DELETED_AND_DOES_NOT_CONTAIN
        		_valueField.setVisible(true);
        		_valueCombo.setVisible(false);
            	break;
        }
        
	}

	@Override
	public void setData(TicketRuleCondition ruleCondition) {
		_conditionCombo.setSimpleValue(ruleCondition.getComparator());
		// Must come before values are read back, because getValue and isValueValid pick the widget
		// by visibility.
		updateValueVisibility();
		Serializable value = ruleCondition.getValue();
		switch (getCondition()) {
		case COMMENT_ADDED:
		case COMMENT_DELETED:
			break;
		case COMMENT_ADDED_BY:
		case COMMENT_DELETED_BY:
			_valueCombo.setUser((User) ruleCondition.getValue());
			break;
		default:
			// The text comparators keep the stored value as a string; a null value here throws
			// NullPointerException.
			_valueField.setValue(value.toString());
			break;
		}
	}

	@Override
    public Serializable getValue() {
    	// A comparator with no value yields null here and counts as valid below.
    	if (_valueField.isVisible()) {
    		return _valueField.getValue();
    	}
    	if (_valueCombo.isVisible()) {
    		return _valueCombo.getUser();
    	}
        return null;
    }

    @Override
    boolean isValueValid() {
    	if (_valueField.isVisible()) {
    		return _valueField.validate();
    	}
    	if (_valueCombo.isVisible()) {
    		return _valueCombo.validate();
    	}
        return true;
    }

	/**
	 * Replaces the property-based list with comment comparators. Runs from the base constructor,
	 * so it must not touch this class's fields.
	 */
	@Override
	protected List<SimpleComboStore<Condition.Comparator>> getConditionStore(
			Ticket.Property selectedProperty) {
		return buildCommentComparators();
	}

	/**
	 * The order matters: the first entry, COMMENT_ADDED, is preselected by the base constructor.
	 */
	private List<SimpleComboStore<Condition.Comparator>> buildCommentComparators() {
		List<SimpleComboStore<Condition.Comparator>> comparators = new ArrayList<SimpleComboStore<Condition.Comparator>>();
        
        comparators.add(new SimpleComboStore<Condition.Comparator>( "is added", 
                Condition.Comparator.COMMENT_ADDED, "condition"));
        comparators.add(new SimpleComboStore<Condition.Comparator>( "is added by", 
                Condition.Comparator.COMMENT_ADDED_BY, "condition"));
        comparators.add(new SimpleComboStore<Condition.Comparator>( "is added and text contains", 
                Condition.Comparator.COMMENT_ADDED_AND_CONTAINS, "condition"));
        comparators.add(new SimpleComboStore<Condition.Comparator>( "is added and text does not contain", 
                Condition.Comparator.COMMENT_ADDED_AND_DOES_NOT_CONTAIN, "condition"));
        comparators.add(new SimpleComboStore<Condition.Comparator>( "is deleted",
        		Condition.Comparator.COMMENT_DELETED, "condition"));
        comparators.add(new SimpleComboStore<Condition.Comparator>( "is deleted by",
        		Condition.Comparator.COMMENT_DELETED_BY, "condition"));
        comparators.add(new SimpleComboStore<Condition.Comparator>( "is deleted and text contains",
        		Condition.Comparator.COMMENT_DELETED_AND_CONTAINS, "condition"));
        comparators.add(new SimpleComboStore<Condition.Comparator>( "is deleted and text does not contain",
        		Condition.Comparator.COMMENT_DELETED_AND_DOES_NOT_CONTAIN, "condition"));
        
        return comparators;
	}
	
}
