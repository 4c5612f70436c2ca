/*
 * Shows a read-only list of the places that disk cleanup covers, and produces a TaskHarddiskClean
 * that carries only its names. The constructor builds the titled grid of labels, adds it to this
 * panel and lays it out. With no input fields, checkFields has nothing to reject, and getTask
 * returns a task with no options taken from the form.
 */
package com.allarel.web.client.tool;

import com.allarel.task.Task;
import com.allarel.task.TaskHarddiskClean;
import com.allarel.web.client.AppGlobal;
import com.allarel.web.client.DesktopConstants;
import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.form.LabelField;
import com.extjs.gxt.ui.client.widget.layout.TableLayout;

/**
 * Options Configuration Panel for Harddisk Clean System Tool.
 */
public class SystemToolHarddiskCleanConfigurationPanel extends
		SystemToolConfigurationPanel {

	@Override
	public int getW() {
		return 720;
	}

	@Override
	public int getH() {
		return 420;
	}

	/**
	 * Places to clean up.
	 */
	public static final String[] CLEAN_UP_PLACES = {
			AppGlobal.getConstants().active_setup_temp_folders(),
			AppGlobal.getConstants().content_indexer_cleaner(),
			AppGlobal.getConstants().downloaded_program_files(),
			AppGlobal.getConstants().internet_cache_files(),
			AppGlobal.getConstants().memory_dump_files(),
			AppGlobal.getConstants().office_setup_files(),
			AppGlobal.getConstants().offline_files(),
			AppGlobal.getConstants().offline_pages_files(),
			AppGlobal.getConstants().old_chkdsk_files(),
			AppGlobal.getConstants().recycle_bin(),
			AppGlobal.getConstants().remote_desktop_cache_files(),
			AppGlobal.getConstants().setup_log_files(),
			AppGlobal.getConstants().system_restore(),
			AppGlobal.getConstants().temporary_files(),
			AppGlobal.getConstants().temporary_offline_files(),
			AppGlobal.getConstants().webclient_and_webpublisher_cache() };

	private ContentPanel _choosePanel = new ContentPanel();

	/**
	 * Constructs a new harddisk clean configuration panel.
	 */
	public SystemToolHarddiskCleanConfigurationPanel() {
		super();

		this.setFrame(true);
		this.setSize(720, 420);
		// Scrollbars appear when the content exceeds the panel's size.
		this.setScrollMode(Style.Scroll.AUTO);

		this.initChoosePanel();

		this.initLayout();

		this.layout();
	}

	private void initChoosePanel() {
		// Three columns: the 16 places fill five full rows, plus a sixth row that holds only the
		// last one.
		TableLayout chooseLayout = new TableLayout(3);
		chooseLayout.setCellSpacing(10);
		chooseLayout.setCellPadding(10);
		this._choosePanel.setLayout(chooseLayout);
		_choosePanel.setHeaderVisible(true);
		_choosePanel.setHeading(DesktopConstants.INSTANCE
				.hard_disk_clean_heading());
		_choosePanel.setBodyBorder(false);
		_choosePanel.setBorders(false);

		for (String p : CLEAN_UP_PLACES) {
			_choosePanel.add(new LabelField(p));
		}
	}

	/**
	 * Initializes HardDisk configuration layout.
	 */
	private void initLayout() {
		this.add(_choosePanel);
	}

	@Override
	public boolean checkFields() {

		return true;
	}

	@Override
	public Task getTask() {
		TaskHarddiskClean task = new TaskHarddiskClean();

		// The task name and the tool name share the same localized text; no per-place choice is
		// recorded.
		task.setTaskName(AppGlobal.getConstants().cleanup_hard_drive());
		task.setToolName(AppGlobal.getConstants().cleanup_hard_drive());

		return task;
	}
}
