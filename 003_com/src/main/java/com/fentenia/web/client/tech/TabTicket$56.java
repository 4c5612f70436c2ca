/*
 * Confirm dialog bound to the TabTicket in this$0; the widget and flag pass straight through to
 * ConfirmDialog.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.ui.Widget;
import com.fentenia.web.client.comm.ConfirmDialog;

class TabTicket$56 extends ConfirmDialog {
    final TabTicket this$0;
    
    TabTicket$56(TabTicket tabticket, Widget widget, boolean flag)
    {
        super(widget, flag);
        this$0 = tabticket;
    }

    public void doOk()
    {
    }
}
