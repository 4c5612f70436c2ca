package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.fentenia.web.client.AppGlobal;

import java.util.Date;

/**
 * Which tickets an export takes: all, a period ExportServlet knows by name ("scope"), or the days
 * from one date to another ("from" and "to", yyyy-MM-dd; both days are exported).
 */
public class ExportOptionsPanel extends FormPanel {
	/** The combo's value for a range of dates of the user's choice. */
	public static final String RANGE = "range";

	private SimpleComboBox2<String> _scopeCombo = new SimpleComboBox2<String>();
	private DateField _fromField = new DateField();
	private DateField _toField = new DateField();

	public ExportOptionsPanel() {
		setBodyBorder(false);
		setLabelWidth(60);
		setFieldWidth(150);

		_scopeCombo.setFieldLabel(AppGlobal.getAppConstants().txtExport());
		_scopeCombo.setEditable(false);
		_scopeCombo.add("", AppGlobal.getAppConstants().all());
		_scopeCombo.add("last_24_hours", "Last 24 hours");
		_scopeCombo.add("today", AppGlobal.getAppConstants().today());
		_scopeCombo.add("yesterday", "Yesterday");
		_scopeCombo.add("last_7_days", AppGlobal.getAppConstants().last7Days());
		_scopeCombo.add("last_30_days", AppGlobal.getAppConstants().last30Days());
		_scopeCombo.add(RANGE, AppGlobal.getAppConstants().customize() + "...");
		_scopeCombo.setSimpleValue("");
		add(_scopeCombo);

		_fromField.setFieldLabel(AppGlobal.getAppConstants().from());
		_toField.setFieldLabel(AppGlobal.getAppConstants().to());
		add(_fromField);
		add(_toField);
		showRange(false);

		_scopeCombo.addSelectionChangedListener(new SelectionChangedListener<SimpleComboStore<String>>() {
			public void selectionChanged(SelectionChangedEvent<SimpleComboStore<String>> se) {
				showRange(RANGE.equals(_scopeCombo.getSimpleValue()));
			}
		});
	}

	private void showRange(boolean visible) {
		_fromField.setVisible(visible);
		_toField.setVisible(visible);
	}

	/**
	 * A range needs both dates, the first not after the second.
	 */
	public boolean validate() {
		if (!RANGE.equals(_scopeCombo.getSimpleValue())) {
			return true;
		}
		if (!Query.isRange(_fromField.getValue(), _toField.getValue())) {
			AppGlobal.alert(AppGlobal.getAppConstants().from() + " / " + AppGlobal.getAppConstants().to());
			return false;
		}
		return true;
	}

	/**
	 * The parameters ExportServlet reads: none for all tickets.
	 */
	public String getQueryString() {
		return Query.queryString(_scopeCombo.getSimpleValue(), _fromField.getValue(), _toField.getValue());
	}

	/**
	 * The rules of the options, apart from the widgets.
	 */
	public static class Query {
		static boolean isRange(Date from, Date to) {
			return from != null && to != null && !from.after(to);
		}

		/**
		 * ExportServlet takes tickets created before the start of its "to" day, so the day after the
		 * last day chosen is sent.
		 */
		@SuppressWarnings("deprecation")
		public static String queryString(String scope, Date from, Date to) {
			if (RANGE.equals(scope)) {
				return "from=" + day(from) + "&to=" + day(new Date(to.getYear(), to.getMonth(), to.getDate() + 1));
			}
			return scope == null || scope.length() == 0 ? "" : "scope=" + scope;
		}

		@SuppressWarnings("deprecation")
		private static String day(Date date) {
			int month = date.getMonth() + 1;
			int day = date.getDate();
			return (date.getYear() + 1900) + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
		}
	}
}
