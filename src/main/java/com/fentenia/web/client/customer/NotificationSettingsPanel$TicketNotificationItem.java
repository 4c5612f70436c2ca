package com.fentenia.web.client.customer;

import com.common.client.ui.HtmlEditor2;
import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.MultiField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.data.EmailNotification;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketRuleAction;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.TokenPanel;

/**
 * One ticket notification: the mail its rule sends (subject, content, work hours only). The rule is
 * on while the item is expanded; its fields are built the first time it is.
 */
class NotificationSettingsPanel$TicketNotificationItem extends FieldSet {

	protected TicketRule _rule;
	protected TextField<String> subjectField;
	protected HtmlEditor2 editor;
	protected CheckBox _checkWorkTimeField;

	public NotificationSettingsPanel$TicketNotificationItem(String label, TicketRule rule) {
		_rule = rule;
		setHeadingHtml(label);
		setLayout(new FormLayout());
		setCheckboxToggle(true);
		setExpanded(rule.isEnabled());
		if (rule.isEnabled()) {
			showContent();
		}
	}

	@Override
	protected void onExpand() {
		super.onExpand();
		showContent();
		layout();
	}

	/**
	 * Builds the fields once, filled from the rule's mail.
	 */
	protected void showContent() {
		if (editor != null) {
			return;
		}
		subjectField = new TextField<String>();
		MultiField subject = new MultiField();
		subject.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
		subject.add(subjectField);
		final AdapterField token = new AdapterField(TokenPanel.createTokenButton(subjectField));
		subject.add(token);
		add(subject);
		token.addListener(Events.Render, new Listener<ComponentEvent>() {
			public void handleEvent(ComponentEvent be) {
				subjectField.setWidth(560 - token.getWidth());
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

		EmailNotification en = getEmailNotification();
		if (en != null) {
			subjectField.setValue(en.getSubject());
			editor.setValue(en.getContent());
			_checkWorkTimeField.setValue(en.isCheckInWorkTime());
		}
	}

	protected EmailNotification getEmailNotification() {
		TicketRuleAction[] actions = _rule.getTicketRuleActions();
		return actions == null || actions.length == 0 ? null : (EmailNotification) actions[0].getValue();
	}

	/**
	 * The rule with what the fields hold; fields never built leave the mail as it was.
	 */
	public TicketRule getRule() {
		EmailNotification en = getEmailNotification();
		if (en != null && editor != null) {
			en.setSubject(subjectField.getValue());
			en.setContent(editor.getValue());
			en.setCheckInWorkTime(_checkWorkTimeField.getValue());
		}
		_rule.setEnabled(isExpanded());
		return _rule;
	}

	public boolean validate() {
		return true;
	}
}
