/*
 * Builds one editable row of an SLA rule expression: a ticket property picker, a tail that is
 * swapped out whenever the property changes, and a delete button that removes the row. Picking a
 * property fires rebuildConditionTail, which chooses a ConditionTail subclass for that property
 * and inserts it between the picker and the button. Each tail fills its comparator combo from
 * getConditionStore while it is being constructed, then adds its own value widget. setData loads a
 * saved TicketRuleCondition into a tail, and getValue, getCondition and isValueValid read it back.
 * getTicketRuleCondition builds a new condition from the picker and the current tail.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.Style.VerticalAlignment;
import com.extjs.gxt.ui.client.data.BaseListLoader;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.event.BaseEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.IconButtonEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.button.IconButton;
import com.extjs.gxt.ui.client.widget.form.ComboBox.TriggerAction;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.TableData;
import com.fentenia.data.Condition;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketType;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.BeanModelComboBox;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;
import com.fentenia.web.client.comm.NotificationUserCombobox;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelCategorySet;
import com.fentenia.web.client.data.ModelGroup;
import com.fentenia.web.client.data.ModelOrganization;
import com.fentenia.web.client.data.ModelTicketStatus;
import com.fentenia.web.client.data.ModelTicketType;
import com.fentenia.web.client.data.ModelUser;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
     * Creates an empty row with no property selected and no tail; restoreCondition returns at once
     * because the stored condition is null.
     */
    public SLAConditionItem() {
        this(null);
    }
    
    public SLAConditionItem(TicketRuleCondition ruleCondition) {
        
        // Kept only for restoreCondition; getTicketRuleCondition never returns this object but
        // builds a new one from the widgets.
        _ticketRuleCondition = ruleCondition;
        this.setSpacing(1);
        
        // Property Combo
        _propertiesCombo = ConditionComboBoxFactory.createPropertyComboBox(PROPERTIES);
        // With a forced selection and no typing, the picker holds either nothing or one of the
        // PROPERTIES entries, which rebuildConditionTail and getTicketRuleCondition cast to
        // Ticket.Property.
        _propertiesCombo.setForceSelection(true);
        _propertiesCombo.setEditable(false);
        
        // Add default listener to the Property combo - this will trigger the
        // building of the tail condition
        _propertiesCombo.addListener( Events.Select, new Listener<BaseEvent>() {
            // restoreCondition calls rebuildConditionTail itself after its setValue rather than
            // relying on this listener.
            public void handleEvent(BaseEvent be) {
                rebuildConditionTail();
            }
        } );
        
        // The picker is added first so it sits at index 0; rebuildConditionTail later inserts the
        // tail at index 1, ahead of the delete button.
        this.add( _propertiesCombo );
        _propertiesCombo.setWidth( 120 );
        
        // Delete button
        IconButton deleteBtn = new IconButton("icon-btn-delete",
                new SelectionListener<IconButtonEvent>() {
                    public void componentSelected(IconButtonEvent ce) {
                        // Removes the whole row (picker, tail and button) from whatever container
                        // holds it.
                        SLAConditionItem.this.removeFromParent();
                    }
                } );
        
        // A right-aligned 24px cell keeps the delete icon at the end of the row, whatever width
        // the tail takes.
        TableData data = new TableData(HorizontalAlignment.RIGHT, VerticalAlignment.MIDDLE);
        data.setWidth("24px");
        
        this.add( deleteBtn, data );
        
        // Runs last so the picker store and the delete button already exist when the restored tail
        // is inserted at index 1.
        restoreCondition();
    }
    
    
    /**
     * Replaces the tail to match the selected property. For example, choosing PRIORITY removes any
     * old tail and inserts a PriorityConditionTail offering is, is not, > and <. Choosing CREATOR,
     * which has no case of its own, gets a TextConditionTail. When no property is selected nothing
     * changes, so an earlier tail stays in place.
     */
    public void rebuildConditionTail() {
        
        SimpleComboStore selectedItem = (SimpleComboStore)_propertiesCombo.getValue();
        
        if ( selectedItem != null ) {
            Ticket.Property property = (Ticket.Property)selectedItem.getValue();
            
            if ( property != null ) {
                // Drops the previous tail so only one sits between the picker and the delete
                // button; its comparator and value are discarded, not carried over.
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
		                    // These properties share one tail, whose value combo
		                    // ConditionComboBoxFactory builds for the selected property.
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
		                default:
		                    _conditionTail = new TextConditionTail(_propertiesCombo);
		                    break;
		                }
                
                // Index 1 places the tail after the property picker and before the delete button.
                this.insert( _conditionTail, 1 );
                // Re-lays out the panel so the newly inserted child is shown.
                this.layout();
            }
        }        
    }

    /**
     * Loads the stored condition into the widgets: it selects the matching picker entry, builds
     * the tail for it, then lets the tail set its comparator and value.
     */
    private void restoreCondition() {
        if (_ticketRuleCondition == null) {
            return;
        }
        
        // Restore property item
        Ticket.Property property = _ticketRuleCondition.getProperty();
        // Linear search of the picker entries; == is enough because Ticket.Property is an enum, so
        // each constant has a single instance.
        int count = _propertiesCombo.getStore().getCount();
        for (int i = 0; i < count; i++) {
            if (_propertiesCombo.getStore().getAt(i).getValue() == property) {
                _propertiesCombo.setValue(_propertiesCombo.getStore().getAt(i));
                // setData below needs a tail, so the stored property must match one of the picker
                // entries for a selection, and thus a tail, to be made here.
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
        SimpleComboStore selectedStore = (SimpleComboStore)_propertiesCombo.getValue();
        
        if ( selectedStore != null ) {
            // A new object on each call, so later edits in the row do not change conditions
            // returned earlier.
            TicketRuleCondition condition = new TicketRuleCondition();
            condition.setProperty((Ticket.Property)selectedStore.getValue());
            // The comparator and value come from the current tail, which rebuildConditionTail
            // built for this same property.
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
        // Returns the unwrapped enum of the selection, not the store entry that
        // getTicketRuleCondition reads.
        return _propertiesCombo.getSimpleValue();
    }
    
    /**
     * Validates the condition value held by the condition tail
     */
    public boolean validate() {
        // A row with no property chosen yet has no tail and so fails validation.
        return _conditionTail != null && _conditionTail.isValueValid();
    }
    
    
    /**
     * Base of every tail: it builds the comparator combo from getConditionStore for the row's
     * current property, selects its first entry, and adds it as the tail's first child so
     * subclasses add their value widgets after it. Subclasses supply setData, getValue and
     * isValueValid.
     */
    static abstract class ConditionTail extends HorizontalPanel {

        /** Reference to the property combo */
         protected SimpleComboBox2<Ticket.Property> _propertiesCombo; 
         /**
          * Holds the comparators; getCondition reads it, and each subclass's setData writes the
          * stored comparator into it.
          */
         protected SimpleComboBox2<Condition.Comparator> _conditionCombo;
     
        /**
         * The combo passed in is the row's own picker, so later reads of _propertiesCombo see the
         * row's current selection.
         */
        public ConditionTail( SimpleComboBox2<Ticket.Property> propertiesCombo  ) {
            this._propertiesCombo = propertiesCombo; 
        
            this.setSpacing(1);
        
            // Condition combo
            _conditionCombo = new SimpleComboBox2<Condition.Comparator>();
            _conditionCombo.setWidth( 230 );
            // Shows the label stored under the "condition" key, the key every comparator entry in
            // this file is built with.
            _conditionCombo.setDisplayField("condition");
            _conditionCombo.setForceSelection(true);
            _conditionCombo.setEditable( false );
            _conditionCombo.setStore( new ListStore<SimpleComboStore<Condition.Comparator>>() );
            // getConditionStore can be overridden and runs here inside the base constructor,
            // before any subclass field initializers; an override such as the comment tail's must
            // not depend on its own fields.
            _conditionCombo.getStore().add( getConditionStore(propertiesCombo.getSimpleValue()) );
            // Preselects the first comparator, so a newly built tail already has one: IS for the
            // shared lists, COMMENT_ADDED for the comment tail. The store therefore must not be
            // empty.
            _conditionCombo.setValue( _conditionCombo.getStore().getAt(0) );

            this.add( _conditionCombo );
        }

        /**
         * Builds a list of equality comparators ("is" / "is not")
         */
        private List<SimpleComboStore<Condition.Comparator>> buildTextComparators() {
        
            // Returns IS then IS_NOT, labelled from the application constants. Every list from the
            // base getConditionStore starts with these, which makes IS the default comparator
            // there.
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
        
            // Returns CONTAINS, DOES_NOT_CONTAINS, STARTS_WITH and ENDS_WITH, which are added only
            // for properties without an explicit case.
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
                  
            // Numeric comparators use literal symbols instead of application constants.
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
        
            // selectedProperty comes from the picker, which rebuildConditionTail checks for null
            // before building any tail; a switch on a null enum would throw. Example: CREATOR
            // falls to default and gets six comparators: is, is not, contains, does not contain,
            // begins with, ends with.
            switch (selectedProperty) {
                case CATEGORY:
                case STATUS:
                case ASSIGNED_TO:
                case REQUEST_TYPE:
                case SUB_CATEGORY:
                case GROUP:
                // ORGANIZATION shares the equality pair here even though it gets its own tail
                // class.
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
            // Returns the enum of the selected comparator; the combo forces a selection and starts
            // on entry 0, so a value is set from construction onward.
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

    /**
     * Tail whose value is a domain object picked from a paged, type-ahead combo. It serves STATUS,
     * ASSIGNED_TO, CATEGORY, REQUEST_TYPE, SUB_CATEGORY and GROUP, wrapping each domain object in
     * its model bean on the way in and unwrapping it on the way out.
     */
    static class ComboBoxConditionTail extends ConditionTail {
      
        private BeanModelComboBox _valueCombo;
    
        public ComboBoxConditionTail( SimpleComboBox2<Ticket.Property> propertiesCombo ) {
            super( propertiesCombo );
        
            // The factory picks the value source from the row's property, which stays fixed for
            // this tail's life because a property change replaces the tail.
            _valueCombo = ConditionComboBoxFactory.createConditionValueComboBox(_propertiesCombo.getSimpleValue());
        
            _valueCombo.setWidth(280);
            // Shows ten entries per page and starts querying after one typed character; a blank
            // value fails validate.
            _valueCombo.setPageSize( 10 );
            _valueCombo.setAllowBlank(false);
            _valueCombo.setForceSelection(true);
            _valueCombo.setMinChars(1);
            _valueCombo.setMinListWidth(350);        
        
            this.add( _valueCombo );
        }

        @Override
        @SuppressWarnings("unchecked")
        public void setData(TicketRuleCondition ruleCondition) {
            // The comparator is set first, then the value. The cast in each case must match the
            // property: a STATUS condition must hold a TicketStatus, or a ClassCastException
            // follows.
            _conditionCombo.setSimpleValue(ruleCondition.getComparator());
            switch( _propertiesCombo.getSimpleValue()) {
            case STATUS:
                // value is declared in this case but is in scope for the whole switch, so the
                // ASSIGNED_TO case reuses it.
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
            // Maps the selected bean back to its domain object by property; returns null when
            // nothing is selected or the property has no case here.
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
            // Delegates to the combo, which rejects a blank value because of setAllowBlank(false).
            return _valueCombo.validate();
        }
    }

    /**
     * Tail for comment events: eight fixed comparators replace the base list, and the chosen
     * comparator decides which value widget is shown (none, a user combo or a text field).
     */
    static class CommentConditionTail extends ConditionTail {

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
        
            // Both start hidden because the constructor preselects COMMENT_ADDED, the first
            // comparator, which needs no value.
            _valueField.setVisible(false);
            _valueCombo.setVisible(false);
        
            // A user's pick changes which value widget is shown; setData calls
            // updateValueVisibility itself after setting the comparator in code.
            _conditionCombo.addListener( Events.Select, new Listener<BaseEvent>() {
    			public void handleEvent(BaseEvent be) {
                    CommentConditionTail.this.updateValueVisibility();
    			}
    		} );
        }

        /**
         * Shows at most one value widget. Example: COMMENT_DELETED_BY shows the user combo, while
         * COMMENT_ADDED_AND_CONTAINS falls to default and shows the text field.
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
    		// Runs before the value is written so that visibility matches the restored comparator;
    		// getValue and isValueValid depend on that visibility.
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
    			// The text comparators need a non-null stored value, since toString is called on
    			// it.
    			_valueField.setValue(value.toString());
    			break;
    		}
    	}

    	@Override
        public Serializable getValue() {
        	// The visible widget decides the result: text for the contains variants, a User for
        	// the by variants, null for plain added or deleted.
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
            // Plain added or deleted comparators need no value, so with neither widget visible the
            // tail is valid.
            return true;
        }

    	@Override
    	protected List<SimpleComboStore<Condition.Comparator>> getConditionStore(
    			Ticket.Property selectedProperty) {
    		// Ignores the property. Because the base constructor calls this, it uses no fields of
    		// this class.
    		return buildCommentComparators();
    	}

    	private List<SimpleComboStore<Condition.Comparator>> buildCommentComparators() {
    		List<SimpleComboStore<Condition.Comparator>> comparators = new ArrayList<SimpleComboStore<Condition.Comparator>>();
        
            // Unlike the base lists, these labels are literal strings; the order matters because
            // entry 0 becomes the preselected comparator.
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

    /**
     * Tail for ORGANIZATION. Its value combo loads organizations over RPC and unwraps the chosen
     * ModelOrganization to an Organization.
     */
    static class OrganizationConditionTail extends ConditionTail {
    
        private BeanModelComboBox _valueCombo;

        public OrganizationConditionTail(
                SimpleComboBox2<com.fentenia.data.Ticket.Property> propertiesCombo ) {
            super( propertiesCombo );
        
            _valueCombo = createOrganizationCombo();
        
            _valueCombo.setWidth(280);
            _valueCombo.setAllowBlank(false);
            _valueCombo.setForceSelection(true);
            _valueCombo.setMinChars(1);
            _valueCombo.setMinListWidth(350);        
           
            this.add( _valueCombo );
        }
    
        private BeanModelComboBox createOrganizationCombo() {
        
            // No page size is set here, unlike the shared combo tail.
            BeanModelComboBox result = new BeanModelComboBox();
        
            result.setDisplayField( "name" );
            // TriggerAction.ALL makes a trigger click query the full list instead of filtering by
            // the typed text.
            result.setTriggerAction( TriggerAction.ALL );
        
            // Data Proxy
            RpcProxy<ArrayList<ModelOrganization>> proxy = new RpcProxy<ArrayList<ModelOrganization>> () {
                // Each load calls the main service; the callback receives the list, which the
                // loader passes through the BeanModelReader into the store.
                @Override
                protected void load(Object loadConfig,
                        AsyncCallback<ArrayList<ModelOrganization>> callback) {
                
                    // The load config is ignored, and the full list is fetched every time.
                    ServiceProvider.getInstance().getMainService().getOrganizations( callback );
                }
            };
        
            // Loader
            BaseListLoader loader = new BaseListLoader( proxy, new BeanModelReader() );

            // Store
            ListStore store = new ListStore(loader);
 
            // The store is bound to the loader, so the combo's queries load data through the
            // proxy.
            result.setStore( store ); 
        
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setData(TicketRuleCondition ruleCondition) {
            // Comparator
            _conditionCombo.setSimpleValue(ruleCondition.getComparator());
        
            // Value
            Organization organization = (Organization)ruleCondition.getValue();
            // The saved Organization is wrapped in a new ModelOrganization, the same type getValue
            // casts back from.
            ModelOrganization o = new ModelOrganization();
            o.setOrganization( organization );
            _valueCombo.setBeanValue(o);
        }

        @Override
        public Serializable getValue() {
            BeanModelTag selectedItem = (_valueCombo == null) ? null : _valueCombo.getBeanValue();
            if ( selectedItem != null ) {
                return ((ModelOrganization)selectedItem).getOrganization();
            }
            return null;
        }

        @Override
        boolean isValueValid() {
            return _valueCombo.validate();
        }

    }

    /**
     * Tail for PRIORITY: the value is a Short chosen from a non-editable combo built by the
     * factory, compared with is, is not, > or <.
     */
    static class PriorityConditionTail extends ConditionTail {
    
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
            // Unboxing into short needs a non-null Short; any other stored type throws
            // ClassCastException.
            short value = (Short)ruleCondition.getValue();
            _valueSimpleCombo.setSimpleValue(value);
        }

        @Override
        public Serializable getValue() {
            return _valueSimpleCombo.getSimpleValue();
        }

        @Override
        boolean isValueValid() {
            // Validation is left to the combo; no range check happens here.
            return _valueSimpleCombo.validate();
        }

    }

    /**
     * Fallback tail for properties without a dedicated case, such as CREATOR; the value is free
     * text.
     */
    static class TextConditionTail extends ConditionTail {
    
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
            // The stored value must be non-null because toString is called on it; any Serializable
            // is shown in its string form.
            _valueField.setValue(ruleCondition.getValue().toString());
        }

        @Override
        public Serializable getValue() {
            return _valueField.getValue();
        }

        @Override
        boolean isValueValid() {
            // No allow-blank rule is set on this field, so validation follows the field's own
            // defaults.
            return _valueField.validate();
        }

    }
}
