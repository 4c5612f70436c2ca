/*
 * Form for creating or editing a reply email address and choosing the SMTP server it sends
 * through. The ReplyEmail passed to the constructor picks the mode: null means add, showing two
 * checkboxes that start checked, while a value means edit with the address filled in. The SMTP
 * list is fetched asynchronously when the form is built. doSubmit validates the input through
 * buildReplyEmail, calls addReplyEmail or modifyReplyEmail, and passes a non-null server result to
 * submitCallback, an empty hook for subclasses.
 */
package com.fentenia.web.client.comm;

import com.common.client.data.SMTPSettings;
import com.common.client.ui.SimpleComboBox2;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.ReplyEmail;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

public class AddReplyEmailPanel extends FormPanel
{
    private TextField<String> _emailField;
    private SimpleComboBox2<SMTPSettings> _smtpCombo;
    /**
     * Null in add mode; it decides which checkboxes exist, which service call doSubmit makes and
     * whether an id is sent.
     */
    private ReplyEmail _replyEmail;

    /**
     * Both checkboxes stay null in edit mode, so buildReplyEmail checks each for null before
     * reading it.
     */
    private CheckBox _addToAdmin;
    private CheckBox _addToAgents;

    public AddReplyEmailPanel(ReplyEmail replyEmail)
    {    
        setHeaderVisible(false);        
        this._replyEmail = replyEmail;
        this._emailField = new TextField();
        _emailField.setFieldLabel(AppGlobal.getAppConstants().labelEmail());
        add(_emailField);

        _smtpCombo = new SimpleComboBox2<SMTPSettings>();
        _smtpCombo.setFieldLabel(AppGlobal.getAppConstants().smtp());
        // The store starts empty and is filled by loadSmtpServers when the server replies.
        _smtpCombo.setStore( new ListStore());
        _smtpCombo.setDisplayField("smtp");
        _smtpCombo.setEditable(false);
        setFieldWidth(300);
        
        add(_smtpCombo);

        if(_replyEmail == null)
        {
            _addToAdmin = new CheckBox();
            _addToAdmin.setBoxLabel("Add this email to admin");
            _addToAdmin.setFieldLabel("");
            _addToAdmin.setValue(true);
            _addToAdmin.setLabelSeparator("&nbsp;");
            add(_addToAdmin);

            _addToAgents = new CheckBox();
            _addToAgents.setBoxLabel("Add this email to all non-admin agents");
            _addToAgents.setFieldLabel("");
            _addToAgents.setLabelSeparator("&nbsp;");
            _addToAgents.setValue(true);
            add(_addToAgents);
        }

        // The email field is filled right away, but the edit-mode SMTP selection is made in the
        // load callback, once the servers are in the store.
        loadSmtpServers();
        populateEmailField();        
    }

    private void populateEmailField()
    {
        if(_replyEmail != null)
            _emailField.setValue(_replyEmail.getEmail());
    }
    
    private void loadSmtpServers()
    {
        ServiceProvider.getInstance().getEmailService().getAllSMTPs(new AsyncCallback<List<SMTPSettings>>(){

           public void onFailure(Throwable caught) 
           {
                AppGlobal.handleRequestException(caught);
           }

            public void onSuccess(List<SMTPSettings> result) 
            {
                // With no servers returned the combo stays empty, and buildReplyEmail then stops
                // at the SMTP check.
                if(result != null && result.size() > 0)
                {
                    _smtpCombo.getStore().add(new ArrayList(result));
                    if(_replyEmail != null)
                        _smtpCombo.setSimpleValue(_replyEmail.getSmtpSetting());
                }
            }        
        });
    }

    public void doSubmit()
    {
        ReplyEmail re = buildReplyEmail();
        // buildReplyEmail has already shown the alert, so nothing is sent.
        if ( re == null )
			return;

        if(_replyEmail == null)        
        {
            ServiceProvider.getInstance().getEmailService().addReplyEmail(re, new AsyncCallback<ReplyEmail>(){

               public void onFailure(Throwable caught)
               {
                    AppGlobal.handleRequestException(caught);
               }

                public void onSuccess(ReplyEmail result)
                {
                    // A null result counts as a failed add: the alert is shown and submitCallback
                    // is not called.
                    if(result != null)
                        submitCallback(result);
                    else
                        AppGlobal.alert(AppGlobal.getAppConstants().addFailed());
                }
            });
        }
        else
        {
            ServiceProvider.getInstance().getEmailService().modifyReplyEmail(re, new AsyncCallback<ReplyEmail>(){

               public void onFailure(Throwable caught)
               {
                    AppGlobal.handleRequestException(caught);
               }

                public void onSuccess(ReplyEmail result)
                {
                    if(result != null)
                        submitCallback(result);
                    else
                        AppGlobal.alert(AppGlobal.getAppConstants().updateFailed());
                }
            });
        }
    }

    /**
     * Returns null after an alert when the email is blank or no SMTP server is chosen; for example
     * "   " trims to length 0 and is rejected.
     */
    private ReplyEmail buildReplyEmail()
    {
        String email = _emailField.getValue();
        if(email == null || email.trim().length() == 0)
        {
            AppGlobal.alert(AppGlobal.getAppConstants().emailRequired());
            return null;
        }

        SMTPSettings smtp = _smtpCombo.getSimpleValue();
        if ( smtp == null )
		{
			AppGlobal.alert("Please select an SMTP server");
			return null;
		}

        ReplyEmail re = new ReplyEmail();
        // The address is stored as typed; trimming is used only for the emptiness check.
        re.setEmail(email);
        re.setSmtpSetting(smtp);

        // In edit mode the existing id is copied so modifyReplyEmail targets the same record.
        if(_replyEmail != null)
            re.setId(_replyEmail.getId());

        // the checkboxes only exist when a new reply email is added
        if(_addToAdmin != null)
            re.setAddToAdmin(_addToAdmin.getValue());

        if(_addToAgents != null)
            re.setAddToAgents(_addToAgents.getValue());

        return re;
    }

    /**
     * Runs only after a successful add or modify, with the saved ReplyEmail; this version does
     * nothing.
     */
    protected void submitCallback(ReplyEmail re)
    {
        ;
    }
}
