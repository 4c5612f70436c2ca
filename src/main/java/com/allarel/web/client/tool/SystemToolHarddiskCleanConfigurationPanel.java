/*
 * Shows the hard disk clean-up tool as a heading over a grid of the places it cleans, three labels
 * per row, with nothing for the user to set. checkFields therefore always passes, and getTask
 * returns a TaskHarddiskClean whose task and tool names are the localized clean-up title.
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

public class SystemToolHarddiskCleanConfigurationPanel extends SystemToolConfigurationPanel {
    /**
     * Built once, when the class is initialized, from the localized constants. Its sixteen entries
     * fill the three-column table in init as five full rows and one row holding a single label.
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
            AppGlobal.getConstants().webclient_and_webpublisher_cache()
    };

    private ContentPanel _choosePanel = new ContentPanel();

    public SystemToolHarddiskCleanConfigurationPanel() {
        setFrame(true);
        // The 720 by 420 size is repeated in getW and getH, and auto scrolling shows any rows that
        // do not fit.
        setSize(720, 420);
        setScrollMode(Style.Scroll.AUTO);
        init();
        buildUI();
        layout();
    }

    private void init() {
        // Three columns, so labels wrap to a new row after every third entry in CLEAN_UP_PLACES.
        TableLayout tableLayout = new TableLayout(3);
        tableLayout.setCellSpacing(10);
        tableLayout.setCellPadding(10);
        _choosePanel.setLayout(tableLayout);
        _choosePanel.setHeaderVisible(true);
        _choosePanel.setHeadingHtml(DesktopConstants.INSTANCE.hard_disk_clean_heading());
        _choosePanel.setBodyBorder(false);
        _choosePanel.setBorders(false);

        for (String place : CLEAN_UP_PLACES) {
            // Plain labels, so the list only informs the user; getTask reads no choice from it.
            LabelField field = new LabelField(place);
            _choosePanel.add(field);
        }
    }

    private void buildUI() {
        add(_choosePanel);
    }

    @Override
    public boolean checkFields() {
        // No input to validate on this form.
        return true;
    }

    @Override
    public Task getTask() {
        TaskHarddiskClean taskHarddiskClean = new TaskHarddiskClean();
        taskHarddiskClean.setTaskName(AppGlobal.getConstants().cleanup_hard_drive());
        taskHarddiskClean.setToolName(AppGlobal.getConstants().cleanup_hard_drive());
        return taskHarddiskClean;
    }

    @Override
    public int getW() {
        return 720;
    }

    @Override
    public int getH() {
        return 420;
    }
}
