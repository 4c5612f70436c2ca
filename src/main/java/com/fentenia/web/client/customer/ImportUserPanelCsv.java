/*
 * Offers two ways to import users from CSV: pasted text, or an uploaded file, with a delimiter
 * (default ",") and an update-existing-users flag (default on). doSubmit chooses the path. With a
 * file selected, it posts the multipart form to UserImportServlet.hd. When the Submit event fires,
 * requestAttachCallback asks the main service for the result, and ImportResultCallback shows it
 * and then calls importUsersFromArea. Without a file, the pasted text goes straight to the import
 * service. Subclasses override importCallback to react when an import has succeeded, fully or
 * partly.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.event.Events;
import com.extjs.gxt.ui.client.event.FormEvent;
import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.form.CheckBox;
import com.extjs.gxt.ui.client.widget.form.FileUploadField;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.FormPanel.Encoding;
import com.extjs.gxt.ui.client.widget.form.FormPanel.LabelAlign;
import com.extjs.gxt.ui.client.widget.form.FormPanel.Method;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.fentenia.data.UserImportCsv.UserImportCsvOption;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.comm.MsgBox;

public class ImportUserPanelCsv extends ContentPanel
{
    private TextArea _importArea;
    
    private FormPanel _frmPanel;
    
    private FileUploadField _fileField;
    
    private TextField<String> _delimiterField;
    
    private CheckBox _updateExistingUser;
    
    
    public ImportUserPanelCsv()
    {
        setHeaderVisible(false);
        setBorders(false);
        setBodyBorder(false);

        _frmPanel = new FormPanel();
        _frmPanel.setMethod(Method.POST);
        // The upload goes to a servlet under the app's base URL and is sent as a multipart POST,
        // which file upload needs.
        _frmPanel.setAction(AppGlobal.getBaseURL() + "UserImportServlet.hd");
        _frmPanel.setEncoding(Encoding.MULTIPART);
        _frmPanel.setLabelAlign(LabelAlign.TOP);
        _frmPanel.setHeaderVisible(false);
        _frmPanel.setBorders(false);
        _frmPanel.setBodyBorder(false);
        _frmPanel.setFieldWidth(530);
        // The form post's own response is not read here; the result is fetched through a separate
        // RPC once the post completes.
        _frmPanel.addListener(Events.Submit, new Listener<FormEvent>() {
            @Override
            public void handleEvent(FormEvent be)
            {
                requestAttachCallback();
            }
        });
        
        _importArea = new TextArea();
        _importArea.setWidth(530);
        _importArea.setHeight(250);
        _importArea.setFieldLabel(AppGlobal.getAppConstants().pasteInCsvData());
        Anchor anchor = new Anchor("(" + AppGlobal.getAppConstants().moreAboutCsv() + ")");
        anchor.setStyleName("csv-help-lnk");
        anchor.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event)
            {
                // Opens the CSV import guide in a separate window.
                AppGlobal.showWindow("http://docs.example/guides/import-users.html");
            }
        });
        _frmPanel.add(_importArea);
        _frmPanel.add(anchor);
        
        _fileField = new FileUploadField();
        _fileField.setFieldLabel(AppGlobal.getAppConstants().selectCsvFile());
        // These names are the form field names the servlet receives in the multipart post.
        _fileField.setName("import_file");
        _frmPanel.add(_fileField);
        
        _delimiterField = new TextField<String>();
        _delimiterField.setFieldLabel(AppGlobal.getAppConstants().delimiterChar());
        _delimiterField.setName("delimiter_char");
        _delimiterField.setValue(",");
        _delimiterField.setWidth(22);
        _frmPanel.add(_delimiterField);

        _updateExistingUser = new CheckBox();
        _updateExistingUser.setBoxLabel(AppGlobal.getAppConstants().updateExistingUsers());
        _updateExistingUser.setName("update_existing_user");
        _updateExistingUser.setHideLabel(true);
        _updateExistingUser.setValue(true);
        _frmPanel.add(_updateExistingUser);
        
        this.add(_frmPanel);
    }

    /**
     * ImportResultCallback keeps this panel so it can call importCallback and importUsersFromArea
     * when the answer arrives.
     */
    private void requestAttachCallback()
    {
        ServiceProvider.getInstance().getMainService().submitAttachCallback(new ImportResultCallback(this));
    }
    
    /**
     * Override this when importing is done.
     */
    protected void importCallback() 
    {
        
    }
    
    /**
     * Package-visible because ImportResultCallback calls it after every file-import answer; blank
     * or whitespace-only text does nothing.
     */
    void importUsersFromArea()
    {
        String csvData = _importArea.getValue();
        if (csvData == null || csvData.trim().length() == 0)
        {
            return;
        }
        
        UserImportCsvOption option = new UserImportCsvOption();
        String delimiterChar = _delimiterField.getValue();
        // The delimiter is applied only when it is exactly one character; for example, ";" sets
        // ';', while "" or ";;" leaves the option at its default.
        if (delimiterChar != null && delimiterChar.length() == 1)
            option.setDelimiterChar(delimiterChar.charAt(0));
        option.setUpdateExistingUsers(_updateExistingUser.getValue());
        // The raw, untrimmed text is sent; trimming was used only for the emptiness check.
        ServiceProvider.getInstance().getImportService().importUsers(_importArea.getValue(), option, new AsyncCallback<String>()
        {
            public void onFailure(Throwable caught)
            {
                AppGlobal.handleRequestException(caught);
            }
            public void onSuccess(String result)
            {
                // A null reply means the server could not parse the pasted data.
                if (result == null)
                {
                    MsgBox.alert(AppGlobal.getAppConstants().dataFormatError());
                    return;
                }
                // Only "import_user_succeed" calls importCallback; the limit codes and partial
                // failure just show their message, and any other string shows a general
                // import-failed alert.
                if ("import_user_succeed".equals(result))
                    importCallback();
                else if ("import_user_exceeded".equals(result))
                    com.fentenia.web.client.comm.MsgBox.alert(AppGlobal.getAppConstants().exceededMaxUserInfo());
                else if ("import_user_agent_exceeded".equals(result))
                    com.fentenia.web.client.comm.MsgBox.alert(AppGlobal.getAppConstants().exceededMaxAgentInfo());
                else if ("import_user_part_failed".equals(result))
                    com.fentenia.web.client.comm.MsgBox.alert(AppGlobal.getAppConstants().importUserPartFailed());
                else
                    com.fentenia.web.client.comm.MsgBox.alert(AppGlobal.getAppConstants().importFailed());
                
            }
        });
        
    }
    
    /**
     * Called from outside to start an import; a selected file takes priority, and the pasted text
     * is then handled afterwards through ImportResultCallback.
     */
    public void doSubmit()
    {
        // With a file chosen, the two options are also appended to the action URL as query
        // parameters before posting.
        if (_fileField.getValue() != null)
        {
            // pass the options on the action URL as well, once
            if (_frmPanel.getAction().indexOf("?update_existing_users=") < 0)
                _frmPanel.setAction(_frmPanel.getAction() 
                        + "?update_existing_users=" + (_updateExistingUser.getValue() ? "true" : "false"));
            // Each indexOf check adds its parameter only once, so a later submit reuses the values
            // from the first; for example, unchecking update after a first submit with it on still
            // posts "update_existing_users=true".
            if (_frmPanel.getAction().indexOf("&delimiter=") < 0)
                _frmPanel.setAction(_frmPanel.getAction()
                        + "&delimiter=" + _delimiterField.getValue());
            // The result of this post arrives through the Submit listener, not here.
            _frmPanel.submit();
            return;
        }
        else
        {
            // Without a file, only the pasted text path runs.
            importUsersFromArea();
        }
    }
}
