/*
 * Continues a draft save after the user service has moved temporary uploads into draft storage.
 * The moved attachments are appended to the ticket, the ticket is stored as the draft's data, the
 * panel's attachment view is updated and the draft is saved through the panel. A null or empty
 * result ends the chain without a save, and failures go to the request handler.
 */
package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Draft;
import com.fentenia.data.DraftAttach;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;

class TempAttachMoveCallback implements AsyncCallback<ArrayList<DraftAttach>> {
    final TicketPanel ticketPanel;
    final Draft draft;
    final Ticket ticket;
    
    TempAttachMoveCallback(TicketPanel that, Draft draft, Ticket ticket) {
        ticketPanel = that;
        this.draft = draft;
        this.ticket = ticket;
    }

        public void onFailure(Throwable caught) {
            AppGlobal.handleRequestException(caught);
        }
        public void onSuccess(ArrayList<DraftAttach> attaches) {
            if (attaches != null && attaches.size() > 0) {
                // A draft not saved yet (ID 0 or less) takes the draft ID carried by the first
                // moved attachment, so the save refers to that same draft.
                if (draft.getID() <= 0) {
                    draft.setID(attaches.get(0).getDraftId());
                }

                // The ticket held only formal attachments when the move started, so afterwards it
                // holds both groups once.
                ticket.getAttaches().addAll(attaches);
                draft.setData(ticket);
                ticketPanel.updateAttachmentsView(attaches);
                TicketPanel.forwardSaveDraft(ticketPanel, draft);
            }
        }
    }
