/*
 * Builds the configuration form for a hard disk check task: a volume chooser and three option
 * check boxes. The form can be pre-filled from an existing TaskHarddiskCheck through setTask.
 * checkFields requires a volume, and getTask turns the current form values into a new
 * TaskHarddiskCheck holding a HarddiskCheckTool.
 */
package com.allarel.web.client.tool;

import com.allarel.task.Task;
import com.allarel.task.TaskHarddiskCheck;
import com.allarel.web.client.AppGlobal;
import com.allarel.web.client.DesktopConstants;
import com.allarel.web.client.MapComboBox;
import com.allarel.web.common.HarddiskCheckTool;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.MessageBox;
import com.extjs.gxt.ui.client.widget.VerticalPanel;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.LabelField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;

public class SystemToolHarddiskCheckConfigurationPanel extends SystemToolConfigurationPanel {
    private MapComboBox<Integer> _harddiskVolume = new MapComboBox<Integer>();
    private CheckBox _verboseMode = new CheckBox();
    private CheckBox _fixError = new CheckBox();
    private CheckBox _quickCheck = new CheckBox();

    public SystemToolHarddiskCheckConfigurationPanel() {
        setSize(600, 300);
        setFrame(true);
        init();
        buildUI();
        layout();
    }

    /**
     * Any task that is not a TaskHarddiskCheck, including null, is ignored, leaving the form with
     * its defaults.
     */
    public SystemToolHarddiskCheckConfigurationPanel(Task task){
    	this();
    	if(task instanceof TaskHarddiskCheck){
    		setTask((TaskHarddiskCheck)task);
    	}
    	
    }
    
    /**
     * The volume is selected by its stored index, so an index outside the values added in init
     * matches no entry.
     */
    public void setTask(TaskHarddiskCheck task){
    	HarddiskCheckTool tool = task.getHarddiskCheckTool();
    	_harddiskVolume.setSelectedValue(tool.getVolumeIndex());
    	_fixError.setValue(tool.isFixErrors());
    	_quickCheck.setValue(tool.isQuickCheck());
    	_verboseMode.setValue(tool.isVerboseMode());
    }

    private void init() {
        _harddiskVolume.setFieldLabel(AppGlobal.getConstants().volume());
        // Value 0 stands for all volumes. Each inherited DISPLAY_VOLUME entry follows with a value
        // one above its array position, e.g. the second entry gets value 2.
        _harddiskVolume.addContent(0, AppGlobal.getConstants().all());
        int i = 1;
        for (String str : DISPLAY_VOLUME) {
            _harddiskVolume.addContent(i++, str);
        }
        // Forcing selection keeps typed text from becoming a value outside the entries added
        // above.
        _harddiskVolume.setForceSelection(true);

        _fixError.setBoxLabel(DesktopConstants.INSTANCE.fix_error_on_disk());
        _quickCheck.setBoxLabel(DesktopConstants.INSTANCE.quick_check());
        _verboseMode.setBoxLabel(DesktopConstants.INSTANCE.verbose_mode());
    }

    private void buildUI() {
        FormLayout layout = new FormLayout();
        layout.setLabelWidth(100);
        layout.setDefaultWidth(50);
        setLayout(layout);

        LabelField label = new LabelField();
        label.setValue(AppGlobal.getConstants().configure_the_options_to_check_the_disk());
        label.setStyleName("systemToolHintLabel");
        HorizontalPanel hintPanel = new HorizontalPanel();
        hintPanel.add(label);
        add(hintPanel);

        add(_harddiskVolume);

        VerticalPanel panel = new VerticalPanel();
        panel.setBorders(false);
        panel.setStyleName("systemToolCheckBoxPanel");
        panel.setSpacing(10);
        panel.add(_verboseMode);
        panel.add(_fixError);
        panel.add(_quickCheck);
        add(panel);
    }

    @Override
    public boolean checkFields() {
        // Nothing is preselected in init, so a fresh form fails this check until the user picks a
        // volume; the alert explains why false is returned.
        if (_harddiskVolume.getSelectedValue() == null) {
            MessageBox.alert(AppGlobal.getConstants().warning(), AppGlobal.getMessages().please_select_hard_disk_volume(), null);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Task getTask() {
        // The fixed name is passed both to the constructor and to setTaskName.
        TaskHarddiskCheck task = new TaskHarddiskCheck("Hard Disk Check");
        task.setTaskName("Hard Disk Check");
        HarddiskCheckTool checkTool = new HarddiskCheckTool();
        checkTool.setFixErrors(_fixError.getValue());
        checkTool.setQuickCheck(_quickCheck.getValue());
        // Stores the chosen index, with 0 meaning all volumes, as set up in init.
        checkTool.setVolumeIndex(_harddiskVolume.getSelectedValue());
        checkTool.setVerboseMode(_verboseMode.getValue());
        task.setHarddiskCheckTool(checkTool);
        return task;
    }

    @Override
    public int getW() {
        // Matches the width passed to setSize in the constructor; keep the two in step.
        return 600;
    }

    @Override
    public int getH() {
        return 300;
    }
}
