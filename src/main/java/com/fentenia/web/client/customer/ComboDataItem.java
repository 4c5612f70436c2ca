package com.fentenia.web.client.customer;

/**
 * One kind of entry a ComboBoxCallback lists: the bean class and the field its typed text
 * is matched against.
 */
public class ComboDataItem
{
	private String _field;
	private Class<?> _beanClass;

	public ComboDataItem(String field, Class<?> beanClass)
	{
		_field = field;
		_beanClass = beanClass;
	}

	public String getField()
	{
		return _field;
	}

	public Class<?> getBeanClass()
	{
		return _beanClass;
	}
}
