/*
 * Receives the custom attribute definitions requested while a TicketPanel is built. When any
 * exist, it has the panel create one form field per attribute and then lay them out, and failures
 * go to the app's request handler.
 */
package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.CustomAttribute;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;

class CustomAttributesCallback implements AsyncCallback<ArrayList<CustomAttribute>> {
    final TicketPanel ticketPanel;
    
    CustomAttributesCallback(TicketPanel that) {
        ticketPanel = that;
    }

    public void onFailure(Throwable caught) {
        AppGlobal.handleRequestException(caught);
    }
    public void onSuccess(ArrayList<CustomAttribute> customAttributes) {
        if (customAttributes == null || customAttributes.size() <= 0) {
            // Leave an empty panel as placeholder
            return;
        }
        // The list must be stored before the two forwards: field creation walks it, and layout
        // reads it and the field list by the same index.
        ticketPanel._customAttributes = customAttributes;
        TicketPanel.forwardCreateCustomFields(ticketPanel);
        TicketPanel.forwardLayoutCustomFields(ticketPanel);
    }
}
