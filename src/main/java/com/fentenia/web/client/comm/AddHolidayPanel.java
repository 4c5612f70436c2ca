/*
 * Shows a form for one holiday: a date, a description and a yearly-repeat checkbox, pre-filled
 * from an optional Holiday. doSubmit validates the form, builds a fresh Holiday from the three
 * fields and sends it to the main service's addHoliday. The result is reported through alerts or
 * through the overridable submitCallback.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Holiday;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.Date;

public class AddHolidayPanel extends LayoutContainer {
	/**
	 * Holiday used only to pre-fill the form; getHoliday never reads it.
	 */
	private Holiday holiday;
	private DateField dateField;
	private TextArea descArea;
	private CheckBox chkRepeat;
	public AddHolidayPanel() { this(null);}
	public AddHolidayPanel(Holiday holiday) {
		this.holiday = holiday;
		this.setStyleAttribute("padding", "3px");

		FormPanel p = new FormPanel();
		p.setHeaderVisible(false);
		p.setBorders(false);
		p.setStyleAttribute("backgroundColor", "white");
		p.setFieldWidth(300);

		dateField = new DateField();
		dateField.setFieldLabel(AppGlobal.getAppConstants().date());

		descArea = new TextArea();
		descArea.setFieldLabel(AppGlobal.getAppConstants().labelDescription());

		chkRepeat = new CheckBox();
		chkRepeat.setLabelSeparator("&nbsp;");
		chkRepeat.setFieldLabel("");
		chkRepeat.setBoxLabel(AppGlobal.getAppConstants().repeatYearly());

		p.add(dateField);
		p.add(descArea);
		p.add(chkRepeat);

		this.add(p);

		initData();
	}

	private void initData() {
		if(holiday == null) return;
		this.dateField.setValue(holiday.getDate());
		this.descArea.setValue(holiday.getDescription());
		this.chkRepeat.setValue(holiday.isRepeat());
	}

	/**
	 * Returns null when the date is missing; only the date, description and repeat flag are copied
	 * into the new Holiday.
	 */
	public Holiday getHoliday() {
		if(!checkFields()) return null;
		Holiday holiday = new Holiday();
		holiday.setDate(this.dateField.getValue());
		holiday.setDescription(this.descArea.getValue());
		holiday.setRepeat(this.chkRepeat.getValue());
		return holiday;
	}

	public void doSubmit() {
		Holiday holiday = getHoliday();
		if (holiday == null) return;
		ServiceProvider.getInstance().getMainService().addHoliday(holiday,
				new AsyncCallback<Holiday>() {
					public void onFailure(Throwable throwable) {
						String message = throwable.getMessage();
						// The server reports a duplicate through the exception message
						// "holiday_exists". That case gets its own alert, and every other failure
						// goes to the generic handler.
						if ("holiday_exists".equals(message)) {
							AppGlobal.alert("Holiday already exists.");
							return;
						}
						AppGlobal.handleRequestException(throwable);
					}

					public void onSuccess(Holiday holiday) {
						if (holiday != null) {
							submitCallback();
						} else {
							AppGlobal.alert(AppGlobal.getAppConstants()
									.addFailed());
						}
					}
				});
	}

	/**
	 * Hook for subclasses, called only after the service returns a non-null Holiday.
	 */
	protected void submitCallback() {}

	/**
	 * Only the date is required; an empty description is accepted.
	 */
	private boolean checkFields() {
		Date date = this.dateField.getValue();
		if(date == null) {
			AppGlobal.alert("Date required.");
			return false;
		}
		return true;
	}
}
