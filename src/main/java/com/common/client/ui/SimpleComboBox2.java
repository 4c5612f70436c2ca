package com.common.client.ui;

import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.ComboBox;

/**
 * A ComboBox over SimpleComboStore entries, read and set by the values they stand for.
 */
public class SimpleComboBox2<T> extends ComboBox<SimpleComboStore<T>>
{
	public SimpleComboBox2()
	{
		setStore(new ListStore<SimpleComboStore<T>>());
		setTriggerAction(TriggerAction.ALL);
	}

	/** The value of the selected entry, or null. */
	public T getSimpleValue()
	{
		SimpleComboStore<T> selected = getValue();
		return selected == null ? null : selected.getValue();
	}

	/** Selects the entry that stands for value; clears the combo when none does. */
	public void setSimpleValue(T value)
	{
		setValue(findStore(value));
	}

	public SimpleComboStore<T> findStore(T value)
	{
		ListStore<SimpleComboStore<T>> store = getStore();
		for (int i = 0; store != null && i < store.getCount(); i++)
		{
			SimpleComboStore<T> item = store.getAt(i);
			T v = item.getValue();
			if (v == null ? value == null : v.equals(value))
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Adds an entry of the value shown under the label.
	 */
	public void add(T value, String label)
	{
		getStore().add(new SimpleComboStore<T>(label, value, getDisplayField()));
	}
}
