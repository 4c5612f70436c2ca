package com.allarel.web.client.tool;

import com.allarel.task.Task;
import com.extjs.gxt.ui.client.widget.form.FormPanel;

/**
 * The settings form of one system tool task: it checks its fields, builds the task and tells the
 * size of the window it needs.
 */
public abstract class SystemToolConfigurationPanel extends FormPanel {

	/** The volumes a tool can work on, shown as C: to Z:. */
	public static final String[] DISPLAY_VOLUME = {
			"C:", "D:", "E:", "F:", "G:", "H:",
			"I:", "J:", "K:", "L:", "M:", "N:",
			"O:", "P:", "Q:", "R:", "S:", "T:",
			"U:", "V:", "W:", "X:", "Y:", "Z:",
	};

	public SystemToolConfigurationPanel() {
		setHeaderVisible(false);
	}

	public abstract boolean checkFields();

	public abstract Task getTask();

	public abstract int getW();

	public abstract int getH();
}
