/*
 * Confirm dialog bound to a TabTicket whose doOk only hides the dialog, so pressing OK dismisses
 * it with no further effect.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.ui.Widget;
import com.fentenia.web.client.comm.ConfirmDialog;

class TabTicket$55 extends ConfirmDialog {
    final TabTicket this$0;
    
    TabTicket$55(TabTicket tabticket, Widget widget, boolean flag)
    {
        super(widget, flag);
        this$0 = tabticket;
    }

    public void doOk()
    {
        setVisible(false);
    }
}
