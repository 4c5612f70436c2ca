/*
 * Button listener tied to a TabTicket and a TicketPanel. Each click runs panel.doSubmit(), so the
 * submission is handled by the panel that was passed in when the listener was built.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.fentenia.web.client.comm.TicketPanel;

    class TabTicket$53 extends SelectionListener<ButtonEvent> {
        final TicketPanel panel;
        final TabTicket this$0;

        TabTicket$53(TabTicket ticket, TicketPanel p) {
            super();
            this$0 = ticket;
            panel = p;
        }

        @Override
        public void componentSelected(ButtonEvent event) {
            panel.doSubmit();
        }


    }
