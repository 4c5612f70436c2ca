package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelCategorySet;
import com.fentenia.web.client.data.ModelUser;

/**
 * Condition item using a combo of beans (users, categories, sub-categories) paged from the
 * server.
 *
 */
class BeanComboConditionItem extends ConditionItem
{
	private BeanModelComboBox<BeanModelTag> _combo;
	
	public BeanComboConditionItem(Ticket.Property property)
	{
		super(property);
		_combo = ConditionComboBoxFactory.createConditionValueComboBox(property);
		_combo.setWidth(VALUE_FIELD_WIDTH);
		add(_combo);
	}

	/**
	 * The selected ModelUser, ModelCategory or ModelCategorySet.
	 */
	@Override
	public Object getConditionValue()
	{
		return _combo.getBeanValue();
	}

	/**
	 * Shows a stored condition value (a user, category or category set) in the combo.
	 */
	@Override
	public void setConditionValue(Object value)
	{
		_value = value;
		if (value instanceof User)
		{
			ModelUser model = new ModelUser();
			model.setUser((User) value);
			_combo.setBeanValue(model);
		}
		else if (value instanceof TicketCategorySet)
		{
			ModelCategorySet model = new ModelCategorySet();
			model.setTicketCategorySet((TicketCategorySet) value);
			_combo.setBeanValue(model);
		}
		else if (value instanceof TicketCategoryBase)
		{
			ModelCategory model = new ModelCategory();
			model.setTicketCategory((TicketCategoryBase) value);
			_combo.setBeanValue(model);
		}
	}
}
