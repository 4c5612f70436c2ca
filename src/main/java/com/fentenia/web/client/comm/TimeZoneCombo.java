/*
 * Offers the time zones of AppGlobal.getTimeZoneData in a combo that cannot be typed into and
 * forces a selection. Each entry shows the map's string and holds its TimeZoneData key.
 */
package com.fentenia.web.client.comm;

import com.common.client.data.TimeZoneData;
import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.fentenia.web.client.AppGlobal;

import java.util.Map;

/**
 * The time zones the help desk knows (AppGlobal.getTimeZoneData), under their display names.
 */
public class TimeZoneCombo extends SimpleComboBox2<TimeZoneData> {

	public TimeZoneCombo() {
		setDisplayField("timezone");
		setEditable(false);
		setForceSelection(true);
		// The store is filled once, in the map's iteration order.
		for (Map.Entry<TimeZoneData, String> entry : AppGlobal.getTimeZoneData().entrySet()) {
			getStore().add(new SimpleComboStore<TimeZoneData>(entry.getValue(), entry.getKey(), "timezone"));
		}
	}
}
