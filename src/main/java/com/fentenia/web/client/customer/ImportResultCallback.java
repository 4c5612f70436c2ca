/*
 * Handles the server's answer after the CSV upload form has been posted. The answer is expected to
 * be exactly one Attach whose name is a status code and whose display name holds the message text.
 * Success calls the panel's importCallback. A failure shows the message in a scrollable dialog. A
 * partial failure shows the dialog and also calls importCallback. Any other shape of result, such
 * as null, empty or more than one item, gives a plain import-failed alert. Every successful call
 * then goes on to import any pasted text through importUsersFromArea; an RPC failure stops before
 * that step.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style.Scroll;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.LayoutContainer;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Attach;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.comm.ConfirmDialog;

import java.util.ArrayList;

/**
 * Shows the result of an uploaded file import, then imports any pasted data.
 */
class ImportResultCallback implements AsyncCallback<ArrayList<Attach>>
{
    
    final ImportUserPanelCsv panel;
    
    
    ImportResultCallback(ImportUserPanelCsv panel)
    {
        this.panel = panel;
    }

    public void onFailure(Throwable caught)
    {
        AppGlobal.handleRequestException(caught);
    }

    public void onSuccess(ArrayList<Attach> result)
    {
        // A single Attach with an unrecognised name matches no branch below, so nothing is shown
        // before the pasted-text import.
        if (result != null && result.size() == 1)
        {
            Attach attach = result.get(0);
            if ("import_user_succeed".equals(attach.getName()))
            {
                panel.importCallback();
            }
            else if ("import_user_failed".equals(attach.getName()))
            {
                LayoutContainer innerPanel = new LayoutContainer();
                innerPanel.setHeight(500);
                innerPanel.setWidth(500);
                innerPanel.setScrollMode(Scroll.AUTOY);
                innerPanel.setStyleAttribute("padding", "8px");
                innerPanel.add(new Html("<div style=\"color:rgb(225,55,55)\">Check the fallowing message.</div>"));
                // Escaping runs before the newline replacement, so only the inserted <br> tags act
                // as markup; for example, "Row 3: bad\nRow 7: <x>" shows as two lines with "<x>"
                // as literal text.
                innerPanel.add(new Html(SafeHtmlUtils.htmlEscape(attach.getDisplayName()).replace("\n", "<br>")));
                ConfirmDialog dlg = new ConfirmDialog(innerPanel, true) {};
                dlg.setHeading("<div><span style=\"color:red\">" 
                        + AppGlobal.getAppConstants().failure() 
                        + ":</span>&nbsp;&nbsp;" 
                        + AppGlobal.getAppConstants().importFailed() + "</div>");
                // With the OK button hidden, the renamed cancel button is the only way to close
                // the dialog.
                dlg.hideOkButton();
                dlg.getCancelButton().setText(AppGlobal.getAppConstants().close());
                dlg.show();
            }
            else if ("import_user_partly_failed".equals(attach.getName()))
            {
                LayoutContainer innerPanel = new LayoutContainer();
                innerPanel.setHeight(500);
                innerPanel.setWidth(500);
                innerPanel.setScrollMode(Scroll.AUTOY);
                innerPanel.setStyleAttribute("padding", "8px");
                innerPanel.add(new Html("<div style=\"color:rgb(225,55,55)\">" + AppGlobal.getAppConstants().checkFallowMessage() +".</div>"));
                innerPanel.add(new Html(SafeHtmlUtils.htmlEscape(attach.getDisplayName()).replace("\n", "<br>")));
                ConfirmDialog dlg = new ConfirmDialog(innerPanel, true) {};
                dlg.setHeading("<div><span style=\"color:red\">" 
                        + AppGlobal.getAppConstants().partComplete() 
                        + ":</span>&nbsp;&nbsp;" 
                        + AppGlobal.getAppConstants().importPartly() + "</div>");
                dlg.hideOkButton();
                dlg.getCancelButton().setText(AppGlobal.getAppConstants().close());
                dlg.show();
                // A partial import still counts as done; this runs straight after show(), without
                // waiting for the dialog to close.
                panel.importCallback();
            }
        }
        else
        {
            AppGlobal.alert(AppGlobal.getAppConstants().importFailed());
        }
        // Runs on every success branch, including failures, so pasted text is sent even after a
        // failed file import; it returns at once if the text area is blank.
        panel.importUsersFromArea();
    }
}
