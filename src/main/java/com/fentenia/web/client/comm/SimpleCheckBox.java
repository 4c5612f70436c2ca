package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.form.CheckBox;

/**
 * A CheckBox that carries the value it stands for (a column key, say), read back through
 * getSimpleValue.
 */
public class SimpleCheckBox<T> extends CheckBox
{
	private T _simpleValue;

	public SimpleCheckBox(T simpleValue)
	{
		_simpleValue = simpleValue;
	}

	public T getSimpleValue()
	{
		return _simpleValue;
	}
}
