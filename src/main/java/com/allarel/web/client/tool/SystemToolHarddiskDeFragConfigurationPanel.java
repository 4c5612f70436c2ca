/*
 * Builds the configuration form for a disk defragmentation task: a drive-letter chooser and three
 * option check boxes. The constructor preselects the first letter, so checkFields passes unless
 * the selection is cleared. getTask copies the form into a HarddiskDefragmenterTool inside a new
 * TaskHarddiskDefrag. setTask does the reverse, pre-filling the form from an existing task.
 */
package com.allarel.web.client.tool;

import com.allarel.task.Task;
import com.allarel.task.TaskHarddiskDefrag;
import com.allarel.web.client.AppGlobal;
import com.allarel.web.client.DesktopConstants;
import com.allarel.web.client.MapComboBox;
import com.allarel.web.common.HarddiskDefragmenterTool;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.VerticalPanel;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.LabelField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;

public class SystemToolHarddiskDeFragConfigurationPanel extends SystemToolConfigurationPanel {
    /**
     * Unlike the check panel, values here are drive-letter strings such as "c:", not indexes.
     */
    private MapComboBox<String> _harddiskVolume = new MapComboBox<String>();
    private CheckBox _verboseModeChk = new CheckBox();
    private CheckBox _analyzeVolumeChk = new CheckBox();
    private CheckBox _forceDefragmentationChk = new CheckBox();

    /**
     * Drive letters paired by position with the inherited DISPLAY_VOLUME labels in init. Its 24
     * entries bound how many labels can be paired.
     */
    private static final String[] VOLUMN_LIST = {
            "c:", "d:", "e:", "f:", "g:", "h:",
            "i:", "j:", "k:", "l:", "m:", "n:",
            "o:", "p:", "q:", "r:", "s:", "t:",
            "u:", "v:", "w:", "x:", "y:", "z:",
    };

    @Override
    public boolean checkFields() {
        // Fails silently, with no alert, when no volume is selected.
        return _harddiskVolume.getSelectedValue() != null;
    }

    @Override
    public Task getTask() {
        TaskHarddiskDefrag task = new TaskHarddiskDefrag();
        task.setTaskName(AppGlobal.getConstants().hard_disk_defragment());
        task.setToolName(AppGlobal.getConstants().hard_disk_defragment());

        final HarddiskDefragmenterTool systemTool = new HarddiskDefragmenterTool();
        systemTool.setAnalyzeDefragmentationLevel(_analyzeVolumeChk.getValue());
        systemTool.setVerboseMode(_verboseModeChk.getValue());
        systemTool.setForceDefragmentation(_forceDefragmentationChk.getValue());
        // Passes the drive-letter string itself, e.g. "c:" for the first entry.
        systemTool.setVolume(_harddiskVolume.getSelectedValue());

        task.setSystemTool(systemTool);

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

    public SystemToolHarddiskDeFragConfigurationPanel() {
        setSize(600, 300);
        setFrame(true);
        init();
        buildUI();
        layout();
    }

    /**
     * A task of any other type, or null, leaves the defaults from the no-argument constructor,
     * including the first drive selected.
     */
    public SystemToolHarddiskDeFragConfigurationPanel(Task task){
    	this();
    	if(task instanceof TaskHarddiskDefrag){
    		setTask ((TaskHarddiskDefrag)task);
    	}
    }
    
    public void setTask(TaskHarddiskDefrag task){
    	HarddiskDefragmenterTool systemTool = task.getSystemTool();
    	_analyzeVolumeChk.setValue(systemTool.isAnalyzeDefragmentationLevel());
        _forceDefragmentationChk.setValue(systemTool.isForceDefragmentation());
        _verboseModeChk.setValue(systemTool.isVerboseMode());
        // A stored volume string not among the VOLUMN_LIST entries added in init matches no entry.
        _harddiskVolume.setSelectedValue(systemTool.getVolume());
    }
    
    private void init() {
        _harddiskVolume.setFieldLabel(AppGlobal.getConstants().volume());
        // Pairs VOLUMN_LIST[i] with DISPLAY_VOLUME[i]. DISPLAY_VOLUME must not be longer than the
        // 24 letters, or indexing VOLUMN_LIST fails.
        for (int i=0; i < DISPLAY_VOLUME.length; i++) {
            _harddiskVolume.addContent(VOLUMN_LIST[i], DISPLAY_VOLUME[i]);
        }
        // Preselecting the first letter gives the form a valid volume before the user chooses one.
        _harddiskVolume.setSelectedValue(VOLUMN_LIST[0]);
        _harddiskVolume.setForceSelection(true);

        // The box labels carry the text, so the form-layout labels on the left are hidden.
        _verboseModeChk.setHideLabel(true);
        _verboseModeChk.setBoxLabel(AppGlobal.getConstants().verbose_mode());

        _analyzeVolumeChk.setHideLabel(true);
        _analyzeVolumeChk.setBoxLabel(AppGlobal.getConstants().just_analyze());

        _forceDefragmentationChk.setHideLabel(true);
        _forceDefragmentationChk.setBoxLabel(DesktopConstants.INSTANCE.force_defragmentation());

    }

    private void buildUI() {
        FormLayout layout = new FormLayout();
        layout.setLabelWidth(100);
        layout.setDefaultWidth(50);
        setLayout(layout);

        LabelField label = new LabelField();
        label.setValue(AppGlobal.getConstants().configure_the_options_for_defragmentation_of_the_disk());
        label.setStyleName("systemToolHintLabel");
        HorizontalPanel hintPanel = new HorizontalPanel();
        hintPanel.add(label);
        add(hintPanel);

        add(_harddiskVolume);

        VerticalPanel panel = new VerticalPanel();
        panel.setBorders(false);
        panel.setStyleName("systemToolCheckBoxPanel");
        panel.setSpacing(10);
        panel.add(_verboseModeChk);
        panel.add(_analyzeVolumeChk);
        panel.add(_forceDefragmentationChk);
        // Left alignment keeps the three check boxes lined up under one another in the form.
        panel.setHorizontalAlign(Style.HorizontalAlignment.LEFT);

        add(panel);
    }
}
