/*
 * A condition value picker for status, priority, request type, group and organization. The
 * constructor creates a combo for the property, sets its display field and fills its options.
 * Priority options are four fixed levels; the other options arrive from remote services. Because
 * those loads finish later, setConditionValue records the value in _value, and each load callback
 * selects that value again once its options are in the store.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.store.ListStore;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Group;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketType;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelOrganization;
import com.fentenia.web.client.data.ModelTicketStatus;
import com.fentenia.web.client.data.ModelTicketType;

import java.util.ArrayList;

/**
 * Condition item using simple combo.
 *
 */
class SimpleComboConditionItem extends ConditionItem
{
	/**
	 * Left as a raw type because the value type depends on the property: Short for priority, Long
	 * for loaded ids.
	 */
	@SuppressWarnings("unchecked")
	private SimpleComboBox2 _combo;
	
	@SuppressWarnings("unchecked")
	public SimpleComboConditionItem(Ticket.Property property)
	{
		super(property);
		// Only the five properties in this switch are handled, so callers must pass one of them
		// for _combo to be set before it is used below.
		switch(property)
		{
		case ORGANIZATION:
			_combo = new SimpleComboBox2<Short>();
			ListStore<SimpleComboStore<Short>> orgs = new ListStore<SimpleComboStore<Short>>();
			_combo.setStore(orgs);
			break;
		case PRIORITY:
			_combo = new SimpleComboBox2<Short>();
			ListStore<SimpleComboStore<Short>> priorities = new ListStore<SimpleComboStore<Short>>();
			_combo.setStore(priorities);
			break;
		case GROUP:
		case STATUS:
		case REQUEST_TYPE:
			_combo = new SimpleComboBox2<Long>();
			ListStore<SimpleComboStore<Long>> stores = new ListStore<SimpleComboStore<Long>>();
			_combo.setStore(stores);
			break;
		}
		
		
		_combo.setWidth(VALUE_FIELD_WIDTH);
		// The display field and options must be set before the combo is added to the row.
		setupForProperty(property);
		add(_combo);
	}
	
	
	@SuppressWarnings("unchecked")
	private void setupForProperty(Ticket.Property property)
	{
		switch (property)
		{
		case PRIORITY:
			_combo.setDisplayField("priority");
			addPriorityOptions();
			break;
		case STATUS:
			_combo.setDisplayField("status");
			loadStatuses();
			break;
		case REQUEST_TYPE:
			_combo.setDisplayField("type");
			loadTicketTypes();
			break;
		case GROUP:
			_combo.setDisplayField("group");
			loadGroups();
			break;
		case ORGANIZATION:
			_combo.setDisplayField("organization");
			loadOrganizations();
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void addPriorityOptions()
	{
		// The priority values are the shorts 0 to 3, each labeled through
		// AppGlobal.getPriorityLabel. TicketViewItem casts the selected value to Short.
		_combo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getPriorityLabel((short) 0), Short.valueOf((short) 0), "priority"));
		_combo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getPriorityLabel((short) 1), Short.valueOf((short) 1), "priority"));
		_combo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getPriorityLabel((short) 2), Short.valueOf((short) 2), "priority"));
		_combo.getStore().add(new SimpleComboStore<Short>(AppGlobal.getPriorityLabel((short) 3), Short.valueOf((short) 3), "priority"));
	}
	
	@SuppressWarnings("unchecked")
	private void loadStatuses()
	{
		// Each status becomes an entry whose value is its id as a Long. After loading, the value
		// stored by setConditionValue is selected again. A null or empty result shows an alert
		// instead.
		ServiceProvider.getInstance().getTicketService().getTicketStatuses(new AsyncCallback<ArrayList<TicketStatus>>(){
			@Override
			public void onFailure(Throwable caught)
			{
				AppGlobal.handleRequestException(caught);
			}

			@Override
			public void onSuccess(ArrayList<TicketStatus> result)
			{
				if(result!=null && result.size()>0)
				{
					for(TicketStatus stat : result)
					{
						ModelTicketStatus ts = new ModelTicketStatus();
						ts.setTicketStatus(stat);
						getCombo().getStore().add(new SimpleComboStore<Long>(ts.getStatus(), Long.valueOf(stat.getID()), "status"));
					}
					getCombo().setSimpleValue(_value);
				}
				else
				{
					AppGlobal.alert("Failed to get ticket statuses");
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void loadTicketTypes()
	{
		// The entries here are labeled by name and hold ids as Long. An empty or null result adds
		// nothing, shows no alert and does not select the stored value again.
		ServiceProvider.getInstance().getTicketService().getTicketTypes(new AsyncCallback<ArrayList<TicketType>>(){

			@Override
			public void onFailure(Throwable caught)
			{
				AppGlobal.handleRequestException(caught);
			}

			@Override
			public void onSuccess(ArrayList<TicketType> result)
			{
				if(result!=null && result.size()>0)
				{
					for(TicketType tt : result)
					{
						ModelTicketType mtt = new ModelTicketType();
						mtt.setTicketType(tt);
						getCombo().getStore().add(new SimpleComboStore<Long>(mtt.getName(), Long.valueOf(tt.getID()), "type"));
					}
					
					getCombo().setSimpleValue(_value);
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void loadGroups()
	{
		// A null result alerts. An empty list adds nothing but still selects the stored value
		// again.
		ServiceProvider.getInstance().getMainService().getGroups(new AsyncCallback<ArrayList<Group>>(){

			@Override
			public void onFailure(Throwable caught)
			{
				AppGlobal.handleRequestException(caught);					
			}

			@Override
			public void onSuccess(ArrayList<Group> result)
			{
				if(result!=null)
				{
					for(Group group : result)
					{
						getCombo().getStore().add(new SimpleComboStore<Long>(group.getName(), Long.valueOf(group.getID()), "group"));
					}
					getCombo().setSimpleValue(_value);
				}
				else
				{
					AppGlobal.alert("Failed to get groups or no groups");
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void loadOrganizations()
	{
		// The value is the organization's id as a Long, and the label is the model's name.
		ServiceProvider.getInstance().getMainService().getOrganizations(new AsyncCallback<ArrayList<ModelOrganization>>(){
			@Override
			public void onFailure(Throwable caught)
			{
				AppGlobal.handleRequestException(caught);					
			}

			@Override
			public void onSuccess(ArrayList<ModelOrganization> result)
			{
				if(result!=null)
				{
					for(ModelOrganization mo : result)
					{
						getCombo().getStore().add(new SimpleComboStore<Long>(mo.getName(), Long.valueOf(mo.getOrganization().getId()), "organization"));
					}
					getCombo().setSimpleValue(_value);
				}
				else
				{
					AppGlobal.alert("Failed to get groups or no groups");
				}
			}
		});
	}


	@Override
	public Object getConditionValue()
	{
		// Returns the selected entry's value, or null when nothing is selected.
		return _combo.getSimpleValue();
	}


	@SuppressWarnings("unchecked")
	@Override
	public void setConditionValue(Object value)
	{
		// _value is recorded first so that a load callback finishing later can still select it.
		_value = value;
		_combo.setSimpleValue(value);
	}


	/**
	 * Gives the anonymous load callbacks access to the combo.
	 */
	private SimpleComboBox2 getCombo()
	{
		return _combo;
	}
}
