/*
 * Builds a form for one announcement and sends it to the main service. The constructor lays out
 * the fields and fills them from the given announcement. For the welcome form with none given, it
 * fills them from a getWelcome reply that arrives later. doSubmit validates the title and content
 * and copies every field into the held announcement or a new one. It then calls addAnnouncement
 * when none is held, else updateAnnouncement. A non-null reply replaces the held announcement, so
 * a later submit updates rather than adds, and subclasses override submitCallback to act on it.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.DateField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormData;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.vellelor.web.shared.Announcement;

/**
 * An announcement in a form: title, content, the period it shows and whether end users see it.
 * As the welcome page (type 1) without an announcement given, it loads the stored welcome text;
 * doSubmit adds or updates it, and submitCallback gets what the server stored.
 */
public class AddAnnouncementPanel extends FormPanel
{
	/**
	 * Null until an announcement is loaded or stored; doSubmit relies on this to choose between
	 * add and update.
	 */
	private Announcement _announcement;
	private boolean _welcome;
	private TextField<String> _titleField = new TextField<String>();
	private TextArea _contentField = new TextArea();
	private DateField _fromField = new DateField();
	private DateField _toField = new DateField();
	private CheckBox _visibleField = new CheckBox();

	public AddAnnouncementPanel(Announcement announcement, boolean welcome)
	{
		_welcome = welcome;
		setHeaderVisible(false);
		setBorders(false);
		setBodyBorder(false);
		_titleField.setFieldLabel(AppGlobal.getAppConstants().announcementTitle());
		_titleField.setAllowBlank(false);
		_contentField.setFieldLabel(AppGlobal.getAppConstants().announcementContent());
		_contentField.setAllowBlank(false);
		_contentField.setHeight(220);
		_fromField.setFieldLabel(AppGlobal.getAppConstants().from());
		_toField.setFieldLabel(AppGlobal.getAppConstants().to());
		_visibleField.setBoxLabel(AppGlobal.getAppConstants().labelVisibleToUser());
		_visibleField.setHideLabel(true);
		add(_titleField, new FormData("95%"));
		add(_contentField, new FormData("95%"));
		add(_fromField);
		add(_toField);
		add(_visibleField);
		if (announcement != null) {
			setAnnouncement(announcement);
		}
		else if (welcome) {
			// The form fills only when this reply arrives. Until then _announcement stays null, so
			// a submit made in between goes to addAnnouncement.
			ServiceProvider.getInstance().getMainService().getWelcome(new AsyncCallback<Announcement>() {
				public void onFailure(Throwable throwable) {
					AppGlobal.handleRequestException(throwable);
				}

				public void onSuccess(Announcement a) {
					// A null reply leaves the form empty and _announcement null.
					if (a != null) {
						setAnnouncement(a);
					}
				}
			});
		}
	}

	private void setAnnouncement(Announcement a)
	{
		_announcement = a;
		_titleField.setValue(a.getTitle());
		_contentField.setValue(a.getContent());
		_fromField.setValue(a.getFrom());
		_toField.setValue(a.getTo());
		_visibleField.setValue(a.visibleToEndUser());
	}

	public void doSubmit()
	{
		// Only the title and content are checked; the dates and the checkbox may stay empty.
		if (!_titleField.validate() || !_contentField.validate()) {
			return;
		}
		// Reuses the held object, so its fields are overwritten before the server has answered.
		Announcement a = _announcement == null ? new Announcement() : _announcement;
		a.setTitle(_titleField.getValue());
		a.setContent(_contentField.getValue());
		a.setFrom(_fromField.getValue());
		a.setTo(_toField.getValue());
		// Boolean.TRUE.equals turns a null checkbox value into false.
		a.setVisibleToEndUser(Boolean.TRUE.equals(_visibleField.getValue()));
		// Welcome forms are saved with type 1 and all others with type 0.
		a.setType(_welcome ? 1 : 0);
		AsyncCallback<Announcement> callback = new AsyncCallback<Announcement>() {
			public void onFailure(Throwable throwable) {
				AppGlobal.handleRequestException(throwable);
			}

			public void onSuccess(Announcement result) {
				if (result != null) {
					_announcement = result;
					// Runs only for a non-null reply; a null reply shows updateFailed instead and
					// keeps the previous _announcement.
					submitCallback(result);
				}
				else {
					AppGlobal.alert(AppGlobal.getAppConstants().updateFailed());
				}
			}
		};
		if (_announcement == null) {
			ServiceProvider.getInstance().getMainService().addAnnouncement(a, callback);
		}
		else {
			ServiceProvider.getInstance().getMainService().updateAnnouncement(a, callback);
		}
	}

	/**
	 * Empty hook; subclasses override it to react to the announcement the server stored.
	 */
	protected void submitCallback(Announcement announcement)
	{
	}
}
