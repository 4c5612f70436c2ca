package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.data.Ticket;

/**
 * Condition item using a text field (the subject).
 *
 */
class TextConditionItem extends ConditionItem
{
	private TextField<String> _field;
	
	public TextConditionItem(Ticket.Property property)
	{
		super(property);
		_field = new TextField<String>();
		_field.setWidth(VALUE_FIELD_WIDTH);
		add(_field);
	}

	/**
	 * The text typed, or null when there is none.
	 */
	@Override
	public Object getConditionValue()
	{
		String text = _field.getValue();
		return text == null || text.trim().length() == 0 ? null : text.trim();
	}

	@Override
	public void setConditionValue(Object value)
	{
		_value = value;
		_field.setValue(value == null ? null : value.toString());
	}
}
