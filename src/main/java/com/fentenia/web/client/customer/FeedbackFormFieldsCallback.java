/*
 * Handles the asynchronous answer carrying the custom attributes for a PluginSettingsPanel. On
 * success it builds a new fieldset with fixed Priority and Category checkboxes, plus one checkbox
 * for each attribute visible to the user. It stores the fieldset and checkboxes in the panel
 * through PluginSettingsPanel's static accessors, adds the fieldset to the panel's form and lays
 * the panel out again. A failure goes to the app's common request-error handler.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.CheckBoxGroup;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.CustomAttribute;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;

class FeedbackFormFieldsCallback
        implements AsyncCallback<ArrayList<CustomAttribute>>
{
    final PluginSettingsPanel panel;

    FeedbackFormFieldsCallback(PluginSettingsPanel panel)
    {
        this.panel = panel;
    }

    public void onFailure(Throwable caught)
    {
        AppGlobal.handleRequestException(caught);
    }

    public void onSuccess(ArrayList<CustomAttribute> result)
    {
        // A fresh fieldset is stored on the panel each time, replacing whatever the panel held
        // before.
        PluginSettingsPanel.setConfigFeedbackForm(this.panel, new FieldSet());
        PluginSettingsPanel.getConfigFeedbackForm(this.panel).setHeadingHtml("Add More Fields to Feedback Form");
        FormLayout layout3 = new FormLayout();
        PluginSettingsPanel.getConfigFeedbackForm(this.panel).setLayout(layout3);

        CheckBoxGroup group3 = new CheckBoxGroup();
        group3.setHideLabel(true);
        group3.setOrientation(Style.Orientation.VERTICAL);
        // The Priority and Category boxes are always present, so a null or empty result still
        // yields a form with these two.
        PluginSettingsPanel.setPriorityCheckBox(this.panel, new CheckBox());
        PluginSettingsPanel.getPriorityCheckBox(this.panel).setBoxLabel("Priority");
        group3.add(PluginSettingsPanel.getPriorityCheckBox(this.panel));
        PluginSettingsPanel.setCategoryCheckBox(this.panel, new CheckBox());
        PluginSettingsPanel.getCategoryCheckBox(this.panel).setBoxLabel("Category");
        group3.add(PluginSettingsPanel.getCategoryCheckBox(this.panel));
        if ((result != null) && (result.size() > 0))
        {
            for (CustomAttribute ca : result)
                if (ca.isVisibleToUser())
                {
                    CheckBox chk = new CheckBox();
                    chk.setBoxLabel(ca.getName());
                    // The attribute itself is kept on the box under key "d", so a checked box can
                    // be mapped back to its attribute.
                    chk.setData("d", ca);
                    group3.add(chk);
                    // Also recorded in the panel's attribute checkbox list, alongside the group
                    // that displays it.
                    PluginSettingsPanel.getAttributeCheckBoxes(this.panel).add(chk);
                }
        }
        PluginSettingsPanel.getConfigFeedbackForm(this.panel).add(group3);

        // The header checkbox lets the user expand the fieldset, which starts collapsed.
        PluginSettingsPanel.getConfigFeedbackForm(this.panel).setCheckboxToggle(true);
        PluginSettingsPanel.getConfigFeedbackForm(this.panel).collapse();
        PluginSettingsPanel.addFormComponent(this.panel, (Component) PluginSettingsPanel.getConfigFeedbackForm(this.panel));
        // Layout runs again because the fieldset is added after the panel may already be rendered.
        this.panel.layout();
    }
}
