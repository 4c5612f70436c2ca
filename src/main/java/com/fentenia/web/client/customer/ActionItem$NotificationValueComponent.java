package com.fentenia.web.client.customer;

import com.common.client.ui.HtmlEditor2;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.extjs.gxt.ui.client.widget.form.AdapterField;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.MultiField;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.extjs.gxt.ui.client.widget.layout.FormLayout;
import com.fentenia.data.EmailNotification;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.NotificationUserCombobox;
import com.fentenia.web.client.comm.TokenPanel;

/**
 * Edits SEND_EMAIL: recipient, subject, HTML content and a work-hours-only flag, laid out as a
 * form with labels on top.
 */
class NotificationValueComponent extends ActionItem.ValueComponent<EmailNotification> {
	
	private NotificationUserCombobox _userCombo;
	private TextField<String> _subjectField;
	private HtmlEditor2 _contentField; 
	private CheckBox _checkWorkTimeField;
	
	public NotificationValueComponent() {
		super();
        LayoutContainer left = new LayoutContainer();
        FormLayout layout = new FormLayout();
        layout.setLabelAlign(LabelAlign.TOP);
        layout.setLabelWidth(60);
        layout.setDefaultWidth(580);
        left.setLayout(layout);
		
		// The subject field and its token button share TWIDTH, and the subject gets whatever width
		// the button leaves.
		final int TWIDTH = 520, OTHERWIDTH = 180;
		_userCombo = new NotificationUserCombobox();
		_userCombo.setEditable(false);
		_userCombo.setAllowBlank(false);
		_userCombo.setWidth(OTHERWIDTH);
        _userCombo.setFieldLabel(AppGlobal.getAppConstants().toInEmail());
		left.add(_userCombo);
		
		MultiField mf = new MultiField();
        mf.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
        _subjectField = new TextField<String>();
        _subjectField.setFieldLabel(AppGlobal.getAppConstants().labelSubject());
		mf.add(_subjectField);
		
		// Each token button inserts into the field it was created for: this one the subject, the
		// one below the content.
		Button b = TokenPanel.createTokenButton(_subjectField);
		AdapterField af = new AdapterField(b);
		mf.add(af);
		_subjectField.setWidth(TWIDTH - af.getWidth());
		left.add(mf);
		
		_contentField = new HtmlEditor2();
		_contentField.addToolbarButton(TokenPanel.createTokenButton(_contentField));
		_contentField.setHeight(120);
        _contentField.setFieldLabel(AppGlobal.getAppConstants().txtContent());
		left.add(_contentField);
		
		_checkWorkTimeField = new CheckBox();
		_checkWorkTimeField.setHideLabel(true);
        _checkWorkTimeField.setBoxLabel(AppGlobal.getAppConstants().workHoursOnly());
		left.add(_checkWorkTimeField);
		
		add(new Text("&nbsp;&nbsp;"));
		add(left);
	}
	
	@Override
	EmailNotification getValue() {
		EmailNotification en = new EmailNotification();
		
		en.setTo(_userCombo.getUser());
		
		en.setSubject(_subjectField.getValue());
		
		en.setContent(_contentField.getValue());
		
		en.setCheckInWorkTime(_checkWorkTimeField.getValue());
		
		return en;
	}
	@Override
	void setValue(EmailNotification s) {
		_userCombo.setUser(s.getTo());
		
		_subjectField.setValue(s.getSubject());
		
		_contentField.setValue(s.getContent());
		_checkWorkTimeField.setValue(s.isCheckInWorkTime());
	}
	
	/**
	 * The recipient and subject use field validation. The content only has to be non-null, with no
	 * length check.
	 */
	@Override
	boolean validate() {
		return _userCombo.validate() &&
			_subjectField.validate() && _contentField.getValue() != null;
	}
}
