package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.event.ComponentEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormData;
import com.fentenia.web.client.AppGlobal;
import com.vellelor.web.shared.Announcement;

/**
 * The add/edit dialog of an announcement: title, content, the period it shows and whether end
 * users see it. Save and Close hand the click to the listener (the dialog is the event's
 * component) and close the dialog; a save that does not validate keeps it open.
 */
public class AnnouncementDialog extends ConfirmDialog {

	private Announcement _announcement;
	private TextField<String> _titleField = new TextField<String>();
	private TextArea _contentField = new TextArea();
	private DateField _fromField = new DateField();
	private DateField _toField = new DateField();
	private CheckBox _visibleField = new CheckBox();
	private SelectionListener<ComponentEvent> _listener;

	/**
	 * @param information the announcement to edit, or anything else (the listener) to add one
	 */
	public AnnouncementDialog(SelectionListener<ComponentEvent> listener, boolean modal, Object information) {
		super(new FormPanel(), modal, information);
		_listener = listener;
		if (information instanceof Announcement) {
			_announcement = (Announcement) information;
		}
		FormPanel form = (FormPanel) getWidget();
		form.setHeaderVisible(false);
		form.setBorders(false);
		form.setBodyBorder(false);
		_titleField.setFieldLabel(AppGlobal.getAppConstants().announcementTitle());
		_titleField.setAllowBlank(false);
		_contentField.setFieldLabel(AppGlobal.getAppConstants().announcementContent());
		_contentField.setAllowBlank(false);
		_contentField.setHeight(220);
		_fromField.setFieldLabel(AppGlobal.getAppConstants().from());
		_toField.setFieldLabel(AppGlobal.getAppConstants().to());
		_visibleField.setBoxLabel(AppGlobal.getAppConstants().labelVisibleToUser());
		_visibleField.setHideLabel(true);
		form.add(_titleField, new FormData("95%"));
		form.add(_contentField, new FormData("95%"));
		form.add(_fromField);
		form.add(_toField);
		form.add(_visibleField);
		if (_announcement != null) {
			_titleField.setValue(_announcement.getTitle());
			_contentField.setValue(_announcement.getContent());
			_fromField.setValue(_announcement.getFrom());
			_toField.setValue(_announcement.getTo());
			_visibleField.setValue(_announcement.visibleToEndUser());
		}
	}

	@Override
	protected void onButtonPressed(Button button) {
		ComponentEvent ce = new ComponentEvent(this);
		ce.setSource(button);
		if (button == getSaveBtn() && !validate()) {
			return;
		}
		_listener.componentSelected(ce);
		hide();
	}

	public boolean validate() {
		return _titleField.validate() && _contentField.validate();
	}

	/** The announcement edited, or a new one, with the values entered. */
	public Announcement getAnnouncement() {
		Announcement announcement = _announcement == null ? new Announcement() : _announcement;
		announcement.setTitle(_titleField.getValue());
		announcement.setContent(_contentField.getValue());
		announcement.setFrom(_fromField.getValue());
		announcement.setTo(_toField.getValue());
		announcement.setVisibleToEndUser(_visibleField.getValue() != null && _visibleField.getValue());
		return announcement;
	}
}
