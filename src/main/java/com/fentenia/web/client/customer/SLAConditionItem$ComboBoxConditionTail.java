package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Group;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketType;
import com.fentenia.data.User;
import com.fentenia.web.client.comm.BeanModelComboBox;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelCategorySet;
import com.fentenia.web.client.data.ModelGroup;
import com.fentenia.web.client.data.ModelTicketStatus;
import com.fentenia.web.client.data.ModelTicketType;
import com.fentenia.web.client.data.ModelUser;

import java.io.Serializable;

/**
 * Tail whose value is picked from an entity list: status, user, category, request type,
 * sub-category or group. The property is read once here, so changing the property builds a new
 * tail rather than updating this one.
 */
class ComboBoxConditionTail extends ConditionTail {
      
    private BeanModelComboBox _valueCombo;
    
    public ComboBoxConditionTail( SimpleComboBox2<Ticket.Property> propertiesCombo ) {
        super( propertiesCombo );
        
        _valueCombo = ConditionComboBoxFactory.createConditionValueComboBox(_propertiesCombo.getSimpleValue());
        
        _valueCombo.setWidth(280);
        // Results are shown in pages of 10, and a query starts after one typed character.
        _valueCombo.setPageSize( 10 );
        // A blank value makes validate() fail, so a value must be chosen.
        _valueCombo.setAllowBlank(false);
        _valueCombo.setForceSelection(true);
        _valueCombo.setMinChars(1);
        _valueCombo.setMinListWidth(350);        
        
        this.add( _valueCombo );
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setData(TicketRuleCondition ruleCondition) {
        // The comparator is set first. The stored entity is then wrapped in the model class for
        // its property, because the combo holds bean models rather than raw entities. A stored
        // value of another type throws ClassCastException.
        _conditionCombo.setSimpleValue(ruleCondition.getComparator());
        switch( _propertiesCombo.getSimpleValue()) {
        case STATUS:
            Serializable value = ruleCondition.getValue();
            TicketStatus object = (TicketStatus)value;
            ModelTicketStatus o = new ModelTicketStatus();
            o.setTicketStatus(object);
            _valueCombo.setBeanValue(o);
            break;
        case ASSIGNED_TO:
            value = ruleCondition.getValue();
            User object2 = (User)value;
            ModelUser o2 = new ModelUser();
            o2.setUser(object2);
            _valueCombo.setBeanValue(o2);
            break;
        case CATEGORY:
            TicketCategoryBase ticketCategoryBase = (TicketCategoryBase)ruleCondition.getValue();
            ModelCategory modelCategory = new ModelCategory();
            modelCategory.setTicketCategory(ticketCategoryBase);
            _valueCombo.setBeanValue(modelCategory);
            break;
        case REQUEST_TYPE:
            TicketType ticketType = (TicketType)ruleCondition.getValue();
            ModelTicketType modelTicketType = new ModelTicketType();
            modelTicketType.setTicketType(ticketType);
            _valueCombo.setBeanValue(modelTicketType);
            break;
        case SUB_CATEGORY:
            TicketCategorySet ticketCategorySet = (TicketCategorySet)ruleCondition.getValue();
            ModelCategorySet modelCategorySet = new ModelCategorySet();
            modelCategorySet.setTicketCategorySet(ticketCategorySet);
            _valueCombo.setBeanValue(modelCategorySet);
            break;
        case GROUP:
            Group group = (Group)ruleCondition.getValue();
            ModelGroup modelGroup = new ModelGroup();
            modelGroup.setGroup(group);
            _valueCombo.setBeanValue(modelGroup);
            break;
        }
    }

    @Override
    public Serializable getValue() {
        // Returns null when nothing is chosen. Otherwise it unwraps the model back to its entity,
        // mirroring setData. Both switches must cover the same properties.
        BeanModelTag selectedItem = (_valueCombo == null) ? null : _valueCombo.getBeanValue();
        if ( selectedItem != null ) {
            switch( _propertiesCombo.getSimpleValue()) {
                case STATUS:
                    return ((ModelTicketStatus)selectedItem).getTicketStatus();
                case ASSIGNED_TO:
                    return ((ModelUser)selectedItem).getUser();
                case CATEGORY:
                    return ((ModelCategory)selectedItem).getTicketCategory();
                case REQUEST_TYPE:
                    return ((ModelTicketType)selectedItem).getTicketType();
                case SUB_CATEGORY:
                    return ((ModelCategorySet)selectedItem).getTicketCategorySet();
                case GROUP:
                    return ((ModelGroup)selectedItem).getGroup();
            }
        }
        return null;
    }

    @Override
    boolean isValueValid() {
        return _valueCombo.validate();
    }
}
