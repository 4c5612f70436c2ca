package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.button.IconButton;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;

/**
 * Describes a single condition item in the SLA rule expression.
 * Consists of a property combo box followed by a condition tail
 * holding the comparator and its value.
 * 
 * In addition there is a delete button for removing the condition item.
 *
 */
public class SLAConditionItem extends HorizontalPanel {

    /** The TicketRuleCondition which is represented by this item */
    private TicketRuleCondition _ticketRuleCondition;
    
    /**
     *  Supported property list for this condition item
     **/
    private static final Ticket.Property [] 
    PROPERTIES = new Ticket.Property[] {
        Ticket.Property.CREATOR,
        Ticket.Property.PRIORITY,
        Ticket.Property.STATUS,
        Ticket.Property.CATEGORY,
        Ticket.Property.SUB_CATEGORY,
        Ticket.Property.ASSIGNED_TO,
        Ticket.Property.REQUEST_TYPE,
        Ticket.Property.ORGANIZATION,
        Ticket.Property.GROUP
    };
    
    /** Ticket property combo box */
    private SimpleComboBox2<Ticket.Property> _propertiesCombo;
    
    /** Condition tail. This part of the item holds the condition type and its value
     *  Examples: "is", "contains", "is not" with the value. */
    private ConditionTail _conditionTail;
    
    /**
     * Creates an empty item. No property is selected and no condition tail exists until the user
     * picks a property.
     */
    public SLAConditionItem() {
        this(null);
    }
    
    /**
     * Lays out the row as property combo, then delete button. The condition tail is later inserted
     * between them at index 1. A non-null ruleCondition is loaded into the widgets at the end.
     */
    public SLAConditionItem(TicketRuleCondition ruleCondition) {
        
        _ticketRuleCondition = ruleCondition;
        this.setSpacing(1);
        
        // Property Combo
        _propertiesCombo = ConditionComboBoxFactory.createPropertyComboBox(PROPERTIES);
        // With forced selection and editing off, the combo value is always one of the PROPERTIES
        // entries or null.
        _propertiesCombo.setForceSelection(true);
        _propertiesCombo.setEditable(false);
        
        // Add default listener to the Property combo - this will trigger the
        // building of the tail condition
        _propertiesCombo.addListener( Events.Select, new Listener<BaseEvent>() {
            public void handleEvent(BaseEvent be) {
                rebuildConditionTail();
            }
        } );
        
        this.add( _propertiesCombo );
        _propertiesCombo.setWidth( 120 );
        
        // Delete button
        IconButton deleteBtn = new IconButton("icon-btn-delete",
                new SelectionListener<IconButtonEvent>() {
                    public void componentSelected(IconButtonEvent ce) {
                        // Deleting a condition means removing this whole item from its parent
                        // panel.
                        SLAConditionItem.this.removeFromParent();
                    }
                } );
        
        TableData data = new TableData(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
        data.setWidth("24px");
        
        this.add( deleteBtn, data );
        
        // Must run last, because the tail is inserted at index 1. That index lands between the
        // property combo and the delete button only once both are added.
        restoreCondition();
    }
    
    
    /**
     * Replaces the condition tail with one that matches the selected property, discarding any
     * comparator and value entered in the old tail. Does nothing while no property is selected.
     */
    public void rebuildConditionTail() {
        
        SimpleComboStore selectedItem = (SimpleComboStore)_propertiesCombo.getValue();
        
        if ( selectedItem != null ) {
            Ticket.Property property = (Ticket.Property)selectedItem.getValue();
            
            if ( property != null ) {
                // The old tail is removed first so the panel never holds two tails.
                if ( _conditionTail != null ) {
                    remove( _conditionTail );
                }
                
                switch	(property) {
		                case STATUS:
		                case ASSIGNED_TO:
		                case CATEGORY:
		                case REQUEST_TYPE:
		                case SUB_CATEGORY:
		                case GROUP:
		                    _conditionTail = new ComboBoxConditionTail(_propertiesCombo);
		                    break;
		                case ORGANIZATION:
		                    _conditionTail = new OrganizationConditionTail(_propertiesCombo);
		                    break;
		                case PRIORITY:
		                    _conditionTail = new PriorityConditionTail(_propertiesCombo);
		                    break;
		                case COMMENT:
		                	_conditionTail = new CommentConditionTail(_propertiesCombo);
		                	break;
		                // Properties without their own case, such as CREATOR, get a free-text
		                // tail.
		                default:
		                    _conditionTail = new TextConditionTail(_propertiesCombo);
		                    break;
		                }
                
                // Index 1 places the tail right after the property combo and before the delete
                // button.
                this.insert( _conditionTail, 1 );
                // The children changed after the panel may already be rendered, so it is laid out
                // again.
                this.layout();
            }
        }        
    }

    /**
     * Selects the stored property by identity, builds its tail and loads the stored comparator and
     * value into it. Returns immediately when the item was built without a condition.
     */
    private void restoreCondition() {
        if (_ticketRuleCondition == null) {
            return;
        }
        
        // Restore property item
        Ticket.Property property = _ticketRuleCondition.getProperty();
        int count = _propertiesCombo.getStore().getCount();
        for (int i = 0; i < count; i++) {
            // Enum constants are singletons, so == is enough to match the stored property.
            if (((SimpleComboStore<Ticket.Property>) _propertiesCombo.getStore().getAt(i)).getValue() == property) {
                _propertiesCombo.setValue((SimpleComboStore<Ticket.Property>) _propertiesCombo.getStore().getAt(i));
                break;
            }
        }
        
        // Rebuild the condition tail specific for the restored property
        rebuildConditionTail();
        
        // Assign data  
        _conditionTail.setData(_ticketRuleCondition);
    }
    
    /**
     * Returns the TicketRuleCondition this item represents,
     * or null if no property is selected
     */
    public TicketRuleCondition getTicketRuleCondition() {
        // Builds a new condition on each call from the current widget state; the one passed to the
        // constructor is not modified.
        SimpleComboStore selectedStore = (SimpleComboStore)_propertiesCombo.getValue();
        
        if ( selectedStore != null ) {
            TicketRuleCondition condition = new TicketRuleCondition();
            condition.setProperty((Ticket.Property)selectedStore.getValue());
            condition.setComparator(_conditionTail.getCondition());
            condition.setValue(_conditionTail.getValue());
            
            return condition;
        }
        
        return null;
    }
    
    /**
     * Returns the Ticket property which is wrapped by this item
     */
    public Ticket.Property getProperty() {
        return _propertiesCombo.getSimpleValue();
    }
    
    /**
     * Validates the condition value held by the condition tail
     */
    public boolean validate() {
        return _conditionTail != null && _conditionTail.isValueValid();
    }
    
    
}
