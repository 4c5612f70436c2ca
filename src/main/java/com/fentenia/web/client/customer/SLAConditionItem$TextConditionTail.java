package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketRuleCondition;

import java.io.Serializable;

/**
 * Free-text tail for properties that have no dedicated value widget.
 */
class TextConditionTail extends ConditionTail {
    
    private TextField<String> _valueField;

    public TextConditionTail( SimpleComboBox2<Ticket.Property> propertiesCombo ) {
        super( propertiesCombo );
        
        _valueField = new TextField<String>();
        _valueField.setWidth( 280 );
        this.add( _valueField );
    }

    @Override
    public void setData(TicketRuleCondition ruleCondition) {
        _conditionCombo.setSimpleValue(ruleCondition.getComparator());
        // The stored value is shown through toString. Because getValue returns the field's String,
        // a round trip always yields a String.
        _valueField.setValue(ruleCondition.getValue().toString());
    }

    @Override
    public Serializable getValue() {
        return _valueField.getValue();
    }

    @Override
    boolean isValueValid() {
        return _valueField.validate();
    }

}
