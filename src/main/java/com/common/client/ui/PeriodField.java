package com.common.client.ui;

import com.extjs.gxt.ui.client.event.FieldEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.form.NumberField;

/**
 * A period typed as a number of units (an auto-refresh interval, say). A change, or apply, hands
 * the number to doUpdate; clearing the field calls doReset first.
 */
public abstract class PeriodField extends HorizontalPanel {

	public enum Unit {
		SECOND(1000L), MINUTE(60 * 1000L), HOUR(60 * 60 * 1000L);

		private final long _ms;

		private Unit(long ms) {
			_ms = ms;
		}

		/** number units in milliseconds. */
		public int calcMs(int number) {
			return (int) (number * _ms);
		}
	}

	private Unit _unit;
	private NumberField _numberField = new NumberField();

	public PeriodField(Unit unit) {
		_unit = unit;
		_numberField.setPropertyEditorType(Integer.class);
		_numberField.setAllowDecimals(false);
		_numberField.setAllowNegative(false);
		_numberField.setWidth(40);
		_numberField.addListener(Events.Change, new Listener<FieldEvent>() {
			public void handleEvent(FieldEvent be) {
				apply();
			}
		});
		add(_numberField);
		add(new Html("&nbsp;" + unit.name().toLowerCase()));
	}

	public void apply() {
		Number value = _numberField.getValue();
		if (value == null) {
			doReset();
		}
		doUpdate(value == null ? 0 : value.intValue(), _unit);
	}

	protected abstract void doReset();

	protected abstract void doUpdate(int number, Unit unit);
}
