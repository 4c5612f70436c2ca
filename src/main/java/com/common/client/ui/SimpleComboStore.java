package com.common.client.ui;

import com.extjs.gxt.ui.client.data.BaseModelData;

/**
 * One entry of a SimpleComboBox2: a label shown under the combo's display field and the value it
 * stands for.
 */
public class SimpleComboStore<T> extends BaseModelData
{
	private static final long serialVersionUID = 1L;

	/** The display field a ComboBox reads when none is set. */
	public static final String DEFAULT_FIELD = "text";

	private T _value;

	public SimpleComboStore()
	{
	}

	public SimpleComboStore(String label, T value)
	{
		this(label, value, DEFAULT_FIELD);
	}

	/**
	 * @param property the display field of the combo that shows this entry
	 */
	public SimpleComboStore(String label, T value, String property)
	{
		_value = value;
		set(property, label);
	}

	public T getValue()
	{
		return _value;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof SimpleComboStore))
		{
			return false;
		}
		Object other = ((SimpleComboStore<?>) o).getValue();
		return _value == null ? other == null : _value.equals(other);
	}

	public int hashCode()
	{
		return _value == null ? 0 : _value.hashCode();
	}
}
