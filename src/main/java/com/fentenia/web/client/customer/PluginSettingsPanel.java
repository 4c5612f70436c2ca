/*
 * Builds a settings form for an embeddable feedback button: its text, which side of the page it
 * sits on, and which ticket fields the feedback form should ask for. The constructor adds the text
 * field and the side radios, then asks the ticket service for all custom attributes, passing this
 * panel to the callback. The priority, category and attribute checkboxes and the fieldset are
 * reachable only through the package-private static accessors, so they stay null or empty until
 * code sets them. generateCode reads the current values and returns a script tag that adds a
 * fixed-position link to the portal.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.Radio;
import com.extjs.gxt.ui.client.widget.form.RadioGroup;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.data.CustomAttribute;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback widget of the support portal for another web site: the label and side of its
 * button and the extra ticket fields its form asks for (priority, category, custom attributes
 * visible to users, loaded by FeedbackFormFieldsCallback). generateCode gives the script to paste
 * into that site's pages: a button that opens the portal with the fields chosen.
 */
public class PluginSettingsPanel extends FormPanel
{
	private TextField<String> _label = new TextField<String>();
	private Radio _left = new Radio();
	private Radio _right = new Radio();
	private FieldSet _configFeedbackForm;
	private CheckBox _priorityCheckBox;
	private CheckBox _categoryCheckBox;
	/**
	 * Returned by reference from getAttributeCheckBoxes, so boxes added through that list are the
	 * ones generateCode reads, in list order.
	 */
	private List<CheckBox> _attributeCheckBoxes = new ArrayList<CheckBox>();

	public PluginSettingsPanel()
	{
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		_label.setFieldLabel("Button text");
		_label.setValue("Feedback");
		_label.setAllowBlank(false);
		add(_label);
		_left.setBoxLabel("Left");
		_right.setBoxLabel("Right");
		_right.setValue(true);
		RadioGroup side = new RadioGroup();
		side.setFieldLabel("Position");
		side.add(_left);
		side.add(_right);
		add(side);
		// The request is asynchronous, so generateCode can run before any attribute boxes exist
		// and then emits only the fields already present.
		ServiceProvider.getInstance().getTicketService().getAllCustomAttributes(new FeedbackFormFieldsCallback(this));
	}

	/**
	 * The script of the feedback button, for the pages of another site.
	 */
	public String generateCode()
	{
		StringBuilder fields = new StringBuilder();
		// A null box, or an unchecked or null value, leaves priority out.
		if (_priorityCheckBox != null && Boolean.TRUE.equals(_priorityCheckBox.getValue())) {
			fields.append("priority");
		}
		if (_categoryCheckBox != null && Boolean.TRUE.equals(_categoryCheckBox.getValue())) {
			// A comma goes in only after an earlier entry: with priority, category and an
			// attribute with ID 7 checked, fields becomes "priority,category,7".
			fields.append(fields.length() > 0 ? "," : "").append("category");
		}
		for (CheckBox chk : _attributeCheckBoxes) {
			if (Boolean.TRUE.equals(chk.getValue())) {
				// Each attribute box must carry its CustomAttribute under the data key "d", or
				// getID below throws NullPointerException.
				CustomAttribute ca = chk.getData("d");
				fields.append(fields.length() > 0 ? "," : "").append(ca.getID());
			}
		}
		String url = AppGlobal.getServerHome();
		// Picks the separator from the existing query: "home" becomes "home?feedback=1" and
		// "home?x=1" becomes "home?x=1&feedback=1".
		url += (url.indexOf('?') < 0 ? "?" : "&") + "feedback=1";
		if (fields.length() > 0) {
			url += "&fields=" + fields;
		}
		// HTML-escaped here because the script assigns it to innerHTML.
		String label = _label.getValue() == null ? "Feedback" : AppGlobal.escapeHtml(_label.getValue());
		// Anything but a checked left radio, including null, gives "right".
		String side = Boolean.TRUE.equals(_left.getValue()) ? "left" : "right";
		// Backslashes are escaped first so the ones added for quotes and line breaks are not
		// doubled, and the label stays inside its single-quoted JavaScript string.
		return "<script type=\"text/javascript\">\n"
				+ "(function() {\n"
				+ "  var b = document.createElement('a');\n"
				+ "  b.href = '" + url + "';\n"
				+ "  b.target = '_blank';\n"
				+ "  b.innerHTML = '" + label.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n") + "';\n"
				+ "  b.style.cssText = 'position:fixed;top:40%;" + side + ":0;padding:8px;background:#15428b;color:#fff;"
				+ "font:bold 13px sans-serif;text-decoration:none;z-index:10000';\n"
				+ "  document.body.appendChild(b);\n"
				+ "})();\n"
				+ "</script>";
	}

	static void setConfigFeedbackForm(PluginSettingsPanel panel, FieldSet set)
	{
		panel._configFeedbackForm = set;
	}

	static FieldSet getConfigFeedbackForm(PluginSettingsPanel panel)
	{
		return panel._configFeedbackForm;
	}

	static void setPriorityCheckBox(PluginSettingsPanel panel, CheckBox box)
	{
		panel._priorityCheckBox = box;
	}

	static CheckBox getPriorityCheckBox(PluginSettingsPanel panel)
	{
		return panel._priorityCheckBox;
	}

	static void setCategoryCheckBox(PluginSettingsPanel panel, CheckBox box)
	{
		panel._categoryCheckBox = box;
	}

	static CheckBox getCategoryCheckBox(PluginSettingsPanel panel)
	{
		return panel._categoryCheckBox;
	}

	static List<CheckBox> getAttributeCheckBoxes(PluginSettingsPanel panel)
	{
		return panel._attributeCheckBoxes;
	}

	static void addFormComponent(PluginSettingsPanel panel, Component c)
	{
		panel.add(c);
	}
}
