package com.allarel.inventory;

import com.allarel.task.TaskTriggerData;
import com.allarel.web.client.SchedulerSettingsPanel;
import com.extjs.gxt.ui.client.widget.form.Radio;

/**
 * Adds a cancel choice to the running-mode group. getTriggerData returns null for that choice, so
 * callers must handle null.
 */
public class ScanSchedulerSettingsPanel extends SchedulerSettingsPanel {
    private Radio cancelScheduleRadio = new Radio();

    public ScanSchedulerSettingsPanel() {
        super();
        cancelScheduleRadio.setBoxLabel("Cancel Scan Schedule");
        _runningModeRadioGroup.add(cancelScheduleRadio);
    }

    public TaskTriggerData getTriggerData() {
        if (cancelScheduleRadio == _runningModeRadioGroup.getValue()) {
            return null;
        } else if (_runNowRadio == _runningModeRadioGroup.getValue()) {
            return TaskTriggerData.NOW;
        } else {
            return _schedulerSettingBox.getTriggerData();
        }
    }
}
