package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;

import java.io.Serializable;

/**
 * Tail for PRIORITY, whose values are Short numbers chosen from a fixed combo.
 */
class PriorityConditionTail extends ConditionTail {
    
    private SimpleComboBox2<Short> _valueSimpleCombo;
    
    public PriorityConditionTail(
            SimpleComboBox2<com.fentenia.data.Ticket.Property> propertiesCombo ) {
        super( propertiesCombo );
        
        _valueSimpleCombo = ConditionComboBoxFactory.createPriorityComboBox();
                
        _valueSimpleCombo.setWidth( 280 );
        _valueSimpleCombo.setEditable( false );
        _valueSimpleCombo.setForceSelection( true );
        
        this.add( _valueSimpleCombo );
    }

    @Override
    public void setData(TicketRuleCondition ruleCondition) {
        _conditionCombo.setSimpleValue( ruleCondition.getComparator() );
        // The stored value must be a Short; unboxing a null throws NullPointerException.
        short value = (Short)ruleCondition.getValue();
        _valueSimpleCombo.setSimpleValue(value);
    }

    @Override
    public Serializable getValue() {
        return _valueSimpleCombo.getSimpleValue();
    }

    @Override
    boolean isValueValid() {
        return _valueSimpleCombo.validate();
    }

}
