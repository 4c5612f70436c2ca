/*
 * Abstract form panel with one name field for adding a group or, when given an existing group,
 * showing its name and carrying its ID. Pressing Enter in the field validates the name through
 * getGroup and passes the result to doSubmit, which calls addGroup on the main service
 * asynchronously. A non-null result calls the subclass's done(); a null result shows the addFailed
 * alert and a failure goes to the shared request-exception handler.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.KeyListener;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Group;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

public abstract class AddGroupPanel extends FormPanel {
    private TextField<String> _groupNameField;

    private Group _group;

    public AddGroupPanel() {
        this(null);
    }

    public AddGroupPanel(Group group) {
        _group = group;
        setHeaderVisible(false);
        setFrame(true);

        _groupNameField = new TextField<String>();
        _groupNameField.setFieldLabel(AppGlobal.getAppConstants().labelGroupName());
        _groupNameField.addKeyListener(new KeyListener() {
            @Override
            public void componentKeyPress(ComponentEvent event) {
                // Enter is the only submit path in this class; getGroup returns null after
                // alerting, which stops submission.
                if (event.getKeyCode() == KeyCodes.KEY_ENTER) {
                    Group group = getGroup();

                    if (group != null) {
                        doSubmit(group);
                    }
                }
            }
        });

        add(_groupNameField);

        initData();
    }

    private void initData() {
        if (_group == null)
            return;

        _groupNameField.setValue(_group.getName());
    }

    /**
     * Implemented by subclasses and called only after addGroup returns a non-null group.
     */
    public abstract void done();

    public void doSubmit(Group group) {
        ServiceProvider.getInstance().getMainService().addGroup(group, new AsyncCallback<Group>() {
            public void onFailure(Throwable t) {
                AppGlobal.handleRequestException(t);
            }

            public void onSuccess(Group result) {
                if (result == null)
                    AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
                else
                    done();
            }
        });
    }

    public Group getGroup() {
        String name = _groupNameField.getValue();

        // A null, empty or whitespace-only name, e.g. "   ", is rejected with an alert.
        if (name == null || name.trim().length() <= 0) {
            AppGlobal.alert(AppGlobal.getAppConstants().groupNameRequired());
            return null;
        }

        Group group = new Group();

        group.setName(name);

        // Copies the ID of the group passed to the constructor, so the same addGroup call carries
        // the existing ID; without a group the ID is left unset.
        if (_group != null)
            group.setID(_group.getID());

        return group;
    }
}
