package com.allarel.web.client;

import com.allarel.task.TaskTriggerData;
import com.allarel.task.TaskTriggerDataDaily;
import com.allarel.task.TaskTriggerDataOnce;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.form.Time;
import com.extjs.gxt.ui.client.widget.form.TimeField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;

import java.util.Date;

/**
 * When a task runs: at once, or as the schedule box below the choice says (once or every day, from
 * a date at a time of day).
 */
public class SchedulerSettingsPanel extends FormPanel {
	protected RadioGroup _runningModeRadioGroup = new RadioGroup();
	protected Radio _runNowRadio = new Radio();
	protected Radio _scheduleRadio = new Radio();
	protected SchedulerSettingBox _schedulerSettingBox = new SchedulerSettingBox();

	public SchedulerSettingsPanel() {
		setHeaderVisible(false);
		setLayout(new FormLayout());
		_runNowRadio.setBoxLabel("Run Now");
		_scheduleRadio.setBoxLabel("Schedule");
		_runningModeRadioGroup.setHideLabel(true);
		_runningModeRadioGroup.add(_runNowRadio);
		_runningModeRadioGroup.add(_scheduleRadio);
		_runNowRadio.setValue(true);
		add(_runningModeRadioGroup);
		add(_schedulerSettingBox.getDailyCheck());
		add(_schedulerSettingBox.getStartDate());
		add(_schedulerSettingBox.getStartTime());
	}

	public TaskTriggerData getTriggerData() {
		if (_runNowRadio == _runningModeRadioGroup.getValue()) {
			return TaskTriggerData.NOW;
		}
		return _schedulerSettingBox.getTriggerData();
	}

	/**
	 * The schedule's fields: its start date and time, and whether it repeats every day.
	 */
	public static class SchedulerSettingBox {
		private CheckBox _dailyCheck = new CheckBox();
		private DateField _startDate = new DateField();
		private TimeField _startTime = new TimeField();

		public SchedulerSettingBox() {
			_dailyCheck.setBoxLabel("Every day");
			_dailyCheck.setHideLabel(true);
			_startDate.setFieldLabel("Start date");
			_startDate.setValue(new Date());
			_startTime.setFieldLabel("Start time");
			_startTime.setIncrement(30);
		}

		CheckBox getDailyCheck() {
			return _dailyCheck;
		}

		DateField getStartDate() {
			return _startDate;
		}

		TimeField getStartTime() {
			return _startTime;
		}

		/** The trigger of the fields: once, or daily when that is ticked; midnight without a time. */
		public TaskTriggerData getTriggerData() {
			Date start = _startDate.getValue();
			TaskTriggerData data;
			if (Boolean.TRUE.equals(_dailyCheck.getValue())) {
				TaskTriggerDataDaily daily = new TaskTriggerDataDaily();
				daily.setStartDate(start);
				data = daily;
			} else {
				TaskTriggerDataOnce once = new TaskTriggerDataOnce();
				once.setStartDate(start);
				data = once;
			}
			Time time = _startTime.getValue();
			if (time != null) {
				data.setStartTime(new TaskTriggerData.TaskStartTime(time.getHour(), time.getMinutes(), 0));
			}
			return data;
		}
	}
}
