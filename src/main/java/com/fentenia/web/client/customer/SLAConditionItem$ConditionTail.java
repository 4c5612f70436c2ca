package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.fentenia.data.Condition;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.web.client.AppGlobal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every tail: a comparator combo followed by the value widgets a subclass adds. The
 * property is read from the shared property combo, not stored separately.
 */
abstract class ConditionTail extends HorizontalPanel {

    /** Reference to the property combo */
     protected SimpleComboBox2<Ticket.Property> _propertiesCombo; 
     protected SimpleComboBox2<Condition.Comparator> _conditionCombo;
     
    public ConditionTail( SimpleComboBox2<Ticket.Property> propertiesCombo  ) {
        this._propertiesCombo = propertiesCombo; 
        
        this.setSpacing(1);
        
        // Condition combo
        _conditionCombo = new SimpleComboBox2<Condition.Comparator>();
        _conditionCombo.setWidth( 230 );
        // Must match the "condition" key given to every SimpleComboStore entry below.
        _conditionCombo.setDisplayField("condition");
        _conditionCombo.setForceSelection(true);
        _conditionCombo.setEditable( false );
        _conditionCombo.setStore( new ListStore<SimpleComboStore<Condition.Comparator>>() );
        // The comparator list depends on the property selected when the tail is built.
        // getConditionStore runs from this constructor, before subclass fields are initialised, so
        // overrides must not use them.
        _conditionCombo.getStore().add( getConditionStore(propertiesCombo.getSimpleValue()) );
        // Every list built here has at least two entries, so the first can always be preselected
        // and getCondition is never null after construction.
        _conditionCombo.setValue( _conditionCombo.getStore().getAt(0) );

        this.add( _conditionCombo );
    }

    /**
     * Builds a list of equality comparators ("is" / "is not")
     */
    private List<SimpleComboStore<Condition.Comparator>> buildTextComparators() {
        
        List<SimpleComboStore<Condition.Comparator>> comparators =
            new ArrayList<SimpleComboStore<Condition.Comparator>>();
          
        comparators.add( new SimpleComboStore<Condition.Comparator>( AppGlobal.getAppConstants().isText(), 
                Condition.Comparator.IS, "condition") );
        comparators.add( new SimpleComboStore<Condition.Comparator>( AppGlobal.getAppConstants().isNotText(), 
                Condition.Comparator.IS_NOT, "condition") );
        return comparators;
    }
    
    /**
     * Builds a list of comparators specific for containment 
     */
    private List<SimpleComboStore<Condition.Comparator>> buildContainsComparators() {
        
        List<SimpleComboStore<Condition.Comparator>> comparators =
            new ArrayList<SimpleComboStore<Condition.Comparator>>();
          
        comparators.add( new SimpleComboStore<Condition.Comparator>( AppGlobal.getAppConstants().contains(), 
                Condition.Comparator.CONTAINS, "condition") );
        
        comparators.add( new SimpleComboStore<Condition.Comparator>( AppGlobal.getAppConstants().doesNotContains(), 
                Condition.Comparator.DOES_NOT_CONTAINS, "condition") );
        
        comparators.add( new SimpleComboStore<Condition.Comparator>( AppGlobal.getAppConstants().beginsWith(), 
                Condition.Comparator.STARTS_WITH, "condition") );
        
        comparators.add( new SimpleComboStore<Condition.Comparator>( AppGlobal.getAppConstants().endsWith(), 
                Condition.Comparator.ENDS_WITH, "condition") );
        
        return comparators;
    }

    /**
     * Builds a list of numeric comparators
     */
    private List<SimpleComboStore<Condition.Comparator>> buildNumericComparators() {
        
        List<SimpleComboStore<Condition.Comparator>> comparators =
            new ArrayList<SimpleComboStore<Condition.Comparator>>();
                  
        comparators.add( new SimpleComboStore<Condition.Comparator>( ">", 
                Condition.Comparator.GT, "condition") );
        comparators.add( new SimpleComboStore<Condition.Comparator>( "<", 
                Condition.Comparator.LT, "condition") );
        return comparators;
    }

    /**
     * Returns the comparators offered for the given property
     */
    protected List<SimpleComboStore<Condition.Comparator>> getConditionStore(Ticket.Property selectedProperty) {
        List<SimpleComboStore<Condition.Comparator>> result = 
            new ArrayList<SimpleComboStore<Condition.Comparator>>();
        
        // Switching on a null enum throws NullPointerException. The tail is only built once a
        // property is selected.
        switch (selectedProperty) {
            // Entity properties offer "is" / "is not". PRIORITY adds > and <, giving IS, IS_NOT,
            // GT, LT. Anything else, such as CREATOR, gets IS, IS_NOT plus the four containment
            // comparators. The first entry becomes the default.
            case CATEGORY:
            case STATUS:
            case ASSIGNED_TO:
            case REQUEST_TYPE:
            case SUB_CATEGORY:
            case GROUP:
            case ORGANIZATION:
                result.addAll( buildTextComparators() );
                break;
            case PRIORITY:
                result.addAll( buildTextComparators() );
                result.addAll( buildNumericComparators() );
                break;
            default:
                result.addAll( buildTextComparators() );
                result.addAll( buildContainsComparators() );
                break;
        }
        
        return result;
    }
    
    /**
     * Returns the current condition
     */
    public Condition.Comparator getCondition() {
        return _conditionCombo.getSimpleValue();
    }
    
    /**
     * Abstract member to initialize the current ConditionItem with ruleCondition state
     * @param ruleCondition
     */
    abstract void setData( TicketRuleCondition ruleCondition );
    
    /**
     * Abstract method to access the value of the current ConditionItem
     */
    abstract Serializable getValue();
    
    /**
     * Methods validates the value of the current ConditionItem 
     */
    abstract boolean isValueValid();
    
    
    
    
}
