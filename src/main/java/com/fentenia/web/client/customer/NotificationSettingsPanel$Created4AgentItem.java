package com.fentenia.web.client.customer;

import com.common.client.data.UserEmail;
import com.common.client.ui.HtmlEditor2;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.MultiField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.data.EmailNotification;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.TokenPanel;

/**
 * Ticket notification item that adds a required To address, for rules that have no fixed
 * recipient.
 */
class NotificationSettingsPanel$Created4AgentItem extends NotificationSettingsPanel$TicketNotificationItem {

    private TextField<String> _emailField;

    public NotificationSettingsPanel$Created4AgentItem(String label, TicketRule rule) {
        super(label, rule);
    }

    @Override
    protected void showContent() {
        // editor doubles as the "already built" flag, so repeat calls do not add duplicate fields.
        if (this.editor == null) {
            _emailField = new TextField<String>();
            _emailField.setAllowBlank(false);
            _emailField.setFieldLabel(AppGlobal.getAppConstants().to());
            add(_emailField);

            subjectField = new TextField<String>();
            subjectField.setFieldLabel(AppGlobal.getAppConstants().labelSubject());

            MultiField _multiField = new MultiField();
            _multiField.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
            _multiField.add(subjectField);
            // TokenPanel.createTokenButton(subjectField) is bound to the subject field. The editor
            // gets its own button below.
            final AdapterField creationLink = new AdapterField(TokenPanel.createTokenButton(subjectField));
            _multiField.add(creationLink);

            add(_multiField);

            // The subject field and the token button share a 560px row. For example, a 60px button
            // leaves 500px for the subject. The button width is only known once it has been rendered.
            creationLink.addListener(Events.Render, new Listener<ComponentEvent>() {
                public void handleEvent(ComponentEvent be) {
                    subjectField.setWidth(560 - creationLink.getWidth());
                }
            });

            editor = new HtmlEditor2();
            editor.addToolbarButton(TokenPanel.createTokenButton(editor));
            editor.setHeight(120);
            editor.setFieldLabel(AppGlobal.getAppConstants().txtContent());
            add(editor);

            _checkWorkTimeField = new CheckBox();
            _checkWorkTimeField.setHideLabel(true);
            _checkWorkTimeField.setBoxLabel(AppGlobal.getAppConstants().workHoursOnly());
            add(_checkWorkTimeField);

            // This assumes the rule has at least one action whose value is a non-null
            // EmailNotification. Rules from createCreated4TechItem always have one.
            if (_rule != null) {
                TicketRuleAction[] ticketRuleActions = _rule.getTicketRuleActions();
                EmailNotification en = (EmailNotification) ticketRuleActions[0].getValue();
                // To is null when there was no stored rule, so the field stays empty and fails
                // validation until it is filled.
                if (en.getTo() != null) {
                    // Only the primary address of the stored user is shown. Any other data on that
                    // user is not kept.
                    _emailField.setValue(en.getTo().getPrimaryEmailAccount());
                }
                subjectField.setValue(en.getSubject());
                editor.setValue(en.getContent());
                _checkWorkTimeField.setValue(en.isCheckInWorkTime());
            }
        }
    }

    @Override
    public TicketRule getRule() {
        // Widgets that were never built leave the stored values untouched, so calling this before
        // showContent() returns the loaded rule unchanged.
        TicketRuleAction[] ticketRuleActions = _rule.getTicketRuleActions();
        if (ticketRuleActions != null && ticketRuleActions.length > 0) {
            EmailNotification en = (EmailNotification) ticketRuleActions[0].getValue();
            if (en != null) {
                if (_emailField != null) {
                    // The recipient is rebuilt as a new User holding only the typed address,
                    // marked primary. It replaces the stored user object.
                    User user = new User();
                    UserEmail email = new UserEmail();
                    email.setEmail((String) _emailField.getValue());
                    email.setPrimary(true);
                    user.addEmail(email);
                    en.setTo(user);
                }
                if (subjectField != null) {
                    en.setSubject((String) subjectField.getValue());
                }

                if (editor != null) {
                    en.setContent((String) editor.getValue());
                }

                if (_checkWorkTimeField != null) {
                    en.setCheckInWorkTime(_checkWorkTimeField.getValue());
                }
            }
        }
        // The enabled state comes from whether the item is expanded, not from a separate checkbox.
        _rule.setEnabled(isExpanded());
        return _rule;
    }

    @Override
    public boolean validate() {
        // A collapsed item counts as valid even when its address is blank, because it will be
        // saved as disabled.
        if (isExpanded()) {
            return _emailField.validate();
        }
        return true;
    }
}
