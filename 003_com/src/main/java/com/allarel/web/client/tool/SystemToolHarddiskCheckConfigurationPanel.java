/*
 * Builds a form for choosing the volume and switches of a disk check, and turns it into a
 * TaskHarddiskCheck. The constructor fills the volume combo and the check box labels, lays them
 * out under a hint, then renders the panel. The Task constructor then copies an existing task's
 * options into those widgets through setTask. Callers are expected to run checkFields, which
 * rejects a missing volume, before getTask reads the widgets into a new task.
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

/**
 * Options Configuration Panel for Harddisk Check System Tool.
 */
public class SystemToolHarddiskCheckConfigurationPanel extends
		SystemToolConfigurationPanel {

	/**
	 * Volume keys are integers: 0 selects all volumes, and 1 onward follow the order of
	 * DISPLAY_VOLUME.
	 */
	private MapComboBox<Integer> _harddiskVolume = new MapComboBox<Integer>();
	private CheckBox _verboseMode = new CheckBox();
	private CheckBox _fixError = new CheckBox();
	private CheckBox _quickCheck = new CheckBox();

	/**
	 * The width and height reported here match the 600 by 300 size set in the constructor.
	 */
	@Override
	public int getW() {
		return 600;
	}

	@Override
	public int getH() {
		return 300;
	}

	/**
	 * Constructs a new harddisk check configuration panel.
	 */
	public SystemToolHarddiskCheckConfigurationPanel() {
		super();

		this.setSize(600, 300);
		this.setFrame(true);

		// Fields are labelled and filled first so that initLayout adds finished widgets; layout()
		// then renders them.
		this.initOptionFields();

		this.initLayout();

		this.layout();
	}

	/**
	 * Constructs a new harddisk check configuration panel with the specified
	 * task.
	 * 
	 * @param task
	 *            the task to show
	 */
	public SystemToolHarddiskCheckConfigurationPanel(Task task) {
		this();

		// Any other task type leaves the form at its defaults, with no volume selected.
		if (task instanceof TaskHarddiskCheck) {
			setTask((TaskHarddiskCheck) task);
		}
	}

	/**
	 * Copies the task's options into the form; the stored volume index picks the combo entry with
	 * that key.
	 */
	public void setTask(TaskHarddiskCheck task) {
		HarddiskCheckTool options = task.getHarddiskCheckTool();

		this._harddiskVolume.setSelectedValue(options.getVolumeIndex());
		this._fixError.setValue(options.isFixErrors());
		this._quickCheck.setValue(options.isQuickCheck());
		this._verboseMode.setValue(options.isVerboseMode());
	}

	/**
	 * Initializes option fields.
	 */
	private void initOptionFields() {
		// Harddisk Volume
		_harddiskVolume.setFieldLabel(AppGlobal.getConstants().volume());
		_harddiskVolume.addContent(0, AppGlobal.getConstants().all());
		// Keys start at 1 because 0 is taken by the "all" entry; for example, the second
		// DISPLAY_VOLUME name gets key 2.
		int i = 1;
		for (String d : DISPLAY_VOLUME) {
			_harddiskVolume.addContent(i++, d);
		}
		_harddiskVolume.setForceSelection(true);

		// Option check boxes
		this._fixError.setBoxLabel(DesktopConstants.INSTANCE
				.fix_error_on_disk());
		this._quickCheck.setBoxLabel(DesktopConstants.INSTANCE
				.quick_check());
		this._verboseMode.setBoxLabel(DesktopConstants.INSTANCE
				.verbose_mode());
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
		hintTitle.setText(AppGlobal.getConstants()
				.configure_the_options_to_check_the_disk());
		hintTitle.setStyleName("systemToolHintLabel");
		HorizontalPanel hintTitlePanel = new HorizontalPanel();
		hintTitlePanel.add(hintTitle);
		this.add(hintTitlePanel);

		this.add(_harddiskVolume);

		VerticalPanel optionsPanel = new VerticalPanel();
		optionsPanel.setBorders(false);
		optionsPanel.setStyleName("systemToolCheckBoxPanel");
		optionsPanel.setSpacing(10);

		optionsPanel.add(_verboseMode);
		optionsPanel.add(_fixError);
		optionsPanel.add(_quickCheck);
		this.add(optionsPanel);
	}

	@Override
	public boolean checkFields() {
		// No volume is chosen by default, so this fails until the user picks one or setTask has
		// set one.
		if (_harddiskVolume.getSelectedValue() == null) {
			MessageBox.alert(AppGlobal.getConstants().warning(),
					AppGlobal.getMessages().please_select_hard_disk_volume(), null);
			return false;
		}

		return true;
	}

	@Override
	public Task getTask() {
		// Each call builds a fresh task with a fixed name, so repeated calls return separate
		// objects.
		TaskHarddiskCheck task = new TaskHarddiskCheck("Hard Disk Check");
		task.setTaskName("Hard Disk Check");

		HarddiskCheckTool tool = new HarddiskCheckTool();
		tool.setFixErrors(_fixError.getValue());
		tool.setQuickCheck(_quickCheck.getValue());
		tool.setVolumeIndex(_harddiskVolume.getSelectedValue());
		tool.setVerboseMode(_verboseMode.getValue());
		task.setHarddiskCheckTool(tool);

		return task;
	}
}
