/*
 * Confirm dialog that carries a list of tickets and a checkbox. On OK it passes the list and the
 * checkbox's current value to applyDeleteTickets of the owning TabTicket, then hides itself.
 */
package com.fentenia.web.client.tech;

import com.google.gwt.user.client.ui.Widget;
import com.fentenia.web.client.comm.ConfirmDialog;
import com.fentenia.web.client.comm.SimpleCheckBox;

import java.util.ArrayList;

class TabTicket$59 extends ConfirmDialog {
    final ArrayList tickets;
    final SimpleCheckBox chk;
    final TabTicket this$0;
    
    TabTicket$59(TabTicket tabticket, Widget widget, boolean flag, ArrayList arraylist, SimpleCheckBox simplecheckbox)
    {
        super(widget, flag);
        this$0 = tabticket;
        tickets = arraylist;
        chk = simplecheckbox;
    }

    public void doOk()
    {
        this$0.applyDeleteTickets(tickets, chk.getValue());
        setVisible(false);
    }
}
