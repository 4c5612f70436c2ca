/*
 * Edits a weekly work schedule as seven pairs of a worked-day check box and a time-span field,
 * indexed 0 for Sunday to 6 for Saturday. The constructor builds the pairs and fills them when
 * MainService returns the stored schedule. getWorkTime turns the checked days into the text that
 * WorkTime.setWorkTime takes, and doSubmit sends it to saveWorkTime, calling the empty
 * submitCallback hook only when a stored schedule comes back.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.WorkTime;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

/**
 * The work hours of the customer: for each day of the week whether it is worked, and its span
 * as "hh:mm-hh:mm". Loaded with MainService.getWorkTime and stored with saveWorkTime.
 */
public class WorkTimePanel extends FormPanel
{
	private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	/**
	 * Hours take one or two digits from 0 to 24 and minutes two digits from 00 to 59, so
	 * "9:30-17:00" and "09:00-24:00" both match.
	 */
	private static final String SPAN = "([01]?\\d|2[0-4]):[0-5]\\d-([01]?\\d|2[0-4]):[0-5]\\d";

	private CheckBox[] _worked = new CheckBox[7];
	private TextField<String>[] _spans = new TextField[7];

	@SuppressWarnings("unchecked")
	public WorkTimePanel()
	{
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		setLabelWidth(100);
		for (int i = 0; i < 7; i++) {
			_worked[i] = new CheckBox();
			_worked[i].setFieldLabel(DAYS[i]);
			_worked[i].setBoxLabel(AppGlobal.getAppConstants().workTime());
			add(_worked[i]);
			_spans[i] = new TextField<String>();
			_spans[i].setHideLabel(true);
			_spans[i].setRegex(SPAN);
			_spans[i].setEmptyText("09:00-17:00");
			add(_spans[i]);
		}
		ServiceProvider.getInstance().getMainService().getWorkTime(new AsyncCallback<WorkTime>() {
			public void onFailure(Throwable throwable) {
				AppGlobal.handleRequestException(throwable);
			}

			public void onSuccess(WorkTime workTime) {
				if (workTime == null) {
					workTime = new WorkTime();
					workTime.resetWorkTime();
				}
				for (int i = 0; i < 7; i++) {
					// Pair i holds day number i + 1, so Sunday is day 1; a day with no entry is
					// shown unchecked with an empty span.
					WorkTime.WorkDayTime day = workTime.getWorkDayTime(i + 1);
					_worked[i].setValue(day != null);
					_spans[i].setValue(day == null ? null : day.toString());
				}
			}
		});
	}

	/**
	 * The work time the fields hold, or null when a worked day has no valid span.
	 */
	public WorkTime getWorkTime()
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			// Boolean.TRUE.equals treats a null check box value as not worked, and the spans of
			// unchecked days are neither checked nor sent.
			if (!Boolean.TRUE.equals(_worked[i].getValue())) {
				continue;
			}
			String span = _spans[i].getValue();
			// The first worked day with a missing or malformed span is marked and ends the build,
			// so later days are not checked.
			if (span == null || !span.trim().matches(SPAN)) {
				_spans[i].markInvalid(AppGlobal.getAppConstants().setWorkhours());
				return null;
			}
			// Example: Monday checked with " 09:00-17:00 " and Tuesday with "8:00-16:30" give
			// "2=09:00-17:00;3=8:00-16:30;".
			text.append(i + 1).append('=').append(span.trim()).append(';');
		}
		WorkTime workTime = new WorkTime();
		workTime.setWorkTime(text.toString());
		return workTime;
	}

	public void doSubmit()
	{
		WorkTime workTime = getWorkTime();
		if (workTime == null) {
			// The bad span is already marked on its field, so nothing is sent.
			return;
		}
		ServiceProvider.getInstance().getMainService().saveWorkTime(workTime, new AsyncCallback<WorkTime>() {
			public void onFailure(Throwable throwable) {
				AppGlobal.handleRequestException(throwable);
			}

			public void onSuccess(WorkTime saved) {
				if (saved != null) {
					submitCallback();
				}
				else {
					AppGlobal.alert(AppGlobal.getAppConstants().saveWorkTimeFailed());
				}
			}
		});
	}

	protected void submitCallback()
	{
	}
}
