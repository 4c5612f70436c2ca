/*
 * Wraps one Holiday as a GXT bean so that its date, description and repeat flag become grid
 * properties. setHoliday must come first, because each getter reads the wrapped holiday.
 */
package com.fentenia.web.client.data;

import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.fentenia.data.Holiday;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.AppGlobal.DateFormat;

import java.io.Serializable;

/**
 * Grid row wrapper for a Holiday (columns date, description, repeat).
 */
public class ModelHoliday implements Serializable, BeanModelTag {

	private Holiday _holiday;

	public void setHoliday(Holiday holiday) {
		_holiday = holiday;
	}

	public Holiday getHoliday() {
		return _holiday;
	}

	/**
	 * A null date gives an empty cell. Otherwise the date is formatted by AppGlobal.formatDate
	 * with the date-only YMD pattern.
	 */
	public String getDate() {
		return _holiday.getDate() == null ? "" : AppGlobal.formatDate(_holiday.getDate(), DateFormat.YMD);
	}

	public String getDescription() {
		return _holiday.getDescription();
	}

	public boolean getRepeat() {
		return _holiday.isRepeat();
	}
}
