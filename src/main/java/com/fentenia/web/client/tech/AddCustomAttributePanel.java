/*
 * Edits one custom attribute through a form whose type list decides which of four default-value
 * fields is visible. getType reads the selected index, getDefaultField maps that index to a field,
 * and showDefaultField shows that field and hides the rest. The constructor fills the form from an
 * existing attribute or starts a new one as text. getCustomAttribute checks the entries and builds
 * a new CustomAttribute from the visible field.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.ComboBox.TriggerAction;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.Field;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.NumberField;
import com.extjs.gxt.ui.client.widget.form.SimpleComboBox;
import com.extjs.gxt.ui.client.widget.form.SimpleComboValue;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.fentenia.data.CustomAttribute;
import com.fentenia.web.client.AppGlobal;

import java.io.Serializable;

/**
 * Form of one custom attribute: name, type, default value, visible to end users, required. The type
 * is the index in the type list (0 text, 1 number, 2 currency, 3 date, 4 drop-down list whose
 * default value is its ";"-separated options, 5 multi-line text), as the ticket form reads it. The
 * server keeps the type an attribute was created with, so it is fixed when editing.
 */
public class AddCustomAttributePanel extends FormPanel {
	private TextField<String> _nameField = new TextField<String>();
	private SimpleComboBox<String> _typeCombo = new SimpleComboBox<String>();
	/**
	 * One field for each kind of default value; only the field that matches the current type is
	 * visible and read.
	 */
	private TextField<String> _textField = new TextField<String>();
	private NumberField _numberField = new NumberField();
	private DateField _dateField = new DateField();
	private TextArea _textArea = new TextArea();
	private CheckBox _visibleField = new CheckBox();
	private CheckBox _requiredField = new CheckBox();

	/**
	 * @param attribute the attribute to edit, or null for a new one
	 */
	public AddCustomAttributePanel(CustomAttribute attribute) {
		setHeaderVisible(false);
		setBodyBorder(false);
		setFieldWidth(250);

		_nameField.setFieldLabel(AppGlobal.getAppConstants().name());
		_nameField.setAllowBlank(false);
		_typeCombo.setFieldLabel(AppGlobal.getAppConstants().labelType());
		_typeCombo.add(AppGlobal.getAppConstants().txtText());
		_typeCombo.add(AppGlobal.getAppConstants().txtNumber());
		_typeCombo.add(AppGlobal.getAppConstants().txtCurrency());
		_typeCombo.add(AppGlobal.getAppConstants().txtDate());
		_typeCombo.add(AppGlobal.getAppConstants().txtDropDownList());
		_typeCombo.add(AppGlobal.getAppConstants().txtMultiLineText());
		// Because the combo is not editable, its value is always one of the six entries, so
		// getType's index is always a valid type.
		_typeCombo.setEditable(false);
		// ALL lists every entry when the trigger is pressed, not only those that match the typed
		// text.
		_typeCombo.setTriggerAction(TriggerAction.ALL);
		_typeCombo.addSelectionChangedListener(new SelectionChangedListener<SimpleComboValue<String>>() {
			@Override
			public void selectionChanged(SelectionChangedEvent<SimpleComboValue<String>> se) {
				// Changing the type swaps the visible default field; a value typed into the old
				// field stays in it but is no longer read.
				showDefaultField(getType());
			}
		});
		_textField.setFieldLabel(AppGlobal.getAppConstants().labelDefaultValue());
		_numberField.setFieldLabel(AppGlobal.getAppConstants().labelDefaultValue());
		_dateField.setFieldLabel(AppGlobal.getAppConstants().labelDefaultValue());
		// Dates can be chosen only from the picker, never typed.
		_dateField.setEditable(false);
		_textArea.setHeight(80);
		_visibleField.setFieldLabel(AppGlobal.getAppConstants().labelVisibleToUser());
		_requiredField.setFieldLabel(AppGlobal.getAppConstants().required());

		add(_nameField);
		add(_typeCombo);
		add(_textField);
		add(_numberField);
		add(_dateField);
		add(_textArea);
		add(_visibleField);
		add(_requiredField);

		// A new attribute starts as type 0, text.
		short type = attribute == null ? 0 : attribute.getType();
		// Selects the combo entry whose store index equals the type, which keeps getType and the
		// saved type in step.
		_typeCombo.setSimpleValue(_typeCombo.getStore().getAt(type).getValue());
		showDefaultField(type);
		if (attribute != null) {
			// Editing disables the type, and the stored default is written into the field for that
			// type.
			_typeCombo.setEnabled(false);
			_nameField.setValue(attribute.getName());
			Field<?> field = getDefaultField(type);
			// The number and date fields take typed values, so the stored default is cast to
			// match; other types take it as an object.
			if (field == _numberField)
				_numberField.setValue((Number) attribute.getDefaultValue());
			else if (field == _dateField)
				_dateField.setValue((java.util.Date) attribute.getDefaultValue());
			else
				((Field<Object>) field).setValue(attribute.getDefaultValue());
			_visibleField.setValue(attribute.isVisibleToUser());
			_requiredField.setValue(attribute.isRequired());
		}
	}

	private short getType() {
		// The index of the selected entry is the type; with no selection it would be -1, which
		// getDefaultField sends to the text field.
		return (short) _typeCombo.getStore().indexOf(_typeCombo.getValue());
	}

	private Field<?> getDefaultField(int type) {
		// Number and currency share the number field, and drop-down list and multi-line text share
		// the text area.
		switch (type) {
		case 1:
		case 2:
			return _numberField;
		case 3:
			return _dateField;
		case 4:
		case 5:
			return _textArea;
		default:
			return _textField;
		}
	}

	private void showDefaultField(int type) {
		Field<?> shown = getDefaultField(type);
		// The text area is labelled as an enumeration for drop-down lists and as a default value
		// otherwise.
		_textArea.setFieldLabel(type == 4 ? AppGlobal.getAppConstants().txtEnumeration()
				: AppGlobal.getAppConstants().labelDefaultValue());
		for (Field<?> f : new Field<?>[] { _textField, _numberField, _dateField, _textArea }) {
			f.setVisible(f == shown);
		}
		// The form is laid out again so the change in visibility takes effect.
		layout();
	}

	/**
	 * @return the attribute the form describes, or null (after telling the user) when the name, or
	 *         the options of a drop-down list, are missing
	 */
	public CustomAttribute getCustomAttribute() {
		String name = _nameField.getValue();
		if (name == null || name.trim().length() == 0) {
			AppGlobal.alert(AppGlobal.getAppConstants().attrNameRequired());
			return null;
		}
		short type = getType();
		// Only the visible field for the current type is read, so values left in hidden fields are
		// dropped.
		Object value = getDefaultField(type).getValue();
		// Separators alone do not count as options: "; ;" leaves " ", which trims to empty and is
		// rejected, while "a;b" passes.
		if (type == 4 && (value == null || ((String) value).replace(";", "").trim().length() == 0)) {
			AppGlobal.alert(AppGlobal.getAppConstants().enumDataRequired());
			return null;
		}
		CustomAttribute attribute = new CustomAttribute();
		attribute.setName(name.trim());
		attribute.setType(type);
		attribute.setDefaultValue((Serializable) value);
		// Boolean.TRUE.equals treats an unset checkbox value as false.
		attribute.setVisibleToUser(Boolean.TRUE.equals(_visibleField.getValue()));
		attribute.setRequired(Boolean.TRUE.equals(_requiredField.getValue()));
		return attribute;
	}
}
