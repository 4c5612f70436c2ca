package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.extjs.gxt.ui.client.data.BaseListLoader;
import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.extjs.gxt.ui.client.data.RpcProxy;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.ComboBox.TriggerAction;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Organization;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.BeanModelComboBox;
import com.fentenia.web.client.data.ModelOrganization;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tail for ORGANIZATION, with the choices loaded from the customer RPC service.
 */
class OrganizationConditionTail extends ConditionTail {
    
    private BeanModelComboBox _valueCombo;

    public OrganizationConditionTail(
            SimpleComboBox2<com.fentenia.data.Ticket.Property> propertiesCombo ) {
        super( propertiesCombo );
        
        _valueCombo = createOrganizationCombo();
        
        _valueCombo.setWidth(280);
        // A blank value makes validate() fail, so an organization must be chosen.
        _valueCombo.setAllowBlank(false);
        _valueCombo.setForceSelection(true);
        _valueCombo.setMinChars(1);
        _valueCombo.setMinListWidth(350);        
           
        this.add( _valueCombo );
    }
    
    private BeanModelComboBox createOrganizationCombo() {
        
        BeanModelComboBox result = new BeanModelComboBox();
        
        result.setDisplayField( "name" );
        // The trigger queries all entries instead of filtering by the typed text.
        result.setTriggerAction( TriggerAction.ALL );
        
        // Data Proxy
        RpcProxy<ArrayList<ModelOrganization>> proxy = new RpcProxy<ArrayList<ModelOrganization>> () {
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
        // The combo holds bean models, so the organization is wrapped here and unwrapped in
        // getValue.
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
