package com.fentenia.web.client.customer;

import com.common.client.ui.HtmlEditor2;
import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.widget.form.FieldSet;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.data.EmailNotification;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.TokenPanel;

import java.util.Map;

/**
 * A mail the help desk sends about an account (password reset, registration, added address), one
 * text per language: the language chosen is the one edited.
 */
class NotificationSettingsPanel$NotificationItem extends FieldSet {

	private Map<String, EmailNotification> _notifications;
	private SimpleComboBox2<String> _langCombo = new SimpleComboBox2<String>();
	private TextField<String> _subjectField = new TextField<String>();
	protected HtmlEditor2 _editor = new HtmlEditor2();
	private String _lang;

	public NotificationSettingsPanel$NotificationItem(String label, Map<String, EmailNotification> notifications) {
		_notifications = notifications;
		setHeadingHtml(label);
		setLayout(new FormLayout());
		setCollapsible(true);

		_langCombo.setFieldLabel(AppGlobal.getAppConstants().language());
		_langCombo.setEditable(false);
		if (notifications != null) {
			for (String lang : notifications.keySet()) {
				_langCombo.getStore().add(new SimpleComboStore<String>(lang, lang));
			}
		}
		add(_langCombo);

		_subjectField.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
		add(_subjectField);
		_editor.addToolbarButton(TokenPanel.createTokenButton(_editor));
		_editor.setHeight(120);
		_editor.setFieldLabel(AppGlobal.getAppConstants().txtContent());
		add(_editor);

		_langCombo.addSelectionChangedListener(new SelectionChangedListener<SimpleComboStore<String>>() {
			public void selectionChanged(SelectionChangedEvent<SimpleComboStore<String>> se) {
				keep();
				show(_langCombo.getSimpleValue());
			}
		});
		if (_langCombo.getStore().getCount() > 0) {
			_langCombo.setValue(_langCombo.getStore().getAt(0));
		}
	}

	private void show(String lang) {
		_lang = lang;
		EmailNotification en = lang == null ? null : _notifications.get(lang);
		_subjectField.setValue(en == null ? null : en.getSubject());
		_editor.setValue(en == null ? null : en.getContent());
	}

	// the text of the language shown goes back into its mail
	private void keep() {
		EmailNotification en = _lang == null ? null : _notifications.get(_lang);
		if (en != null) {
			en.setSubject(_subjectField.getValue());
			en.setContent(_editor.getValue());
		}
	}

	public Map<String, EmailNotification> getNotifications() {
		keep();
		return _notifications;
	}
}
