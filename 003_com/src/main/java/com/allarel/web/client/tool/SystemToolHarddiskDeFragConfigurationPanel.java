/*
 * Builds a form for the defragmenter's drive letter and switches, and turns it into a
 * TaskHarddiskDefrag. The constructor fills and preselects the volume combo and labels the check
 * boxes, then adds them under a hint and lays the panel out. The Task constructor then loads an
 * existing defrag task through setTask. checkFields only tests that a drive is selected, and
 * getTask copies the widget values into a new HarddiskDefragmenterTool attached to the task.
 */
package com.allarel.web.client.tool;

import com.allarel.task.Task;
import com.allarel.task.TaskHarddiskDefrag;
import com.allarel.web.client.AppGlobal;
import com.allarel.web.client.DesktopConstants;
import com.allarel.web.client.MapComboBox;
import com.allarel.web.common.HarddiskDefragmenterTool;
import com.extjs.gxt.ui.client.Style.HorizontalAlignment;
import com.extjs.gxt.ui.client.widget.HorizontalPanel;
import com.extjs.gxt.ui.client.widget.VerticalPanel;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.LabelField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;

/**
 * Options Configuration Panel for HarddiskDefragmenter System Tool.
 */
public class SystemToolHarddiskDeFragConfigurationPanel extends
		SystemToolConfigurationPanel {

	/**
	 * Keys are drive-letter strings such as "c:", taken from VOLUMN_LIST, rather than indexes.
	 */
	private MapComboBox<String> _harddiskVolume = new MapComboBox<String>();

	private CheckBox _verboseModeChk = new CheckBox();
	private CheckBox _analyzeVolumeChk = new CheckBox();
	private CheckBox _forceDefragmentationChk = new CheckBox();

	/**
	 * Holds 24 drive letters, c: to z:, which are paired by position with the names in
	 * DISPLAY_VOLUME.
	 */
	private static final String[] VOLUMN_LIST = { "c:", "d:", "e:", "f:", "g:",
			"h:", "i:", "j:", "k:", "l:", "m:", "n:", "o:", "p:", "q:", "r:",
			"s:", "t:", "u:", "v:", "w:", "x:", "y:", "z:" };

	@Override
	public boolean checkFields() {
		// Because initOptionFields preselects c:, this normally passes; a failure returns false
		// without showing any message.
		if (_harddiskVolume.getSelectedValue() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Task getTask() {
		TaskHarddiskDefrag task = new TaskHarddiskDefrag();
		task.setTaskName(AppGlobal.getConstants().hard_disk_defragment());
		task.setToolName(AppGlobal.getConstants().hard_disk_defragment());

		HarddiskDefragmenterTool tool = new HarddiskDefragmenterTool();
		tool.setAnalyzeDefragmentationLevel(_analyzeVolumeChk.getValue());
		tool.setVerboseMode(_verboseModeChk.getValue());
		tool.setForceDefragmentation(_forceDefragmentationChk.getValue());
		// The volume is stored as the drive-letter string, for example "d:" for the second listed
		// name.
		tool.setVolume(_harddiskVolume.getSelectedValue());
		task.setSystemTool(tool);

		return task;
	}

	@Override
	public int getW() {
		return 600;
	}

	@Override
	public int getH() {
		return 300;
	}

	/**
	 * Constructs a new harddisk defragmentation configuration panel.
	 */
	public SystemToolHarddiskDeFragConfigurationPanel() {
		super();

		// The size matches the values returned by getW and getH.
		this.setSize(600, 300);
		this.setFrame(true);

		this.initOptionFields();

		this.initLayout();

		this.layout();
	}

	/**
	 * Constructs a new harddisk defragmentation configuration panel with the
	 * specified task.
	 * 
	 * @param task
	 *            the task to show
	 */
	public SystemToolHarddiskDeFragConfigurationPanel(Task task) {
		this();

		// Any other task type leaves the form at its defaults, with c: selected.
		if (task instanceof TaskHarddiskDefrag) {
			setTask((TaskHarddiskDefrag) task);
		}
	}

	public void setTask(TaskHarddiskDefrag task) {
		HarddiskDefragmenterTool tool = task.getSystemTool();
		this._analyzeVolumeChk.setValue(tool.isAnalyzeDefragmentationLevel());
		this._forceDefragmentationChk.setValue(tool.isForceDefragmentation());
		this._verboseModeChk.setValue(tool.isVerboseMode());
		this._harddiskVolume.setSelectedValue(tool.getVolume());
	}

	/**
	 * Initializes option fields.
	 */
	private void initOptionFields() {
		// Harddisk Volume
		_harddiskVolume.setFieldLabel(AppGlobal.getConstants().volume());
		// The i-th display name gets the i-th drive letter, so the third name maps to "e:"; if
		// DISPLAY_VOLUME had more than 24 entries, the loop would run past VOLUMN_LIST and throw.
		int i = 0;
		for (String d : DISPLAY_VOLUME) {
			_harddiskVolume.addContent(VOLUMN_LIST[i++], d);
		}
		_harddiskVolume.setSelectedValue(VOLUMN_LIST[0]);
		_harddiskVolume.setForceSelection(true);

		// Option check boxes
		this._verboseModeChk.setHideLabel(true);
		this._verboseModeChk
				.setBoxLabel(AppGlobal.getConstants().verbose_mode());
		this._analyzeVolumeChk.setHideLabel(true);
		this._analyzeVolumeChk.setBoxLabel(AppGlobal.getConstants()
				.just_analyze());
		this._forceDefragmentationChk.setHideLabel(true);
		this._forceDefragmentationChk.setBoxLabel(DesktopConstants.INSTANCE
				.force_defragmentation());
	}

	/**
	 * Initializes HardDisk configuration layout.
	 */
	private void initLayout() {
		FormLayout harddiskCheckLayout = new FormLayout();
		harddiskCheckLayout.setLabelWidth(100);
		harddiskCheckLayout.setDefaultWidth(50);
		this.setLayout(harddiskCheckLayout);

		LabelField hintTitle = new LabelField();
		hintTitle
				.setText(AppGlobal
						.getConstants()
						.configure_the_options_for_defragmentation_of_the_disk());
		hintTitle.setStyleName("systemToolHintLabel");
		HorizontalPanel hintTitlePanel = new HorizontalPanel();
		hintTitlePanel.add(hintTitle);
		this.add(hintTitlePanel);

		this.add(_harddiskVolume);

		VerticalPanel optionsPanel = new VerticalPanel();
		optionsPanel.setBorders(false);
		optionsPanel.setStyleName("systemToolCheckBoxPanel");
		optionsPanel.setSpacing(10);
		optionsPanel.add(_verboseModeChk);
		optionsPanel.add(_analyzeVolumeChk);
		optionsPanel.add(_forceDefragmentationChk);
		// Keeps the check boxes aligned to the left under the volume combo.
		optionsPanel.setHorizontalAlign(HorizontalAlignment.LEFT);

		this.add(optionsPanel);
	}
}
