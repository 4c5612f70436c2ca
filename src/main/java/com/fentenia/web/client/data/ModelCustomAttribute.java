/*
 * Wraps one CustomAttribute so that GXT can build a BeanModel whose properties come from these
 * getters. setCustomAttribute must run first, because every column getter reads the wrapped
 * attribute directly. The type comes back as the raw short code, and the default value as whatever
 * Serializable the attribute holds.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.CustomAttribute;

import java.io.Serializable;

/**
 * Grid row wrapper for a CustomAttribute (columns name, type, defaultValue, visibleToUser,
 * required).
 */
public class ModelCustomAttribute implements Serializable, BeanModelTag {

	private CustomAttribute _customAttribute;

	public void setCustomAttribute(CustomAttribute customAttribute) {
		_customAttribute = customAttribute;
	}

	public CustomAttribute getCustomAttribute() {
		return _customAttribute;
	}

	public String getName() {
		return _customAttribute.getName();
	}

	public short getType() {
		return _customAttribute.getType();
	}

	public Serializable getDefaultValue() {
		return _customAttribute.getDefaultValue();
	}

	public boolean getVisibleToUser() {
		return _customAttribute.isVisibleToUser();
	}

	public boolean getRequired() {
		return _customAttribute.isRequired();
	}
}
